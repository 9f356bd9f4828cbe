/*
 * Shows one calendar entry. onCreate copies the "subject", "detail" and "createDate" string extras
 * of the launching Intent into three text views, under a toolbar whose Up arrow is tinted white.
 * onOptionsItemSelected closes the screen when Up is pressed.
 */
package com.evdanix.stouandroid.Calendar;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;

public class Activity_calendar_detail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_detail);

        Toolbar toolbar = findViewById(R.id.gen_new_toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The tint comes after setDisplayHomeAsUpEnabled(true), which gives the toolbar its Up
        // icon. SRC_ATOP keeps the icon's shape but paints its visible pixels white.
        Drawable drawable = toolbar.getNavigationIcon();
        drawable.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        TextView detail_header = (TextView)findViewById(R.id.txtView_news_topic);
        TextView detail_detail = (TextView)findViewById(R.id.txtView_news_detail);
        TextView detail_date = (TextView)findViewById(R.id.txtView_date);

        detail_header.setText(getIntent().getStringExtra("subject"));
        detail_detail.setText(getIntent().getStringExtra("detail"));
        detail_date.setText(getIntent().getStringExtra("createDate"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() returns to whichever screen started this one instead of launching a new
                // screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
