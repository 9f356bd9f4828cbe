/*
 * Lets a user choose how to recover a password for a student code, and enables the choices only
 * after a lookup of that code succeeds. When the code field holds exactly ten characters,
 * LoginAsyncTask fetches the student's details with a bearer-token GET on a worker thread and
 * stores the mobile number and ID card in fields. On the main thread it then enables the buttons
 * and shows or hides the phone option. The choice buttons start follow-up activities with extras.
 * The change-phone button runs a second GET through HTTPAsyncTask and httpGet, which writes the
 * same responseCode field as the lookup.
 */
package com.evdanix.stouandroid.otp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_password_otp_selected extends AppCompatActivity {

    /**
     * Its text length is what the watcher checks: exactly ten characters triggers a lookup.
     */
    EditText studentCode;
    Button btn_selected_tel;
    Button btn_selected_email;
    Button btn_selected_person;
    Button btn_selected_change_tel;
    /**
     * Shared by the watcher, which starts it before a lookup, and by the tasks, which stop it when
     * they finish.
     */
    progress progressHelper = new progress();
    /**
     * Written by both LoginAsyncTask and httpGet; LoginAsyncTask.onPostExecute treats anything
     * other than 200 as a failed lookup.
     */
    int responseCode, responseCode2;
    /**
     * MOBILE_NO from the most recent successful lookup; reset to null at the start of each lookup.
     */
    String checkstudentphone;
    /**
     * strUrl is built once in onCreate for the change-phone request; strUrl2 is rebuilt from the
     * entered code before each lookup.
     */
    String strUrl,strUrl2 ,tel_student;
    /**
     * Set only when a lookup reads ID_CARD, and not cleared before the next lookup; the person
     * button forwards it.
     */
    String ID_CARD;

    /**
     * Wires up the toolbar, buttons and watcher; no network call happens until the user types a
     * ten-character code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_otp_selected);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);

        setSupportActionBar(myToolbar);
        getSupportActionBar().getClass();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The icon is fetched after enabling the up button so the toolbar has a navigation icon to
        // tint black.
        Drawable upArrow = myToolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);

        btn_selected_tel = (Button) findViewById(R.id.otp_selected_tel);
        btn_selected_person = (Button) findViewById(R.id.otp_selected_person);
        btn_selected_email = (Button) findViewById(R.id.otp_selected_email);
        btn_selected_change_tel = (Button) findViewById(R.id.button_otp_change_tel);

        studentCode = (EditText) findViewById(R.id.editText_otp_studen_code);
        studentCode.addTextChangedListener(StudenCodeTextWatcher);

        // All four buttons start disabled with the disabled style, matching the watcher's state
        // for an empty field.
        btn_selected_email.setEnabled(false);
        btn_selected_email.setBackgroundResource(R.drawable.style_button_otp_disable);
        btn_selected_tel.setEnabled(false);
        btn_selected_tel.setBackgroundResource(R.drawable.style_button_otp_disable);
        btn_selected_person.setEnabled(false);
        btn_selected_person.setBackgroundResource(R.drawable.style_button_otp_disable);
        btn_selected_change_tel.setEnabled(false);
        btn_selected_change_tel.setBackgroundResource(R.drawable.style_button_otp_disable);

        // Base API address with a JSON format query; only the change-phone button uses it.
        strUrl  = all_url_api.base() + "?format=json";

        // Phone choice: tags the next screen with "tel" and forwards the type_otp extra this
        // activity was started with.
        btn_selected_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(Activity_password_otp_selected.this, Activity_password_otp_selected_tel.class);
                intent.putExtra("mytype", "tel");
                intent.putExtra("type_otp", getIntent().getStringExtra("type_otp"));
                startActivity(intent);

            }
        });
        // In-person choice: passes the typed code and the ID card read by the last successful
        // lookup.
        btn_selected_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Activity_password_otp_selected.this, Activity_password_otp_selected_person.class);
                intent.putExtra("mytype", "no");
                intent.putExtra("studencode", studentCode.getText().toString());
                intent.putExtra("idcard", ID_CARD);
                startActivity(intent);

            }
        });
        btn_selected_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                all_url_api Url_Api = new all_url_api();
                String strUrl = Url_Api.url_login_orl + "0000000000" + "/" + "0000000000000";

                String XXXTOKENXXX = Url_Api.Token;
                Log.i("TAG", String.format("URL : %s", strUrl));
                // Opens the same screen as the in-person choice, but tagged "email" and without
                // the ID card.
                Intent intent = new Intent(Activity_password_otp_selected.this, Activity_password_otp_selected_person.class);
                intent.putExtra("studencode", studentCode.getText().toString());
                intent.putExtra("mytype", "email");
                startActivity(intent);

            }
        });

        // Sends a GET to strUrl on a worker thread; that task's onPostExecute only calls super, so
        // the screen does not change.
        btn_selected_change_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HTTPAsyncTask().execute(strUrl);

            }
        });

    }

    /**
     * The toolbar up arrow behaves like the back button; the superclass result is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Margins are in pixels and only apply when the view's layout params support margins;
     * otherwise the call does nothing. requestLayout makes the new margins take effect.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    /**
     * Example: typing the tenth digit starts a lookup, and typing an eleventh disables every
     * button again. An edit that leaves the length at ten, such as replacing one digit, starts
     * another lookup.
     */
    private TextWatcher StudenCodeTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if( studentCode.length() < 10){
                btn_selected_email.setEnabled(false);
                btn_selected_email.setBackgroundResource(R.drawable.style_button_otp_disable);
                btn_selected_tel.setEnabled(false);
                btn_selected_tel.setBackgroundResource(R.drawable.style_button_otp_disable);
                btn_selected_person.setEnabled(false);
                btn_selected_person.setBackgroundResource(R.drawable.style_button_otp_disable);
                btn_selected_change_tel.setEnabled(false);
                btn_selected_change_tel.setBackgroundResource(R.drawable.style_button_otp_disable);
            }else if( studentCode.length() > 10){
                btn_selected_email.setEnabled(false);
                btn_selected_email.setBackgroundResource(R.drawable.style_button_otp_disable);
                btn_selected_tel.setEnabled(false);
                btn_selected_tel.setBackgroundResource(R.drawable.style_button_otp_disable);
                btn_selected_person.setEnabled(false);
                btn_selected_person.setBackgroundResource(R.drawable.style_button_otp_disable);
                btn_selected_change_tel.setEnabled(false);
                btn_selected_change_tel.setBackgroundResource(R.drawable.style_button_otp_disable);

            } else {
                // The progress indicator is shown before the task starts, so that onPostExecute
                // can dismiss it on both success and failure.
                all_url_api Url_Api = new all_url_api();
                strUrl2 = Url_Api.personal_detail + studentCode.getText().toString();
                progressHelper.download(Activity_password_otp_selected.this);
                new LoginAsyncTask().execute(strUrl2);

            }

        }

        public void afterTextChanged(Editable s) {
        }
    };

    private class LoginAsyncTask extends AsyncTask<String, Integer, String> {
        String userURL, passURL, status;

        @Override
        protected String doInBackground(String... strings) {
            all_url_api Url_Api = new all_url_api();
            String XXXTOKENXXX = Url_Api.Token;
            // Both fields are reset first, so a failed request leaves responseCode at 0 and no
            // phone number from an earlier lookup remains.
            responseCode = 0;
            checkstudentphone = null;
            HttpURLConnection conn = null;
            try {
                // strings[0] is strUrl2, the personal-detail address plus the typed code.
                URL url = new URL(strings[0].toString());
                Log.i("TAG", String.format("URL : %s", url));
                conn = (HttpURLConnection) url.openConnection();
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("Authorization", String.format("Bearer %s", XXXTOKENXXX));
                conn.connect();
                // The code is stored before the 200 check, so onPostExecute also sees non-200
                // replies.
                responseCode = conn.getResponseCode();
                // ตรวจสอบ HTTP Response Code
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // อ่านข้อมูลที่ server ส่งกลับมา
                    InputStream in = conn.getInputStream();
                    // Only the first line is read, so the whole JSON body must arrive on a single
                    // line.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), 8);
                    String result = reader.readLine();
                    JSONObject studentJson = new JSONObject(result);
                    Log.i("TAG", result);
                    Log.i("TAG Code ", studentJson.getString("MOBILE_NO"));
                    // getString throws JSONException if a key is missing. The handler below then
                    // sets responseCode to 0, so a 200 reply without MOBILE_NO or ID_CARD counts
                    // as a failure.
                    checkstudentphone = studentJson.getString("MOBILE_NO");
                    ID_CARD = studentJson.getString("ID_CARD");

                }

            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                responseCode = 0;
                e.printStackTrace();
            } catch (JSONException e) {
                responseCode = 0;
                e.printStackTrace();
            } finally {
                // Runs on every path, including after JSON errors, so the connection is released.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Results reach onPostExecute through the activity fields, not through this return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("TAG", String.format(" HTTP Response Code : %d", responseCode));
            // Any failure, including code 0 from an exception, disables every button and dismisses
            // the progress indicator.
            if (responseCode != 200){

                progressHelper.stopDown();
                btn_selected_email.setEnabled(false);
                btn_selected_email.setBackgroundResource(R.drawable.style_button_otp_disable);
                btn_selected_tel.setEnabled(false);
                btn_selected_tel.setBackgroundResource(R.drawable.style_button_otp_disable);
                btn_selected_person.setEnabled(false);
                btn_selected_person.setBackgroundResource(R.drawable.style_button_otp_disable);
                btn_selected_change_tel.setEnabled(false);
                btn_selected_change_tel.setBackgroundResource(R.drawable.style_button_otp_disable);
                switch (responseCode) {
                }
            } else {
                // Reaching this branch means MOBILE_NO was read, so the field is non-null. An
                // empty number hides the phone button and moves the in-person button down with a
                // 600 px top margin instead of 80 px.
                if (checkstudentphone.isEmpty()) {
                    btn_selected_tel.setEnabled(false);
                    btn_selected_tel.setBackgroundResource(R.drawable.style_button_otp_disable);
                    btn_selected_tel.setVisibility(View.GONE);
                    setMargins(btn_selected_person, 0, 600, 0, 0);
                } else {
                    btn_selected_tel.setEnabled(true);
                    btn_selected_tel.setBackgroundResource(R.drawable.style_button_otp);
                    btn_selected_tel.setVisibility(View.VISIBLE);
                    setMargins(btn_selected_person, 0, 80, 0, 0);
                }
                // Email, in-person and change-phone are enabled whether or not a phone number
                // exists.
                btn_selected_email.setEnabled(true);
                btn_selected_email.setBackgroundResource(R.drawable.style_button_otp);
                btn_selected_person.setEnabled(true);
                btn_selected_person.setBackgroundResource(R.drawable.style_button_otp);
                btn_selected_change_tel.setEnabled(true);
                btn_selected_change_tel.setBackgroundResource(R.drawable.style_button_otp);
                // Reads the first line of person.json from app-private storage and parses it. Its
                // "edu" value is a JSON string that is parsed again. A missing file or bad JSON is
                // only logged.
                String name = "person.json";
                try {
                    FileInputStream fis = openFileInput(name);
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    String appendMsg = bufferedReader.readLine();
                    bufferedReader.close();

// ทำการแปลงข้อความ เป็น json
                    JSONObject personJson = new JSONObject(appendMsg);

                    JSONObject eduJson = new JSONObject(personJson.getString("edu"));

                    SharedPreferences USER_DATALOGIN = getSharedPreferences("UserLogin", MODE_PRIVATE);
                    SharedPreferences.Editor edit_USER_DATALOGIN = USER_DATALOGIN.edit();

                    Log.i(" TAG DATALOGIN id", String.valueOf(personJson));

                } catch (FileNotFoundException | JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Placed after the try so the indicator is dismissed even when reading person.json
                // fails.
                progressHelper.stopDown();

            }

        }
    }

    /**
     * Returns httpGet's result, a fixed message on an IOException, or "Error!" on a JSONException.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            try {
                return httpGet(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "Error!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Sends a bearer-token GET and stores the status in the shared responseCode. On 200 it reads
     * one line as JSON, logs ID_CARD and returns the response message; otherwise it returns null.
     * The connection is closed in the finally block.
     */
    private String httpGet(String strUrl) throws IOException, JSONException {
        URL url = new URL(strUrl);
        all_url_api Url_Api = new all_url_api();
        String XXXTOKENXXX = Url_Api.Token;

        Log.i("TAGregis", strUrl);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {

        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", XXXTOKENXXX));
        //ทำ connection
        urlConnection.connect();

        String a = String.valueOf(urlConnection.getResponseCode());
        responseCode = urlConnection.getResponseCode();

        // อ่านค่าจาก server ออกมา
        if (responseCode == 200) {
            Log.i("TAG RESPON ", String.valueOf(responseCode));
             // อ่านข้อมูลที่ server ส่งกลับมา
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), 8);
            String result = reader.readLine();
            JSONObject studentJson = new JSONObject(result);
        Log.i("TAG Code ", studentJson.getString("ID_CARD"));

            progressHelper.stopDown();
            // Concatenating with "" turns a null response message into the text "null".
            return "" + urlConnection.getResponseMessage();
        } else {
            progressHelper.stopDown();
            return null;
        }
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Logs a fixed label and returns a new, empty JSONObject.
     */
    private JSONObject buidJsonObject() throws JSONException {

        String eduID = "eduID";

        Log.i("TAG eduID in json post ", eduID);
        JSONObject jsonParam = new JSONObject();

        return jsonParam;
    }



}
