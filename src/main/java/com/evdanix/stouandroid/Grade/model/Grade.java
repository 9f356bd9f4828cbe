/*
 * Holds one course result as four strings (course code, course name, grade and registration type).
 * They are set once in the constructor and only read back through getters, since there are no
 * setters.
 */
package com.evdanix.stouandroid.Grade.model;

public class Grade {
    private String subjCode;
    private String subjName;
    private String grade;
    private String RegType;

    public Grade(String subjCode, String subjName, String grade, String regType) {
        this.subjCode = subjCode;
        this.subjName = subjName;
        this.grade = grade;
        RegType = regType;
    }


    public String getSubjCode() {
        return subjCode;
    }

    public String getSubjName() {
        return subjName;
    }

    public String getGrade() {
        return grade;
    }

    public String getRegType() {
        return RegType;
    }


}
