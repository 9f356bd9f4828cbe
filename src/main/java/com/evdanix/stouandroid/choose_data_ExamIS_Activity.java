/*
 * Holds one row of the exam list, which is either a term header or an exam entry. The type field
 * decides which fields a reader should use, and every other field is an independent text value set
 * through its setter.
 */
package com.evdanix.stouandroid;

/**
 * Row of the exam list: type 0 is a term header (Head_Year), type 1 an exam with its details.
 */
public class choose_data_ExamIS_Activity {
    /**
     * 0 means a term header that shows Head_Year, and 1 means an exam row. An unset type reads as
     * 0, so a row whose type was never set is taken for a header.
     */
    private int type;
    /**
     * Set only through its setter, with nothing here to read it back.
     */
    private String Detail_main;
    /**
     * Meaningful on header rows; on exam rows it stays null unless something sets it.
     */
    private String Head_Year;
    /**
     * This field and all that follow describe an exam and are read on type 1 rows. Any of them
     * left unset reads back as null.
     */
    private String SUBJ_CODE;
    private String YEAR_SUBJ_THA_NAME;
    private String Detail_topic;
    private String Detail_location_exam;
    private String Detail_day;
    private String Detail_time;
    private String Detail_room;
    /**
     * Detail_building and Detail_building_name are kept apart, so a row can carry both a building
     * and a name for it.
     */
    private String Detail_building;
    private String Detail_building_name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDetail_main(String detail_main) {
        Detail_main = detail_main;
    }

    public String getHead_Year() {
        return Head_Year;
    }

    public void setHead_Year(String head_Year) {
        Head_Year = head_Year;
    }

    public String getSUBJ_CODE() {
        return SUBJ_CODE;
    }

    public void setSUBJ_CODE(String subj_code) {
        SUBJ_CODE = subj_code;
    }

    public String getYEAR_SUBJ_THA_NAME() {
        return YEAR_SUBJ_THA_NAME;
    }

    public void setYEAR_SUBJ_THA_NAME(String year_subj_tha_name) {
        YEAR_SUBJ_THA_NAME = year_subj_tha_name;
    }

    public String getDetail_topic() {
        return Detail_topic;
    }

    public void setDetail_topic(String detail_topic) {
        Detail_topic = detail_topic;
    }

    public String getDetail_location_exam() {
        return Detail_location_exam;
    }

    public void setDetail_location_exam(String detail_location_exam) {
        Detail_location_exam = detail_location_exam;
    }

    public String getDetail_day() {
        return Detail_day;
    }

    public void setDetail_day(String detail_day) {
        Detail_day = detail_day;
    }

    public String getDetail_time() {
        return Detail_time;
    }

    public void setDetail_time(String detail_time) {
        Detail_time = detail_time;
    }

    public String getDetail_room() {
        return Detail_room;
    }

    public void setDetail_room(String detail_room) {
        Detail_room = detail_room;
    }

    public String getDetail_building() {
        return Detail_building;
    }

    public void setDetail_building(String detail_building) {
        Detail_building = detail_building;
    }

    public String getDetail_building_name() {
        return Detail_building_name;
    }

    public void setDetail_building_name(String detail_building_name) {
        Detail_building_name = detail_building_name;
    }
}
