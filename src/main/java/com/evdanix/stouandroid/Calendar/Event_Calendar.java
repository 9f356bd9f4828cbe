/*
 * A pair of strings, a heading and a description, set in the package-private constructor with no
 * setters afterwards.
 */
package com.evdanix.stouandroid.Calendar;

public class Event_Calendar {
    private String eHeads, eDescription;

    Event_Calendar(String eHeads, String eDescription) {
        this.eHeads = eHeads;
        this.eDescription = eDescription;
    }

    String geteHeads() { return eHeads; }
    String geteDescription() { return eDescription; }
}
