/*
 * Runs a forgot-password screen. It checks a student code, a national ID card number and an email
 * against a server record, then asks the server to issue a new password. When the screen starts,
 * and again on each edit once the code field has ten or more characters, a background task fetches
 * the record for the typed code. That task stores the record's ID card, email, registration flag
 * and a status in activity fields. The button handler installed in onResume reads those fields on
 * the UI thread, compares them with the typed values, and only after a confirmation dialog sends
 * the code and email to the reset endpoint. A separate task fetches logo metadata and loads the
 * image with Picasso.
 */
package com.evdanix.stouandroid.Login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

//----------------------------------------------------------------------------------//
public class Activity_forgot_password extends AppCompatActivity {

    /**
     * Read by the watchers and also by the background tasks, which call getText from their worker
     * threads.
     */
    EditText studentCode, idCard, email;
    /**
     * Set to 1 by the watchers once a field passes its format check; no code in this class sets
     * them back to 0.
     */
    int emailCheck = 0, studentCodeCheck = 0, idCardCheck = 0;
    /**
     * statusCheck is null while no result applies to the current code, "fail" after a non-200
     * reply, and "success" after a 200 reply for a code unchanged since the request began.
     * checkIdCard and checkEmail hold the record values from the last parsed lookup.
     */
    String status, statusCheck, checkIdCard, checkEmail;
    /**
     * WEBREG from the record; the button reads it only once statusCheck is "success", and 0 means
     * the code is reported as not registered.
     */
    int webReg;
    /**
     * HTTP status of the latest lookup; stays 0 if the connection fails before any response
     * arrives.
     */
    int responseCode;
    /**
     * HTTP status of the last reset request, written by ForgotAsyncTask.
     */
    int responseCode2;

    //----------------------------------------------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        //SET Value From Id
        //Button
        Button btnLogin = findViewById(R.id.forgotPassAc_btnLogin);
        Button btnRegister = findViewById(R.id.forgotPassAc_btnRegister);
        //EditText
        studentCode = findViewById(R.id.forgotStudentCode);
        idCard = findViewById(R.id.forgotIdCard);
        email = findViewById(R.id.forgotEmail);

        //Check TextChange in each field
        studentCode.addTextChangedListener(codeTextWatcher);
        idCard.addTextChangedListener(cardTextWatcher);
        email.addTextChangedListener(emailTextWatcher);

