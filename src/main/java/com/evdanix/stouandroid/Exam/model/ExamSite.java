package com.evdanix.stouandroid.Exam.model;

/**
 * An exam site: its code and name, and its position as the server gives it (text that parses as a
 * decimal degree).
 */
public class ExamSite {
    private String siteCode;
    private String siteName;
    private String lat;
    private String lon;

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
