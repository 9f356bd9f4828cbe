/*
 * Runs the student login screen. It checks that a 10-character student code and a password were
 * typed, then posts them as JSON with a bearer token to the loginAD endpoint on a background
 * AsyncTask. The reply passes from the worker thread to the UI thread through the private file
 * person.json, which the UI-thread half parses into the UserLogin preferences before tagging the
 * push-notification user and opening Activity_Main, or, on a first login, chaining a
 * personal-detail lookup that fills UserOtpDetail and opens the OTP screen. The forgot-password
 * dialog enters that same lookup directly. The tasks pass data through activity fields rather than
 * through AsyncTask results: each sets responseCode and its parsed values in doInBackground and
 * reads them back in onPostExecute.
 */
package com.evdanix.stouandroid.Login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;
import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.Delivery.Fragment_more_status_document;
import com.evdanix.stouandroid.Homework.Fragment_more_homework_assignment;
import com.evdanix.stouandroid.News.Activity_general_news_detail;
import com.evdanix.stouandroid.News.Activity_person_news_detail;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.TrainingSeminar.Fragment_more_semina_intense_subj;
import com.evdanix.stouandroid.TrainingSeminar.Semina_intense_subj2;
import com.evdanix.stouandroid.TrainingSeminar.Semina_intense_subj2_seleect;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.connect_api;
import com.evdanix.stouandroid.otp.Activity_password_otp_change_password;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_person_new;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.Scanner;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_login extends AppCompatActivity {
    /**
     * Written into the UserLogin preferences under its own name, with its own name as the value,
     * in the same commit as the rest of a successful login.
     */
    public static final String KEY_LOGIN ="KEY_LOGIN" ;
    /**
     * okay_text is reassigned by every dialog that is built, so it only ever refers to the button
     * of the most recently created dialog.
     */
    Button btn_change_pass_login,btn_charp,btn_forgot_pass,okay_text;
    /**
     * forgotdialog likewise points at the code field of the last forgot or change-password dialog
     * opened; its OK handler reads it when clicked.
     */
    EditText loginAc_user,loginAc_pass,forgotdialog;
    /**
     * Shared by all the network tasks. Each stores the HTTP status here in doInBackground and
     * reads it in its own onPostExecute, so the value seen is whatever was written last.
     * LoginAsyncTask2 and ForgetAsyncTask set it to 0 first, so a connection that fails before any
     * response reads as not 200 and takes the error branch.
     */
    int responseCode;
    /**
     * Set to "first" or "forgot" just before the OTP screen starts and passed to it as the
     * type_otp extra.
     */
    String STATUSDETAIL;
    /**
     * strUrl2 holds the personal-detail URL for ForgetAsyncTask, ipaddress is filled only by
     * IPAsyncTask and is null until then, the check fields are filled by ForgetAsyncTask on a 200
     * reply, and STATUSLOGIN holds the firstLogin text from the login reply, staying null until a
     * login reply has been parsed.
     */
    String strUrl,strUrl4,strUrl2,strUrl3,ipaddress,studentdate,checkstudentemail,
            checkstudentcode,checkstudentdate,STATUSLOGIN,checkstudenttel,checkidcard,checkpassportNo,loginAD;
    /**
     * po is started with download before a login or lookup task runs, and that task's
     * onPostExecute calls stopDown on both its success and its error path.
     */
    progress po = new progress();
    /**
     * po2 covers only the personal-detail lookup that LoginAsyncTask2 chains after a first login;
     * ForgetAsyncTask stops it only when STATUSLOGIN is "true", matching the case that started it.
     */
    progress po2 = new progress();
    /**
     * studentlistad is filled from the student field of the StudentADAsyncTask reply; the login
     * click only writes it to the log.
     */
    String studentlistad,studentlistad2[]={"1000000001","1000000002","1000000003","1000000004","1000000005","1000000006","1000000007","1000000008"};

    /**
     * Eye icons for the password field: exactly one of the two is visible at a time, and tapping
     * it swaps them and switches the field between masked and plain text.
     */
    ImageView passwordshow_1,passwordhide_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The three secondary buttons are hidden while the layout is wired up; further down, only
        // the forgot-password button is made visible again.
        Button login = (Button) findViewById(R.id.loginAc_btnLogin);
        btn_forgot_pass = findViewById(R.id.loginActivity_btnForgotPass);
        btn_forgot_pass.setVisibility(View.GONE);
        btn_change_pass_login = findViewById(R.id.loginActivity_btnChange_Pass);
        btn_change_pass_login.setVisibility(View.GONE);
        btn_charp = findViewById(R.id.loginActivity_charp);
        btn_charp.setVisibility(View.GONE);
        loginAc_pass = findViewById(R.id.loginAc_pass);
        loginAc_user = findViewById(R.id.loginAc_user);
        loginAc_pass = findViewById(R.id.loginAc_pass);
         passwordshow_1 = findViewById(R.id.imageView_login_show);
         passwordhide_1 = findViewById(R.id.imageView_login_hide);

        // Runs before any request is started, so with no active network the user sees the exit
        // dialog instead of a failing request.
        checkConnection();
        // Starts the logo download at once; the image is set in getLogo.onPostExecute if the reply
        // parsed.
        new getLogo().execute();
        strUrl3 = all_url_api.base() + "?format=json";
        strUrl4 = all_url_api.base() + "adstudent.php";


        // Verbose OneSignal log output with no on-screen alerts from the library.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // The field starts masked, so only the show icon is visible at first.
        passwordhide_1.setVisibility(View.GONE);

        // Margins are in pixels, not dp: 150 px left and right and 15 px top. StudentADAsyncTask
        // moves the left margin to 200 when its request returns 200.
        setMargins(btn_forgot_pass,150,15,150,0);
        btn_change_pass_login.setVisibility(View.GONE);
        btn_charp.setVisibility(View.GONE);
        btn_forgot_pass.setVisibility(View.VISIBLE);


        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When connect_api reports no connection the click does nothing and shows no
                // message.
                if(new connect_api().isConnected(getBaseContext())){

                // Both fields empty gives the combined message. A code of "123" with an empty
                // password does not match here and falls through to the final else, because its
                // length is not 10.
                if(loginAc_user.getText().toString().isEmpty() && loginAc_pass.getText().toString().isEmpty()){
                    AlertDialog.Builder alertadd = new AlertDialog.Builder(Activity_login.this, R.style.AlertDialogTheme);
                    alertadd.setMessage("กรุณากรอกรหัสนักศึกษาและรหัสผ่านให้ครบถ้วน");

                    alertadd.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int sumthin) {
                        }
                    });
                    alertadd.show();
                }else if (!loginAc_user.getText().toString().isEmpty() && loginAc_user.getText().toString().length() == 10) {
                    if (loginAc_pass.getText().toString().isEmpty()){
                        AlertDialog.Builder alertadd = new AlertDialog.Builder(Activity_login.this, R.style.AlertDialogTheme);
                        alertadd.setMessage("กรุณากรอกรหัสผ่านให้ครบถ้วน");

                        alertadd.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int sumthin) {
                            }
                        });
                        alertadd.show();
                    }else {

                                // Only the code and the AD list are logged; the password is not
                                // written to the log.
                                Log.i("TAG", String.format(" Username : %s", loginAc_user.getText().toString()));
                                Log.i("TAG", String.format(" User List : %s",studentlistad));
                                // LoginAsyncTask2 builds this same URL itself in doInBackground,
                                // so the argument passed to execute is not what it reads.
                                strUrl = all_url_api.base() + "oracle/students/loginAD";

                                // The spinner starts before the task so it covers the whole
                                // network round trip; LoginAsyncTask2.onPostExecute stops it on
                                // both outcomes.
                                po.download(Activity_login.this);
                                Log.i("TAG", String.format("yes"));

                                // The request body is built on the worker thread from the current
                                // text of the code and password fields, so those fields should not
                                // be changed while the task runs.
                                new LoginAsyncTask2().execute(strUrl);

                    }
                } else {
                    AlertDialog.Builder alertadd = new AlertDialog.Builder(Activity_login.this, R.style.AlertDialogTheme);
                    alertadd.setMessage("กรุณากรอกรหัสนักศึกษาให้ครบถ้วน");

                    alertadd.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int sumthin) {
                        }
                    });
                    alertadd.show();
                }
                }
            }
        });

        // Opens a dialog prefilled with the typed code. A non-empty code starts ForgetAsyncTask,
        // whose reply decides between an error dialog and the OTP screen.
        btn_forgot_pass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 final Dialog dialog = new Dialog(Activity_login.this);
            dialog.setContentView(R.layout.otp_selected);// Set Layout for Dialog
            // MATCH_PARENT width with WRAP_CONTENT height makes the dialog span the screen width
            // but only as tall as its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true); // allow closing by touching outside of the box
            dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
            // A colour value of 0 is fully transparent, so only the layout's own background shows
            // around the dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));


                 okay_text = (Button) dialog.findViewById(R.id.button_dialogforgot);


                forgotdialog =  (EditText) dialog.findViewById(R.id.editTextText_std_code);
                // Prefilled with whatever is in the login code field, which may be empty; the
                // empty check happens on OK, not here.
                forgotdialog.setText(loginAc_user.getText().toString());

                 okay_text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // An empty code shows a message and leaves the dialog open, so the user
                        // can type one and try again.
                        if (forgotdialog.getText().toString().isEmpty()){
                            AlertDialog.Builder alertadd = new AlertDialog.Builder(Activity_login.this, R.style.AlertDialogTheme);
                            alertadd.setMessage("กรุณากรอกรหัสนักศึกษา");

                            alertadd.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                }
                            });
                            alertadd.show();
                        }else {
                            // The dialog is dismissed before the lookup, and the spinner started
                            // next covers the wait.
                            dialog.dismiss();
                            all_url_api all_url_api = new all_url_api();

                            // The code is appended as typed with no encoding; for example
                            // "1234567890" gives personal_detail followed by 1234567890.
                            strUrl2 = all_url_api.personal_detail + forgotdialog.getText().toString()+"";
                            po.download(Activity_login.this);
                            new ForgetAsyncTask().execute(strUrl2);

                            }
                    }
                });

            dialog.show();
            }
        });
        // Uses the same dialog and the same lookup as the forgot flow; the screen that follows is
        // chosen by ForgetAsyncTask.onPostExecute, not by this handler.
        btn_change_pass_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Activity_login.this);
                dialog.setContentView(R.layout.otp_selected);// Set Layout for Dialog
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(true); // allow closing by touching outside of the box
                dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));


                okay_text = (Button) dialog.findViewById(R.id.button_dialogforgot);


                forgotdialog =  (EditText) dialog.findViewById(R.id.editTextText_std_code);
                // Prefilled from the login field exactly as in the forgot dialog.
                forgotdialog.setText(loginAc_user.getText().toString());
                okay_text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (forgotdialog.getText().toString().isEmpty()){
                            AlertDialog.Builder alertadd = new AlertDialog.Builder(Activity_login.this, R.style.AlertDialogTheme);
                            alertadd.setMessage("กรุณากรอกรหัสนักศึกษา");

                            alertadd.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                }
                            });
                            alertadd.show();
                        }else {
                            dialog.dismiss();
                            all_url_api all_url_api = new all_url_api();

                            // Same URL shape as the forgot flow: personal_detail followed by the
                            // typed code.
                            strUrl2 = all_url_api.personal_detail+ forgotdialog.getText().toString()+"";
                            po.download(Activity_login.this);
                            new ForgetAsyncTask().execute(strUrl2);

                            Intent intent = new Intent(Activity_login.this,Activity_password_otp_change_password.class);

                        }
                    }
                });

                dialog.show();
            }
        });

        passwordshow_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the password as plain text.
                loginAc_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordshow_1.setVisibility(View.GONE);
                passwordhide_1.setVisibility(View.VISIBLE);

            }
        });
        passwordhide_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                passwordshow_1.setVisibility(View.VISIBLE);
                passwordhide_1.setVisibility(View.GONE);
                // PasswordTransformationMethod masks the characters again.
                loginAc_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());

            }
        });

    }
    /**
     * Acts only when the device has no active network: it shows a dialog whose OK button finishes
     * the activity and ends the process. With any active network, of any type, the method returns
     * without doing anything.
     */
    public void checkConnection() {
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is the only
        // case that leads to the dialog.
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    return;
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle("อุปกรณ์ไม่ได้เชื่อมต่ออินเตอร์เน็ต กรุณาเชื่อมต่อก่อนเข้าสู่ระบบอีกครั้ง");
            builder.setMessage("กดตกลงเพื่อปิดโปรแกรม");
            builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    finish();
                    // System.exit ends the whole process after finish, so no other activity of the
                    // app is left running.
                    System.exit(0);
                }
            });
            builder.show();
        }
    }



    /**
     * Builds the login body {"Username", "Password", "IPAddress"} from the current field text and
     * ipaddress. It is called on the LoginAsyncTask2 worker thread, so it reads whatever the
     * fields hold at that moment.
     */
    private JSONObject buidJsonObject() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("Username", loginAc_user.getText().toString());
        jsonObject.accumulate("Password", loginAc_pass.getText().toString());
        jsonObject.accumulate("IPAddress", ipaddress);

        return jsonObject;
    }

    /**
     * Writes the JSON text as UTF-8 into the request body. getOutputStream opens the connection,
     * so every setRequestProperty call must come before this method; after it, the caller's
     * connect() has nothing left to do.
     */
    private void setPostRequestContent(HttpURLConnection conn,

                                       JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        // Flushing pushes the buffered characters through the UTF-8 encoder into the stream before
        // it is closed.
        writer.flush();
        writer.close();
        os.close();

    }

    /**
     * Older login path: sends the code and password as path segments of url_login_orl in a GET
     * with the bearer token. On 200 it saves the first line of the body to person.json, where
     * onPostExecute reads it back.
     */
    private class LoginAsyncTask extends AsyncTask<String, Integer, String> {
        String status,username,password;
        @Override
        protected String doInBackground(String... param) {

            try {
                // Expects exactly two arguments, code then password; fewer throws
                // ArrayIndexOutOfBoundsException on the worker thread.
                username =  param[0];
                password = param[1];
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("username", username);
                jsonObject.accumulate("password", password);

                all_url_api all_url_api = new all_url_api();
                String url_login = all_url_api.url_login_orl+(username)+"/"+(password);
                String Token = all_url_api.Token;
                // The logged URL stops after the username, leaving the password segment out of the
                // log.
                Log.i("TAG", String.format("URL : %s", all_url_api.url_login_orl+(username)));
                try {
                    URL newurl = new URL(url_login);
                    HttpURLConnection urlConnection = (HttpURLConnection) newurl.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type","application/json; charset=utf-8" );
                    // Every request in this class sends the same all_url_api.Token as a Bearer
                    // Authorization header.
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                    urlConnection.connect();
                    // get response
                    responseCode=urlConnection.getResponseCode();
                    if(urlConnection.getResponseCode() == 200) {
                        InputStream inputStream = urlConnection.getInputStream();
                        // Only the first line is read, so the reply is expected as a single line
                        // of JSON; the 8 is the reader's buffer size in characters.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = reader.readLine();
                        sb.append(line);
                        // Close the input stream
                        inputStream.close();
                        inputStream.close();
                        try {
                            // MODE_PRIVATE truncates person.json as it opens, so if the body was
                            // empty and line is null, the NullPointerException from getBytes is
                            // absorbed by the catch and the file is left empty.
                            FileOutputStream fou = openFileOutput("person.json", MODE_PRIVATE);
                            fou.write(line.getBytes());
                            fou.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // prints stack trace for various errors
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("TAG", String.format(" HTTP Response Code : %d",responseCode));

            // 503 shows the busy-server message; any other non-200 code shows the
            // wrong-code-or-password message.
            if(responseCode != 200){

                String alert;

                if(responseCode==503) {
                    alert = "ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาใช้งานภายหลัง";
                }else{
                    alert = "รหัสนักศึกษาหรือรหัสผ่านไม่ถูกต้อง";
                }
                po.stopDown();
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_login.this, R.style.AlertDialogTheme);

                builder.setMessage(alert);

                builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {

                        // Clearing the password on OK makes the user type it again for the next
                        // attempt.
                        loginAc_pass.getText().clear();
                    }
                });
                builder.show();

            }else{

                // Sets the push user ID to the typed code; further down it is set again to the
                // code field of the reply.
                setOneSignalUser();
                SharedPreferences pref;
                SharedPreferences.Editor editor;
                try {
                    // person.json is the hand-off from doInBackground; only its first line is read
                    // and parsed.
                    FileInputStream fis = openFileInput("person.json");
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bufferReader = new BufferedReader(isr);
                    String readString = bufferReader.readLine() ;
                    JSONObject jsonObject = new JSONObject(readString);
                    // getString returns the nested edu object as JSON text, which is parsed again
                    // to read its id and name.
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("edu"));

                    // Values are staged on an editor and written only by the commit at the end of
                    // the try block.
                    pref = getSharedPreferences("UserLogin", MODE_PRIVATE);
                    editor = pref.edit();
                    Log.i(" TAG student id", jsonObject.getString("id"));
                    Log.i(" TAG student code", jsonObject.getString("code"));

                    editor.putBoolean("statusR", true);
                    editor.putString("DATA_CODE", loginAc_user.getText().toString());
                    editor.putString("EDU_CODE", jsonObject1.getString("id"));
                    editor.putString("DATA_ID", jsonObject.getString("id"));
                    editor.putString("DATA_NAME", jsonObject.getString("name"));
                    editor.putString("DATA_MOBILE", jsonObject.getString("mobile"));
                    editor.putString("DATA_EMAIL",jsonObject.getString("email"));
                    // Stores a digest of the password field from the reply, salted with the typed
                    // code, not the reply's password text itself.
                    editor.putString("DATA_PASSWORD", passwordDigest(loginAc_user.getText().toString(), jsonObject.getString("password")));
                    editor.putString("DATA_CARD",jsonObject.getString("card"));
                    editor.putString("EDU_NAME", jsonObject1.getString("name"));
                    editor.putString("DATA_LOGIN", jsonObject.getString("firstLogin"));
                    // optString stores an empty string when faculty, subject or major is absent,
                    // while the getString calls above throw for a missing field.
                    editor.putString("faculty", jsonObject.optString("faculty"));
                    editor.putString("subject", jsonObject.optString("subject"));
                    editor.putString("major", jsonObject.optString("major"));

                    // Trims the time from the birthday. "1999-04-21T00:00:00" splits on "-" into
                    // "1999", "04" and "21T00:00:00"; the third part split on "T" gives "21", so
                    // DATA_DATE becomes "1999-04-21".
                    String datastudent = jsonObject.getString("birthday")+"";
                    String[] studentreadar = datastudent.split("-");
                    String[] studentdate = studentreadar[2].split("T");


                    String studentbirthday = studentreadar[0] + "-" + studentreadar[1] + "-" + studentdate[0];
                    editor.putString("DATA_DATE",studentbirthday);
                    STATUSLOGIN = jsonObject.getString("firstLogin");

                    // Three status names map to "1", "7" and "2". Any other name writes nothing,
                    // so STATUS keeps whatever value an earlier login left in the file.
                    if(jsonObject.getString("statusName").equals("นักศึกษาปกติ")){
                        editor.putString("STATUS","1");
                    }else if(jsonObject.getString("statusName").equals("ผู้สำเร็จการศึกษา")){
                        editor.putString("STATUS","7");
                    }else if(jsonObject.getString("statusName").equals("ลาพักรักษาสภาพ")){
                        editor.putString("STATUS","2");
                    }
                    editor.putString("EDU_TYPE_CODE",jsonObject.getString("educode"));
                    // DATA_P is the digest of the password the user typed; the same value is
                    // stored as DATA_PASS in the "test" preferences below.
                    editor.putString("DATA_P", passwordDigest(loginAc_user.getText().toString(), loginAc_pass.getText().toString()));
                            editor.putBoolean("MAIN_UPDATED", false);

                            SharedPreferences pref02;
                    SharedPreferences.Editor editor02;
                    pref02 = getSharedPreferences("test", MODE_PRIVATE);
                    editor02 = pref02.edit();
                    editor02.putString("DATA_PASS",passwordDigest(loginAc_user.getText().toString(), loginAc_pass.getText().toString()));

                    editor.putString(KEY_LOGIN,KEY_LOGIN);

                    Log.i("Result ", "value: EDU_CODE="+jsonObject1.getString("id"));
                    Log.i("Result ", "value: student code ="+jsonObject.getString("code"));
                    // Edu ids "1" to "4" each send one tag_edu value; any other id sends no tag.
                    if(jsonObject1.getString("id").equals("1")){
                        OneSignal.sendTag("tag_edu", "bacherlor");
                        Log.i("Result ", "value: tag_edu = "+"bacherlor");
                    } else if(jsonObject1.getString("id").equals("2")){
                        OneSignal.sendTag("tag_edu", "bandit");
                    }else if(jsonObject1.getString("id").equals("3")){
                        OneSignal.sendTag("tag_edu", "master");
                    }else if(jsonObject1.getString("id").equals("4")){
                        OneSignal.sendTag("tag_edu", "phd");
                    }
                    // Reads languageToLoad from the already committed UserLogin file, defaulting
                    // to "th", and applies that locale to the app resources before the next screen
                    // is created.
                    SharedPreferences prefs = getSharedPreferences("UserLogin", MODE_PRIVATE);
                    String languageToLoad = prefs.getString("languageToLoad", "th");
                        Locale locale = new Locale(languageToLoad);
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getResources().updateConfiguration(config,
                                getResources().getDisplayMetrics());

                    // Replaces the typed code set by setOneSignalUser with the code field from the
                    // server reply.
                    OneSignal.setExternalUserId(jsonObject.getString("code"));

                    // Both commits run only if every getString above succeeded. A missing required
                    // field throws JSONException first, so none of these values is saved, and the
                    // code after the catch still opens Activity_Main.
                    editor02.commit();
                    editor.commit();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                // Reached after the try block whatever happened inside it, so the main screen
                // opens on every 200 reply.
                Intent intent = new Intent(Activity_login.this, Activity_Main.class);
                startActivity(intent);
                po.stopDown();
            }


        }
    }

    /**
     * Fetches a JSON object with student and loginAD strings from the URL in param[0]. On a 200
     * reply it shifts the forgot button's left margin to 200 px and keeps it as the only visible
     * secondary button.
     */
    private class StudentADAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... param) {

            all_url_api all_url_api = new all_url_api();

            String Token = all_url_api.Token;
            try {
                URL newurl = new URL(param[0]);
                Log.i("TAG", String.format("URL : %s", newurl));
                HttpURLConnection conn = (HttpURLConnection) newurl.openConnection();
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type","application/json; charset=utf-8" );
                conn.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                conn.connect();
                responseCode=conn.getResponseCode();
                // getResponseCode is called again here; the connection reuses the response it
                // already read, so no second request is sent.
                if (conn.getResponseCode() == 200) {

                    InputStream inputStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
                    String line = reader.readLine();
                    JSONObject jsonObject = new JSONObject(line);


                   // Both values are read as strings; a missing key throws JSONException, which
                   // leaves the earlier values in place.
                   studentlistad = jsonObject.getString("student");
                    loginAD = jsonObject.getString("loginAD");
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch(IOException e) {
                // prints stack trace for various errors
                e.printStackTrace();
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("TAG", String.format(" HTTP Response Code : %d",responseCode));

            if(responseCode == 200){

                setMargins(btn_forgot_pass,200,15,150,0);

                btn_change_pass_login.setVisibility(View.GONE);
                btn_charp.setVisibility(View.GONE);
                btn_forgot_pass.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Fetches the device's public address from the URL in param[0] and stores its ip field in
     * ipaddress, which buidJsonObject sends as IPAddress.
     */
    private class IPAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... param) {

            all_url_api all_url_api = new all_url_api();

            String Token = all_url_api.Token;
            try {
                URL newurl = new URL(param[0]);
                Log.i("TAG", String.format("URL : %s", newurl));
                HttpURLConnection conn = (HttpURLConnection) newurl.openConnection();
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type","application/json; charset=utf-8" );
                conn.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                conn.connect();
                responseCode=conn.getResponseCode();
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
                    String line = reader.readLine();
                    JSONObject jsonObject = new JSONObject(line);

                    ipaddress = jsonObject.getString("ip");
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch(IOException e) {
                // prints stack trace for various errors
                e.printStackTrace();
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("TAG", String.format(" HTTP Response Code : %d",responseCode));

            // Checks only the status code; ipaddress is logged on the assumption that the 200 body
            // parsed.
            if(responseCode == 200){
                Log.i("TAG IP", ipaddress);
            }
        }
    }

    /**
     * Looks up a student's personal details by the URL in param[0], which ends with the student
     * code. On success it saves the contact data for the OTP flow and opens the OTP
     * person-selection screen; on failure it shows a dialog.
     */
    private class ForgetAsyncTask extends AsyncTask<String, Integer, String> {
        String status,username,password;
        @Override
        protected String doInBackground(String... param) {

            all_url_api all_url_api = new all_url_api();

            String Token = all_url_api.Token;
            // Starting at 0 means a failed connection reaches the error branch and shows the
            // no-such-student message, because 0 is neither 200 nor 503.
            responseCode = 0;
            try {
                URL newurl = new URL(param[0]);
                Log.i("TAG", String.format("URL : %s", newurl));
                HttpURLConnection conn = (HttpURLConnection) newurl.openConnection();
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type","application/json; charset=utf-8" );
                conn.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                conn.connect();
                responseCode=conn.getResponseCode();
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
                    // The reply is read as a single line of JSON, as in the other tasks.
                    String line = reader.readLine();
                    JSONObject jsonObject = new JSONObject(line);
                    Log.i("TAG ID_CARD", String.valueOf(jsonObject.getString("ID_CARD")));

                    // getString returns the text "null" when ID_CARD holds JSON null, so that case
                    // falls back to PASSPORT_NO and marks checkpassportNo "Yes"; otherwise the ID
                    // card is used and the mark is "No".
                    if (jsonObject.getString("ID_CARD").equals("null")){
                        checkidcard = jsonObject.getString("PASSPORT_NO");
                        Log.i("TAG ID_CARD1", "1");

                        checkpassportNo = "Yes";
                    }else {
                        Log.i("TAG ID_CARD2", "2");
                        checkidcard = jsonObject.getString("ID_CARD");
                        checkpassportNo = "No";
                    }
                    // A missing key here throws JSONException, and the remaining check fields keep
                    // their earlier values.
                    checkstudentcode = jsonObject.getString("STUDENT_CODE");
                    checkstudenttel = jsonObject.getString("MOBILE_NO");
                    checkstudentdate = jsonObject.getString("BIRTHDAY");
                    checkstudentemail = jsonObject.getString("EMAIL");
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch(IOException e) {
                // prints stack trace for various errors
                e.printStackTrace();
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("TAG", String.format(" HTTP Response Code : %d",responseCode));

            if(responseCode != 200){
                po.stopDown();
                // STATUSLOGIN is "true" only when LoginAsyncTask2 started this lookup for a first
                // login, which is the only case that started po2.
                if ("true".equals(STATUSLOGIN)){
                    po2.stopDown();
                }
                String alert;

                if(responseCode==503) {
                    alert = "ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาใช้งานภายหลัง";
                }else{
                    // 503 shows the busy-server message; any other code, including 0, shows the
                    // no-such-student message.
                    alert = "ไม่มีรหัสนักศึกษาดังกล่าวบนระบบ";
                }


                final Dialog dialog = new Dialog(Activity_login.this);
                dialog.setContentView(R.layout.otp_dialog);// Set Layout for Dialog
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                // Not cancelable, so the only way out is the OK button, which just dismisses the
                // dialog.
                dialog.setCancelable(false); // set cancelable to false so it doesn't close when touched outside of the box.
                dialog.getWindow().getAttributes().windowAnimations = R.style.animation;

                TextView textView = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                okay_text = (Button) dialog.findViewById(R.id.btnOk_otp_tel);
                // if decline button is clicked, close the custom dialog
                textView.setText(alert);
                okay_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }else{

                // Same trimming as the login birthday but guarded: "2000-01-05T00:00:00" becomes
                // "2000-01-05", while a value with fewer than three dash parts, such as "null", is
                // stored as it is.
                String input = checkstudentdate + "";
                String[] test = input.split("-");
                if (test.length > 2) {
                    String[] test1 = test[2].split("T");
                    input = test[0]+"-"+test[1]+"-"+test1[0];
                }

                // UserOtpDetail is the hand-off to the OTP screens; commit writes it
                // synchronously, so the values are on disk before startActivity runs.
                SharedPreferences UserOtpDetail = getSharedPreferences("UserOtpDetail", Context.MODE_PRIVATE);
                SharedPreferences.Editor UserOtpDetailEditor = UserOtpDetail.edit();
                UserOtpDetailEditor.putString("DATA_STUDENCODE",checkstudentcode);
                UserOtpDetailEditor.putString("DATA_DATE", input);
                UserOtpDetailEditor.putString("DATA_IDCARD", checkidcard);
                UserOtpDetailEditor.putString("DATA_TEL",checkstudenttel);
                UserOtpDetailEditor.putString("DATA_EMAIL",checkstudentemail);
                UserOtpDetailEditor.putString("DATA_CheckPassport",checkpassportNo);
                UserOtpDetailEditor.commit();

                po.stopDown();

                Intent intent = new Intent(Activity_login.this, Activity_password_otp_selected_person_new.class);
                // "first" for a lookup chained from a first login, "forgot" for one started from
                // the dialogs; the OTP screen receives it as type_otp.
                if ("true".equals(STATUSLOGIN)){
                    STATUSDETAIL = "first";
                            po2.stopDown();
                }else {
                    STATUSDETAIL = "forgot";

                }
                intent.putExtra("type_otp",STATUSDETAIL);
                startActivity(intent);
                po.stopDown();
            }


        }
    }

    /**
     * Sets margins in pixels and calls requestLayout so the view is measured again. Views whose
     * layout params carry no margins are left unchanged without error; setMargins(v, 150, 15, 150,
     * 0) gives 150 px left and right and 15 px top.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Links the push-notification user to the code as typed, before the server reply is parsed.
     */
    private void setOneSignalUser(){
        OneSignal.setExternalUserId(loginAc_user.getText().toString());
    }

    /**
     * Routes a tapped push notification by the keys in its additional data. Each key is checked
     * independently, so one payload can start several activities.
     */
    class NotificationOpenHandler implements OneSignal.OSNotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {
            String ID_INFO;
            // Get custom datas from notification
            JSONObject data = result.getNotification().getAdditionalData();
            // optString with a null fallback returns null for an absent key, which is what the
            // null checks below test.
            String ID = data.optString("infoId", null);
            String infoType = data.optString("infoType", null);
            String idtrain = data.optString("extraTrainingId", null);
            String type = data.optString("activity", null);
            String typesend = data.optString("informSendReceive", null);
            Log.i("OneSignal Result", "value: " + data.toString());

            if (data != null) {
                Log.d("OneSignal Result infoId", "value: " + ID);
                Log.d("OneSignal Result extraTrainingId", "value: " + idtrain);
                Log.d("OneSignal Result activity", "value: " + type);

                if (ID != null) {
                    ID_INFO = ID;
                    Intent intent ;
                    // With no infoType the news is treated as general news; any infoType value
                    // opens the personal news detail.
                    if (infoType == null){
                        intent = new Intent(getApplicationContext(), Activity_general_news_detail.class);
                    }else {
                        intent = new Intent(getApplicationContext(), Activity_person_news_detail.class);
                    }
                    intent.putExtra("ID_INFO",ID_INFO);
                    intent.putExtra("Notification_click","notification");
                    // NEW_TASK is needed to start an activity from the application context;
                    // CLEAR_TOP reuses an existing instance and drops whatever was above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                if (type != null){
                    // Special opens the general news detail with the infoId value, which may be
                    // null if the payload carried none.
                    if (type.equals("Special")){
                        Intent intent = new Intent(getApplicationContext(), Activity_general_news_detail.class);
                        intent.putExtra("ID_INFO",ID);
                        intent.putExtra("Notification_click","notification");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    if (type.equals("Training")){
                        Intent intent = new Intent(getApplicationContext(), Fragment_more_semina_intense_subj.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                }
                // Starts the training list and then the selected-training screen with trainingId,
                // so the detail ends up on top of the list.
                if (idtrain != null){
                    Intent intent = new Intent(getApplicationContext(), Semina_intense_subj2.class);
                    // NO_ANIMATION suppresses the first transition, so only the move to the detail
                    // screen is animated.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);

                    Intent intent1 = new Intent(getApplicationContext(), Semina_intense_subj2_seleect.class);
                    intent1.putExtra("trainingId",idtrain);
                    startActivity(intent1);
                }
                if (typesend != null){
                    // "sendDocument" opens the document status screen; any other non-null value
                    // opens the homework assignment screen.
                    if (typesend.equals("sendDocument")){
                        Intent intent2 = new Intent(getApplicationContext(), Fragment_more_status_document.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent2);
                    }else {
                        Intent intent3 = new Intent(getApplicationContext(), Fragment_more_homework_assignment.class);
                        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent3);
                    }


                }
            }
        }
    }
    /**
     * Fetches logo metadata from logo1 with the bearer token and, if it parses, loads base() +
     * "uploads/" + name into the login logo with Picasso; for a name of "logo.png" that is base()
     * + "uploads/logo.png".
     */
    public class getLogo extends AsyncTask<String, Integer, String> {
        JSONObject jsonObject01;
        @Override
        protected String doInBackground(String... param1) {
            String result = "";
            all_url_api all_url_api = new all_url_api();

            String logoUrl=all_url_api.logo1;
            String Token=all_url_api.Token;

            HttpURLConnection myConnection = null;
            try {

                URL url = new URL(logoUrl);
                // Create connection
                myConnection =  (HttpURLConnection) url.openConnection();
                myConnection.setAllowUserInteraction(false);
                myConnection.setInstanceFollowRedirects(true);
                myConnection.setRequestMethod("GET");
                myConnection.setRequestProperty("Content-Type","application/json; charset=utf-8" );
                myConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                myConnection.connect();
                if (myConnection.getResponseCode() == 200) {
                    InputStream responseBody = myConnection.getInputStream();

                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole body as one token; an empty body gives "".
                    Scanner s = new Scanner(responseBody, "utf-8").useDelimiter("\\A");
                    result = s.hasNext() ? s.next() : "";
                    s.close();
                    jsonObject01 = new JSONObject(result);

                    // The returned strings, including the error texts below, are not used by
                    // onPostExecute, which depends only on jsonObject01 being set.
                    return result;
                } else {
                    return "Not Success - code : " + myConnection.getResponseCode();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return "Error - " + ex.getMessage();
            }  catch (JSONException e) {
                e.printStackTrace();
                return "Error - " + e.getMessage();
            } finally {
                // The finally block disconnects on every return path, including the two error
                // returns.
                if (myConnection != null) {
                    myConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // jsonObject01 stays null on any failure, so the logo is left as set in the
                // layout.
                if(jsonObject01 != null){
                    String NAME = jsonObject01.getString("name");
                    Log.d("TAG",NAME);
                    ImageView logo = findViewById(R.id.loginAc_logo);

                    Picasso.get()
                            .load(all_url_api.base() + "uploads/"+NAME)
                            .into(logo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onPreExecute() {
        }
    }
    /**
     * Current login path. It POSTs the JSON body from buidJsonObject to base() +
     * "oracle/students/loginAD" and, on a 200 reply, writes the single-line body to person.json
     * for onPostExecute to parse. The URL argument given to execute is not read.
     */
    private class LoginAsyncTask2 extends AsyncTask<String, Integer, String> {
        String status,username,password;
        @Override
        protected String doInBackground(String... param) {

            try {

                all_url_api all_url_api = new all_url_api();
                String url_login = all_url_api.base() + "oracle/students/loginAD";
                String Token = all_url_api.Token;
                Log.i("TAG", String.format("URL : %s", url_login));
                // Reset before connecting so a network failure shows up as 0, not as the code from
                // an earlier task.
                responseCode = 0;
                HttpURLConnection urlConnection = null;
                try {
                    URL newurl = new URL(url_login);
                    urlConnection = (HttpURLConnection) newurl.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type","application/json; charset=utf-8" );
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    // The body is written before connect() because writing opens the connection,
                    // after which request properties can no longer be set.
                    JSONObject jsonObject = buidJsonObject();
                    setPostRequestContent(urlConnection,jsonObject);

                    urlConnection.connect();
                    // get response
                    responseCode=urlConnection.getResponseCode();
                    if(urlConnection.getResponseCode() == 200) {

                        InputStream inputStream = urlConnection.getInputStream();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);

                        StringBuilder sb = new StringBuilder();

                        // Only the first line of the reply is kept; the 8 passed to the reader is
                        // its buffer size in characters.
                        String line = reader.readLine();

                        sb.append(line);

                        // Close the input stream
                        inputStream.close();
                        inputStream.close();
                        try {
                            // MODE_PRIVATE truncates person.json on open, so a null line from an
                            // empty body leaves the file empty once the exception is absorbed.
                            FileOutputStream fou = openFileOutput("person.json", MODE_PRIVATE);
                            fou.write(line.getBytes());
                            fou.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // prints stack trace for various errors
                    e.printStackTrace();
                } finally {
                    // Disconnects whether the request succeeded or failed.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("TAG", String.format(" HTTP Response Code : %d",responseCode));

            // 0 from a failed connection lands here too and shows the wrong-code-or-password
            // message; only 503 gets the busy-server message.
            if(responseCode != 200){

                po.stopDown();
                String alert;
                if(responseCode==503) {
                    alert = "ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาใช้งานภายหลัง";
                }else{
                    alert = "รหัสนักศึกษาหรือรหัสผ่านไม่ถูกต้อง";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_login.this, R.style.AlertDialogTheme);

                builder.setMessage(alert);

                builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {

                        // The password is cleared only when the user taps OK on the error dialog.
                        loginAc_pass.getText().clear();
                    }
                });
                builder.show();

            }else{

                // Sets the push user ID to the typed code first; it is replaced by the reply's
                // code field below.
                setOneSignalUser();
                SharedPreferences pref;
                SharedPreferences.Editor editor;
                try {

                    FileInputStream fis = openFileInput("person.json");
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bufferReader = new BufferedReader(isr);
                    String readString = bufferReader.readLine() ;
                    // The reader is closed right after reading the single line that is used.
                    bufferReader.close();
                    JSONObject jsonObject = new JSONObject(readString);
                    // getString turns the nested edu object into JSON text, which is parsed again
                    // here.
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("edu"));
                    pref = getSharedPreferences("UserLogin", MODE_PRIVATE);
                    editor = pref.edit();
                    Log.i(" TAG student id", jsonObject.getString("id"));
                    Log.i(" TAG student code", jsonObject.getString("code"));

                    // Staged on the editor and written by the commit at the end of the try block
                    // only if every required field was read.
                    editor.putBoolean("statusR", true);
                    editor.putString("DATA_CODE", loginAc_user.getText().toString());
                    editor.putString("EDU_CODE", jsonObject1.getString("id"));
                    editor.putString("DATA_ID", jsonObject.getString("id"));
                    editor.putString("DATA_NAME", jsonObject.getString("name"));
                    editor.putString("DATA_MOBILE", jsonObject.getString("mobile"));
                    editor.putString("DATA_EMAIL",jsonObject.getString("email"));
                    // Stores a digest of the password field from the reply, salted with the typed
                    // code, rather than that text itself.
                    editor.putString("DATA_PASSWORD", passwordDigest(loginAc_user.getText().toString(), jsonObject.getString("password")));
                    editor.putString("DATA_CARD",jsonObject.getString("card"));
                    editor.putString("EDU_NAME", jsonObject1.getString("name"));
                    editor.putString("DATA_LOGIN", jsonObject.getString("firstLogin"));
                    editor.putString("faculty", jsonObject.optString("faculty"));
                    editor.putString("subject", jsonObject.optString("subject"));
                    editor.putString("major", jsonObject.optString("major"));
                    // A JSON null birthday comes back as the text "null", which has a single dash
                    // part.
                    String datastudent = jsonObject.getString("birthday")+"";
                    String[] studentreadar = datastudent.split("-");
                    // With fewer than three dash parts DATA_DATE is not written.
                    // "1999-04-21T00:00:00" gives "1999-04-21", while "null" leaves the old
                    // DATA_DATE in place.
                    if (studentreadar.length > 2) {
                        String[] studentdate = studentreadar[2].split("T");
                        String studentbirthday = studentreadar[0] + "-" + studentreadar[1] + "-" + studentdate[0];
                        editor.putString("DATA_DATE",studentbirthday);
                    }
                    // Set before the status checks so the branch after the catch can decide
                    // between the OTP flow and the main screen.
                    STATUSLOGIN = jsonObject.getString("firstLogin");
                    // Three status names map to "1", "7" and "2"; any other name leaves the stored
                    // STATUS unchanged.
                    if(jsonObject.getString("statusName").equals("นักศึกษาปกติ")){
                        editor.putString("STATUS","1");
                    }else if(jsonObject.getString("statusName").equals("ผู้สำเร็จการศึกษา")){
                        editor.putString("STATUS","7");
                    }else if(jsonObject.getString("statusName").equals("ลาพักรักษาสภาพ")){
                        editor.putString("STATUS","2");
                    }
                    editor.putString("EDU_TYPE_CODE",jsonObject.getString("educode"));

                    // DATA_P holds the digest of the typed password; DATA_PASS in the "test"
                    // preferences below holds the same value.
                    editor.putString("DATA_P", passwordDigest(loginAc_user.getText().toString(), loginAc_pass.getText().toString()));
                    editor.putBoolean("MAIN_UPDATED", false);

                    SharedPreferences pref02;
                    SharedPreferences.Editor editor02;
                    pref02 = getSharedPreferences("test", MODE_PRIVATE);
                    editor02 = pref02.edit();
                    editor02.putString("DATA_PASS",passwordDigest(loginAc_user.getText().toString(), loginAc_pass.getText().toString()));
                    editor.putString(KEY_LOGIN,KEY_LOGIN);

                    Log.i("Result ", "value: EDU_CODE="+jsonObject1.getString("id"));
                    Log.i("Result ", "value: student code ="+jsonObject.getString("code"));
                    // Edu ids "1" to "4" map to four tag_edu values; other ids send no tag.
                    if(jsonObject1.getString("id").equals("1")){
                        OneSignal.sendTag("tag_edu", "bacherlor");
                        Log.i("Result ", "value: tag_edu = "+"bacherlor");
                    } else if(jsonObject1.getString("id").equals("2")){
                        OneSignal.sendTag("tag_edu", "bandit");
                    }else if(jsonObject1.getString("id").equals("3")){
                        OneSignal.sendTag("tag_edu", "master");
                    }else if(jsonObject1.getString("id").equals("4")){
                        OneSignal.sendTag("tag_edu", "phd");
                    }
                    // Reads languageToLoad from the committed UserLogin file, default "th", and
                    // applies it to the resources before the next screen opens.
                    SharedPreferences prefs = getSharedPreferences("UserLogin", MODE_PRIVATE);
                    String languageToLoad = prefs.getString("languageToLoad", "th");
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    // Replaces the typed-code user ID with the code returned by the server.
                    OneSignal.setExternalUserId(jsonObject.getString("code"));

                    // Both editors commit only when no JSONException was thrown above; otherwise
                    // nothing from this reply is saved.
                    editor02.commit();
                    editor.commit();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }


                // "true" chains ForgetAsyncTask for the typed code under the po2 spinner, which
                // leads to the OTP screen with type "first". Any other non-null value opens
                // Activity_Main. A null STATUSLOGIN, meaning the reply was not parsed that far,
                // leaves the user on the login screen.
                if ("true".equals(STATUSLOGIN)) {
                    po2.download(Activity_login.this);
                    all_url_api all_url_api = new all_url_api();

                    strUrl2 = all_url_api.personal_detail+ loginAc_user.getText().toString()+"";
                    new ForgetAsyncTask().execute(strUrl2);

                }else if (STATUSLOGIN != null) {
                    Intent intent = new Intent(Activity_login.this, Activity_Main.class);
                    startActivity(intent);
                }
                // The login spinner stops here even when the chained lookup is still running,
                // which po2 covers.
                po.stopDown();
            }


        }
    }

    /**
     * The stored form of a password: PBKDF2 with the student code as salt, so no preference file
     * holds the password itself. Fragment_more_change_password compares the old password by it.
     */
    public static String passwordDigest(String code, String password) {
        // The same code and password always give the same string, so stored digests can be
        // compared with plain string equality.
        try {
            // The code's UTF-8 bytes are the salt, with 10000 iterations and a 256-bit key. The 32
            // resulting bytes encode with NO_WRAP to 44 Base64 characters, ending in one "=" pad
            // and with no line breaks.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), code.getBytes(StandardCharsets.UTF_8), 10000, 256)).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wrapped in an unchecked exception so callers need no try block; it surfaces only
            // when the platform cannot provide or run the key derivation.
            throw new IllegalStateException(e);
        }
    }
}
