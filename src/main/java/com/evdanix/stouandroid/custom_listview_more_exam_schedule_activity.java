/*
 * Compound view for one exam schedule row. It inflates its layout, binds ten TextViews, and offers
 * setters that add a Thai label and a colon before most values. Construction inflates first and
 * binds second, the same as the other row views, so the setters work as soon as the constructor
 * returns.
 */
package com.evdanix.stouandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class custom_listview_more_exam_schedule_activity extends ConstraintLayout {

    TextView subcodeEXShu;
    TextView timeLine_test;
    TextView date_test;
    TextView time_test;
    TextView room_test;
    TextView position_test;
    TextView condition_test;
    TextView depart_test;
    TextView place_field;
    TextView map_place;

    public custom_listview_more_exam_schedule_activity(Context context){
        super(context);
        this.initInflate();
        this.initInstance();
    }

    public custom_listview_more_exam_schedule_activity(Context context, AttributeSet attrs){
        super(context, attrs);
        this.initInflate();
        this.initInstance();
    }

    public custom_listview_more_exam_schedule_activity(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.initInflate();
        this.initInstance();
    }

    public void initInflate(){
        inflate(getContext(), R.layout.custom_listview_more_exam_schedule_activity, this);
    }

    public void initInstance(){
        // The field name subcodeEXShu differs from its view id sub_codeEXShu, and the setter
        // setsub_codeEXShu writes to this field.
        subcodeEXShu = this.findViewById(R.id.sub_codeEXShu);
        timeLine_test = this.findViewById(R.id.timeLine_test);
        date_test = this.findViewById(R.id.date_test);
        time_test = this.findViewById(R.id.time_test);
        room_test = this.findViewById(R.id.room_test);
        position_test = this.findViewById(R.id.position_test);
        depart_test = this.findViewById(R.id.depart_test);
        place_field = this.findViewById(R.id.place_field);
        condition_test = this.findViewById(R.id.condition_test);
        map_place = this.findViewById(R.id.map_place);
    }

    public void setsub_codeEXShu(String subjEXShu){
        // The subject code is the only value shown without a label prefix.
        this.subcodeEXShu.setText(subjEXShu);
    }

    public void settimeLine_test(String timeLine){
        // String concatenation turns a null argument into the literal text null, so
        // settimeLine_test(null) displays the label followed by "null" rather than an empty value.
        this.timeLine_test.setText("คาบสอบ :"+timeLine);
    }

    public void setdate_test(String date){
        this.date_test.setText("วันที่ :"+date);
    }

    public void settime_test(String time){
        this.time_test.setText("เวลา :"+time);
    }

    public void setroom_test(String room){
        this.room_test.setText("ห้องสอบ :"+room);
    }

    public void setposition_test(String position){
        this.position_test.setText("ที่นั่ง :"+position);
    }

    public void setdepart_test(String depart){
        this.depart_test.setText("แผนการสอบ :"+depart);
    }

    public void setplace_field(String place){
        this.place_field.setText("สนามสอบ :"+place);
    }

    public void setcondition_test(String condition){
        this.condition_test.setText("งื่อนไขชุดวิชาห :"+condition);
    }
}
