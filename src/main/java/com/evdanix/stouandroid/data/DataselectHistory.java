/*
 * Holds history selections in public static lists that start empty and are shared by all code in
 * the process. The fields mirror those of DataSelect, plus type_register, but they are separate
 * list objects.
 */
package com.evdanix.stouandroid.data;

import java.util.ArrayList;

public class DataselectHistory {
    public static ArrayList<String> id = new ArrayList<String>();
    public static ArrayList<String> type_register = new ArrayList<String>();
    public static ArrayList<String> trem = new ArrayList<String>();
    public static ArrayList<String> year = new ArrayList<String>();
    /**
     * These raw lists accept any element type, so readers must cast.
     */
    public static ArrayList name = new ArrayList();
    public static ArrayList round = new ArrayList();
    public static ArrayList date = new ArrayList();
    public static ArrayList status_buy = new ArrayList();
    public static ArrayList buy_bundit_con = new ArrayList();
    public static ArrayList buy = new ArrayList();
}
