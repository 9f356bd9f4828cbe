/*
 * Presents the choice of how to receive an OTP: by phone, by email, or by changing the phone
 * number. Each button opens the next activity with mytype and the incoming type_otp. onCreate
 * reads the saved student details from the UserOtpDetail preferences and shows the change-phone
 * button only when type_otp is "first". The two AsyncTask classes fetch JSON with the bearer token
 * on a background thread and write results into shared fields such as responseCode,
 * checkstudentphone and ID_CARD. LoginAsyncTask.onPostExecute then reads those fields on the UI
 * thread to enable, disable, hide or reposition the buttons.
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
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_password_otp_selected_new extends AppCompatActivity {
    Button btn_selected_tel, btn_selected_email, btn_selected_change_tel;
    String strUrl, strUrl2, statusCheck, status, checkstudentphone,checkEmail,checkIdCard;
    /**
     * Filled from preferences in onCreate; ID_CARD is also overwritten by LoginAsyncTask when its
     * lookup returns 200.
     */
    String TEL,EMAIL,DATE,ID_CARD,STUDENT_CODE,tel_student;
    TextView ipaddress,testapi;
    EditText email,idCard,studentCode;
    progress po = new progress();
    SharedPreferences shared;
    private SharedPreferences sp;
    /**
     * responseCode is written on background threads by httpGet and LoginAsyncTask and read in
     * onPostExecute; it starts at 0, which counts as a failure there.
     */
    int responseCode,responseCode2,webReg,studentCodeCheck,idCardCheck,emailCheck;

    /**
     * All three callbacks are empty, so this watcher changes nothing wherever it is attached.
     */
    private TextWatcher StudenCodeTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_otp_selected_new);

        // sp, shared and prefs below all open the same private UserOtpDetail file, whichever
        // context is used, so they see the same values.
        sp = getSharedPreferences("UserOtpDetail", MODE_PRIVATE);

        //tollbar
        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);

        //shared preferences
        shared = getBaseContext().getSharedPreferences("UserOtpDetail",MODE_PRIVATE);
        SharedPreferences prefs = getApplication().getSharedPreferences("UserOtpDetail", MODE_PRIVATE);
        // Each value falls back to "not found!" when its key was never saved, so these fields are
        // never null after this point.
        STUDENT_CODE = prefs.getString("DATA_STUDENCODE","not found!");
        ID_CARD = prefs.getString("DATA_IDCARD","not found!");
        TEL = prefs.getString("DATA_TEL","not found!");
        DATE = prefs.getString("DATA_DATE","not found!");
        EMAIL = prefs.getString("DATA_EMAIL","not found!");
        Log.i("TAG studencode", STUDENT_CODE);
        Log.i("TAG studnt email", EMAIL);

        //btnId
        btn_selected_tel = (Button) findViewById(R.id.otp_selected_tel);
        btn_selected_email = (Button) findViewById(R.id.otp_selected_email);
        btn_selected_change_tel = (Button) findViewById(R.id.button_otp_change_tel);

        // The launching intent must carry extras with a type_otp string; with no extras or no such
        // key, the lines below throw NullPointerException.
        Bundle extras = getIntent().getExtras();
        String textviewType = extras.getString("type_otp");

        // "first" shows the change-phone button; "forgot" and any other value hide it.
        if(textviewType.equals("forgot")) {
            btn_selected_change_tel.setVisibility(View.GONE);
        }else if(textviewType.equals("first")){
            btn_selected_change_tel.setVisibility(View.VISIBLE);
        } else
        {
            btn_selected_change_tel.setVisibility(View.GONE);                }

        strUrl = all_url_api.base() + "?format=json";

        //btn tel
        btn_selected_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Activity_password_otp_selected_new.this, Activity_password_otp_selected_tel.class);
                intent.putExtra("mytype", "tel");
                // textviewType is effectively final, which lets each listener capture it and
                // forward it to the next screen.
                intent.putExtra("type_otp", textviewType);
                startActivity(intent);
            }
        });

        //btn email
        btn_selected_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL assembled here from url_login_orl and a fixed path is only logged; like
                // the phone button, this click opens Activity_password_otp_selected_tel, with
                // mytype "email" as the sole difference.
                all_url_api url_api = new all_url_api();
                String url_email = url_api.url_login_orl;
                String strUrl = url_email + "1234567890/1234567890123";
                String token = url_api.Token;
                Log.i("TAG", String.format("URL : %s", strUrl));
                Intent intent=new Intent(Activity_password_otp_selected_new.this, Activity_password_otp_selected_tel.class);
                intent.putExtra("mytype", "email");
                intent.putExtra("type_otp", textviewType);
                startActivity(intent);
            }
        });


        //change tel
        btn_selected_change_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Activity_password_otp_selected_new.this, Activity_password_otp_selected_tel_change.class);
                intent.putExtra("mytype", "change_tel");
                intent.putExtra("type_otp", textviewType);
                startActivity(intent);
            }
        });




    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like the system back key.
        if (id == android.R.id.home) {
            onBackPressed();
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
     * Margins are in pixels and are applied only when the view's layout params support margins;
     * otherwise the call does nothing. requestLayout makes the new margins take effect.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Stores the status in responseCode. On 200 it parses the first body line, requires an ID_CARD
     * field and returns the reason phrase; on any other status it returns null. po.stopDown() is
     * called on both status paths.
     */
    private String httpGet(String myUrl) throws IOException, JSONException {

        URL url = new URL(myUrl);
        all_url_api url_api = new all_url_api();
        String token = url_api.Token;
        Log.i("TAGregis", myUrl);
        // 1. create HttpURLConnection
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization", String.format("Bearer %s" ,token));

        // 7. Tell the connection to perform the HTTP Request
        conn.connect();

        // 8. Read the response status code
        String.valueOf(conn.getResponseCode());

        // 9. Decide what todo next depending on the status code
        responseCode = conn.getResponseCode();
        if(responseCode == 200){

            Log.i("TAG RESPON ", String.valueOf(responseCode));

            InputStream response = conn.getInputStream();
            // 10. Language magic to transform the server's response stream into a string
            BufferedReader br = new BufferedReader(new InputStreamReader(response, StandardCharsets.UTF_8), 8);
            // Only the first line is parsed, so a multi-line JSON body throws JSONException here
            // and doInBackground returns "Error!".
            String result = br.readLine();
            //Method của JSONObject để tách object này
            JSONObject myjson = new JSONObject(result);
            Log.i("TAG Code ",  myjson.getString("ID_CARD"));
            po.stopDown();

            return "" + conn.getResponseMessage();
        }else{
            po.stopDown();
        }
        return null;

    }



    /**
     * Returns an empty JSONObject; nothing is put into it.
     */
    private JSONObject buidJsonObject() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        Log.i("TAG eduID in json post ", "eduID");
        return jsonObject;
    }

    /**
     * Maps IOException to a fixed message and JSONException to "Error!"; the result goes only to
     * the superclass.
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
                return "Error!";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Looks up the student at the URL in params[0] and keeps MOBILE_NO and ID_CARD in activity
     * fields. doInBackground always returns null, so onPostExecute decides from responseCode and
     * checkstudentphone alone.
     */
    private class LoginAsyncTask extends AsyncTask<String, Integer, String> {
        String userURL,passURL,status;
        @Override
        protected String doInBackground(String... params) {
            all_url_api url_api = new all_url_api();
            String token = url_api.Token;
            URL url = null;
            HttpURLConnection connection = null;
            try {
                url = new URL(params[0]);
                Log.i("TAG", String.format("URL : %s", url));
                connection = (HttpURLConnection) url.openConnection();
                connection.setAllowUserInteraction(false);
                // Redirects are followed, so responseCode is the status of the final response.
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("Authorization", String.format("Bearer %s" ,token));
                connection.connect();

                // If connecting throws before this line, responseCode keeps its previous value; on
                // a first run that is 0, and onPostExecute then disables all buttons.
                responseCode = connection.getResponseCode();

                if(responseCode  == 200){

                    InputStream response = connection.getInputStream();
                    // 10. Language magic to transform the server's response stream into a string
                    BufferedReader br = new BufferedReader(new InputStreamReader(response, StandardCharsets.UTF_8), 8);
                    String result = br.readLine();
                    //Method ของ JSONObject เพื่อ tách object ở đây
                    JSONObject myjson = new JSONObject(result);
                    Log.i("TAG", result);
                    Log.i("TAG Code ",  myjson.getString("MOBILE_NO"));
                    // An empty MOBILE_NO string is kept as is and later hides the phone button.
                    checkstudentphone = myjson.getString("MOBILE_NO");
                    ID_CARD = myjson.getString("ID_CARD");

                }

            } catch (ProtocolException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        //tien trinh lam viec xong
        protected void onPostExecute (String result){
            // Runs on the UI thread, which is why the button changes happen here rather than in
            // doInBackground.
            super.onPostExecute(result);

            Log.i("TAG",String.format(" HTTP Response Code : %d",responseCode));

            // Any status other than 200, including the 0 left by a failed connection, disables all
            // three buttons.
            if(responseCode!=200){
                po.stopDown();
                btn_selected_email.setEnabled(false);
                btn_selected_email.setBackgroundResource(R.drawable.style_button_otp_disable);
                btn_selected_tel.setEnabled(false);
                btn_selected_tel.setBackgroundResource(R.drawable.style_button_otp_disable);
                btn_selected_change_tel.setEnabled(false);
                btn_selected_change_tel.setBackgroundResource(R.drawable.style_button_otp_disable);
            }else{
                // With no phone number on record, the phone button is hidden and the email button
                // gets a 600 px top margin. With a number, the phone button is shown and the email
                // button gets an 80 px top margin.
                if(checkstudentphone.isEmpty()) {
                    btn_selected_tel.setEnabled(false);
                    btn_selected_tel.setBackgroundResource(R.drawable.style_button_otp_disable);
                    btn_selected_tel.setVisibility(View.GONE);
                    setMargins (btn_selected_email, 0, 600, 0, 0);
                }else{
                    btn_selected_tel.setEnabled(true);
                    btn_selected_tel.setBackgroundResource(R.drawable.style_button_otp);
                    btn_selected_tel.setVisibility(View.VISIBLE);
                    setMargins (btn_selected_email, 0, 80, 0, 0);
                }

                // On 200 the email and change-phone buttons are enabled whatever the phone lookup
                // returned.
                btn_selected_email.setEnabled(true);
                btn_selected_email.setBackgroundResource(R.drawable.style_button_otp);
                btn_selected_change_tel.setEnabled(true);
                btn_selected_change_tel.setBackgroundResource(R.drawable.style_button_otp);
                po.stopDown();
            }
        }
    }


}
