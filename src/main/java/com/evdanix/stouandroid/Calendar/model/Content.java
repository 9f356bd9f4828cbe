/*
 * Holds one calendar activity's title, display date text and detail, set once by the constructor
 * and read back through getters only.
 */
package com.evdanix.stouandroid.Calendar.model;

public class Content {

    private String title;
    private String ondate;
    private String detail;

    public Content(String title, String date, String detail) {
        this.title = title;
        this.ondate = date;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }
    public String getOnDate() {
        return ondate;
    }
    public String getDetail() {
        return detail;
    }
}
