/*
 * A compound view that inflates custom_listview_more_calendar_activity into itself and exposes
 * setters that write text into two of its text views. Every constructor runs initInflate before
 * initInstance, because the view lookups find children only after inflation.
 */
package com.evdanix.stouandroid.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.stouandroid.R;

public class custom_listview_calendar_activity extends ConstraintLayout {
    ListView custom_listview_more_calendar_activity;
    TextView HeadCalenRegisYear;
    TextView CalenTimelineRegisYear;

    public custom_listview_calendar_activity(@NonNull Context context) {
        super(context);
        initInflate();
        initInstance();
    }

    public custom_listview_calendar_activity(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        initInstance();
    }

    public custom_listview_calendar_activity(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
        initInstance();

    }

    public void initInflate(){
        // Passing this as the root attaches the inflated children directly to this
        // ConstraintLayout.
        inflate(getContext() , R.layout.custom_listview_more_calendar_activity , this);
    }

    public void initInstance(){
        // These lookups succeed only after initInflate has added the children, and both setters
        // below rely on these fields being assigned.
        HeadCalenRegisYear = (TextView) findViewById(R.id.CalenRegisYear);
        CalenTimelineRegisYear = (TextView) findViewById(R.id.CalenTimelineRegisYear);
    }

    public void setHeadCalenRegisYear(String RegisYear){
        this.HeadCalenRegisYear.setText(RegisYear);
    }

    public void setCalenTimelineRegisYear(String RegisYear){
        this.CalenTimelineRegisYear.setText(RegisYear);
    }


}
