package com.evdanix.stouandroid.Login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.stouandroid.testweb;

/**
 * Registering as a new student: the registration conditions first (the popup returns here once
 * they are accepted), then the admission page.
 */
public class Activity_register extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent popup = new Intent(this, Activity_register_popup.class);
            popup.putExtra("CallFrom", "LoginToRegister");
            startActivity(popup);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startActivity(new Intent(this, testweb.class));
        finish();
    }
}
