/*
 * Compound view that inflates the grade header layout into itself and shows one header string in
 * header_grade. Each constructor inflates the layout before binding the TextView, because the
 * lookup by id depends on the layout already being attached to this view.
 */
package com.evdanix.stouandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class custom_listview_more_grade_activity extends ConstraintLayout {

    TextView header_grade;

    public custom_listview_more_grade_activity(Context context){
        super(context);
        this.initInflate();
        this.initInstance();
    }

    public custom_listview_more_grade_activity(Context context, AttributeSet attrs){
        super(context, attrs);
        this.initInflate();
        this.initInstance();
    }

    public custom_listview_more_grade_activity(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.initInflate();
        this.initInstance();
    }

    public void initInflate(){
        inflate(getContext(), R.layout.custom_listview_more_grade_activity, this);
    }

    public void initInstance(){
        header_grade = this.findViewById(R.id.header_grade);
    }

    public void setHeader_grade(String header){
        // This relies on initInstance having found header_grade, which every constructor ensures;
        // the text is shown unchanged.
        this.header_grade.setText(header);
    }
}
