/*
 * Holds a student's cumulative totals (subject count, credits and grade average) as strings set
 * once in the constructor.
 */
package com.evdanix.stouandroid.Grade.model;

public class GradeGPAX {
    private String TotalSubject;
    private String TotalCredit;
    private String GradeGPAX;

    public GradeGPAX(String totalSubject, String totalCredit, String gradeGPAX) {
        TotalSubject = totalSubject;
        TotalCredit = totalCredit;
        GradeGPAX = gradeGPAX;
    }

    public String getTotalSubject() {
        return TotalSubject;
    }

    public String getTotalCredit() {
        return TotalCredit;
    }

    /**
     * Parses the stored string as a float and formats it with two decimals, for example "3.456"
     * becomes "3.46". A non-numeric value throws NumberFormatException and a null one throws
     * NullPointerException. The decimal separator follows the default locale.
     */
    public String getGradeGPAX() { return String.format("%.2f", Float.parseFloat(GradeGPAX));
    }
}
