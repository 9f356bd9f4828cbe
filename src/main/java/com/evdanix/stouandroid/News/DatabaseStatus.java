/*
 * Opens an SQLite database "Users" with one table "User" that maps a unique news id to a status
 * text. inSert adds a row and logs instead of throwing when the insert fails. setCOL_status
 * changes the status of an existing news id. Both methods work on an SQLiteDatabase passed in by
 * the caller rather than opening one themselves.
 */
package com.evdanix.stouandroid.News;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseStatus extends SQLiteOpenHelper {
    private static final String DB_NAME = "Users"; // ชื่อฐาน
    private static final int DB_VERSION = 1; // เวอร์ชั่นฐาน
    public static final String TABLE_NAME = "User"; // ชื่อตาราง
    public static final String COL_id = "id";
    public static final String COL_newsid = "newsid";
    public static final String COL_status = "status";

    public DatabaseStatus(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    // onCreate() จะเรียกใช้งานเฉพาะตอนยังไม่มี Database ใหม่
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // newsid is UNIQUE, so a second insert of the same id is rejected by SQLite.
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + "("+ COL_id + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
                + COL_newsid + " TEXT NOT NULL UNIQUE , " + COL_status + " TEXT );" );
    }

    // onUpgrade เรียกใช้งานเมื่อมีการเปลีี่ยน VERSION ของ Database
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Raising DB_VERSION therefore deletes every stored status and recreates an empty table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    public void inSert(SQLiteDatabase sqLiteDatabase, String newsid, String status){
        try {
            sqLiteDatabase.execSQL("INSERT INTO "+TABLE_NAME+" ("+COL_newsid+",  "+COL_status+") VALUES (?,? );", new Object[]{newsid, status});
        }catch (Exception e){
            // Failures, such as a duplicate newsid, are only logged, so the caller gets no signal
            // that the row was not added.
            Log.e("id error", e.toString());
        }
    }

    public void setCOL_status(SQLiteDatabase sqLiteDatabase, String status,String newsid){
        // If no row has this newsid, nothing is updated and no row is created.
        sqLiteDatabase.execSQL("Update User Set status = ? WHERE newsid = ?", new Object[]{status, newsid});

    }
}
