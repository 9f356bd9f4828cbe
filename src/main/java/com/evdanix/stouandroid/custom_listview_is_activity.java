/*
 * Compound view for one row of an exam or activity listing. It inflates
 * custom_listview_more_is_activity into itself, binds nine TextViews by id, and offers one setter
 * per field that writes the given text unchanged. Every constructor runs initInflate before
 * initInstance, because the lookups find nothing until the layout is attached. Callers fill a row
 * by calling the setters after construction.
 */
package com.evdanix.stouandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class custom_listview_is_activity extends ConstraintLayout {

    TextView txt_SUBJ_CODE;
    TextView txt_YEAR_SUBJ_THA_NAME;
    TextView txt_TOPIC_THAI;
    TextView txt_EXAM_DATE;
    TextView txt_EXAM_TIME;
    TextView txt_ROOM_NO;
    TextView txt_BUILDING_CODE;
    TextView txt_BUILDING_NAME;
    TextView txt_LOCATION_NAME;
    ListView custom_listview_more_calendar_activity;

    public custom_listview_is_activity(Context context){
        super(context);
        this.initInflate();
        this.initInstance();
    }

    public custom_listview_is_activity(Context context, AttributeSet attrs){
        super(context, attrs);
        this.initInflate();
        this.initInstance();
    }

    public custom_listview_is_activity(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.initInflate();
        this.initInstance();
    }

    public void initInflate(){
        inflate(getContext(), R.layout.custom_listview_more_is_activity, this);
    }

    /**
     * Each id must exist in the inflated layout; a missing id leaves its field null, and the
     * matching setter would then throw a NullPointerException.
     */
    public void initInstance(){
        txt_SUBJ_CODE = findViewById(R.id.txt_SUBJ_CODE);
        txt_YEAR_SUBJ_THA_NAME = findViewById(R.id.txt_YEAR_SUBJ_THA_NAME);
        txt_TOPIC_THAI = findViewById(R.id.txt_TOPIC_THAI);
        txt_EXAM_DATE = findViewById(R.id.txt_EXAM_DATE);
        txt_EXAM_TIME = findViewById(R.id.txt_EXAM_TIME);
        txt_ROOM_NO = findViewById(R.id.txt_ROOM_NO);
        txt_BUILDING_CODE = findViewById(R.id.txt_BUILDING_CODE);
        txt_BUILDING_NAME = findViewById(R.id.txt_BUILDING_NAME);
        txt_LOCATION_NAME = findViewById(R.id.txt_LOCATION_NAME);
    }

    /**
     * The setters pass text through as given, with no label prefix, unlike the exam schedule row
     * view, which prepends a label to most of its values.
     */
    public void setSUBJ_CODE(String SUBJ){
        this.txt_SUBJ_CODE.setText(SUBJ);
    }

    public void setYEAR_SUBJ_THA_NAME(String name){
        this.txt_YEAR_SUBJ_THA_NAME.setText(name);
    }

    public void setTOPIC_THAI(String topic){
        this.txt_TOPIC_THAI.setText(topic);
    }

    public void setEXAM_DATE(String date){
        this.txt_EXAM_DATE.setText(date);
    }

    public void setEXAM_TIME(String time){
        this.txt_EXAM_TIME.setText(time);
    }

    public void setROOM_NO(String room){
        this.txt_ROOM_NO.setText(room);
    }

    public void setBUILDING_CODE(String building){
        this.txt_BUILDING_CODE.setText(building);
    }

    public void setBUILDING_NAME(String building){
        this.txt_BUILDING_NAME.setText(building);
    }

    public void setLOCATION_NAME(String location){
        this.txt_LOCATION_NAME.setText(location);
    }
}
