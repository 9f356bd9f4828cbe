/*
 * Shows a terms text fetched from the server in a popup screen, with one button that closes it. On
 * creation a background task runs: its pre-step shows the progress indicator, its background step
 * sends an authorized GET and parses the body into jsonObject01, and its post-step copies the
 * "detail" value into the text view and closes the indicator. jsonObject01 is the only hand-off
 * between the background thread and the UI thread, and any failed request leaves it null.
 */
package com.evdanix.stouandroid.TransferMap;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_more_change_exam_location_privacy_popup extends AppCompatActivity {

    progress po;
    int responseCode;
    JSONObject jsonObject01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_more_change_exam_location_privacy_popup);

        super.onCreate(savedInstanceState);
        Button popupChangeMapActivity_btnLogin =  findViewById(R.id.popupChangeMapActivity_btnLogin);
        CheckBox checkBoxchangeexamlo = findViewById(R.id.checkBoxchangeexamlo);
        TextView registerPopupAc_textView02 = findViewById(R.id.editText2);

        // With the checkbox hidden, the button is the only control the user can act on.
        checkBoxchangeexamlo.setVisibility(View.GONE);
        popupChangeMapActivity_btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only closes this screen and shows the toast. Nothing about acceptance
                // is stored by this handler.
                finish();
                Toast.makeText(Fragment_more_change_exam_location_privacy_popup.this, "ยอมรับเงื่อนไข", Toast.LENGTH_LONG).show();
            }
        });


        // Started once per onCreate. The pre- and post-steps run on the UI thread, so the progress
        // indicator is shown and dismissed there.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                po = new progress();
                po.download(Fragment_more_change_exam_location_privacy_popup.this);
            }

            @Override
            protected String doInBackground(String... strings) {
                String result = null;
                all_url_api all_url_api = new all_url_api();
                String registerpopup = all_url_api.register_popup;
                String Token = all_url_api.Token;

                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(registerpopup).openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                    urlConnection.connect();
                    responseCode = urlConnection.getResponseCode();

                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();
                        try (Scanner scanner = new Scanner(inputStream, "utf-8")) {
                            // The "\\A" delimiter makes the whole stream one token, so the full
                            // body is read at once. An empty body yields "", which then fails to
                            // parse below.
                            result = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                        }
                        // A body that is not a JSON object throws JSONException here before the
                        // field is set. The catch below then returns an error string and
                        // jsonObject01 stays null.
                        jsonObject01 = new JSONObject(result);
                        return result;
                    } else {
                        // On any non-200 status, no body is read and jsonObject01 stays null.
                        return "Not Success - code : " + urlConnection.getResponseCode();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return "Error - " + e.getMessage();
                } finally {
                    // Runs on the success, non-200 and exception paths alike, so the connection is
                    // released whichever way the method returns.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                try {
                    // The returned string is not inspected. Success is judged only by whether a
                    // JSON object was parsed.
                    if (jsonObject01 != null) {
                        // A missing "detail" key throws JSONException, which is logged and leaves
                        // the text view unchanged.
                        registerPopupAc_textView02.setText(jsonObject01.getString("detail"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

               // Placed after the try/catch so the indicator is closed even when reading "detail"
               // fails.
               po.stopDown(); //ปิด progress
            }
        }.execute();

    }
}
