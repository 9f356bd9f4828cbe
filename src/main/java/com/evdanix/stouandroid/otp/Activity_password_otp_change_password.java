/*
 * Lets a user set a new password, either in a forgot-password flow or as a change from the old
 * one, and sends it to the server as a JSON PUT. onCreate picks the mode from the type_otp extra.
 * The mode decides whether the old-password field shows, which stored preference supplies the
 * student code, and the type value sent in the body. Two text watchers keep the string flags
 * password_check and confirm_password_check in step with the fields as the user types, and the
 * submit button reads those flags to choose between a warning dialog and starting OTPAsyncTask.
 * The task writes the HTTP status into the shared responseCode field on a background thread, and
 * onPostExecute reads it on the UI thread to pick an error or success dialog.
 */
package com.evdanix.stouandroid.otp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.Login.Activity_login;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_password_otp_change_password extends AppCompatActivity {

    Button btn_otp_change_password;
    EditText otp_old_password,otp_newpassword,otp_newpassword_confirm,eText;
    /**
     * Set by the background task from the HTTP reply and read in onPostExecute. It starts at 0 and
     * is not reset between submissions, so a request that throws before getting a reply leaves the
     * earlier value in place.
     */
    int responseCode;
    /**
     * Holds "1" only when the new password has at least seven characters and contains an uppercase
     * letter, a lowercase letter, a digit and one of the listed symbols; otherwise it holds "0".
     */
    String password_check = "0";
    /**
     * Holds "1" when the confirmation field matches the new-password field exactly, otherwise "0".
     * Both watchers write it, and both flags start at "0".
     */
    String confirm_password_check = "0";
    progress po = new progress();
    private SharedPreferences sp;
    TextView text_error, text_error_2, okay_text, label_old, label_new;
    ImageView passwordshow,passwordhide,note_01,note_02,passwordshow_2,passwordhide_2
            ,passwordshow_1,passwordhide_1,note_03;
    int cc = 0;
    SharedPreferences shared;
    /**
     * strUrl ends with the student code. typepassword is the type value sent in the request body,
     * either "forget" or "change".
     */
    String strUrl, STUDENCODE,typepassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_otp_change_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected); //match with toolbar id in xml
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        // The launching intent must carry a type_otp extra: with no extras or no such key, the
        // equals call below throws.
        Bundle extras = getIntent().getExtras();
        String typeOtp = extras.getString("type_otp");


        otp_newpassword_confirm = (EditText) findViewById(R.id.edit_otp_text_change_password_confirm);
        // The watchers read the other fields only when text changes, which happens after onCreate
        // has assigned every field.
        otp_newpassword_confirm.addTextChangedListener(confirm_passwordTextWatcher);
        btn_otp_change_password = (Button) findViewById(R.id.otp_selected_tel_otp_change_password_confirm);
        otp_old_password = (EditText) findViewById(R.id.edit_otp_text_change_password_old);
        otp_newpassword = (EditText) findViewById(R.id.edit_otp_text_change_password);
        otp_newpassword.addTextChangedListener(passwordTextWatcher);
        label_new = (TextView) findViewById(R.id.textView_label_new);

        passwordshow = (ImageView) findViewById(R.id.imageView_otp_show);
        passwordhide = (ImageView) findViewById(R.id.imageView_otp_hide);
        passwordshow_2 = (ImageView) findViewById(R.id.imageView_otp_show_2);
        passwordhide_2 = (ImageView) findViewById(R.id.imageView_otp_hide_2);
        note_02 = (ImageView) findViewById(R.id.imageView_note_2);
        passwordshow_1 = (ImageView) findViewById(R.id.imageView_otp_show_old);
        passwordhide_1 = (ImageView) findViewById(R.id.imageView_otp_hide_old);

        label_old = findViewById(R.id.textView_label_old);

        text_error = (TextView) findViewById(R.id.textView_hide_text_error);
        text_error_2 = (TextView) findViewById(R.id.textView_hide_text_error_2);
        // Only the show icons start visible, matching the masked initial state of the fields, and
        // both error texts start hidden until a watcher reveals them.
        passwordhide.setVisibility(View.GONE);
        passwordhide_2.setVisibility(View.GONE);
        passwordhide_1.setVisibility(View.GONE);
        text_error.setVisibility(View.GONE);
        text_error_2.setVisibility(View.GONE);

        // Forgot mode hides the old-password row and pushes the new-password label down with a 200
        // pixel top margin. It reads the student code from the OTP preferences rather than the
        // login ones. Any other type_otp value is treated as a change.
        if (typeOtp.equals("forgot")) {
            otp_old_password.setVisibility(View.GONE);
            passwordshow_1.setVisibility(View.GONE);
            label_old.setVisibility(View.GONE);
            setMargins(label_new, 0, 200, 0, 0);
            typepassword = "forget";
            shared = getBaseContext().getSharedPreferences("UserOtpDetail", Context.MODE_PRIVATE);
            Context c = getApplication();
            SharedPreferences UserOtpDetail = c.getSharedPreferences("UserOtpDetail", Context.MODE_PRIVATE);
            // A missing key yields the literal "not found!", which then becomes part of the
            // request URL.
            STUDENCODE = UserOtpDetail.getString("DATA_STUDENCODE", "not found!");
        } else {
            label_old.setVisibility(View.VISIBLE);
            passwordshow_1.setVisibility(View.VISIBLE);
            otp_old_password.setVisibility(View.VISIBLE);
            typepassword = "change";
            shared = getBaseContext().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
            Context c = getApplication();
            SharedPreferences UserLogin = c.getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
            STUDENCODE = UserLogin.getString("DATA_CODE", "not found!");

        }
        // Built once here, so the student code read above is fixed for every submission made from
        // this screen.
        strUrl = all_url_api.base() + "oracle/students/changePasswordAD/" + STUDENCODE;


        // Each password field has a show/hide icon pair with only one icon visible at a time.
        // HideReturnsTransformationMethod displays the text plainly and
        // PasswordTransformationMethod masks it again.
        passwordshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG CC1", String.valueOf(cc));
                otp_newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordshow.setVisibility(View.GONE);
                passwordhide.setVisibility(View.VISIBLE);

            }
        });
        passwordhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG CC2", String.valueOf(cc));
                passwordshow.setVisibility(View.VISIBLE);
                passwordhide.setVisibility(View.GONE);
                otp_newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

            }
        });
        // Opens an informational dialog. Unlike the other dialogs it stays cancelable, so a tap
        // outside it or the back key closes it.
        note_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Activity_password_otp_change_password.this);
                dialog.setContentView(R.layout.otp_dialog_note);
                //ปรับขนาด Dialog
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.windowAnimations = R.style.animation; //วาง ไว้ โค้ด ก่อน dialog.show()
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }
        });
        passwordshow_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG CC1", String.valueOf(cc));
                otp_newpassword_confirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordshow_2.setVisibility(View.GONE);
                passwordhide_2.setVisibility(View.VISIBLE);

            }
        });
        passwordhide_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG CC2", String.valueOf(cc));
                passwordshow_2.setVisibility(View.VISIBLE);
                passwordhide_2.setVisibility(View.GONE);
                otp_newpassword_confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());

            }
        });
        passwordshow_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG CC1", String.valueOf(cc));
                otp_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordshow_1.setVisibility(View.GONE);
                passwordhide_1.setVisibility(View.VISIBLE);

            }
        });
        passwordhide_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG CC2", String.valueOf(cc));
                passwordshow_1.setVisibility(View.VISIBLE);
                passwordhide_1.setVisibility(View.GONE);
                otp_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());

            }
        });
        btn_otp_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags at "0" gives the fill-in-all-fields message, and both at "1" submits.
                // Any mixed state shows the mismatch message, including a new password that fails
                // the rules but matches its confirmation.
                if (password_check.equals("0") && confirm_password_check.equals("0")) {
                    final Dialog dialog = new Dialog(Activity_password_otp_change_password.this);
                    dialog.setContentView(R.layout.otp_dialog);
                    //ปรับขนาด Dialog
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    //ไม่ให้ปิดเมื่อคลิกนอก Dialog
                    dialog.setCancelable(false);
                    //กำหนดลูกเล่น
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.animation; //วาง ไว้ โค้ด ก่อน dialog.show()
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView textView_otp_tel = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                    // okay_text is overwritten by each dialog built. Each listener dismisses its
                    // own local dialog, so earlier dialogs still close correctly.
                    okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);
                    textView_otp_tel.setText("กรุณากรอกข้อมูลให้ครบ");
                    okay_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();


                        }
                    });
                    dialog.show();
                } else if (password_check.equals("1") && confirm_password_check.equals("1")) {
                    // The progress indicator started here is ended by po.stopDown in either branch
                    // of onPostExecute.
                    po.download(Activity_password_otp_change_password.this);
                    new Activity_password_otp_change_password.OTPAsyncTask().execute(strUrl);

                } else {
                    final Dialog dialog = new Dialog(Activity_password_otp_change_password.this);
                    dialog.setContentView(R.layout.otp_dialog);
                    //ปรับขนาด Dialog
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    //ไม่ให้ปิดเมื่อคลิกนอก Dialog
                    dialog.setCancelable(false);
                    //กำหนดลูกเล่น
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.animation; //วาง ไว้ โค้ด ก่อน dialog.show()
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView textView_otp_tel = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                    okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);
                    textView_otp_tel.setText("รหัสผ่านไม่ยืนยันไม่ตรงกัน");
                    okay_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps the toolbar up arrow to back navigation. super is still called afterwards and its
        // result returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


    /**
     * In forgot mode the hidden old-password field is still read, so oldPassword is sent as
     * whatever that field holds, normally empty. On a fresh JSONObject with distinct keys,
     * accumulate stores plain values just as put would.
     */
    private JSONObject buidJsonObject() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.accumulate("oldPassword", otp_old_password.getText().toString());
        jsonObject.accumulate("newPassword", otp_newpassword.getText().toString());
        jsonObject.accumulate("confirmPassword", otp_newpassword_confirm.getText().toString());
        jsonObject.accumulate("type", typepassword);

        return jsonObject;
    }

    /**
     * getOutputStream opens the connection, so the request method and headers must already be set
     * when this runs. The body is written as UTF-8 JSON text and both streams are closed before
     * the response is read.
     */
    private void setPostRequestContent(HttpURLConnection conn,
                                       JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }

    /**
     * Runs the PUT off the UI thread. The returned String is always null, and the outcome reaches
     * onPostExecute only through responseCode.
     */
    private class OTPAsyncTask extends AsyncTask<String, Integer, String> {
        String passURL;
        String status;
        String userURL;

        @Override
        protected String doInBackground(String... params) {


            // A new all_url_api instance supplies the bearer token for each request.
            String Token = new all_url_api().Token;

            try {
                URL url = new URL(params[0]);
                Log.i("TAG", String.format("URL : %s", url));

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                // These settings must come before setPostRequestContent: once the output stream
                // has opened the connection, the method and headers can no longer be changed.
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                JSONObject jsonObject = buidJsonObject();
                setPostRequestContent(conn, jsonObject);
                // The connection is already open after the body write, so this call has no further
                // effect.
                conn.connect();
                // Stored in the shared field so that onPostExecute, on the UI thread, can branch
                // on it.
                responseCode = conn.getResponseCode();
                if (conn.getResponseCode() == 200) {

                    InputStream responseBody = conn.getInputStream();
                    BufferedReader responseBodyReader =
                            new BufferedReader(new InputStreamReader(responseBody, StandardCharsets.UTF_8), 8);
                    // Only the first line of the reply is parsed. Its JSON is logged and not
                    // otherwise used, and a first line that is not valid JSON lands in the
                    // JSONException catch.
                    String line = responseBodyReader.readLine();
                    JSONObject json = new JSONObject(line);
                    Log.i("TAG111", String.valueOf(json));

                } else {

                    // Replies that are not 2xx carry their body on the error stream. It can be
                    // null when the server sends no body, hence the check.
                    InputStream responseBody = conn.getErrorStream();
                    if (responseBody != null) {
                        BufferedReader responseBodyReader =
                                new BufferedReader(new InputStreamReader(responseBody, StandardCharsets.UTF_8), 8);
                        String line = responseBodyReader.readLine();
                        JSONObject json = new JSONObject(line);

                        Log.i("TAG111", String.valueOf(json));
                    }

                }
            } catch (ProtocolException e) {
                // Failures here are only logged. responseCode keeps its prior value, so a first
                // attempt that throws reaches onPostExecute with 0 and shows the generic error.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("TAG", String.format(" HTTP Response Code : %d", responseCode));
            // Any code other than 200 counts as an error. 503 and 400 each get their own message,
            // and every other code gets the generic one, including 0 when no reply arrived.
            if (responseCode != 200) {
                po.stopDown();
                String a = "เกิดข้อผิดพลาด";
                if (responseCode == 503)
                    a = "ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาใช้งานภายหลัง";
                if (responseCode == 400)
                    a = "ขอรหัสยืนยันเกินกำหนด";

                // The error dialog is not cancelable, so only its OK text closes it.
                final Dialog dialog = new Dialog(Activity_password_otp_change_password.this);
                dialog.setContentView(R.layout.otp_dialog);
                //ปรับขนาด Dialog
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //ไม่ให้ปิดเมื่อคลิกนอก Dialog
                dialog.setCancelable(false);
                //กำหนดลูกเล่น
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.windowAnimations = R.style.animation; //วาง ไว้ โค้ด ก่อน dialog.show()


                TextView textView_otp_tel = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);
                textView_otp_tel.setText(a);

                okay_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();


                    }
                });
                dialog.show();
            } else {
                po.stopDown();
                // The success dialog uses its own layout but the same text and button ids as the
                // error dialog.
                final Dialog dialog = new Dialog(Activity_password_otp_change_password.this);
                dialog.setContentView(R.layout.otp_dialog_comple);
                //ปรับขนาด Dialog
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //ไม่ให้ปิดเมื่อคลิกนอก Dialog
                dialog.setCancelable(false);
                //กำหนดลูกเล่น
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.windowAnimations = R.style.animation; //วาง ไว้ โค้ด ก่อน dialog.show()

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                TextView textView_otp_tel = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);
                textView_otp_tel.setText("เปลี่ยนรหัสผ่านเรียบร้อย");

                okay_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // After success, the stored KEY_LOGIN decides where to go: empty or absent
                        // opens the login screen, anything else opens the main screen.
                        sp = getSharedPreferences("UserLogin", MODE_PRIVATE);
                        String User_Login = sp.getString("KEY_LOGIN", "");

                        if (User_Login.equals("")) { //ถ้าไม่มีค่า KEY_LOGIN ใน SharedPrefences ให้ไปหน้า กรอก code log in
                            Intent intent = new Intent(Activity_password_otp_change_password.this, Activity_login.class);
                            startActivity(intent);

                        } else {//ถ้ามีค่า KEY_LOGIN ใน SharedPrefences ให้ไปหน้า menu
                            Intent intent = new Intent(Activity_password_otp_change_password.this, Activity_Main.class);
                            startActivity(intent);

                        }
                    }
                });
                dialog.show();
            }

        }
    }

    /**
     * Runs on each edit of the new password. It first re-syncs confirm_password_check against the
     * confirmation text, then checks the length and the four character classes. Example:
     * "Abcdef1!" has 8 characters and passes all four regexes, so i stays 0 and the flag becomes
     * "1". "abcdef1!" fails the uppercase check, so the field turns to the error background and
     * the flag stays "0".
     */
    private TextWatcher passwordTextWatcher = new TextWatcher() {

        //ดัก text ใน edittext เดี๋ยว
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            text_error_2.setVisibility(View.GONE);
            // Editing the new password can make or break a match with the confirmation, so that
            // flag is recomputed here. The confirmation's error text and background are left as
            // they were last set.
            confirm_password_check = otp_newpassword_confirm.getText().toString().equals(s.toString()) ? "1" : "0";
            // Under seven characters the flag drops to "0" without any error styling; the error
            // hint was already hidden just above.
            if (otp_newpassword.length() < 7) {
                password_check = "0";
            } else {

                // i records whether any class check failed, so the normal styling below is applied
                // only when all four checks pass.
                int i = 0;
                if (otp_newpassword.getText().toString().matches(".*[A-Z].*")) {

                } else {
                    otp_newpassword.setBackgroundResource(R.drawable.edittextlayout_error);
                    text_error_2.setVisibility(View.VISIBLE);
                    password_check = "0";
                    i = 1;
                }
                if (otp_newpassword.getText().toString().matches(".*[a-z].*")) {

                } else {
                    otp_newpassword.setBackgroundResource(R.drawable.edittextlayout_error);
                    text_error_2.setVisibility(View.VISIBLE);
                    password_check = "0";
                    i = 1;
                }
                // The symbol class covers only the characters listed inside the brackets. Other
                // punctuation, such as a hyphen or a square bracket, does not count.
                if (otp_newpassword.getText().toString().matches(".*[!@#$%^&*()_+|~={}:;'<>?,./].*")) {

                } else {
                    otp_newpassword.setBackgroundResource(R.drawable.edittextlayout_error);
                    text_error_2.setVisibility(View.VISIBLE);
                    password_check = "0";
                    i = 1;
                }
                if (otp_newpassword.getText().toString().matches(".*[0-9].*")) {

                } else {
                    otp_newpassword.setBackgroundResource(R.drawable.edittextlayout_error);
                    text_error_2.setVisibility(View.VISIBLE);
                    password_check = "0";
                    i = 1;
                }

                // All four classes are present, so the earlier error styling is cleared and the
                // password is accepted.
                if (i == 0) {
                    text_error_2.setVisibility(View.GONE);
                    otp_newpassword.setBackgroundResource(R.drawable.edittextlayout);
                    password_check = "1";

                }
            }


        }

        //ดัก text ใน edittext ก่อน
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        //ดัก text ใน edittext หลัง
        public void afterTextChanged(Editable s) {

        }

    };
    /**
     * Runs on each edit of the confirmation field and compares it with the current new password,
     * setting the flag, the error text and the background together. Example: new "Abcdef1!" with
     * confirm "Abcdef1" gives "0", and typing the final "!" gives "1".
     */
    private TextWatcher confirm_passwordTextWatcher = new TextWatcher() {

        //ดัก text ใน edittext เดี๋ยว
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            //เช็คว่า new password กับ confirm password  ตรงกันไหม
            if (otp_newpassword.getText().toString().equals(s.toString())) {

                otp_newpassword_confirm.setBackgroundResource(R.drawable.edittextlayout);//กลับสภาพเดิม
                confirm_password_check = "1";
                text_error.setVisibility(View.GONE);
            } else {
                confirm_password_check = "0";
                text_error.setVisibility(View.VISIBLE);
                otp_newpassword_confirm.setBackgroundResource(R.drawable.edittextlayout_error);
            }
        }

        //ดัก text ใน edittext ก่อน
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        //ดัก text ใน edittext หลัง
        public void afterTextChanged(Editable s) {

        }

    };
    /**
     * Applies margins in pixels, and only when the view's layout params support margins; any other
     * params are left untouched. requestLayout makes the change take effect.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
