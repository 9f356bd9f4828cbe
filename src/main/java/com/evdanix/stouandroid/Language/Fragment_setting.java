/*
 * Settings screen that shows the app version and offers English and Thai buttons. Either button
 * stores its language code under "languageToLoad" in the "UserLogin" preferences. It then sets the
 * default locale, updates this activity's resource configuration, restarts Activity_Main with
 * CLEAR_TOP and shows a toast. Touch listeners turn each button's text gray on press and black on
 * release without consuming the event.
 */
package com.evdanix.stouandroid.Language;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.R;

import java.util.Locale;

public class Fragment_setting extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        Toolbar toolbar_otp = (Toolbar) findViewById(R.id.toolbar10);
        setSupportActionBar(toolbar_otp);
        this.getSupportActionBar().getClass();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = toolbar_otp.getNavigationIcon();
        upArrow.getClass();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        final Button buttonEn = (Button) findViewById(R.id.checkedTextView_Eng);
        String version = "";
        TextView textVersion = (TextView) findViewById(R.id.versionTextView);

        // If the package lookup fails, version stays "" and the label shows an empty version after
        // the prefix.
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        textVersion.setText(String.format("เวอร์ชั่น : %s", version));
        buttonEn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Unlike the Thai button, the English button also turns gray when clicked.
                buttonEn.setTextColor(Color.GRAY);
                SharedPreferences sharedPref_check_firstInstall = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_check_firstInstall = sharedPref_check_firstInstall.edit();
                editor_check_firstInstall.putString("languageToLoad","en");
                // commit() writes synchronously, so the language is stored before Activity_Main is
                // started below.
                editor_check_firstInstall.commit();

                Locale locale = new Locale("en");
                // Changes the JVM default locale as well as the locale of this activity's
                // resources.
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());


                Intent intent = new Intent(Fragment_setting.this, Activity_Main.class);
                // With CLEAR_TOP, if Activity_Main is already in the task, the activities above
                // it, this one included, are removed and it comes to the front.
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), "english", Toast.LENGTH_SHORT).show();

            }

        });
        // Returning false leaves the event unconsumed, so the click listener above still fires
        // after ACTION_UP.
        buttonEn.setOnTouchListener(new View.OnTouchListener() { // Change text color
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    buttonEn.setTextColor(Color.BLACK);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    buttonEn.setTextColor(Color.GRAY);
                }
                return false;
            }
        });
        // Same flow as the English button, but it stores and applies "th".
        final Button buttonThai = (Button) findViewById(R.id.checkedTextView_thai);
        buttonThai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPref_check_firstInstall = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_check_firstInstall = sharedPref_check_firstInstall.edit();
                editor_check_firstInstall.putString("languageToLoad","th");
                editor_check_firstInstall.commit();


                Locale locale = new Locale("th");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                Intent intent = new Intent(Fragment_setting.this, Activity_Main.class);
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                Toast.makeText(getApplicationContext(), "ภาษาไทย", Toast.LENGTH_SHORT).show();

            }

        });
        buttonThai.setOnTouchListener(new View.OnTouchListener() { // Change text color
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    buttonThai.setTextColor(Color.BLACK);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    buttonThai.setTextColor(Color.GRAY);
                }

                return false;
            }
        });

    }


    /**
     * Handles the up arrow the same way as the homework screen, by closing this activity.
     */
    public boolean onOptionsItemSelected(MenuItem item_up) {
        switch (item_up.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item_up);
    }

}