        //Button Set
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens login without finishing this activity, so it stays on the back stack.
                Intent i = new Intent(Activity_forgot_password.this, Activity_login.class);
                startActivity(i);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity_forgot_password.this, Activity_register.class);
                startActivity(i);
            }
        });

        //Retrieve Stou logo
        new getLogo().execute();
    }

    //----------------------------------------------------------------------------------//
    @Override
    protected void onResume() {
        // The listener is reattached on every resume; setOnClickListener replaces the previous
        // one, so only one handler is live.
        super.onResume();

        //SET Value From Id
        //Button
        Button btnForgetPass = findViewById(R.id.forgotPassAc_btnPassNew);
        btnForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // statusCheck stays null until the student lookup has completed
                if (statusCheck == null || statusCheck.equals("fail")) {
                    // Null covers a lookup still running, one that threw, or one discarded because
                    // the code changed; all are handled like a failed lookup.
                    String message;
                    // Only 503 gets the busy message; every other case, including a lookup still
                    // in progress, gets the invalid-student message.
                    if (responseCode == 503) {
                        message = "ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาดำเนินการใหม่ภายหลัง";
                    }
                    else {
                        message = "ข้อมูลนักศึกษาไม่ถูกต้อง โปรดใส่ข้อมูลนักศึกษาใหม่อีกครั้ง";
                    }
                    AlertDialog.Builder popup = new AlertDialog.Builder(Activity_forgot_password.this, R.style.AlertDialogTheme);
                    popup.setMessage(message);
                    popup.setPositiveButton("ตกลง", null);
                    popup.show();
                } else if (webReg == 0) {
                    AlertDialog.Builder popup = new AlertDialog.Builder(Activity_forgot_password.this, R.style.AlertDialogTheme);
                    popup.setMessage("รหัสนักศึกษานี้ยังไม่ได้ลงทะเบียน" + ' ' + "โปรดใส่ข้อมูลรหัสนักศึกษาใหม่อีกครั้ง");
                    popup.setPositiveButton("ตกลง", null);
                    popup.show();
                } else {
                    // Exact string match against the record with no trimming, so a trailing space
                    // typed in the field fails even though the card watcher accepts it.
                    if (!(checkIdCard.equals(idCard.getText().toString()))) {
                        AlertDialog.Builder popup = new AlertDialog.Builder(Activity_forgot_password.this, R.style.AlertDialogTheme);
                        popup.setMessage("ไม่พบหมายเลขบัตรประชาชนนี้ในระบบ" + ' ' + "โปรดกรอกหมายเลขบัตรประชาชนใหม่อีกครั้ง");
                        popup.setPositiveButton("ตกลง", null);
                        popup.show();
                    } else if (!(checkEmail.equals(email.getText().toString()))) {
                        AlertDialog.Builder popup = new AlertDialog.Builder(Activity_forgot_password.this, R.style.AlertDialogTheme);
                        popup.setMessage("ไม่พบอีเมลนี้ในระบบ" + ' ' + "โปรดกรอกอีเมลใหม่อีกครั้ง");
                        popup.setPositiveButton("ตกลง", null);
                        popup.show();
                    } else {
                        AlertDialog.Builder popup = new AlertDialog.Builder(Activity_forgot_password.this, R.style.AlertDialogTheme);
                        popup.setMessage("ยืนยันการขอรหัสผ่านใหม่");
                        // The negative button carries the confirm action; only it starts the reset
                        // request, passing the email that was just matched against the record.
                        popup.setNegativeButton("ยืนยัน", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Get Forgot Password
                                new ForgotAsyncTask().execute(email.getText().toString());
                            }
                        });
                        // Cancel adds nothing beyond the dialog's own dismissal.
                        popup.setPositiveButton("ยกเลิก", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        popup.show();
                    }
                }
            }
        });
    }

    //----------------------------------------------------------------------------------//
    @Override
    protected void onStart() {
        // Looks up whatever the code field holds each time the activity becomes visible; with an
        // empty field the URL is the base path alone.
        super.onStart();

        //Get Data Register
        new WebApiTask().execute();
    }

    //----------------------------------------------------------------------------------//
    //นำข้อมูลของ ลิงค์ api ที่กำหนดไว้
    private class WebApiTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() { }
        @Override
        protected String doInBackground(String... params) {
            // The raw code is appended without URL encoding, e.g. code 6512345678 gives forget_orl
            // followed by 6512345678.
            String forget_pass = new all_url_api().forget_orl;
            // Snapshot of the code when the request starts, compared again after parsing.
            String getEdit = studentCode.getText().toString();
            String strURL = forget_pass + getEdit;
            Log.d("TAG", String.format("forget Password Url : %s", strURL));

            String Token = new all_url_api().Token;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(strURL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                //Api
                conn.connect();
                // Saved before the 200 check so the button can tell 503 apart from other failures.
                responseCode = conn.getResponseCode();
                if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ){
                    InputStream in = conn.getInputStream();
                    // Only the first line of the body is read, so the record must arrive on one
                    // line; a multi-line body fails to parse.
                    String data_jsonKeep = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8).readLine();
                    in.close();

                    // An empty body makes readLine return null, "" + null becomes the text "null",
                    // and JSONObject rejects that with a JSONException.
                    JSONObject jsonObject = new JSONObject("" + data_jsonKeep);

                    //keep data of Request
                    checkIdCard = jsonObject.getString("ID_CARD");
                    webReg = jsonObject.getInt("WEBREG");
                    checkEmail = jsonObject.getString("EMAIL");
                    // Stale-reply guard: if the user edited the code after this request began,
                    // statusCheck stays null and the watcher's newer request decides.
                    statusCheck = getEdit.equals(studentCode.getText().toString()) ? "success" : null;
                } else {
                    // checkEmail and webReg keep older values here, but the button never reads
                    // them while statusCheck is "fail".
                    statusCheck = "fail";
                    checkIdCard = "fail";
                }
                Log.d("TAG", String.format("forget Status : %s", status));
            } catch (IOException e) {
                // After an exception nothing more is written, so statusCheck keeps the null the
                // watcher set on the last edit, or its value from a previous run.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        /**
         * Nothing updates the UI; the stored fields are used only when the user presses the
         * button.
         */
        protected void onPostExecute(String result) {
            Log.d("TAG", String.format("responseCode at init: %d", responseCode));
        }
    }

    //----------------------------------------------------------------------------------//
    //Get Logo
    private class getLogo extends AsyncTask<String, Integer, String> {
        /**
         * Stays null unless a 200 reply parses; onPostExecute loads an image only when it is set.
         */
        JSONObject jsonObject01;

        @Override
        protected void onPreExecute() { }
        @Override
        protected String doInBackground(String... strings) {
            all_url_api urlApi = new all_url_api();
            String logo = urlApi.logo1;
            String Token = urlApi.Token;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(logo);
                conn = (HttpURLConnection) url.openConnection();
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                conn.connect();
                if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ){
                    InputStream in = conn.getInputStream();

                    // The \A delimiter makes Scanner return the whole stream as one token, so
                    // unlike the other tasks this reads a multi-line body; an empty body yields
                    // "".
                    Scanner s = new Scanner(in, "utf-8").useDelimiter("\\A");
                    String line = s.hasNext() ? s.next() : "";
                    in.close();
                    // Parsing "" throws a JSONException, which the catch turns into an error
                    // string and jsonObject01 stays null.
                    jsonObject01 = new JSONObject(line);

                    return line ;
                } else {
                    // onPostExecute ignores these returned strings and relies only on
                    // jsonObject01.
                    return "Not Success - code : "+conn.getResponseCode();
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return "Error - "+e.getMessage();
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if(jsonObject01 != null){
                    String data_filenames = jsonObject01.getString("name");
                    Log.d("TAG", data_filenames);
                    // The image URL is base() + "uploads/" + the name field, e.g. name logo.png
                    // gives base() followed by uploads/logo.png; this runs on the UI thread, so
                    // the view lookup is allowed here.
                    Picasso.get().load(all_url_api.base() + "uploads/" + data_filenames).into((ImageView)findViewById(R.id.forgotPassAc_logo));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //----------------------------------------------------------------------------------//
    //ForgetPassword
    private class ForgotAsyncTask extends AsyncTask<String, Integer, String> {
        String emailAddress;
        /**
         * Shadows the activity's status field, so this outcome stays inside the task.
         */
        String status;
        protected void onPreExecute() { }
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                // The email comes from the execute argument and the student code from the field at
                // run time.
                this.emailAddress = params[0];
                all_url_api urlApi = new all_url_api();
                String forget_pass = urlApi.forgot_pass;
                String getEdit = studentCode.getText().toString() + '/';
                // The URL is forgot_pass + code + "/" + email, e.g. forgot_pass followed by
                // 6512345678/ and the address, with nothing URL-encoded.
                String strURL = forget_pass + getEdit + emailAddress;
                String Token = urlApi.Token;
                URL url = new URL(strURL);
                Log.d("TAG", String.format("strURL : %s", strURL));
                conn = (HttpURLConnection) url.openConnection();
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                //Api
                conn.connect();
                responseCode2 = conn.getResponseCode();
                if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ){
                    InputStream in = conn.getInputStream();
                    String data_jsonKeep = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8).readLine();
                    in.close();

                    // Parsed only to validate the response body
                    new JSONObject("" + data_jsonKeep);
                    // Success requires a 200 reply whose first line parses as JSON; none of its
                    // values are read.
                    status = "success";
                } else {
                    status = "fail";
                }
            }
            catch ( IOException | JSONException e) {
                // On an exception status stays null, neither "success" nor "fail".
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null ;
        }
        /**
         * Adds no behaviour beyond the superclass, so the reply is not shown on screen.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    //----------------------------------------------------------------------------------//
    //Studen Code
    private TextWatcher codeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit clears the previous lookup before the length check, so the button rejects
            // until a lookup returns for the edited code.
            statusCheck = null;
            // With fewer than 10 characters only the error is shown; at 10 or more each further
            // change starts a lookup.
            if (studentCode.length() < 10) {
                studentCode.setError("รหัสนักศึกษามี 10 ตัวอักษร");
            } else {
                // Each qualifying edit starts its own task; earlier tasks keep running, and their
                // status is dropped if the code no longer matches their snapshot.
                new WebApiTask().execute();
                studentCodeCheck = 1;
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    //Card
    private TextWatcher cardTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Length is the only check: 12 characters shows the error, while 13 or more clears it
            // with no digit check.
            if (idCard.length() < 13) {
                idCard.setError("หมายเลขบัตรประจำตัวประชาชน 13 ตัวอักษร");
            } else {
                idCard.setError(null);
                idCardCheck = 1 ;
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    //Email
    private TextWatcher emailTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field gets the same message as a malformed address.
            if(email.getText().toString().isEmpty()) {
                email.setError("รูปแบบอีเมลไม่ถูกต้อง");
            } else if(!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                email.setError("รูปแบบอีเมลไม่ถูกต้อง");
            } else {
                email.setError(null);
                emailCheck = 1 ;
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) { }
    };
    //----------------------------------------------------------------------------------//
}
