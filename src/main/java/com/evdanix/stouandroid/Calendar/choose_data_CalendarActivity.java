/*
 * Holds calendar row data: two year strings, a header string, and an int type alongside the
 * constants HEADER_CALENDAR (0) and DETAIL_CALENDAR (1). Every field is read and written only
 * through its own getter and setter.
 */
package com.evdanix.stouandroid.Calendar;

public class choose_data_CalendarActivity {
    private String CakenTimelineYear;
    private String header_calen;

    public String getheader_calene() {
        return header_calen;
    }

    public void setheader_calene(String header_calen) {
        this.header_calen = header_calen;
    }

    public static final int HEADER_CALENDAR = 0;
    public static final int DETAIL_CALENDAR = 1;
    /**
     * Defaults to 0, which equals HEADER_CALENDAR, until setType is called.
     */
    private int type;

    private String CalenRegiYear;

    public String getCalenRegiYear() {
        return CalenRegiYear;
    }

    public String getCakenTimelineYear() {
        return CakenTimelineYear;
    }

    public void setCalenRegiYear(String calenRegiYear) {
        CalenRegiYear = calenRegiYear;
    }

    public void setCakenTimelineYear(String cakenTimelineYear) {
        CakenTimelineYear = cakenTimelineYear;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
