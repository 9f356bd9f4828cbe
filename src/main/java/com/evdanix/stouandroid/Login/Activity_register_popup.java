/*
 * Shows a registration-conditions popup whose accept button is enabled only while its checkbox is
 * ticked, and loads the conditions text from a web API in the background. The `CallFrom` intent
 * extra and the stored `EDU_CODE` preference are read into fields. They decide the heading, which
 * URL is requested, which JSON field is displayed and what accepting does. Acceptance either
 * closes the popup, for the `LoginToRegister` caller, or clears `statusR` in the `UserLogin`
 * preferences and opens `Activity_Main`. The background task fills `jsonObject01`, which
 * `onPostExecute` reads after the request finishes.
 */
package com.evdanix.stouandroid.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_register_popup extends AppCompatActivity {
    TextView editText2;
    JSONArray AlldataJA, jsonArray, getDeatailJA;
    JSONObject AlldataJO, jsonObject01, getDeatailJJ;
    SharedPreferences sharedPreferences;
    String EDU_CODE, CallFrom;
    progress po;
    TextView registerPopupAc_textView02;
    int responseCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_popup);
        final CheckBox ck = findViewById(R.id.checkBoxRegis);
        final Button bt = findViewById(R.id.registerPopupAc_btnLogin);
        // This local view, not the field of the same name, is the one the background task's
        // `onPostExecute` writes the conditions text into.
        final TextView registerPopupAc_textView02 = findViewById(R.id.registerPopupAc_textView02);
        final TextView annoTopic = findViewById(R.id.textView);

        // A missing extra only logs; the heading keeps its layout default, and the later `equals`
        // checks compare a constant against `CallFrom`, so a null value takes the non-login
        // branches.
        CallFrom = getIntent().getStringExtra("CallFrom");
        if (CallFrom == null) {
            Log.d("TAG", "null detected !!!");
        } else {
            if (CallFrom.equals("LoginToRegister") || CallFrom.equals("MainToRegister") || CallFrom.equals("PanditRegister"))
                annoTopic.setText("เงื่อนไขการลงทะเบียน");
        }

        // The button's enabled state follows the checkbox, so acceptance cannot happen until the
        // box is ticked.
        ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (compoundButton.isChecked()) {
                    bt.setEnabled(true);

                    // A new click listener replaces the previous one each time the box is ticked;
                    // unticking only disables the button and leaves the listener attached.
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("LoginToRegister".equals(CallFrom)) {
                                finish();
                                Toast.makeText(Activity_register_popup.this, "ยอมรับเงื่อนไข", Toast.LENGTH_LONG).show();
                            } else {
                                sharedPreferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("statusR", false);
                                // `commit` writes synchronously, so the cleared flag is stored
                                // before `Activity_Main` is started below.
                                editor.commit();

                                Intent intentLogin = new Intent(getBaseContext(), Activity_Main.class);
                                intentLogin.putExtra("statusR", false);
                                intentLogin.putExtra("popupAccepted", true);
                                startActivity(intentLogin);
                                Toast.makeText(Activity_register_popup.this, "ยอมรับเงื่อนไข", Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                } else {
                    bt.setEnabled(false);

                }
            }
        });

        // Runs the conditions request off the main thread; the parsed result is handed to
        // `onPostExecute` through the `jsonObject01` field, not through the returned string.
        AsyncTask<String, Integer, String> aTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                // The progress indicator is shown here and dismissed at the end of
                // `onPostExecute`, whether or not the request succeeded.
                po = new progress();
                po.download(Activity_register_popup.this);
            }

            @Override
            protected String doInBackground(String... strings) {

                all_url_api all_url_api = new all_url_api();
                final String AuthenHeader = all_url_api.Token;

                SharedPreferences sharedPreferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
                // With no stored code the default `not found!` matches none of 2, 3 or 4, so the
                // Bachelor URL is used.
                EDU_CODE = sharedPreferences.getString("EDU_CODE", "not found!");
                final String strURL;


                // URL choice: the login caller always gets the registration annotations; codes 2,
                // 3 and 4 are appended to the annotations base, so code 3 requests annotations
                // followed by `3`. Any other code requests the fixed `Bachelor/ConditionRegis`
                // path.
                if ("LoginToRegister".equals(CallFrom)) {
                    strURL = String.format("%s", all_url_api.annotations_register);
                } else if (EDU_CODE.equals("2") ||
                        EDU_CODE.equals("3") ||
                        EDU_CODE.equals("4")) {
                    strURL = String.format("%s%s", all_url_api.annotations, EDU_CODE);
                } else {
                    strURL = String.format("%sBachelor/ConditionRegis", all_url_api.annotations, EDU_CODE);
                }

                Log.d("TAG", String.format("strURL : %s", strURL));

                String readStream = null;
                HttpURLConnection urlConnection = null;
                try {
                    URL url = null;
                    url = new URL(strURL);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);

                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // Every request carries the token from `all_url_api` as a bearer credential.
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", AuthenHeader));
                    urlConnection.connect();
                    responseCode = urlConnection.getResponseCode();
                    // Only an HTTP 200 response is read and parsed; any other status leaves
                    // `jsonObject01` unset and returns a text describing the status code.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();
                        try (Scanner scanner = new Scanner(inputStream, "utf-8")) {
                            // The `\A` delimiter makes the whole stream one token; an empty body
                            // yields an empty string, which then fails JSON parsing and lands in
                            // the catch.
                            readStream = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                        }
                        jsonObject01 = new JSONObject(readStream);

                    } else {
                        // wrong case
                        readStream = "Not Success - code : " + urlConnection.getResponseCode();
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // Network and JSON failures are only printed and described in the returned
                    // text, which `onPostExecute` does not read.
                    readStream = "Error - " + e.getMessage();

                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return readStream;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // nothing to show when the request failed
                if (jsonObject01 != null) {
                    // The field read repeats the URL branching above: `name` for the login caller,
                    // `conditionRegis` for codes 2 to 4, and `annoText` otherwise. A missing field
                    // throws and leaves the text unchanged.
                    try {
                        if ("LoginToRegister".equals(CallFrom)) {
                            registerPopupAc_textView02.setText(jsonObject01.getString("name"));
                        } else if (EDU_CODE.equals("2") ||
                                EDU_CODE.equals("3") ||
                                EDU_CODE.equals("4")) {
                            registerPopupAc_textView02.setText(jsonObject01.getString("conditionRegis"));
                        } else {
                            registerPopupAc_textView02.setText(jsonObject01.getString("annoText"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                po.stopDown();

            }
        };
        // Starts the task once per `onCreate`; a recreated activity issues a new request.
        aTask.execute();

    }




}
