/*
 * Lets the student change the e-mail and mobile number passed in by the caller's intent. A save
 * press starts a background PUT of both values to personal_detail plus the student's DATA_CODE,
 * with the bearer token from all_url_api. Only a 200 reply stores the new values in the UserLogin
 * preferences and finishes with RESULT_OK. Any other outcome shows a failure toast and keeps the
 * screen open for another try.
 */
package com.evdanix.stouandroid.StudentInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Edits the student's e-mail and mobile number, shown as the personal info tab passed them
 * ("email", "mobile"). Saving PUTs them to the student's record; the tab reloads the record when
 * it is shown again.
 */
public class Activity_personal_edit extends AppCompatActivity {
    private EditText email, mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_edit);
        email = findViewById(R.id.personal_edit_email);
        mobile = findViewById(R.id.personal_edit_mobile);
        // Both extras must be supplied, since trim is called on them directly.
        email.setText(getIntent().getStringExtra("email").trim());
        mobile.setText(getIntent().getStringExtra("mobile").trim());
        findViewById(R.id.personal_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed before sending, so spaces around them are never saved. Each
                // press starts its own task, and nothing stops two saves running at once.
                new SaveTask().execute(email.getText().toString().trim(), mobile.getText().toString().trim());
            }
        });
    }

    private class SaveTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Filled in the background step and read in onPostExecute, so the values saved to
         * preferences are exactly the ones sent.
         */
        private String newEmail, newMobile;

        @Override
        protected Boolean doInBackground(String... values) {
            newEmail = values[0];
            newMobile = values[1];
            SharedPreferences userLogin = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
            all_url_api api = new all_url_api();
            try {
                JSONObject body = new JSONObject();
                body.put("EMAIL", newEmail);
                body.put("MOBILE_NO", newMobile);
                // DATA_CODE is appended after the trailing slash of personal_detail; an unset code
                // leaves the address ending in that slash.
                HttpURLConnection con = (HttpURLConnection) new URL(api.personal_detail + userLogin.getString("DATA_CODE", "")).openConnection();
                con.setRequestMethod("PUT");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con.setRequestProperty("Authorization", String.format("Bearer %s", api.Token));
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code sends the request; only 200 counts as saved, so any
                // other success code is treated as a failure.
                return con.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a failed connection or JSON error, becomes false, and
                // the user sees the toast instead of a crash.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // On failure the preferences keep their old values and the screen stays open.
            if (!saved) {
                Toast.makeText(Activity_personal_edit.this, "บันทึกข้อมูลไม่สำเร็จ", Toast.LENGTH_LONG).show();
                return;
            }
            getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit()
                    .putString("DATA_EMAIL", newEmail).putString("DATA_MOBILE", newMobile).apply();
            // Tells the caller the record changed.
            setResult(RESULT_OK);
            finish();
        }
    }
}
