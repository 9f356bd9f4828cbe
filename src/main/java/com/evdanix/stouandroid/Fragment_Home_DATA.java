/*
 * Declares four static JSONObject slots shared across the whole process; nothing here sets them.
 */
package com.evdanix.stouandroid;

import org.json.JSONObject;

public class Fragment_Home_DATA {

    public static JSONObject jsonObject1;

    public static JSONObject jsonObject2;

    public static JSONObject jsonObject3;

    public static JSONObject jsonObject4;

}
