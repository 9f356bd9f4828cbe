/*
 * Checks a student's identity before the OTP step by matching a student code, an ID card or
 * passport number and a picked birth date against profile values stored earlier. The "type_otp"
 * intent extra picks which preference file supplies those values: "change" reads UserLogin, and
 * any other type reads UserOtpDetail. The submit button is enabled only when the student code has
 * at least 10 characters, the ID has at least 6 and a date is set; a full match opens
 * Activity_password_otp_selected_new with the same extra. An inner AsyncTask can instead fetch the
 * record over HTTP and save a match into UserOtpDetail.
 */
package com.evdanix.stouandroid.otp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import th.or.nectec.thai.date.DatePrinter;
import th.or.nectec.thai.widget.date.DatePickerDialog;
import th.or.nectec.thai.widget.date.DateView;

public class Activity_password_otp_selected_person_new extends AppCompatActivity implements View.OnClickListener {
    EditText eText,id_card,studen_code,teloremail;
    TextView tvw,typeselected,okay_text,LabelIdcard,idCardInput,textView_label_person_5,textView_label_person_6,textView_label_person_7;
    Button btnGet;
    DatePickerDialog picker;
    ImageView calendarlabel;
    double monthTHAI;
    /**
     * Counts failed local matches on the submit button; it starts at 0 and is never reset here, so
     * it grows for the life of the activity.
     */
    int countsum;
    /**
     * The upper-case fields hold the stored profile values loaded in onCreate, the check* fields
     * are filled by LoginAsyncTask from the server JSON, and studentdate holds the picked birth
     * date as "yyyy-MM-dd".
     */
    String studen_code_check,STUDENT_CODE,ID_CARD,TEL,DATE,EMAIL,CheckPassportNo,checkidcard,checkstudenttel,checkstudentcode,checkstudentdate,studentdate,checkstudentemail;
    String MonthTHAI2,strUrl2;
    /**
     * Progress helper; LoginAsyncTask calls stopDown on it once the response has been handled.
     */
    progress po = new progress();
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; it keeps its
     * default 0 if the connection fails before a status arrives, which sends onPostExecute down
     * the non-200 branch.
     */
    int responseCode;
    SharedPreferences shared,shared2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //savedInstanceState คือ ค่าที่ส่งมาก่อน แล้วนำมาใช้ต่อ
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_otp_selected_person_new);//ดึงไฟล์ xml
        // The toolbar becomes the action bar, and the up arrow is enabled before getNavigationIcon
        // is read, so the icon exists by then to be tinted black.
        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().getClass();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable2 = toolbar.getNavigationIcon();
        drawable2.setColorFilter(getResources().getColor(R.color.colorBlack),
                PorterDuff.Mode.SRC_ATOP);
        tvw=findViewById(R.id.textView);
        eText=(EditText) findViewById(R.id.editTextDate_otp_person);
        btnGet=(Button)findViewById(R.id.button_otp_person);
        id_card = (EditText) findViewById(R.id.editTextNumber_otp_person);
        studen_code =(EditText)findViewById(R.id.editTextNumber_otp_person_studencode);
        typeselected=(TextView)findViewById(R.id.textView_otp_selected_text);
        // The button starts disabled; only the two text watchers and the date callback turn it
        // back on.
        btnGet.setEnabled(false);
        btnGet.setBackgroundResource(R.drawable.style_button_otp_disable);
        calendarlabel=findViewById(R.id.imageView_calendar_label);
        LabelIdcard=findViewById(R.id.textView15);
        idCardInput=findViewById(R.id.editTextNumber_otp_person);
        // getExtras() and the "type_otp" string are both dereferenced without a check, so the
        // starting intent must carry this extra or onCreate throws.
        String textviewType2 = getIntent().getExtras().getString("type_otp");//มาจาก for otp
        Log.i("TAG", java.lang.String.format("textviewType2 : %s", textviewType2));
        // In "change" mode the profile comes from the login record (DATA_CODE, DATA_CARD,
        // DATA_MOBILE …), while the passport flag is still read from UserOtpDetail. Any missing
        // key yields the text "not found!", which then has to match what the user types.
        if (textviewType2.equals("change")){
            shared2 = getBaseContext().getSharedPreferences("UserLogin", MODE_PRIVATE);
            SharedPreferences getShared_change =getApplication().getSharedPreferences("UserLogin", MODE_PRIVATE);
            STUDENT_CODE=getShared_change.getString("DATA_CODE", "not found!");
            // The student code is prefilled before the watcher is attached at the listener line
            // below, so this setText does not fire StudentTextWatcher and the button stays
            // disabled.
            studen_code.setText(STUDENT_CODE);
            ID_CARD=getShared_change.getString("DATA_CARD", "not found!");
            TEL=getShared_change.getString("DATA_MOBILE", "not found!");
            DATE=getShared_change.getString("DATA_DATE", "not found!");
            EMAIL=getShared_change.getString("DATA_EMAIL", "not found!");
            CheckPassportNo=getSharedPreferences("UserOtpDetail", MODE_PRIVATE).getString("DATA_CheckPassport", "not found!");
        }
        else{
            shared = getBaseContext().getSharedPreferences("UserOtpDetail", MODE_PRIVATE);
            SharedPreferences getShared =getApplication().getSharedPreferences("UserOtpDetail", MODE_PRIVATE);
            STUDENT_CODE=getShared.getString("DATA_STUDENCODE", "not found!");
            ID_CARD=getShared.getString("DATA_IDCARD", "not found!");
            TEL=getShared.getString("DATA_TEL", "not found!");
            DATE=getShared.getString("DATA_DATE", "not found!");
            EMAIL=getShared.getString("DATA_EMAIL", "not found!");
            studen_code.setText(STUDENT_CODE);
            CheckPassportNo=getShared.getString("DATA_CheckPassport", "not found!");
        }
        Log.d("TAGCheckPassportNo", java.lang.String.format("CheckPassportNo : %s", CheckPassportNo));
        // Only the exact string "Yes" switches to passport mode; a missing key ("not found!") or
        // any other value falls back to the national ID label.
        if (CheckPassportNo.equals("Yes")){
            LabelIdcard.setText("เลขหนังสือเดินทาง(PassPort ID)");
            idCardInput.setHint("เลขหนังสือเดินทาง(PassPort ID)");
            // setFilters replaces every filter already on the field, so this 20-character cap (13
            // in the ID branch) is the only length limit. With the watchers' minimum of 6, a
            // passport entry is accepted at 6 to 20 characters and an ID card at 6 to 13.
            id_card.setFilters( new InputFilter[] { new InputFilter.LengthFilter(20) } );
        }
        else
        {
            LabelIdcard.setText("เลขประจำตัวประชาชน(Id Card)");
            idCardInput.setHint("เลขประจำตัวประชาชน(Id Card)");
            id_card.setFilters( new InputFilter[] { new InputFilter.LengthFilter(13) } );
        }
        studen_code.addTextChangedListener(StudentTextWatcher);
        textView_label_person_5 = (TextView) findViewById(R.id.textView_label_person_5);
        textView_label_person_6 = (TextView) findViewById(R.id.textView_label_person_6);
        textView_label_person_7 = (TextView) findViewById(R.id.textView_label_person_7);
        // The three extra help labels stay hidden until the user has failed the local match
        // several times.
        textView_label_person_5.setVisibility(View.GONE);
        textView_label_person_6.setVisibility(View.GONE);
        textView_label_person_7.setVisibility(View.GONE);

        calendarlabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the saved language (default "th") from UserLogin and makes it the process
                // default locale and the resource configuration before the date picker is built.
                // As a result, the picker and the later SimpleDateFormat call without an explicit
                // locale both follow that language.
                shared = getSharedPreferences("UserLogin", MODE_PRIVATE);
                String languageToLoad = shared.getString("languageToLoad", "th");
                Locale locale = new Locale(languageToLoad);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                Log.d("TAG", java.lang.String.format("languageToLoad : %s", languageToLoad));

                GregorianCalendar gc = new GregorianCalendar();
                // The result comes back through datePickerCallback, which fills eText and
                // studentdate; the dialog itself stores nothing.
                DatePickerDialog pickerDialog = new DatePickerDialog(Activity_password_otp_selected_person_new.this, datePickerCallback);
                pickerDialog.setPopupTitle("ระบุ วัน/เดือน/ปี เกิด");
                pickerDialog.show();
                // The cancel and OK buttons are fetched from the dialog after show() and given
                // black text.
                Button cancelButton = pickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                cancelButton.setTextColor(Color.BLACK);

                Button okButton = pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setTextColor(Color.BLACK);
            }

        });
        id_card.addTextChangedListener(IdCardTextWatcher);



        // Submit handler. It shows a fill-in dialog if any field is empty, otherwise it compares
        // the input with the values loaded in onCreate, with no network call.
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(studen_code.getText().toString().isEmpty() || (eText.getText().toString().isEmpty() || id_card.getText().toString().isEmpty())) {
                    // A non-cancelable dialog that can only be closed through its OK text; the
                    // mismatch dialogs below and in LoginAsyncTask are built the same way.
                    final Dialog dialog = new Dialog(Activity_password_otp_selected_person_new.this);
                    dialog.setContentView(R.layout.otp_dialog);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView tellabel_text = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                    okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);
                    tellabel_text.setText("กรุณากรอกข้อมูลให้ครบ");
                    okay_text.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }//Check null เปล่า
                else
                {
                    // throws if the student code is not numeric
                    Double.parseDouble(studen_code.getText().toString());
                    // All three checks are exact string equality. studentdate comes from the
                    // picker as "yyyy-MM-dd", so the stored DATE must use the same form; for
                    // example, a pick of 5 March 1990 matches only "1990-03-05".
                    if (id_card.getText().toString().equals(ID_CARD)&& studen_code.getText().toString().equals(STUDENT_CODE)&& studentdate.equals(DATE))
                    {
                        Intent select_type = new Intent(Activity_password_otp_selected_person_new.this, Activity_password_otp_selected_new.class);
                        String textviewType2 = getIntent().getExtras().getString("type_otp");//มาจาก for otp
                        // The same "type_otp" value is forwarded, so the next screen knows which
                        // flow it belongs to.
                        select_type.putExtra("type_otp",textviewType2);
                        startActivity(select_type);
                    }
                    else
                        {
                            final Dialog dialog = new Dialog(Activity_password_otp_selected_person_new.this);
                            dialog.setContentView(R.layout.otp_dialog);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            Log.i("TAG studen_date", String.valueOf(studentdate));
                            Log.i("TAG DATE",String.valueOf(DATE));
                            Log.i("TAG ID_CARD",String.valueOf(ID_CARD));
                            TextView tellabel_text = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                            okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);
                            tellabel_text.setText("ข้อมูลไม่ตรงกับที่ท่านได้ให้ไว้");
                            // The check runs before the increment, so the labels appear on the
                            // fourth mismatch. countsum goes 0, 1 and 2 on the first three
                            // failures, all of which fail "> 2"; the fourth sees 3.
                            if(countsum>2)
                            {
                                textView_label_person_5.setVisibility(View.VISIBLE);
                                textView_label_person_6.setVisibility(View.VISIBLE);
                                textView_label_person_7.setVisibility(View.VISIBLE);
                            }
                            countsum++;
                            okay_text.setOnClickListener(new View.OnClickListener(){
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Read again from the intent because this method can run long after onCreate; the same
            // missing-extra rule applies.
            String textview_classtype = getIntent().getExtras().getString("type_otp");
            // For the "forgot" and "first" flows, pressing up wipes the whole UserLogin file,
            // including the saved language that the calendar click reads; "change" keeps it.
            if (textview_classtype.equals("forgot") || textview_classtype.equals("first")) {
                SharedPreferences userLoginShared =getSharedPreferences("UserLogin", MODE_PRIVATE);
                SharedPreferences.Editor editor = userLoginShared.edit();
                editor.clear();
                editor.apply();
            }
            // onBackPressed finishes the screen first, and then the event is still passed to the
            // superclass handler.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs when a date is confirmed in the picker. It shows the date with DatePrinter and keeps a
     * machine form in studentdate for the string comparisons.
     */
    private final DateView.DatePickerCallback datePickerCallback = new DateView.DatePickerCallback() {
        @Override
        public void onPicked(DateView view, Calendar date) {
            eText.setText(DatePrinter.print(date));
            // The pattern yields zero-padded month and day, so, for example, 5 March 1990 becomes
            // "1990-03-05". The stored DATE and the trimmed API birthday must have this exact
            // layout.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            studentdate =sdf.format(date.getTime());
            // Applies the same length rule as the watchers but leaves out the empty-date test,
            // because eText was just filled above; without this call, picking a date last would
            // never enable the button.
            if (studen_code.length() >= 10 && id_card.length() >= 6) {
                btnGet.setEnabled(true);
                btnGet.setBackgroundResource(R.drawable.style_button_otp);
            }
            else {
                btnGet.setEnabled(false);
                btnGet.setBackgroundResource(R.drawable.style_button_otp_disable);
            }
            Log.i("TAG_date", sdf.format( date.getTime()));
        }
        @Override
        public void onCancel() {
            Toast.makeText(Activity_password_otp_selected_person_new.this, "onCancle", Toast.LENGTH_SHORT).show();
        }

    };



    /**
     * Maps a zero-based month, like Calendar.MONTH, to a Thai month name by adding one first, so 0
     * becomes 1 and returns the first name, while 11 becomes 12 and returns the last. Any other
     * value, including a fraction such as 0.5, falls through every == test and returns "".
     */
    private String MonththaiT(double month) {
        {
            month++;
            if (month==1){
                return  "มกราคม";

            }else if (month==2)
            {
                return "กุมภาพันธ์";
            }else if (month==3)
            {
                return  "มีนาคม";
            }else if (month==4)
            {
                return "เมษายน";
            }else if (month==5)
            {
                return  "พฤษภาคม";
            }else if (month==6)
            {
                return  "มิถุนายน";
            }
            else if (month==7)
            {
                return  "กรกฎาคม";
            }
            else if (month==8)
            {
                return  "สิงหาคม";
            }
            else if (month==9)
            {
                return  "กันยายน";
            }
            else if (month==10)
            {
                return  "ตุลาคม";
            }
            else if (month==11)
            {
                return  "พฤษจิกายน";
            }
            else if (month==12)
            {
                return  "ธันวาคม";
            }
            return  "";
        }

    }
    @Override
    public void onClick(View v) {

    }
    /**
     * Server-side version of the identity check. doInBackground fetches the student record and
     * copies its fields into the activity's check* fields, and onPostExecute compares them with
     * the inputs on the UI thread.
     */
    private class LoginAsyncTask extends AsyncTask<String, Integer, String> {
        String status;
        String userURL;
        String passURL;

        @Override
        protected String doInBackground(String... params_api) {
            // The bearer token comes from all_url_api and is sent with every request; the URL is
            // the first execute() argument and must be present.
            String allTokenapi = new all_url_api().Token;
            try {
                URL url = new URL(params_api[0]);
                Log.i("TAG", java.lang.String.format("URL : %s", url));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", java.lang.String.format("Bearer %s", allTokenapi));
                urlConnection.connect();
                // Once the status is saved here, it decides the branch in onPostExecute; only 200
                // leads to parsing the body.
                responseCode = urlConnection.getResponseCode();
                if (urlConnection.getResponseCode() == 200)
                {
                    InputStream response = urlConnection.getInputStream();
                    BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(response, StandardCharsets.UTF_8), 8);
                    // Only the first line of the body is read, so the whole JSON object must
                    // arrive on one line. getString throws JSONException if any of the five keys
                    // is missing, which leaves the remaining check fields unset.
                    String result = responseBuffer.readLine();
                    JSONObject object = new JSONObject(result);
                    Log.i("TAG", result);
                    Log.i("TAG Code ", object.getString("MOBILE_NO"));
                    checkidcard = object.getString("ID_CARD");
                    checkstudentcode = object.getString("STUDENT_CODE");
                    checkstudenttel = object.getString("MOBILE_NO");
                    checkstudentdate = object.getString("BIRTHDAY");
                    checkstudentemail= object.getString("EMAIL");
                }//200
            } catch (ProtocolException e) {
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
            Log.i("TAG", java.lang.String.format(" HTTP Response Code : %d", responseCode));
            // Any status other than 200 hides the progress and shows one dialog. 503 gets the busy
            // message, and every other code, including the default 0, gets the message for an
            // unknown student code.
            if(responseCode != 200)
            {
                po.stopDown();
                final String Message_error;
                if(responseCode==503)
                {
                    Message_error="ขณะนี้มีผู้ใช้งานจำนวนมาก กรุณาใช้งานภายหลัง";
                }
                else
                {
                    Message_error="ไม่มีรหัสนักศึกษาดังกล่าวบนระบบ";
                }
                final Dialog dialog = new Dialog(Activity_password_otp_selected_person_new.this);
                dialog.setContentView(R.layout.otp_dialog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                TextView status_code_label = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);
                status_code_label.setText(Message_error);
                okay_text.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else {
                String studen_date;
                Log.i("TAG studen_date", String.valueOf(studentdate));
                Log.i("TAG ckstuden_date", String.valueOf(checkstudentdate));
                // studentdate must already hold a picked date in "yyyy-MM-dd"; splitting on "-"
                // gives year, month and day, for example "1990-03-05" gives ["1990","03","05"].
                // That trio is then rebuilt into studen_date in the same form.
                String[] studen_dateClient = studentdate.split("-");
                double month_client=Double.parseDouble(studen_dateClient[1]);
                double day_client=Double.parseDouble(studen_dateClient[2]);
                if(month_client>9)
                {
                    if(day_client>9)
                    {
                        studen_date = studen_dateClient[0]+"-"+studen_dateClient[1]+"-"+studen_dateClient[2];
                    }
                    else {
                        studen_date = studen_dateClient[0]+"-"+studen_dateClient[1]+"-"+studen_dateClient[2];
                    }
                }
                else
                {

                    if(day_client>9)
                    {
                        studen_date = studen_dateClient[0]+"-"+studen_dateClient[1]+"-"+studen_dateClient[2];
                    }
                    else {
                        studen_date = studen_dateClient[0]+"-"+studen_dateClient[1]+"-"+studen_dateClient[2];
                    }
                }

                // The API birthday carries a time part. For example, "1990-03-05T00:00:00" splits
                // on "-" into ["1990","03","05T00:00:00"], the third piece splits on "T" to "05",
                // and the result is "1990-03-05".
                String[] studen_dateAPI = checkstudentdate.split("-");
                String[] studen_dateAPIMonthDay = studen_dateAPI[2].split("T");// drop the time part after "T"
                String studen_dateAPIEND = studen_dateAPI[0]+"-"+studen_dateAPI[1]+"-"+studen_dateAPIMonthDay[0];
                Log.i("TAG studen_dateClient", String.valueOf(studen_date));
                Log.i("TAG studen_dateApi",String.valueOf(studen_dateAPIEND));
                // A match needs the typed ID, the typed code and the rebuilt date to equal the
                // server values exactly; the phone and email are not compared and are only stored.
                if (id_card.getText().toString().equals(checkidcard)&& studen_code.getText().toString().equals(checkstudentcode) && studen_date.equals(studen_dateAPIEND))
                {
                    // The server values, including the trimmed date, are saved under the same
                    // UserOtpDetail keys that onCreate reads outside "change" mode. commit()
                    // writes them synchronously before the next activity starts.
                    SharedPreferences shared2 = getSharedPreferences("UserOtpDetail", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared2.edit();
                    editor.putString("DATA_STUDENCODE", checkstudentcode);
                    editor.putString("DATA_DATE", studen_dateAPIEND);
                    editor.putString("DATA_IDCARD", checkidcard);
                    editor.putString("DATA_TEL", checkstudenttel);
                    editor.putString("DATA_EMAIL", checkstudentemail);
                    editor.commit();
                    Intent select_type = new Intent(Activity_password_otp_selected_person_new.this, Activity_password_otp_selected_new.class);
                    String textviewType2 = getIntent().getExtras().getString("type_otp");//มาจาก for otp
                    select_type.putExtra("type_otp",textviewType2);
                    startActivity(select_type);
                }
                else {
                    final Dialog dialog = new Dialog(Activity_password_otp_selected_person_new.this);
                    dialog.setContentView(R.layout.otp_dialog);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView tellabel_text = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                    okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);
                    tellabel_text.setText("ข้อมูลไม่ตรงกับที่ท่านได้ให้ไว้");
                    okay_text.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                // On the 200 path, the progress is stopped after either the match or the mismatch
                // dialog.
                po.stopDown();
            }
        }
    }

    /**
     * Re-evaluates the enable rule whenever the student code changes. It needs the code to be at
     * least 10 characters, the ID at least 6 and a non-empty date field, which are the same
     * thresholds used in datePickerCallback.
     */
    private TextWatcher StudentTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { //ไม่ตัดว่าขึ้น 0 หรอป่าวตรงนี้ มีแต่เงื่อนไข ไอดีกับรหัส ไม่น้อยกว่าเท่าไหร
            Log.i("TAG_studen_code", String.valueOf(studen_code.length()));
            Log.i("TAG_id_card", String.valueOf(id_card.length()));
            if (studen_code.length() >= 10 && id_card.length() >= 6 && !eText.getText().toString().isEmpty() )
            {
                btnGet.setEnabled(true);
                btnGet.setBackgroundResource(R.drawable.style_button_otp);
            }
            else {
                btnGet.setEnabled(false);
                btnGet.setBackgroundResource(R.drawable.style_button_otp_disable);
            }
        }
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Same rule as StudentTextWatcher, attached to the ID field, so editing either field rechecks
     * both lengths and the date. For example, a 10-digit code, a 5-character ID and a picked date
     * keep the button disabled until a sixth ID character is typed.
     */
    private TextWatcher IdCardTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (studen_code.length() >= 10 && id_card.length() >= 6 && !eText.getText().toString().isEmpty())
            {
                btnGet.setEnabled(true);
                btnGet.setBackgroundResource(R.drawable.style_button_otp);
            }
            else {
                btnGet.setEnabled(false);
                btnGet.setBackgroundResource(R.drawable.style_button_otp_disable);
            }
        }
        public void afterTextChanged(Editable s) {
        }
    };
}
