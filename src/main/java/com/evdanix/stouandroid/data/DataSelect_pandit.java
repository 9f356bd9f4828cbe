/*
 * Keeps its own static selection lists plus five register fields. The static setters write and the
 * getters read those fields, so a value set by one caller is seen by every other. Nothing
 * validates or resets them, and because the fields are public they can also be assigned directly.
 */
package com.evdanix.stouandroid.data;

import java.util.ArrayList;

public class DataSelect_pandit {

    public static ArrayList<Object> feeSelected = new ArrayList<Object>();
    /**
     * Same field name as in DataSelect, but a separate list object, so changes here do not appear
     * there.
     */
    public static ArrayList<Object> subjectSelected = new ArrayList<Object>();
    public static ArrayList<Object> subjectNew = new ArrayList<Object>();
    public static ArrayList<Object> subjectSaved = new ArrayList<Object>();
    public static ArrayList<Object> subjectNormalSaved = new ArrayList<Object>();

    /**
     * Each register field stays null until its setter runs or it is assigned.
     */
    public static String registerTerm;
    public static String registerYear;
    public static String registerTypeCode;
    /**
     * Boxed Integer, so it can be null; unboxing it to an int before it is set throws
     * NullPointerException.
     */
    public static Integer registerTypeId;
    public static String registerEtcRemark;

    public static void setRegisterTerm(String registerTerm) {
        DataSelect_pandit.registerTerm = registerTerm;
    }

    public static void setRegisterYear(String registerYear) {
        DataSelect_pandit.registerYear = registerYear;
    }

    public static void setRegisterTypeCode(String registerTypeCode) {
        DataSelect_pandit.registerTypeCode = registerTypeCode;
    }

    public static void setRegisterTypeId(Integer registerTypeId) {
        DataSelect_pandit.registerTypeId = registerTypeId;
    }

    public static void setRegisterEtcRemark(String registerEtcRemark) {
        DataSelect_pandit.registerEtcRemark = registerEtcRemark;
    }

    public static String getRegisterTerm() {
        return registerTerm;
    }

    public static String getRegisterYear() {
        return registerYear;
    }

    public static String getRegisterTypeCode() {
        return registerTypeCode;
    }

    public static Integer getRegisterTypeId() {
        return registerTypeId;
    }

    public static String getRegisterEtcRemark() {
        return registerEtcRemark;
    }
}
