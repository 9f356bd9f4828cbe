/*
 * Holds shared selection state in public static lists that start empty. Any code can read or write
 * them directly, with no methods or locking, and their contents persist until something clears
 * them or the process ends.
 */
package com.evdanix.stouandroid.data;

import java.util.ArrayList;

public class DataSelect {
    public static ArrayList<String> id = new ArrayList<String>();
    public static ArrayList<String> trem = new ArrayList<String>();
    public static ArrayList<String> year = new ArrayList<String>();
    /**
     * These raw-typed lists, unlike the String lists above, accept elements of any type, so
     * readers must cast what they take out.
     */
    public static ArrayList name = new ArrayList();
    public static ArrayList round = new ArrayList();
    public static ArrayList date = new ArrayList();
    public static ArrayList status_buy = new ArrayList();
    public static ArrayList buy_bundit_con = new ArrayList();
    public static ArrayList buy = new ArrayList();
    public static ArrayList<String> Id_subject = new ArrayList<String>();
    public static ArrayList<String> Buy_subject = new ArrayList<String>();

    /**
     * Reads as 0 until assigned, like any static int.
     */
    public static int lastTabSelected;

    public static ArrayList<Object> subjectSelected = new ArrayList<Object>();
    public static ArrayList<Object> subjectNew = new ArrayList<Object>();
    public static ArrayList<Object> subjectSaved = new ArrayList<Object>();
    public static ArrayList<Object> subjectNormalSaved = new ArrayList<Object>();




}
