/*
 * Shows a progress summary screen. It reads the stored EDU_CODE and DATA_CODE, opens a loading
 * indicator through progress, and runs one background task. That task first counts the subject
 * codes that the subject_pass endpoint returns for DATA_CODE, then fetches an annotation text from
 * an endpoint chosen by EDU_CODE. When the task ends, the count and the annotation go into two
 * TextViews and the indicator is stopped. Two other TextViews open the Gradepass and
 * course_structure screens, and the toolbar's up arrow closes this activity.
 */
package com.evdanix.stouandroid.Progress;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_more_progress extends AppCompatActivity  {
    TextView number_text;
    progress po = new progress();
    /**
     * strURL1 is the subject request and strURL the annotation request; both are set inside
     * doInBackground, as is annoText, which onPostExecute reads later.
     */
    String EDU_CODE,DATA_CODE;String strURL,strURL1;String annoText;
    JSONObject jsonObject01;
    JSONArray jsonArray1;ArrayList<String> arrayList01;
    /**
     * Holds the size of arrayList01 after the last subject code was added; with no subjects at all
     * it keeps its default of 0.
     */
    int itemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more_progress);
        SharedPreferences prefs = getSharedPreferences("UserLogin", MODE_PRIVATE);
        // Missing keys fall back to "not found!", which matches none of the EDU_CODE branches
        // below and is appended unchanged to the subject URL.
        EDU_CODE = prefs.getString("EDU_CODE", "not found!");
        DATA_CODE = prefs.getString("DATA_CODE", "not found!");

        // Declared final so the anonymous task's onPostExecute can set the annotation text on it.
        final TextView annotxt = (TextView) findViewById(R.id.annotxt);
        number_text = (TextView)findViewById(R.id.number_text);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        // getClass() is called only so that a missing action bar throws NullPointerException here,
        // before the next line uses it.
        getSupportActionBar().getClass();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //สร้าง Back arw บน  toolbar 2
        Drawable upArrow = toolbar.getNavigationIcon();
        // Same check for the navigation icon, which is then tinted white so the up arrow shows on
        // the toolbar.
        upArrow.getClass();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        // The indicator opened here is closed in onPostExecute after both requests have run or
        // failed.
        po.download(Fragment_more_progress.this);

        new AsyncTask<String, Integer, String>() {
            // Set true once the subject request has finished without an exception, whatever its
            // response code; onPostExecute uses it to decide whether to show the count.
            boolean subjectsRead;
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected String doInBackground(String... params) {
                all_url_api all_url_api = new all_url_api();
                String auth = all_url_api.Token;

                strURL1 = all_url_api.subject_pass+DATA_CODE;
                // For an EDU_CODE other than "1" to "4", strURL is not assigned here, and the
                // second request below is built from whatever value it already holds.
                if(EDU_CODE.equals("1")){
                    strURL = all_url_api.AnnotationBachelor;// annotation url
                }else if(EDU_CODE.equals("2")){
                    strURL = all_url_api.AnnotationPandit;
                }else if(EDU_CODE.equals("3")){
                    strURL = all_url_api.AnnotationMaster;
                }else if(EDU_CODE.equals("4")){
                    strURL = all_url_api.AnnotationDoctor;
                }
                // A fresh list is made on each run, so only codes from this response are counted.
                arrayList01 = new ArrayList<>();
                // Both requests share one try block, so an exception on the subject request skips
                // the annotation request and leaves annoText unset.
                try {
                    URL url = new URL(strURL1);
                    HttpURLConnection HttpResponse = (HttpURLConnection) url.openConnection();
                    HttpResponse.setAllowUserInteraction(false);
                    HttpResponse.setInstanceFollowRedirects(true);
                    HttpResponse.setRequestMethod("GET");

                    HttpResponse.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The same bearer token from all_url_api is sent on both requests.
                    HttpResponse.setRequestProperty("Authorization", String.format("Bearer %s", auth));
                    HttpResponse.connect();

                    if (HttpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = HttpResponse.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                        // Only the first line of the body is read, so each response must be
                        // single-line JSON. A null line becomes "null" through "" + subjectsJson, which is
                        // not an array and ends in JSONException.
                        String subjectsJson;
                        try {
                            subjectsJson = reader.readLine();
                        } finally {
                            inputStream.close();
                            HttpResponse.disconnect();
                        }
                        jsonArray1 =new JSONArray("" + subjectsJson);
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObj = jsonArray1.getJSONObject(i);
                            // The "subject" value is read as text and parsed again as its own
                            // array, and each entry adds one code. Duplicates are not merged. For
                            // example, two registration entries holding 3 and 2 subjects give
                            // itemCount 5.
                            JSONArray jsonArray = new JSONArray(jsonObj.getString("subject"));
                            for (int ii = 0; ii < jsonArray.length(); ii++) {
                                JSONObject jsonObj1 = jsonArray.getJSONObject(ii);
                                arrayList01.add(jsonObj1.getString("subj_code"));
                                itemCount = arrayList01.size();
                            }
                        }
                    } else {
                        HttpResponse.disconnect();
                    }
                    // This line is also reached after a non-200 answer, so that case still shows a
                    // count, which is then 0.
                    subjectsRead = true;
                    URL url1 = new URL(strURL);
                    HttpURLConnection HttpResponse1 = (HttpURLConnection) url1.openConnection();
                    HttpResponse1.setAllowUserInteraction(false);
                    HttpResponse1.setInstanceFollowRedirects(true);
                    HttpResponse1.setRequestMethod("GET");
                    HttpResponse1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    HttpResponse1.setRequestProperty("Authorization", String.format("Bearer %s", auth));
                    HttpResponse1.connect();
                    if (HttpResponse1.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream1 = HttpResponse1.getInputStream();
                        BufferedReader reader1 = new BufferedReader(new InputStreamReader(inputStream1, "UTF-8"), 8);
                        String annotationJson;
                        try {
                            annotationJson = reader1.readLine();
                        } finally {
                            inputStream1.close();
                            HttpResponse1.disconnect();
                        }
                        // The annotation response must be a single-line JSON object with an
                        // "annoText" key; a missing key throws JSONException.
                        jsonObject01 = new JSONObject("" + annotationJson);
                       // annoText stays null when the annotation request fails or answers with a code
                       // other than 200.
                       annoText = jsonObject01.getString("annoText");
                    } else {
                        HttpResponse1.disconnect();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // The return value is unused; onPostExecute reads the fields instead.
                return null;
            }
            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                // onPostExecute runs on the UI thread only after doInBackground has returned, so
                // these fields are complete by now.
                // An I/O or parse error on the subject request leaves the count unshown instead
                // of "0 วิชา".
                if (subjectsRead) {
                    number_text.setText(itemCount+" วิชา");
                }
                annotxt.setText(annoText);
                // stopDown runs whether or not either request succeeded, because exceptions are
                // caught inside doInBackground.
                po.stopDown();
            }
        }.execute();
        TextView gradepass=(TextView)findViewById(R.id.gradepass);
        TextView gradepass2=(TextView)findViewById(R.id.gradepass2);
        // Each tap starts a new activity without finishing this one, so back returns here.
        gradepass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent j = new Intent(Fragment_more_progress.this, Gradepass.class);
                startActivity(j);
            }
        });
        gradepass2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent j = new Intent(Fragment_more_progress.this, course_structure.class);
                startActivity(j);
            }
        });

    }

    /**
     * Only the toolbar's up arrow is handled: it finishes the activity and returns true to consume
     * the event; any other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
