/*
 * Compound view that inflates a calendar header layout into itself and shows one header string in
 * its TextView. Each of the three standard view constructors inflates first and then looks up the
 * TextView, because findViewById finds header_calendar only after the layout has been added to
 * this view.
 */
package com.evdanix.stouandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class custom_listview_headerCalendar extends ConstraintLayout {

    TextView header_calendar;

    public custom_listview_headerCalendar(Context context){
        super(context);
        this.initInflate();
        this.initInstance();
    }

    public custom_listview_headerCalendar(Context context, AttributeSet attrs){
        super(context, attrs);
        this.initInflate();
        this.initInstance();
    }

    public custom_listview_headerCalendar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.initInflate();
        this.initInstance();
    }

    public void initInflate(){
        inflate(getContext(), R.layout.activity_custom_listview_header_calendar, this);
    }

    public void initInstance(){
        header_calendar = findViewById(R.id.header_calendar);
    }

    public void setHeader_calendar(String header){
        // This works only after initInstance has found the TextView, which every constructor
        // ensures; passing null shows empty text.
        this.header_calendar.setText(header);
    }

}
