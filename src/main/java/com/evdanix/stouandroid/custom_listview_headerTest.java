/*
 * Compound view that inflates a test-table header layout into itself and shows one header string.
 * Every constructor runs initInflate before initInstance, because the lookup of the Header_test id
 * finds nothing until the layout is attached to this view.
 */
package com.evdanix.stouandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class custom_listview_headerTest extends ConstraintLayout {

    TextView header_tableTest;

    public custom_listview_headerTest(Context context){
        super(context);
        this.initInflate();
        this.initInstance();
    }

    public custom_listview_headerTest(Context context, AttributeSet attrs){
        super(context, attrs);
        this.initInflate();
        this.initInstance();
    }

    public custom_listview_headerTest(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.initInflate();
        this.initInstance();
    }

    public void initInflate(){
        inflate(getContext(), R.layout.activity_custom_listview_header_test, this);
    }

    public void initInstance(){
        // The view id Header_test begins with a capital letter, unlike the field name; it must
        // match the layout exactly or the field stays null.
        header_tableTest = findViewById(R.id.Header_test);
    }

    public void setHeader_tableTest(String Header_table){
        this.header_tableTest.setText(Header_table);
    }

}
