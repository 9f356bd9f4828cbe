/*
 * Displays a fixed layout for this registration condition and adds no behaviour of its own.
 */
package com.evdanix.stouandroid;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Fragment_register_bundit_condition_type_phd extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register_bundit_condition_type_phd);
    }
}
