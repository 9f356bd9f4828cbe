/*
 * Lets the user confirm the phone number or e-mail stored for their account, then requests an OTP
 * for it. onCreate reads the stored values from shared preferences and, based on the "mytype"
 * extra, attaches one of two text watchers. On each edit, the watcher validates the input, sets
 * phone_check and enables the confirm button only on an exact match with the stored value.
 * Confirming opens a dialog whose OK button starts a progress indicator and an OTPAsyncTask that
 * sends a GET to the OTP endpoint. In onPostExecute, the status code kept in the shared
 * responseCode field decides whether the confirm screen opens or an error dialog is shown.
 */
package com.evdanix.stouandroid.otp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_password_otp_selected_tel extends AppCompatActivity {

    /**
     * The "type_otp" extra received at launch; it is only read back when forwarding it to the
     * confirm screen after a successful request.
     */
    String textviewTypeOtp;
    Button btn_selected_tel_confirms;
    // "1" when the entered value matches the stored phone number or e-mail
    String phone_check= "0";
    TextView text_tel_or_email, text_tel_or_email_2, text_error_tel, okay_text, cancel_text, text_label_1;
    TextView text_label_2,label_change_tel;
    EditText phone;
    TextView textView_label_tel_or_email_3,textView_label_tel_or_email_4,textView_label_tel_or_email_5,textView_label_tel_or_email_6;
    /**
     * Built in the dialog's OK handler just before the task starts, and passed to it as its only
     * parameter.
     */
    String strUrl;
    /**
     * TEL, EMAIL and STUDENCODE hold the literal "not found!" when a key is absent; the watchers
     * compare input against TEL or EMAIL by exact string equality.
     */
    String TEL;
    String EMAIL;
    String STUDENCODE;
    String OTP_CODE;

    /**
     * Written by OTPAsyncTask on its background thread and read in onPostExecute on the main
     * thread; 0 means no status was obtained.
     */
    int responseCode;
    SharedPreferences shared;
    SharedPreferences shared2;
    /**
     * download is called before the task starts, and stopDown is called in each branch of
     * onPostExecute.
     */
    progress po = new progress();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_otp_selected_tel);
        // The launching intent must carry extras: "mytype" equal to "tel" selects phone mode, and
        // any other value selects e-mail mode.
        Bundle bundle = this.getIntent().getExtras();
        String textviewType = bundle.getString("mytype");
        textviewTypeOtp = bundle.getString("type_otp");

        Button button = (Button)findViewById(R.id.otp_selected_tel_otp_confirm_c);
        text_tel_or_email = findViewById(R.id.textView_label_tel_or_email);
        text_tel_or_email_2 = findViewById(R.id.textView_label_tel_or_email_2);
        btn_selected_tel_confirms= findViewById(R.id.otp_selected_tel_otp_confirm_c);
        text_error_tel = (TextView)findViewById(R.id.textView_otp_error_tel);
        // Starts disabled; only a watcher finding an exact match with the stored value enables it.
        btn_selected_tel_confirms.setEnabled(false);
        btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);

        label_change_tel = findViewById(R.id.textView_otp_change_tel);

        textView_label_tel_or_email_3 = findViewById(R.id.textView_label_tel_or_email_3);
        textView_label_tel_or_email_4 = findViewById(R.id.textView_label_tel_or_email_4);
        textView_label_tel_or_email_5 = findViewById(R.id.textView_label_tel_or_email_5);
        textView_label_tel_or_email_6 = findViewById(R.id.textView_label_tel_or_email_6);

        // These four labels stay hidden until a request fails, when onPostExecute shows them.
        textView_label_tel_or_email_3.setVisibility(View.GONE);
        textView_label_tel_or_email_4.setVisibility(View.GONE);
        textView_label_tel_or_email_5.setVisibility(View.GONE);
        textView_label_tel_or_email_6.setVisibility(View.GONE);

        // Header
        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().getClass();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);

        // Sharedreference
        shared = getBaseContext().getSharedPreferences("UserOtpDetail", 0);
        // Reads UserOtpDetail first and falls back to UserLogin. For example, if UserOtpDetail has
        // no DATA_TEL, all three values are re-read from UserLogin under DATA_MOBILE, DATA_EMAIL
        // and DATA_CODE, replacing any student code already read.
        SharedPreferences prefs = getApplication().getSharedPreferences("UserOtpDetail", 0);
        TEL = prefs.getString("DATA_TEL", "not found!");
        EMAIL = prefs.getString("DATA_EMAIL", "not found!");
        STUDENCODE = prefs.getString("DATA_STUDENCODE", "not found!");

        if(TEL.equals("not found!")){
            shared2 = getBaseContext().getSharedPreferences("UserLogin", 0);
            SharedPreferences prefs2 = getApplication().getSharedPreferences("UserLogin", 0);
            TEL = prefs2.getString("DATA_MOBILE", "not found!");
            EMAIL = prefs2.getString("DATA_EMAIL", "not found!");
            STUDENCODE = prefs2.getString("DATA_CODE", "not found!");
        }

        // Runs after the block above, so a student code missing from UserOtpDetail is taken from
        // UserLogin even when the phone number was found there.
        if(STUDENCODE.equals("not found!")){
            shared2 = getBaseContext().getSharedPreferences("UserLogin", 0);
            SharedPreferences prefs2 = getApplication().getSharedPreferences("UserLogin", 0);
            STUDENCODE = prefs2.getString("DATA_CODE", "not found!");
        }

        Log.i("TAG TEL", TEL);

        errorteltext = (TextView)findViewById(R.id.ErrorTextTel);
        phone_check = "0";
        phone = (EditText)findViewById(R.id.edit_otp_text_phone);
        // Only one watcher is attached, so the mode stays fixed for the life of this screen; the
        // change-number link is hidden in e-mail mode.
        if (textviewType.equals("tel")) {
            phone.setInputType(InputType.TYPE_CLASS_NUMBER);
            phone.addTextChangedListener(phoneTextWatcher);
            phone.setHint("เบอร์โทรศัพท์");
            text_tel_or_email.setText("หมายเลขโทรศัพท์มือถือ");
            text_tel_or_email_2.setText("รหัส OTP จะทำการส่งมายังหมายเลขโทรศัพท์นี้");
        } else{
            label_change_tel.setVisibility(View.GONE);
            phone.setInputType(InputType.TYPE_CLASS_TEXT );
            phone.addTextChangedListener(emailTextWatcher);
            phone.setHint("อีเมล");
            text_tel_or_email.setText("อีเมล");
            text_tel_or_email_2.setText("รหัส OTP จะทำการส่งมายังอีเมลนี้");
        }

        // Opens the change screen with mytype "change_tel" and passes the current mode along as
        // type_otp.
        label_change_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Activity_password_otp_selected_tel.this, Activity_password_otp_selected_tel_change.class);
                intent.putExtra("mytype", "change_tel");
                intent.putExtra("type_otp", textviewType);
                startActivity(intent);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the flag set by the watchers rather than re-validating the text, so the
                // dialog opens only if the latest edit matched.
                if(phone_check.equals("1")) {
                    final Dialog dialog = new Dialog(Activity_password_otp_selected_tel.this);
                    dialog.setContentView(R.layout.otp_dialog_tel);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView text_phone_dialog = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                    okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);
                    cancel_text = (TextView) dialog.findViewById(R.id.btnCancel_otp_tel);
                    text_label_1= dialog.findViewById(R.id.textView_label_otp_1);
                    text_label_2= dialog.findViewById(R.id.textView_label_otp_2);

                    if(textviewType.equals("tel")) {
                        text_label_1.setText("หมายเลขโทรศัพท์มือถือ");
                        text_label_2.setText("โปรดตรวจสอบหมายเลขโทรศัพท์มือถือ");
                    }else{
                        text_label_1.setText("อีเมล");
                        text_label_2.setText("โปรดตรวจสอบอีเมล");
                    }
                    // Shows the exact text that will be sent in the request.
                    text_phone_dialog.setText(phone.getText().toString());

                    okay_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The progress indicator started here is stopped only in
                            // onPostExecute, once the request has finished.
                            po.download(Activity_password_otp_selected_tel.this);

                            if (textviewType.equals("tel")) {
                                // Both query values go through Uri.encode, so a character such as
                                // "@" in an e-mail becomes %40; for example, phone 0812345678
                                // gives testApi/otp?Phone=0812345678&Type=phone&Username= followed
                                // by the encoded student code.
                                strUrl = all_url_api.base() + "testApi/otp?Phone="+Uri.encode(phone.getText().toString())+"&Type=phone&Username=" + Uri.encode(STUDENCODE);
                            } else{
                                strUrl = all_url_api.base() + "testApi/otp?Email="+Uri.encode(phone.getText().toString())+"&Type=email&Username=" + Uri.encode(STUDENCODE);
                            }
                            // A new task instance is created per click, since an AsyncTask can be
                            // executed only once.
                            new OTPAsyncTask().execute(strUrl);
                        }
                    });

                    cancel_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else {
                    // Writes to errorteltext, which onCreate has already looked up before any
                    // listener can fire, and also shows a modal prompt whose single button just
                    // closes it.
                    phone.requestFocus();
                    errorteltext.setText("กรุณาใส่เบอร์มือถือ");
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_password_otp_selected_tel.this, R.style.AlertDialogTheme);
                    builder.setMessage("กรุณากรอกหมายเลขโทรศัพท์มือถือ");
                    builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                        }
                    });
                    builder.show();

                }
            }
        });
    }


    /**
     * Declared here but assigned in onCreate; only the failed-check branch of the confirm button
     * writes to it.
     */
    TextView errorteltext;
    /**
     * Validates phone input on every edit and is the only writer of phone_check in phone mode. The
     * checks run in order: first digit 0, second digit 6, 8 or 9, exactly 10 digits, then equality
     * with TEL.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Clears the previous message first, so each branch below only needs to set its own
            // error.
            text_error_tel.setText("");

            // The split gives one element per character, so one_word[0] and one_word[1] are the
            // first and second digits.
            String[] one_word = phone.getText().toString().split("");
            Log.i("TAG eduID in json post ", one_word[0]);
            if(one_word[0].equals("0")){
                // With only "0" typed, the checks below are skipped, phone_check is reset to "0"
                // and the button is disabled without an error message.
                if(phone.length()>1) {
                    // Example: "0512" fails here with the second-digit message, while "0812"
                    // passes on to the length checks.
                    if (one_word[1].equals("6") || one_word[1].equals("8") || one_word[1].equals("9")) {
                        // Example: "081234" (6 digits) gets the too-short message and
                        // "08123456789" (11 digits) the too-long one; only exactly 10 digits reach
                        // the comparison with TEL.
                        if (phone.length() < 10) {
                            text_error_tel.setText("เบอร์โทรศัพท์ควรมี 10 หลัก");
                            phone_check = "0";
                            btn_selected_tel_confirms.setEnabled(false);
                            btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                            phone.setBackgroundResource(R.drawable.edittextlayout_error);
                        } else if (phone.length() > 10) {
                            text_error_tel.setText("เบอร์โทรศัพท์ควรมีไม่เกิน 10 หลัก");
                            phone_check = "0";
                            btn_selected_tel_confirms.setEnabled(false);
                            btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                            phone.setBackgroundResource(R.drawable.edittextlayout_error);
                        } else {
                            // Equality is exact, so TEL must be stored as the same ten digits the
                            // user types, e.g. 0812345678.
                            if (phone.getText().toString().equals(TEL)) {
                                text_error_tel.setText("");
                                phone_check = "1";
                                btn_selected_tel_confirms.setEnabled(true);
                                btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp);
                                phone.setBackgroundResource(R.drawable.edittextlayout);
                            } else {
                                text_error_tel.setText("หมายเลขโทรศัพท์มือถือไม่ถูกต้อง");
                                phone_check = "0";
                                btn_selected_tel_confirms.setEnabled(false);
                                btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                                phone.setBackgroundResource(R.drawable.edittextlayout_error);
                            }
                        }
                    } else {
                        text_error_tel.setText("หมายเลข 2 หลักไม่ถูกต้อง");
                        phone_check = "0";
                        btn_selected_tel_confirms.setEnabled(false);
                        btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                        phone.setBackgroundResource(R.drawable.edittextlayout_error);
                    }
                } else {
                    phone_check = "0";
                    btn_selected_tel_confirms.setEnabled(false);
                    btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                }
            }else{
                // Any first character other than "0" lands here, including when it is the first
                // digit typed.
                text_error_tel.setText("หมายเลขเริ่มต้นไม่ถูกต้อง");
                phone_check = "0";
                btn_selected_tel_confirms.setEnabled(false);
                btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                phone.setBackgroundResource(R.drawable.edittextlayout_error);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Uses the same flag and button handling as the phone watcher. Empty text and text that fails
     * Patterns.EMAIL_ADDRESS get the same format message, and a well-formed address must also
     * equal EMAIL exactly.
     */
    private TextWatcher emailTextWatcher = new TextWatcher(){

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(phone.getText().toString().isEmpty()) {
                text_error_tel.setText("รูปแบบอีเมลไม่ถูกต้อง");
                phone_check = "0";
                btn_selected_tel_confirms.setEnabled(false);
                btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                phone.setBackgroundResource(R.drawable.edittextlayout_error);
            }else if(!Patterns.EMAIL_ADDRESS.matcher(phone.getText().toString()).matches()) {
                text_error_tel.setText("รูปแบบอีเมลไม่ถูกต้อง");
                phone_check = "0";
                btn_selected_tel_confirms.setEnabled(false);
                btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                phone.setBackgroundResource(R.drawable.edittextlayout_error);
            }else{
                if ( phone.getText().toString().equals(EMAIL)) {
                    text_error_tel.setText("");
                    phone_check = "1";
                    btn_selected_tel_confirms.setEnabled(true);
                    btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp);
                    phone.setBackgroundResource(R.drawable.edittextlayout);
                }else {
                    text_error_tel.setText("อีเมลไม่ถูกต้อง");
                    phone_check = "0";
                    btn_selected_tel_confirms.setEnabled(false);
                    btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                    phone.setBackgroundResource(R.drawable.edittextlayout_error);
                }
            }


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Routes the toolbar up arrow through onBackPressed, which finishes this screen; super is
     * still called for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Matches the whole string against the pattern: "0812345678" matches, while "081234567" (nine
     * characters) and "1812345678" (leading 1) do not.
     */
    public boolean isPhoneValid(String phone) {
        Pattern pattern = Pattern.compile("^0[6,8,9][0-9]{8}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(phone);

        return matcher.matches();
    }

    /**
     * Sends the OTP request off the main thread. doInBackground returns null on every path, so
     * only the HTTP status reaches onPostExecute, through the responseCode field.
     */
    private class OTPAsyncTask extends AsyncTask<String, Integer, String> {

        String userURL, passURL;
        String status;

        @Override
        protected String doInBackground(String... params) {

            // The bearer token is read from a fresh all_url_api instance for each request.
            String Token = new all_url_api().Token;
            // Resetting here keeps a status from an earlier request from being taken as this one's
            // result.
            responseCode = 0;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(params[0]);
                Log.i("TAG", String.format("URL : %s", url));

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");

                // Header
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                //Connect
                urlConnection.connect();

                // If connect or the status read throws, this assignment is skipped. responseCode
                // keeps the 0 set at the start of this attempt, and onPostExecute
                // reports it as a failure.
                responseCode = urlConnection.getResponseCode();

                // HttpURLConnection keeps the status after the first read, so calling
                // getResponseCode again here sends no second request.
                if (urlConnection.getResponseCode() == 200) {

                    // Read data from response.
                    InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8);

                    // The 8-character buffer only affects chunk size; readLine still returns the
                    // whole first line, and only that line is parsed.
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8);
                    String line = bufferedReader.readLine();
                    bufferedReader.close();
                    // Nothing else reads the parsed object. A JSONException here is caught after
                    // responseCode is already 200, so a malformed body still counts as success in
                    // onPostExecute.
                    JSONObject jsonFeed = new JSONObject(line);
                }

            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and after every caught exception, so the connection is released
                // in both cases.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after doInBackground finishes, so it can update views
            // directly.
            super.onPostExecute(s);

            Log.i("TAG", String.format(" HTTP Response Code : %d", responseCode));
            // Any status other than 200, including the 0 left when no status was read, takes this
            // branch.
            if (responseCode != 200) {
                po.stopDown();
                textView_label_tel_or_email_3.setVisibility(View.VISIBLE);
                textView_label_tel_or_email_4.setVisibility(View.VISIBLE);
                textView_label_tel_or_email_5.setVisibility(View.VISIBLE);
                textView_label_tel_or_email_6.setVisibility(View.VISIBLE);
                // With the button disabled here, the user must edit the field again so a watcher
                // can re-enable it on a new exact match.
                btn_selected_tel_confirms.setEnabled(false);
                btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                String ad = "";
                // 503 gets its own message; every other failure, including 0, shares the second
                // one.
                if(responseCode == 503)
                    ad = "ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาใช้งานภายหลัง";
                else
                    ad = "รหัสเกินกำหนด ";

                // Built like the confirmation dialog but from otp_dialog; since it is not
                // cancelable, its OK text, which only dismisses it, is the way out.
                final Dialog dialog = new Dialog(Activity_password_otp_selected_tel.this);
                dialog.setContentView(R.layout.otp_dialog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                dialog.getWindow().getAttributes().windowAnimations = R.style.animation;

                TextView txt = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);

                txt.setText(ad);

                okay_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // On 200, the confirm screen gets mytype "phone" in both modes, along with the
                // entered text and the type_otp this screen was launched with.
                Intent intent = new Intent(Activity_password_otp_selected_tel.this, Activity_password_otp_selected_tel_confirm.class);
                intent.putExtra("mytype", "phone");
                intent.putExtra("mytext", phone.getText().toString());
                intent.putExtra("type_otp", textviewTypeOtp);
                startActivity(intent);
                // Called after startActivity, so the indicator stays up until the next screen has
                // been requested.
                po.stopDown();
            }
        }


    }

}
