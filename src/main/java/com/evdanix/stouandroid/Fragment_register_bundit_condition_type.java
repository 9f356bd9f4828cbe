/*
 * Builds the fee step of a registration flow. A background task fetches the entrance fee from a
 * web service and shows it on the first checkbox. The user can opt into that fee, and into an
 * extra expense typed into two fields, with the second checkbox. The task and the checkbox
 * listeners share the fields entranceFee, entranceFee_money, entranceFee_money_ETC and
 * entranceFee_money_Detail, and the three money fields are set to null when their box is
 * unchecked. Pressing next forwards those three values as intent extras to the subject selection
 * screen.
 */
package com.evdanix.stouandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.RegisPandit.Activity_register_pandit_selected_subject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_register_bundit_condition_type extends AppCompatActivity {
    Button button;
    EditText edtText_amount,edtText_ETC;

    /**
     * Read from the UserLogin preferences in onCreate; it falls back to "not found!" when no code
     * was stored, which never equals "2".
     */
    String EDU_CODE;

    /**
     * entranceFee is written by the background task and read on the main thread by onPostExecute
     * and by the fee checkbox listener; it stays null until a fee has been parsed.
     */
    String strURL, entranceFee;
    JSONObject jsonObjectFees;
    /**
     * Values forwarded as extras by the next button.
     */
    String entranceFee_money, entranceFee_money_ETC, entranceFee_money_Detail;

    SharedPreferences shared;
    CheckBox checkBoxFees, checkBoxFees2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register_bundit_condition_type);

        Toolbar toolbar = findViewById(R.id.toolbar9);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // BlendModeColorFilter exists only from API 29, so older devices use the PorterDuff
        // overload to tint the back arrow white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//API 29
            toolbar.getNavigationIcon().setColorFilter(new BlendModeColorFilter(Color.WHITE, BlendMode.SRC_IN));
        } else {
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        edtText_amount = findViewById(R.id.edtText_amount);

        checkBoxFees = findViewById(R.id.checkBox);
        checkBoxFees2 = findViewById(R.id.checkBox2);

        edtText_ETC = findViewById(R.id.edtText6_expenses);

        button = findViewById(R.id.btnNext);

        // The same preferences file that the privacy popup writes statusR into and the payment
        // screen reads DATA_NAME from.
        shared = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        EDU_CODE = shared.getString("EDU_CODE", "not found!");

        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {

                String result = "";
                all_url_api getURL = new all_url_api();
                // The URL is built only for education code "2", by appending a fixed path to the
                // Fees base address from all_url_api.
                if (EDU_CODE.equals("2") ) {
                    strURL = getURL.Fees + "Pandit/1";
                }
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(strURL);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    int status = urlConnection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();
                        // Only the first line of the body is read, so the JSON has to arrive on a
                        // single line.
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                        String strJson = buffer.readLine();

                        result = "";
                        result += strJson;
                        inputStream.close();

                        // doInBackground always returns null, so the parsed fee reaches
                        // onPostExecute only through the shared fields set here.
                        jsonObjectFees = new JSONObject(result);
                        entranceFee = jsonObjectFees.getString("entranceFee");
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                //fees
                checkBoxFees.setText("ค่าธรรมเนียมแรกเข้า ( " + entranceFee + " บาท) " +
                        "ชำระเฉพาะการเรียนแรกที่เข้าเรียน");
                // If the user ticked the box before the fetch finished, the listener copied a fee
                // that was still null, so the fee is copied again here now that it is known.
                if (checkBoxFees.isChecked()) {
                    entranceFee_money = entranceFee;
                }
            }
        }.execute();

        // Attaching a listener does not fire it for the current state, so the initial checked
        // state is applied once by hand before the listeners are set.
        checkbox_clicked();

        checkBoxFees.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    entranceFee_money = entranceFee;
                } else {
                    entranceFee_money = null;
                }
            }
        });

        // The amount and detail fields start enabled only if the expense box is already checked.
        checkbox_clicked_2();

        checkBoxFees2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtText_amount.setEnabled(true);
                    edtText_ETC.setEnabled(true);

                    // other expenses are taken from the fields when the box is checked and again when next is pressed
                    entranceFee_money_ETC = edtText_amount.getText().toString();
                    entranceFee_money_Detail = edtText_ETC.getText().toString();
                } else {
                    edtText_ETC.setEnabled(false);
                    edtText_amount.setEnabled(false);
                    entranceFee_money_ETC = null;
                    entranceFee_money_Detail = null;
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fragment_register_bundit_condition_type.this,
                        Activity_register_pandit_selected_subject.class);
                // Example: with the fee box ticked, a fetched fee of 500 and the expense box
                // unchecked, the extras are "500", null and null.
                if (checkBoxFees2.isChecked()) {
                    entranceFee_money_ETC = edtText_amount.getText().toString();
                    entranceFee_money_Detail = edtText_ETC.getText().toString();
                }
                intent.putExtra("entranceFee_money",entranceFee_money);
                intent.putExtra("entranceFee_money_ETC",entranceFee_money_ETC);
                intent.putExtra("entranceFee_money_Detail",entranceFee_money_Detail);
                startActivity(intent);
            }
        });

    }

    /**
     * Makes the toolbar's up arrow act like the back button; returning true marks the navigation
     * as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Keeps the expense fields in step with the second checkbox and clears both expense values
     * when it is unchecked, so nothing stale is forwarded.
     */
    public void checkbox_clicked_2() {
        if (checkBoxFees2.isChecked()){
            edtText_amount.setEnabled(true);
            edtText_ETC.setEnabled(true);
        }else {
            edtText_amount.setEnabled(false);
            edtText_ETC.setEnabled(false);
            entranceFee_money_ETC = null;
            entranceFee_money_Detail = null;
        }
    }

    /**
     * A checked box is left alone here because the fee may not be known yet; the task copies it
     * once it arrives.
     */
    public void checkbox_clicked(){
        if (!checkBoxFees.isChecked()){
            entranceFee_money = null;
        }
    }

}
