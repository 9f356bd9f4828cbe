/*
 * Shows the contact details layout and nothing else; the activity reads no data and reacts to no
 * input.
 */
package com.evdanix.stouandroid.ContactUs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.stouandroid.R;

/** Where to reach the university's student services. */
public class ActivityContactUs extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
    }
}
