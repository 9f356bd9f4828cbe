/*
 * Lets the user enter a new phone number or email address, chosen by the "mytype" extra, and asks
 * the server to send an OTP code to it. onCreate attaches one of two TextWatchers, which check the
 * input on every keystroke. Only valid input sets phone_check to "1" and turns on the confirm
 * button. Confirming opens a review dialog, and its OK button builds a GET URL from the input and
 * the stored student code, then runs OTPAsyncTask. That task leaves the HTTP status in the shared
 * field responseCode, and onPostExecute then either shows an error dialog or opens the confirm
 * activity.
 */
package com.evdanix.stouandroid.otp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.WindowManager;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_password_otp_selected_tel_change extends AppCompatActivity {

    TextView text_tel_or_email , text_tel_or_email_2 , cancel_text , okay_text ,text_error_tel , text_label_1 , text_label_2, errorteltext , textView_label_tel_or_email_3 , textView_label_tel_or_email_4 , textView_label_tel_or_email_5 , textView_label_tel_or_email_6;
    Button btn_selected_tel_confirms ;
    String EMAIL , OTP_CODE , STUDENCODE;
    EditText phone;
    /**
     * Acts as the validity flag shared between the watchers and the confirm click handler: "1"
     * means the last keystroke check passed, any other value means it did not.
     */
    String phone_check = "0";
    String strUrl;
    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * onPostExecute, which ignores the task's return value and decides only from this field.
     */
    int responseCode;
    /**
     * Each request is bracketed by po.download before the task starts and po.stopDown in both
     * branches of onPostExecute.
     */
    progress po = new progress();
    String textviewTypeOtp;
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_otp_selected_tel_change);

        // The launching intent must carry extras with "mytype". If the bundle or the key is
        // missing, textviewType is null and the equals check below throws.
        Bundle bundle = getIntent().getExtras();
        String textviewType = bundle.getString("mytype");
        textviewTypeOtp = bundle.getString("type_otp");
        Button otp_selected_tel_otp_confirm_c =  (Button) findViewById(R.id.otp_selected_tel_otp_confirm_c);
        text_tel_or_email = (TextView) findViewById(R.id.textView_label_tel_or_email);
        text_tel_or_email_2 = (TextView) findViewById(R.id.textView_label_tel_or_email_2);
        btn_selected_tel_confirms = (Button) findViewById(R.id.otp_selected_tel_otp_confirm_c);
        text_error_tel = (TextView) findViewById(R.id.textView_otp_error_tel);
        // The button starts disabled and in the disabled style, so nothing can be sent until a
        // watcher has accepted the input.
        btn_selected_tel_confirms.setEnabled(false);
        btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);



        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().getClass();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Drawable upArrow = toolbar.getNavigationIcon();
        // Tints the up arrow; this relies on setDisplayHomeAsUpEnabled having given the toolbar a
        // navigation icon, since getNavigationIcon is used without a null check.
        upArrow.setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);


        shared = getBaseContext().getSharedPreferences("UserOtpDetail", Context.MODE_PRIVATE);
        // Both handles read the same private "UserOtpDetail" file. A missing key yields the "not
        // found!" default, and STUDENCODE is later sent as the Username query parameter.
        SharedPreferences sp = getApplication().getSharedPreferences("UserOtpDetail", Context.MODE_PRIVATE);
        EMAIL = sp.getString("DATA_EMAIL", "not found!");
        STUDENCODE = sp.getString("DATA_STUDENCODE","not found!");

        errorteltext =  (TextView) findViewById(R.id.ErrorTextTel);
        phone_check =  "0";
        phone = (EditText) findViewById(R.id.edit_otp_text_phone);
        textView_label_tel_or_email_3 =  (TextView) findViewById(R.id.textView_label_tel_or_email_3);
        textView_label_tel_or_email_4 =  (TextView) findViewById(R.id.textView_label_tel_or_email_4);
        textView_label_tel_or_email_5 =  (TextView) findViewById(R.id.textView_label_tel_or_email_5);
        textView_label_tel_or_email_6 =  (TextView) findViewById(R.id.textView_label_tel_or_email_6);



        // These four labels stay hidden until a request fails, when onPostExecute reveals them.
        textView_label_tel_or_email_3.setVisibility(View.GONE);
        textView_label_tel_or_email_4.setVisibility(View.GONE);
        textView_label_tel_or_email_5.setVisibility(View.GONE);
        textView_label_tel_or_email_6.setVisibility(View.GONE);

        /////setTextboxTypeIntent
        if(textviewType.equals("change_tel")){
            phone.addTextChangedListener(phoneTextWatcher);
            phone.setInputType(InputType.TYPE_CLASS_NUMBER);
            phone.setHint("เบอร์โทรศัพท์");
            text_tel_or_email.setText("หมายเลขโทรศัพท์");
            text_tel_or_email_2.setText("รหัส OTP จะทำการส่งมายังหมายเลขโทรศัพท์นี้");
        }else{
            phone.addTextChangedListener(emailTextWatcher);
            phone.setInputType(InputType.TYPE_CLASS_TEXT);
            phone.setHint("อีเมล");
            text_tel_or_email.setText("อีเมล");
            text_tel_or_email_2.setText("รหัส OTP จะทำการส่งมายังอีเมลนี้");

        }



        otp_selected_tel_otp_confirm_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /////setTextboxTypeIntent
                if(phone_check.equals("1")){

                    final Dialog dialog = new Dialog(Activity_password_otp_selected_tel_change.this);
                    dialog.setContentView(R.layout.otp_dialog_tel);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                    // Not cancelable, so a back press or outside tap does not close it; only the
                    // OK or Cancel text does.
                    dialog.setCancelable(false);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    final TextView textView_otp_dialog_tel = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                    okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);
                    cancel_text = (TextView) dialog.findViewById(R.id.btnCancel_otp_tel);

                    text_label_1 = (TextView) dialog.findViewById(R.id.textView_label_otp_1);
                    text_label_2 = (TextView) dialog.findViewById(R.id.textView_label_otp_2);

                    if(textviewType.equals("change_tel")){
                        text_label_1.setText("หมายเลขโทรศัพท์มือถือ");
                        text_label_2.setText("โปรดตรวจสอบหมายเลขโทรศัพท์มือถือ");
                    }else{
                        text_label_1.setText("อีเมล");
                        text_label_2.setText("โปรดตรวจสอบอีเมล");
                    }


                    // Shows the raw typed value back to the user for a last check before anything
                    // is sent.
                    textView_otp_dialog_tel.setText(phone.getText().toString());


                    okay_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The progress indicator starts here on the UI thread and is only
                            // stopped once the task reaches onPostExecute.
                            po.download(Activity_password_otp_selected_tel_change.this);


                            //////SEND PHONE OR EMAIL TO API
                            if (textviewType.equals("change_tel")){

                                strUrl =  all_url_api.base() + "testApi/otp?Phone="+Uri.encode(phone.getText().toString())+"&Type=phone&Username="+Uri.encode(STUDENCODE);
                            }else{
                                strUrl =  all_url_api.base() + "testApi/otp?Email="+Uri.encode(phone.getText().toString())+"&Type=email&Username="+Uri.encode(STUDENCODE);
                            }





                            // A new task object is created for every OK press, because an
                            // AsyncTask instance can be executed only once.
                            new OTPAsyncTask().execute(strUrl);


                        }
                    });


                    cancel_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();


                }else{

                    phone.requestFocus();
                    // Reached when the flag is not "1". It focuses the field, sets an inline
                    // error, and shows an alert whose single button only dismisses it.
                    errorteltext.setText("กรุณาใส่เบอร์มือถือ");

                    AlertDialog.Builder alert = new AlertDialog.Builder(Activity_password_otp_selected_tel_change.this,R.style.AlertDialogTheme);
                    alert.setMessage("กรุณากรอกหมายเลขโทรศัพท์มือถือ");
                    alert.setNegativeButton("ตกลง",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();



                }


            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed to the same back handling as the hardware back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){

        super.onBackPressed();
    }

    /**
     * Used only in phone mode. It accepts a value that starts with "0", has 6, 8 or 9 as its
     * second character and is exactly 10 characters long. For example, "0812345678" passes and
     * sets the flag, "081234567" gets the too-short error, "0712345678" gets the bad-second-digit
     * error, and "1812345678" gets the bad-start error.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Clears the error first. Every branch below then sets its own state.
            text_error_tel.setText("");

            // split the number into single characters
            String[] telDigits = phone.getText().toString().split("");

            Log.i("TAG eduID in json post ",telDigits[0]);
            if(telDigits[0].equals("0")){
                // Guards the index-1 read. A lone "0" clears the error text and disables the
                // button until more digits follow.
                if (phone.length()>1) {

                    if(telDigits[1].equals("6") || telDigits[1].equals("8") || telDigits[1].equals("9")){
                        // Numeric input type does not cap the length, so both the under-10 and the
                        // over-10 case can occur while typing or pasting.
                        if(phone.length()<10){

                            text_error_tel.setText("เบอร์โทรศัพท์ควรมี 10 หลัก");
                            phone_check = "0";
                            btn_selected_tel_confirms.setEnabled(false);
                            btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                            phone.setBackgroundResource(R.drawable.edittextlayout_error);
                        }else{

                            if(phone.length()>10){

                                text_error_tel.setText("เบอร์โทรศัพท์ควรมีไม่เกิน 10 หลัก");
                                phone_check = "0";
                                btn_selected_tel_confirms.setEnabled(false);
                                btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                                phone.setBackgroundResource(R.drawable.edittextlayout_error);
                            }else{

                                // The only path in this watcher that sets the flag to "1" and
                                // restores the normal button and field backgrounds.
                                text_error_tel.setText("");
                                phone_check = "1";
                                btn_selected_tel_confirms.setEnabled(true);
                                btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp);

                                phone.setBackgroundResource(R.drawable.edittextlayout);
                            }


                        }
                    }else{
                        text_error_tel.setText("หมายเลข 2 หลักไม่ถูกต้อง");
                        phone_check = "0";
                        btn_selected_tel_confirms.setEnabled(false);
                        btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                        phone.setBackgroundResource(R.drawable.edittextlayout_error);

                    }
                    }else{
                        // A lone "0" disables the button without showing an error or switching the
                        // field to the error background, so the user can keep typing.
                        phone_check = "0";
                        btn_selected_tel_confirms.setEnabled(false);
                        btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                    }


            }else{
                // Any first character other than "0" disables sending and marks the field as an
                // error at once.
                text_error_tel.setText("หมายเลขเริ่มต้นไม่ถูกต้อง");
                phone_check = "0";
                btn_selected_tel_confirms.setEnabled(false);
                btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                phone.setBackgroundResource(R.drawable.edittextlayout_error);

            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Used only in email mode. It sets the flag to "1" only when the whole text matches Android's
     * Patterns.EMAIL_ADDRESS. An empty field and a non-matching field show the same format error.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            if(phone.getText().toString().isEmpty()){

                text_error_tel.setText("รูปแบบอีเมลไม่ถูกต้อง");
                phone_check = "0";
                btn_selected_tel_confirms.setEnabled(false);
                btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                phone.setBackgroundResource(R.drawable.edittextlayout_error);

            }else{

                if (Patterns.EMAIL_ADDRESS.matcher(phone.getText().toString()).matches() == true)
                {

                        text_error_tel.setText("");
                        phone_check = "1";
                        btn_selected_tel_confirms.setEnabled(true);
                        btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp);

                        phone.setBackgroundResource(R.drawable.edittextlayout);


                }
                else
                {


                    text_error_tel.setText("รูปแบบอีเมลไม่ถูกต้อง");
                    phone_check = "0";
                    btn_selected_tel_confirms.setEnabled(false);
                    btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
                    phone.setBackgroundResource(R.drawable.edittextlayout_error);

                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Returns true only for a string that starts with "0", has a second character from the class
     * [6,8,9] and ends after eight more digits; for example, "0912345678" is true and "09123" is
     * false.
     */
    public boolean isPhoneValid(String phone) {
        String PHONE_REGEX = "^0[6,8,9][0-9]{8}$";
        Pattern pattern = Pattern.compile(PHONE_REGEX, Pattern.CASE_INSENSITIVE);
        return  pattern.matcher(phone).matches();
    }

    //doInBackground(Params... params)-- Called on the background thread immediately after onPreExecute() finishes executing. This method is used to perform background computation.
    //onProgressUpdate(Progress... values) -- Called on UI Thread after a call to publishProgress(Progress... values). This method is used to display any form of progress in the user interface while the background computation is still executing.
    //onPostExecute(Result result)-- Called on UI thread after the background computation finishes. The result of the background computation is passed to this method.


    private class OTPAsyncTask extends AsyncTask<String,Integer, String> {

        String status,userURL,passURL;

        @Override
        protected String doInBackground(String... params) {

            // The bearer token comes from a new all_url_api instance and is sent in the
            // Authorization header of the GET request.
            String JSON_Token = new all_url_api().Token;

            // Reset before each request so that a failure before any status arrives leaves -1,
            // which onPostExecute treats as an error like any non-200 code.
            responseCode = -1;
            HttpURLConnection urlConnection = null;
            /////GET data
            try {
                URL url = new URL(params[0]);
                Log.i("TAG", String.format("URL : %s", url));

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s",JSON_Token));
                urlConnection.connect();


                //get Response
                responseCode = urlConnection.getResponseCode();

                // Only a 200 response has its body read. Just the first line is read and parsed as
                // a JSON object, and a parse failure is caught below without changing
                // responseCode.
                if (urlConnection.getResponseCode() == 200) {
                    InputStream inputStream = urlConnection.getInputStream();

                    BufferedReader read = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
                    String line = read.readLine();
                    read.close();
                    JSONObject jsonObj = new JSONObject(line);

                }
            } catch (ProtocolException e1){
                // Network and parse failures are only logged. The UI learns of them through
                // responseCode, which is still -1 if the failure came before getResponseCode.
                e1.printStackTrace();
            } catch (IOException e2){
                e2.printStackTrace();
            } catch (JSONException e3) {
                e3.printStackTrace();
            } finally {
                // Runs on success and on every caught exception, so the connection is released
                // either way.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Always returns null; the outcome is carried in responseCode.
            return null;
        }

        //onPostExecute(Result result) // UI thread -   The result of the operation from doInBackground() is passed to this method.
        @Override
        protected void onPostExecute(String successs) {
            super.onPostExecute(successs);


            Log.i("TAG", String.format(" HTTP Response Code : %d",responseCode));
            // Any code other than 200, including the -1 left by a failed connection, takes this
            // branch. It stops the progress indicator, shows the hidden labels and disables the
            // confirm button. The button stays disabled until the next keystroke runs the watcher
            // again.
            if(responseCode != 200){

                po.stopDown();
                textView_label_tel_or_email_3.setVisibility(View.VISIBLE);
                textView_label_tel_or_email_4.setVisibility(View.VISIBLE);
                textView_label_tel_or_email_5.setVisibility(View.VISIBLE);
                textView_label_tel_or_email_6.setVisibility(View.VISIBLE);

                btn_selected_tel_confirms.setEnabled(false);
                btn_selected_tel_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);


                String POPUP_MESSAGE;
                // Only 503 gets its own busy-server message; every other failure code, including
                // -1, shows the second message.
                if(responseCode == 503){
                    POPUP_MESSAGE = "ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาใช้งานภายหลัง";
                }else{
                    POPUP_MESSAGE = "รหัสเกินกำหนด";

                }
                final Dialog dialog = new Dialog(Activity_password_otp_selected_tel_change.this);
                dialog.setContentView(R.layout.otp_dialog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                // Not cancelable, so the OK text is the only way to close this error dialog.
                dialog.setCancelable(false);
                dialog.getWindow().getAttributes().windowAnimations = R.style.animation;

                final TextView textView_otp_dialog_tel = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);

                textView_otp_dialog_tel.setText(POPUP_MESSAGE);


                okay_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });



                dialog.show();



            }
            else{


                // On a 200 response, opens the confirm activity and passes it the entered value as
                // "mytext" along with the type extras.
                Intent intent = new Intent(Activity_password_otp_selected_tel_change.this,Activity_password_otp_selected_tel_confirm.class);
                intent.putExtra("mytype","change_tel");
                intent.putExtra("mytext",phone.getText().toString());
                intent.putExtra("type_otp","change_tel");
                startActivity(intent);

                // The progress indicator is stopped after the next activity has been started, so
                // it stays up until the hand-off.
                po.stopDown();

            }


        }

    }

}
