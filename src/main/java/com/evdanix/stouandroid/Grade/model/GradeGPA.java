/*
 * Wraps a single GPA value kept as a string.
 */
package com.evdanix.stouandroid.Grade.model;

public class GradeGPA {
    private String gpa;

    public String getGpa() {
        return gpa;
    }

    public GradeGPA(String gpa) {
        this.gpa = gpa;
    }
}
