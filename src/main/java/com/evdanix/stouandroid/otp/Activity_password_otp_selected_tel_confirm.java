/*
 * Lets a user enter a one-time code sent by SMS or email, shows a five-minute countdown for it,
 * and on the server's approval moves on to one of three follow-ups chosen by the extras the screen
 * was started with. onCreate reads the contact value, contact type and OTP type from the intent,
 * masks the contact for display, starts the timer and wires the resend, restart and confirm
 * controls. Confirming posts the code through OTPAsyncTask. On status 200 it either clears a
 * first-login flag via FirstAsyncTask, opens the password-change screen, or updates the phone
 * number through ChangePhoneAsyncTask, which itself chains into FirstAsyncTask. Each task writes
 * its HTTP status into the shared responseCode field, and its onPostExecute reads that field to
 * choose between the success path and an error dialog.
 */
package com.evdanix.stouandroid.otp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_password_otp_selected_tel_confirm extends AppCompatActivity {
    /**
     * Each instance is passed to download before one kind of task executes and to stopDown in that
     * task's onPostExecute: po goes with OTPAsyncTask, po2 with FirstAsyncTask, po3 with
     * ChangePhoneAsyncTask and po5 with OTPAsyncTask2.
     */
    progress po = new progress();
    progress po2 = new progress();
    progress po3 = new progress();
    progress po4 = new progress();
    progress po5 = new progress();
    /**
     * Filled in onCreate from the intent extras mytext, mytype and type_otp. contactType selects
     * the masking, the resend URL and the success branch, and a textviewTypeOtp of "first" routes
     * to the first-login update.
     */
    String contactValue, contactType, textviewTypeOtp;
    Button btn_selected_tel_confirm;
    EditText otpedit;
    TextView again_otp,again_otp_2,again_otp_3, view_tel_otp, _tv, okay_text;
    TextView textView_label_tel_or_email_3,textView_label_tel_or_email_4,textView_label_tel_or_email_5,textView_label_tel_or_email_6;
    String strUrl;
    String strUrl2;
    String strUrl3;
    String strUrl4;
    String strUrl5;
    /**
     * TEL mirrors contactValue and is used in the resend query strings. STUDENCODE is the user
     * code placed in URLs and JSON bodies and is resolved in onCreate.
     */
    String TEL,EMAIL,STUDENCODE;
    /**
     * Shared by all four tasks. Each task resets it to 0 before connecting, so an exception after
     * that reset leaves 0 and the error-dialog branch runs.
     */
    int responseCode;
    SharedPreferences shared,shared2;
    /**
     * 300000 ms gives a five-minute code lifetime with a tick every 1000 ms. start() restarts from
     * the full five minutes, which is how a successful resend resets the countdown.
     */
    CountDownTimer yourCountDownTimer2 = new CountDownTimer(300000, 1000) {
        @Override
        public void onTick(long millisUntilFinished){
            // Minutes and leftover seconds are printed without zero padding. At 185000 ms,
            // toMinutes gives 3 and toSeconds gives 185, so 185 - 180 leaves 5 and the text ends
            // in "3 : 5".
            _tv = findViewById(R.id.textView_otp_count_down);
            _tv.setText("" + String.format("รหัสหมดอายุภายใน %d : %d นาที",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
            ));
        }
        // Runs only if the timer was not cancelled first. It clears the countdown text and shows a
        // dialog that back and outside touches cannot dismiss, so the user must press its OK
        // button.
        public void onFinish(){
            final Dialog dialog = new Dialog(Activity_password_otp_selected_tel_confirm.this);
            _tv = findViewById(R.id.textView_otp_count_down);
            _tv.setText("");
            dialog.setContentView(R.layout.otp_dialog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
            okay_text = dialog.findViewById(R.id.btnOk_otp_tel);
            TextView question = dialog.findViewById(R.id.textView_otp_tel);
            question.setText("รหัส OTP หมดอายุ");
            okay_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // onBackPressed cancels the finished timer and closes this screen, so an
                    // expired code can no longer be entered here.
                    onBackPressed();
                }
            });
            dialog.show();
        }
    };
    /**
     * Sends a GET to the updatefirstlogin URL built by its caller. On 200 it opens Activity_Main;
     * otherwise it shows an error dialog and stays on this screen.
     */
    private class FirstAsyncTask extends AsyncTask<String, Integer, String> {
        public FirstAsyncTask(){

        }
        String userURL,status,passURL;
        @Override
        protected String doInBackground(String... strings) {
            all_url_api api = new all_url_api();
            String accessToken = api.Token;
            try{
                URL url = new URL(strings[0]);
                Log.i("TAG", String.format("URL : %s", url));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");
                responseCode=0;
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization",  String.format("Bearer %s",accessToken));
                //อ่านค่า
                urlConnection.connect();
                // getResponseCode completes the request if needed, and the call on the next line
                // returns the same stored status.
                responseCode=urlConnection.getResponseCode();
                if(urlConnection.getResponseCode()==200){
                    InputStream in = urlConnection.getInputStream();
                    InputStreamReader isw = new InputStreamReader(in, StandardCharsets.UTF_8);
                    // Only the first line of the body is read. A JSONException from parsing it is
                    // caught and logged, and responseCode stays 200.
                    String data = new BufferedReader(isw,8).readLine();
                    isw.close();
                    JSONObject obj = new JSONObject(data);
                }
                urlConnection.disconnect();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground. Any non-200 status, including 0 from a
         * failed connection, shows the default text; 503 swaps in the try-later text.
         */
        protected void onPostExecute(String passURL){
            super.onPostExecute(passURL);
            Log.i("TAG", String.format(" HTTP Response Code : %d",responseCode));
            if(responseCode!=200){
                po2.stopDown();
                String text="รหัสเกินกำหนด ";
                if(responseCode==503){
                    text="ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาใช้งานภายหลัง";
                }
                final Dialog dialog = new Dialog(Activity_password_otp_selected_tel_confirm.this);
                dialog.setContentView(R.layout.otp_dialog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // The dialog is non-cancelable, so only its OK button closes it.
                dialog.setCancelable(false);
                dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                TextView question = (TextView)dialog.findViewById(R.id.textView_otp_tel);
                okay_text = dialog.findViewById(R.id.btnOk_otp_tel);
                question.setText(text);
                okay_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else{
                Intent intent = new Intent(Activity_password_otp_selected_tel_confirm.this,Activity_Main.class);
                // mytype is always "phone" here regardless of contactType, and type_otp forwards
                // the type this screen was started with.
                intent.putExtra("mytype","phone");
                intent.putExtra("type_otp",textviewTypeOtp);
                startActivity(intent);
                po2.stopDown();
            }
        }
    }
    /**
     * Sends a PUT to students/{STUDENCODE} with the same JSON body as the OTP check; it is used
     * when contactType is change_tel. On 200 it chains into FirstAsyncTask.
     */
    private class ChangePhoneAsyncTask extends AsyncTask<String, Integer, String> {
        public ChangePhoneAsyncTask(){

        }
        String userURL,status,passURL;

        @Override
        protected String doInBackground(String... strings) {
            all_url_api api = new all_url_api();
            String accessToken = api.Token;
            try{
                URL url = new URL(strings[0]);
                Log.i("TAG", String.format("URL : %s", url));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("PUT");
                responseCode=0;
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization",  String.format("Bearer %s",accessToken));
                // The body is built on the background thread from otpedit's current text, so
                // whatever the field holds when the task runs is what gets sent.
                JSONObject jsonObject = buidJsonObject();
                // Writing the body opens the connection, so the connect call after it has no
                // further effect.
                setPostRequestContent(urlConnection,jsonObject);
                //อ่านค่า
                urlConnection.connect();
                responseCode=urlConnection.getResponseCode();
                if(urlConnection.getResponseCode()==200){
                    InputStream in = urlConnection.getInputStream();
                    InputStreamReader isw = new InputStreamReader(in, StandardCharsets.UTF_8);
                    String data = new BufferedReader(isw,8).readLine();
                    isw.close();
                    JSONObject obj = new JSONObject(data);
                }
                urlConnection.disconnect();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String passURL){
            super.onPostExecute(passURL);
            Log.i("TAG", String.format(" HTTP Response Code : %d",responseCode));
            if(responseCode!=200){
                po3.stopDown();
                String text="รหัสเกินกำหนด ";
                if(responseCode==503){
                    text="ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาใช้งานภายหลัง";
                }
                final Dialog dialog = new Dialog(Activity_password_otp_selected_tel_confirm.this);
                dialog.setContentView(R.layout.otp_dialog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                TextView question = (TextView)dialog.findViewById(R.id.textView_otp_tel);
                okay_text = dialog.findViewById(R.id.btnOk_otp_tel);
                question.setText(text);
                okay_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else{
                // Clears the first-login flag for STUDENCODE. po2 is started before the follow-up
                // task and stopped in that task's onPostExecute, while po3 is stopped here for
                // this task.
                strUrl4 = all_url_api.base() + "oracle/students/updatefirstlogin/"+STUDENCODE+"/false";
                po2.download(Activity_password_otp_selected_tel_confirm.this);
                new Activity_password_otp_selected_tel_confirm.FirstAsyncTask().execute(strUrl4);
                po3.stopDown();
            }
        }
    }
    /**
     * Sends a POST of username, Pin and tel_no to testApi/otp to check the entered code. Its
     * success branch decides where the flow goes next.
     */
    private class OTPAsyncTask extends AsyncTask<String, Integer, String> {
        public OTPAsyncTask(){

        }
        String userURL,status,passURL;

        @Override
        protected String doInBackground(String... strings) {
            all_url_api api = new all_url_api();
            String accessToken = api.Token;
            try{
                URL url = new URL(strings[0]);
                Log.i("TAG", String.format("URL : %s", url));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("POST");
                responseCode=0;
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization",  String.format("Bearer %s",accessToken));
                JSONObject jsonObject = buidJsonObject();
                setPostRequestContent(urlConnection,jsonObject);
                //อ่านค่า
                urlConnection.connect();
                responseCode=urlConnection.getResponseCode();
                if(urlConnection.getResponseCode()==200){
                    InputStream in = urlConnection.getInputStream();
                    InputStreamReader isw = new InputStreamReader(in, StandardCharsets.UTF_8);
                    String data = new BufferedReader(isw,8).readLine();
                    isw.close();
                    JSONObject obj = new JSONObject(data);
                }
                urlConnection.disconnect();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String passURL){
            super.onPostExecute(passURL);
            Log.i("TAG", String.format(" HTTP Response Code : %d",responseCode));
            if(responseCode!=200){
                po.stopDown();
                String text="รหัสเกินกำหนด";
                if(responseCode==503){
                    text="ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาใช้งานภายหลัง";
                }
                final Dialog dialog = new Dialog(Activity_password_otp_selected_tel_confirm.this);
                dialog.setContentView(R.layout.otp_dialog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                TextView question = (TextView)dialog.findViewById(R.id.textView_otp_tel);
                okay_text = dialog.findViewById(R.id.btnOk_otp_tel);
                question.setText(text);
                okay_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else{
                // The timer is cancelled here as well as in the confirm click, so it is stopped
                // before leaving the screen.
                po.stopDown();
                yourCountDownTimer2.cancel();
                Log.i("TAG textviewTypeOtp", textviewTypeOtp);
                // textviewTypeOtp.equals requires a non-null type_otp extra. The value "first"
                // takes priority over contactType: a first-login check clears the flag whatever
                // the contact type is.
                if(textviewTypeOtp.equals("first")){
                    strUrl2 = all_url_api.base() + "oracle/students/updatefirstlogin/"+STUDENCODE+"/false";
                    po2.download(Activity_password_otp_selected_tel_confirm.this);
                    new Activity_password_otp_selected_tel_confirm.FirstAsyncTask().execute(strUrl2);
                }else if(contactType.equals("phone")||contactType.equals("email")){
                    Intent intent = new Intent(Activity_password_otp_selected_tel_confirm.this,Activity_password_otp_change_password.class);
                    intent.putExtra("type_otp",textviewTypeOtp);
                    startActivity(intent);
                }else if(contactType.equals("change_tel")){
                    strUrl3 = all_url_api.base() + "oracle/students/" + STUDENCODE;
                    po3.download(Activity_password_otp_selected_tel_confirm.this);
                    new Activity_password_otp_selected_tel_confirm.ChangePhoneAsyncTask().execute(strUrl3);
                }
            }
        }
    }
    /**
     * Sends a GET to testApi/otp with the contact in the query to request a fresh code. On 200 the
     * five-minute timer restarts; otherwise the resend controls are hidden and confirmation is
     * blocked.
     */
    private class OTPAsyncTask2 extends AsyncTask<String, Integer, String> {
        public OTPAsyncTask2(){

        }
        String userURL,status,passURL;

        @Override
        protected String doInBackground(String... strings) {
            all_url_api api = new all_url_api();
            String accessToken = api.Token;
            try {
                URL url = new URL(strings[0]);
                Log.i("TAG", String.format("URL : %s", url));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");
                responseCode = 0;
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", accessToken));
                //อ่านค่า
                urlConnection.connect();
                responseCode = urlConnection.getResponseCode();
                if (urlConnection.getResponseCode() == 200) {
                    InputStream in = urlConnection.getInputStream();
                    InputStreamReader isw = new InputStreamReader(in, StandardCharsets.UTF_8);
                    String data = new BufferedReader(isw, 8).readLine();
                    isw.close();
                    JSONObject obj = new JSONObject(data);
                }
                urlConnection.disconnect();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String passURL) {
            super.onPostExecute(passURL);
            Log.i("TAG", String.format(" HTTP Response Code : %d", responseCode));
            if (responseCode != 200) {
                // On failure the three resend links are hidden, labels 3 to 6 are shown and the
                // confirm button is disabled with its disabled style, so the user can neither
                // resend nor confirm from this screen.
                po5.stopDown();
                again_otp.setVisibility(View.GONE);
                again_otp_2.setVisibility(View.GONE);
                again_otp_3.setVisibility(View.GONE);
                textView_label_tel_or_email_3.setVisibility(View.VISIBLE);
                textView_label_tel_or_email_4.setVisibility(View.VISIBLE);
                textView_label_tel_or_email_5.setVisibility(View.VISIBLE);
                textView_label_tel_or_email_6.setVisibility(View.VISIBLE);
                btn_selected_tel_confirm.setEnabled(false);
                btn_selected_tel_confirm.setBackgroundResource(R.drawable.style_button_otp_disable);
                String text = "รหัสเกินกำหนด ";
                if(responseCode==503){
                    text="ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาใช้งานภายหลัง";
                }
                final Dialog dialog = new Dialog(Activity_password_otp_selected_tel_confirm.this);
                dialog.setContentView(R.layout.otp_dialog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                TextView question = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                okay_text = dialog.findViewById(R.id.btnOk_otp_tel);
                question.setText(text);
                okay_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // start() begins again at five minutes whether the timer was cancelled or still
                // running.
                yourCountDownTimer2.start();
                po5.stopDown();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_otp_selected_tel_confirm);
        // getExtras must be non-null and carry mytext, mytype and type_otp. contactType is used
        // with equals below, so a missing mytype throws.
        Bundle extras = getIntent().getExtras();
        contactValue = extras.getString("mytext");
        TEL = contactValue;
        contactType = extras.getString("mytype");
        textviewTypeOtp = extras.getString("type_otp");
        btn_selected_tel_confirm = findViewById(R.id.otp_selected_tel_otp_confirm_c);
        otpedit = findViewById(R.id.editTextNumber_otp_confirm);
        view_tel_otp = findViewById(R.id.textView10_otp_tel);
        again_otp_3 = findViewById(R.id.textView_again_otp_3);
        again_otp_2 = findViewById(R.id.textView_again_otp_2);
        again_otp = findViewById(R.id.textView_again_otp);

        shared = getBaseContext().getSharedPreferences("UserOtpDetail", 0);
        // The user code comes from DATA_STUDENCODE in UserOtpDetail, with DATA_CODE in UserLogin
        // as the fallback. "not found!" is the default, and if both are absent that literal is
        // what gets sent in URLs and bodies.
        STUDENCODE = getApplication().getSharedPreferences("UserOtpDetail", 0).getString("DATA_STUDENCODE", "not found!");
        if (STUDENCODE.equals("not found!")) {
            shared2 = getBaseContext().getSharedPreferences("UserLogin", 0);
            STUDENCODE = getApplication().getSharedPreferences("UserLogin", 0).getString("DATA_CODE", "not found!");
        }

        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = toolbar.getNavigationIcon();
        // Runs after setDisplayHomeAsUpEnabled so the toolbar has a navigation icon to tint black.
        upArrow.setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);

        textView_label_tel_or_email_3 = findViewById(R.id.textView_label_tel_or_email_3);
        textView_label_tel_or_email_4 = findViewById(R.id.textView_label_tel_or_email_4);
        textView_label_tel_or_email_5 = findViewById(R.id.textView_label_tel_or_email_5);
        textView_label_tel_or_email_6 = findViewById(R.id.textView_label_tel_or_email_6);
        // Labels 3 to 6 start hidden and are made visible only by a failed resend.
        textView_label_tel_or_email_3.setVisibility(View.GONE);
        textView_label_tel_or_email_4.setVisibility(View.GONE);
        textView_label_tel_or_email_5.setVisibility(View.GONE);
        textView_label_tel_or_email_6.setVisibility(View.GONE);

        // One Dialog is reused by every confirm click. setContentView rebuilds its views each
        // time, so earlier listeners are replaced.
        final Dialog dialog = new Dialog(this);
        // Verification endpoint for OTPAsyncTask; the code travels in the POST body, not in this
        // URL.
        strUrl = all_url_api.base() + "testApi/otp";

        if(contactType.equals("phone")){
            // Shows the first three elements of contactValue split on the empty pattern, followed
            // by seven x's, so the value needs at least three elements. With one element per
            // character, "0812345678" is shown as "081xxxxxxx".
            String[] tel1 = contactValue.split("");
            view_tel_otp.setText("รหัสยืนยันจะถูกส่งไปทาง SMS " + tel1[0]+tel1[1]+tel1[2]+"xxxxxxx  " );
        }else if(contactType.equals("email")){
            // Needs an @ and at least four elements in the part before it, or the indexing throws.
            // The display is the local part's first four characters, five x's, then @ and only the
            // text between the first and second @.
            String[] email1 = contactValue.split("@");
            String[] email2 = email1[0].split("");
            view_tel_otp.setText("รหัสยืนยันจะถูกส่งไปทาง email "+email2[0]+email2[1]+email2[2]+email2[3]+"xxxxx"+"@"+email1[1]);
        }else if(contactType.equals("change_tel")){
            String[] tel1 = contactValue.split("");
            view_tel_otp.setText("รหัสยืนยันจะถูกส่งไปทาง SMS " + tel1[0]+tel1[1]+tel1[2]+"xxxxxxx  " );
        }
        // The countdown begins on creation, so the five minutes run from when this screen opens.
        yourCountDownTimer2.start();
        again_otp_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the timer before opening Activity_password_otp_selected_new, passing on
                // the type_otp extra this screen received.
                yourCountDownTimer2.cancel();
                Intent intent = new Intent(Activity_password_otp_selected_tel_confirm.this,Activity_password_otp_selected_new.class);
                intent.putExtra("type_otp",getIntent().getExtras().getString("type_otp"));
                startActivity(intent);
            }
        });
        again_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled first, so a failed resend leaves no timer to expire and
                // close the screen; a successful resend restarts it.
                yourCountDownTimer2.cancel();
                if(contactType.equals("phone")){
                    strUrl5 = all_url_api.base() + "testApi/otp?Phone="+ TEL +"&Type=phone&Username=" + STUDENCODE;
                }else if(contactType.equals("change_tel")){
                    strUrl5 = all_url_api.base() + "testApi/otp?Phone="+ TEL +"&Type=phone&Username=" + STUDENCODE;
                }else{
                    // Any contactType other than phone or change_tel is sent as email. Only the
                    // email value goes through Uri.encode, so characters such as @ or + in it are
                    // percent-escaped, while phone numbers are inserted as they are.
                    strUrl5 = all_url_api.base() + "testApi/otp?Email="+ Uri.encode(TEL) +"&Type=email&Username=" + STUDENCODE;
                }
                po5.download(Activity_password_otp_selected_tel_confirm.this);
                new Activity_password_otp_selected_tel_confirm.OTPAsyncTask2().execute(strUrl5);
            }
        });
        btn_selected_tel_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        Activity_password_otp_selected_tel_confirm.this,R.style.AlertDialogTheme
                );
                dialog.setContentView(R.layout.otp_dialog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                okay_text = dialog.findViewById(R.id.btnOk_otp_tel);
                TextView question = (TextView)dialog.findViewById(R.id.textView_otp_tel);
                // Empty input shows a prompt in the reused dialog and sends nothing, and the timer
                // keeps running.
                if(otpedit.getText().toString().isEmpty()){
                    question.setText("กรุณากรอกรหัส OTP");
                    okay_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    // Text that does not parse as a number throws NumberFormatException here,
                    // before the timer is cancelled or any request starts.
                    Double pin= Double.parseDouble(otpedit.getText().toString());
                    // The timer is stopped while the code is checked, and strUrl points at the
                    // verification endpoint.
                    yourCountDownTimer2.cancel();
                    po.download(Activity_password_otp_selected_tel_confirm.this);
                    new Activity_password_otp_selected_tel_confirm.OTPAsyncTask().execute(strUrl);
                }

                builder.setNegativeButton("ตกลง",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back. onBackPressed already cancels the timer, so the
        // cancel after it has no further effect.
        if (item.getItemId()==android.R.id.home) {
            onBackPressed();
            yourCountDownTimer2.cancel();
        }

        return super.onOptionsItemSelected(item);
    } @Override
    public void onBackPressed() {
        // Every exit through back stops the timer first, so its onFinish cannot open the expiry
        // dialog after the screen closes.
        yourCountDownTimer2.cancel();
        super.onBackPressed();
    }

    /**
     * With a fresh object and distinct keys, accumulate behaves like put. Pin is the raw edit-text
     * string, and tel_no carries contactValue, which is an email address when contactType is
     * email.
     */
    private JSONObject buidJsonObject() throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("username", STUDENCODE);
        jsonObject.accumulate("Pin",otpedit.getText().toString());
        jsonObject.accumulate("tel_no", contactValue);
        return jsonObject;
    }

    /**
     * Writes the JSON as UTF-8 and closes the writer, which sends the body. It must run before the
     * response code is read, and both the POST and the PUT task call it.
     */
    private void setPostRequestContent(HttpURLConnection urlConnection, JSONObject jsonObject) throws IOException {
        OutputStream outputStream = urlConnection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        outputStream.close();
    }

}
