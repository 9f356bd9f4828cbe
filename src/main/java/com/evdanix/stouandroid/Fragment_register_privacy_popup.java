/*
 * Shows registration terms fetched from a web service and lets the user accept them. A background
 * task downloads the whole response and parses it into jsonObject01. Back on the main thread, the
 * task either puts the detail text into the text view or toasts the status or error message.
 * Ticking the checkbox enables the button. Pressing it stores statusR as false in the UserLogin
 * preferences and opens the main activity with the same flag as an extra.
 */
package com.evdanix.stouandroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_register_privacy_popup extends AppCompatActivity {

    TextView registerPopupAc_textView02;
    JSONArray jsonArray;

    JSONArray AlldataJA;
    JSONObject jsonObject01, AlldataJO, getDeatailJJ;

    JSONArray getDeatailJA;

SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register_privacy_popup);

        Button button = findViewById(R.id.Fragment_Register_Popup_btnLogin);
        CheckBox checkBox = findViewById(R.id.checkBoxRegisterP);
        // The background task's onPostExecute writes into this local view, not into the field of
        // the same name.
        TextView registerPopupAc_textView02 = findViewById(R.id.registerPopupAc_textView02);



        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each tick installs a new click listener that replaces the earlier one; unticking
                // only disables the button.
                if (buttonView.isChecked())
                {
                  button.setEnabled(true);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            sharedPreferences = getSharedPreferences("UserLogin", MODE_PRIVATE);
                            SharedPreferences.Editor mEditor  = sharedPreferences.edit();

                            // commit writes synchronously, so the flag is stored before the main
                            // activity is started.
                            mEditor.putBoolean("statusR", false);
                            mEditor.commit(); // commit changes to file

                            Intent intent = new Intent(getBaseContext(), Activity_Main.class);
                            intent.putExtra( "statusR",false);
                            startActivity(intent);
                            Toast.makeText(Fragment_register_privacy_popup.this, "ยอมรับเงื่อนไข", Toast.LENGTH_LONG).show();
                        }
                    });

                }
                else
                {
                    button.setEnabled(false);
                }
            }
        });



        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {

                String result = "";
                all_url_api getURL = new all_url_api();
                String URI = getURL.register_popup;
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(URI);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    int status = urlConnection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {

                        InputStream inputStream = urlConnection.getInputStream();
                        // The \A delimiter matches only at the start of input, so next() returns
                        // the whole body as one token; an empty body gives "", which then fails
                        // JSON parsing.
                        java.util.Scanner s = new java.util.Scanner(inputStream, "utf-8").useDelimiter("\\A");
                        result = s.hasNext() ? s.next() : "";
                        s.close();
                        // jsonObject01 is set only when the body parses, and onPostExecute uses
                        // that to tell success from failure.
                        jsonObject01 = new JSONObject(result);

                    } else {
                        // Example: a 404 reply returns "Not Success - code : 404", which
                        // onPostExecute shows as a toast.
                        result = "Not Success - code : " + status;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // Covers both network failures and a body that is not a JSON object; the
                    // exception message becomes the toast text.
                    result = "Error - " + e.getMessage();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // On success the returned string is ignored and only the parsed object is used; a
                // missing detail key is caught and leaves the text unchanged.
                if (jsonObject01 != null) {
                    try {
                        registerPopupAc_textView02.setText(jsonObject01.getString("detail"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Fragment_register_privacy_popup.this, s, Toast.LENGTH_LONG).show();
                }

            }
        }.execute();

    }
}
