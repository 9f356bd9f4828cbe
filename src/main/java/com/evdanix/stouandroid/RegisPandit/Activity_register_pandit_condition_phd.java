/*
 * Shows the fees a doctoral applicant can choose to pay and records the chosen ones for the next
 * registration step. A background task first loads three fixed fees and a per-programme fee list
 * from two web endpoints. It keeps the two lump-sum prices whose faculty, subject and major match
 * the values saved in the UserLogin preferences. On the main thread it writes the formatted
 * amounts into the radio buttons and check boxes and only then enables Next. After the user
 * confirms, the chosen options become PanditFee entries in the shared
 * DataSelect_pandit.feeSelected list, and the subject selection screen opens.
 */
package com.evdanix.stouandroid.RegisPandit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.RegisPandit.model.PanditFee;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect_pandit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_register_pandit_condition_phd extends AppCompatActivity {

    RadioButton RadioButton, RadioButton2;
    Button btn_next;
    EditText remark, etcFee;
    CheckBox checkBoxEntranceFee,checkBoxExamRegisFee,checkBoxDisExamFee,checkBoxEtc;
    NumberFormat formatter;
    /**
     * The two lump-sum amounts for the user's programme, set by the background task. They stay 0
     * when no fee-list row matches, and the last matching row wins if several do.
     */
    int price=0,priceAfter = 0;
    /**
     * Holds, in this order, the entrance, qualifying-exam registration and dissertation-defence
     * fees; the check boxes read them by index 0, 1 and 2.
     */
    ArrayList<Integer> doctorFeeList = new ArrayList<>();
    /**
     * True only when the fee-list request returned 200 and all three fixed fees were parsed, so
     * Next is never enabled with a short list.
     */
    boolean feeLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_bundit_condition_type_phd);

         Toolbar toolbar = findViewById(R.id.toolbar9);
         // An empty title hides the default activity label on the toolbar.
         toolbar.setTitle("");
         setSupportActionBar(toolbar);
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // BlendModeColorFilter exists only from API 29, so older devices tint the up arrow white
        // through the PorterDuff overload instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            toolbar.getNavigationIcon().setColorFilter(new BlendModeColorFilter(Color.WHITE, BlendMode.SRC_IN));
        }else{
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        RadioButton = findViewById(R.id.RadioButton);
        RadioButton2 = findViewById(R.id.RadioButton2);
        checkBoxEntranceFee = findViewById(R.id.checkBox);
        checkBoxExamRegisFee = findViewById(R.id.checkBox2);
        checkBoxDisExamFee = findViewById(R.id.checkBox3);
        checkBoxEtc = findViewById(R.id.checkBox4);
        etcFee = findViewById(R.id.edtText_amount);
        remark = findViewById(R.id.edtText6_expenses);
        btn_next = findViewById(R.id.btnNext);

        // The first lump-sum option starts selected, so a lump-sum entry is recorded unless the
        // user picks neither radio button.
        RadioButton.setChecked(true);
        // Groups thousands for display; for example 25000 prints as 25,000, and whole numbers get
        // no decimal part.
        formatter = new DecimalFormat("###,###,###.##");

        // Next stays disabled until onPostExecute has filled doctorFeeList, because the confirm
        // handler indexes it directly.
        btn_next.setEnabled(false);
        new Activity_register_pandit_condition_phd.WebApiTask().execute(new Void[0]);

        //ปุ่มไปหน้าต่อไป
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cleared on every press, so an earlier press that stopped on a bad
                // amount leaves no duplicate entries behind.
                DataSelect_pandit.feeSelected.clear();

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_register_pandit_condition_phd.this, R.style.AlertDialogTheme);
                builder.setMessage("โปรดตรวจสอบข้อมูลอีกครั้ง กรณีไม่มีการแก้ไขข้อมูลต้องการดำเนินการต่อใช่หรือไม่");
                // The positive button has no listener and only closes the dialog; the negative
                // button carries the proceed action.
                builder.setPositiveButton("ยกเลิก", null);

                builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        //เลือกค่าธรรมเนียมรายวิชา

                        if(RadioButton.isChecked()){
                            // Both lump-sum options share the fee code allFee and differ only in
                            // price and label.
                            PanditFee selected = new PanditFee();
                            selected.setFeeCode("allFee");
                            selected.setFeePrice(price);
                            selected.setFeeName(String.format("เหมาจ่าย %s บาท",formatter.format(price)));

                            DataSelect_pandit.feeSelected.add(selected);
                        }else if(RadioButton2.isChecked()){
                            PanditFee selected = new PanditFee();
                            selected.setFeeCode("allFee");
                            selected.setFeePrice(priceAfter);
                            selected.setFeeName(String.format("เหมาจ่าย %s บาท",formatter.format(priceAfter)));

                            DataSelect_pandit.feeSelected.add(selected);
                        }

                        if(checkBoxEntranceFee.isChecked()){
                            PanditFee selected = new PanditFee();
                            selected.setFeeCode("entranceFee");
                            selected.setFeePrice(doctorFeeList.get(0));
                            selected.setFeeName(String.format("ค่าธรรมเนียมแรกเข้า %s บาท",formatter.format(doctorFeeList.get(0))));
                            DataSelect_pandit.feeSelected.add(selected);
                        }

                        if(checkBoxExamRegisFee.isChecked()){
                            PanditFee selected = new PanditFee();
                            selected.setFeeCode("quaExamFee");
                            selected.setFeePrice(doctorFeeList.get(1));
                            selected.setFeeName(String.format("ค่าลงทะเบียนสอบวัดคุณสมบัติ %s บาท",formatter.format(doctorFeeList.get(1))));

                            DataSelect_pandit.feeSelected.add(selected);
                        }

                        if(checkBoxDisExamFee.isChecked()){
                            PanditFee selected = new PanditFee();
                            selected.setFeeCode("disExamFee");
                            selected.setFeePrice(doctorFeeList.get(2));
                            selected.setFeeName(String.format("ค่าธรรมเนียมการสอบปกป้องดุษฎีนิพนธ์ %s บาท",formatter.format(doctorFeeList.get(2))));

                            DataSelect_pandit.feeSelected.add(selected);
                        }

                        //ค่าธรรมเนียมอื่นๆ
                        if(checkBoxEtc.isChecked()){
                            // An empty amount with the other-fee box checked adds nothing and
                            // gives the user no message.
                            if(etcFee.length()>0) {
                                int etcAmount;
                                // Text that is not a whole number, or one outside the int range,
                                // marks the field and returns before finish(). The screen stays
                                // open with feeSelected partly filled until the next press clears
                                // it.
                                try {
                                    etcAmount = Integer.parseInt(etcFee.getText().toString());
                                } catch (NumberFormatException e) {
                                    etcFee.setError("จำนวนเงินไม่ถูกต้อง");
                                    return;
                                }
                                PanditFee selected = new PanditFee();
                                selected.setFeeCode("etcFee");
                                // Integer.parseInt reads the amount as a plain decimal number, so
                                // "010" becomes 10.
                                selected.setFeePrice(etcAmount);
                                // %d prints the plain number without the grouping used for
                                // the other fee names.
                                String info = String.format(
                                        "%s %d บาท",
                                        checkBoxEtc.getText().toString(),
                                        etcAmount
                                );

                                // The remark is stored only together with a valid other-fee
                                // amount; it is added to that entry's name on a new line.
                                if(remark.length()>0){
                                    info = info+"\n"+remark.getText();
                                    DataSelect_pandit.setRegisterEtcRemark(remark.getText().toString());
                                }

                                selected.setFeeName(info);

                                DataSelect_pandit.feeSelected.add(selected);

                            }
                        }

                        // Finishing first takes this screen off the back stack, so Back on the
                        // next screen does not return here.
                        finish();
                        //send user to next step
                        Intent i = new Intent(Activity_register_pandit_condition_phd.this, Activity_register_pandit_selected_subject.class);
                        startActivity(i);
                    }
                });

                builder.show();
            }
        });


        MyFocusChangeListener myFocusChangeListener = new MyFocusChangeListener();
        remark.setOnFocusChangeListener(myFocusChangeListener);
        etcFee.setOnFocusChangeListener(myFocusChangeListener);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back key, and returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }


    /**
     * Runs both HTTP requests off the main thread and hands its results to onPostExecute through
     * the activity's fields, not through its return value.
     */
    private class WebApiTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Both connections are declared before the try block so the finally block can close
            // whichever was opened.
            HttpURLConnection urlConnection = null, urlConnectionGetPrice = null;
            try {
                all_url_api allUrlApi = new all_url_api();
                String feeDoctorUrl= allUrlApi.feeDoctor;
                String allFeeListUrl = allUrlApi.allFeeList;
                String JToken = allUrlApi.Token;
                URL url = new URL(feeDoctorUrl);
                urlConnection = ( HttpURLConnection ) url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Both requests send the same bearer token taken from all_url_api.
                urlConnection.setRequestProperty("Authorization",String.format("Bearer %s",JToken));

                urlConnection.connect();
                int statusCode = urlConnection.getResponseCode();
                // A status other than 200 leaves doctorFeeList empty; the second request still
                // runs, but feeLoaded then stays false.
                if(statusCode == 200){
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);

                    // Only the first line of the response is read, so each response is expected to
                    // contain all its JSON on one line.
                    String output = bufferedReader.readLine();
                    in.close();

                    // getInt throws JSONException if a key is missing or not numeric, which skips
                    // the fee-list request entirely.
                    JSONObject feeJson = new JSONObject(""+output);
                    doctorFeeList.add(feeJson.getInt("entranceFee"));
                    doctorFeeList.add(feeJson.getInt("examRegisFee"));
                    doctorFeeList.add(feeJson.getInt("disExamFee"));
                }

                URL urlAllFee = new URL(allFeeListUrl);
                urlConnectionGetPrice = ( HttpURLConnection ) urlAllFee.openConnection();
                urlConnectionGetPrice.setAllowUserInteraction(false);
                urlConnectionGetPrice.setInstanceFollowRedirects(true);
                urlConnectionGetPrice.setRequestMethod("GET");
                urlConnectionGetPrice.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnectionGetPrice.setRequestProperty("Authorization",String.format("Bearer %s",JToken));

                urlConnectionGetPrice.connect();
                int status = urlConnectionGetPrice.getResponseCode();
                if(status == 200){
                    InputStream subjectStream = urlConnectionGetPrice.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(subjectStream, "UTF-8"), 8);

                    String output = bufferedReader.readLine();
                    subjectStream.close();

                    JSONArray jsonArray = new JSONArray(""+output);
                    // Each row is compared on faculty, subject and major against the logged-in
                    // user's stored values. The default "not found!" keeps rows from matching when
                    // a preference is absent.
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jData = (JSONObject) jsonArray.get(i);
                        Log.d("TAG",String.format("faculty: %s, subject: %s, major: %s",
                                jData.getString("faculty"),
                                jData.getString("subject"),
                                jData.getString("major")));

                        // The preferences are read again on every row, but each time they give the
                        // same three values.
                        SharedPreferences prefs = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
                        String spFaculty = prefs.getString("faculty", "not found!");
                        String spSubject = prefs.getString("subject", "not found!");
                        String spMajor = prefs.getString("major", "not found!");

                        if(jData.getString("faculty").equals(spFaculty) &&
                                jData.getString("subject").equals(spSubject) &&
                                jData.getString("major").equals(spMajor)){

                            price = jData.getInt("price");
                            priceAfter = jData.getInt("priceAfter");
                            Log.d("TAG",String.format("price : %d",price));
                            Log.d("TAG",String.format("priceAfter : %d",priceAfter));
                            Log.d("TAG",String.format("spFaculty : %s",spFaculty));
                            Log.d("TAG",String.format("spSubject : %s",spSubject));
                            Log.d("TAG",String.format("spMajor : %s",spMajor));
                        }

                    }
                    // This is the only place feeLoaded is set. Any IOException or JSONException
                    // above skips it, and it stays false.
                    feeLoaded = doctorFeeList.size() == 3;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException jsonException) {
                 jsonException.printStackTrace();
            } finally {
                if(urlConnection != null) urlConnection.disconnect();
                if(urlConnectionGetPrice != null) urlConnectionGetPrice.disconnect();
            }

            return null;
        }

        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            Log.d("TAG",String.format("doctorFeeList %d ",doctorFeeList.size()));
            // On failure a toast is shown and Next stays disabled; nothing retries the download.
            if(!feeLoaded){
                Toast.makeText(Activity_register_pandit_condition_phd.this, "ไม่สามารถโหลดข้อมูลค่าธรรมเนียมได้", Toast.LENGTH_LONG).show();
                return;
            }

            checkBoxEntranceFee.setText(String.format("ค่าธรรมเนียมแรกเข้า (%s บาท) ชำระเฉพาะภาคเรียนแรก",formatter.format(doctorFeeList.get(0))));

            checkBoxExamRegisFee.setText(String.format("ค่าลงทะเบียนสอบวัดคุณสัมบัติ (%s บาท)",formatter.format(doctorFeeList.get(1))));

            checkBoxDisExamFee.setText(String.format("ค่าธรรมเนียมสอบปกป้องดุษฎีนิพนธ์ (%s บาท)",formatter.format(doctorFeeList.get(2))));

            // Both labels show 0 baht when no fee-list row matched the user's programme.
            RadioButton.setText(String.format("เหมาจ่าย %s บาท",formatter.format(price)));
            RadioButton2.setText(String.format("เหมาจ่าย %s บาท (ครบ 6 ภาค)",formatter.format(priceAfter)));
            // Enabling Next here guarantees that doctorFeeList holds three values before the
            // confirm handler reads indexes 0 to 2.
            btn_next.setEnabled(true);
        }
    }

    /**
     * One instance is shared by both text fields set up in onCreate, so it tells them apart by
     * view id.
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean b) {
            InputMethodManager imm;
            if(view.getId() == R.id.edtText_amount || view.getId() == R.id.edtText6_expenses){
                // b is true while the view has focus; the soft keyboard is hidden only when one of
                // the two fields loses it.
                if(!b){
                    imm = (InputMethodManager) Activity_register_pandit_condition_phd.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                }
            }
        }

    }

}
