/*
 * Shows the fee options for a pandit registration step: an entrance fee whose amount is fetched
 * from the fees API, and an optional other fee the user types in. onCreate reads EDU_CODE from the
 * UserLogin preferences, starts WebApiTask, which fills the entranceFee field off the main thread,
 * and wires up the checkbox and the Next button. On confirmation the chosen fees are written as
 * PanditFee entries into the shared DataSelect_pandit.feeSelected list; then this screen closes
 * and the subject selection screen opens. The entranceFee field is the state shared between the
 * network task, its label update and the confirm handler.
 */
package com.evdanix.stouandroid.RegisPandit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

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
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_register_pandit_condition extends AppCompatActivity {

    CheckBox  checkBoxEntranceFee,etcFee;
    EditText detailEtcFee,remark;
    Button btn_next;

    /**
     * strURL1 is assigned only inside WebApiTask, and only when EDU_CODE is "2". EDU_CODE falls
     * back to "not found!" when no login value is stored.
     */
    String strURL1,EDU_CODE;
    /**
     * Boxed so that null means the fee was not loaded. It stays null on a network, HTTP or JSON
     * failure, and both the label update and the confirm handler test for that.
     */
    Integer entranceFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pandit_condition);

        Toolbar toolbar = findViewById(R.id.toolbar8);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow, which onSupportNavigateUp handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences sp = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        EDU_CODE = sp.getString("EDU_CODE", "not found!");

        checkBoxEntranceFee = findViewById(R.id.checkBox);
        etcFee = findViewById(R.id.checkBox2);
        detailEtcFee = findViewById(R.id.edtText_amount);
        remark = findViewById(R.id.edtText6_expenses);
        btn_next = findViewById(R.id.btnNext);

        // Runs asynchronously, so entranceFee can still be null when the user first interacts with
        // the screen. onPostExecute updates the label once the request ends.
        new WebApiTask().execute();

        // Called once before the listener is attached, so the amount and remark fields start
        // enabled or disabled to match the checkbox's initial state. It is called again on every
        // toggle.
        checkbox_clicked();
        etcFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkbox_clicked();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is emptied as soon as Next is tapped, before the user confirms.
                // Cancelling the dialog leaves it empty rather than restoring the earlier
                // selection.
                DataSelect_pandit.feeSelected.clear();
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_register_pandit_condition.this,R.style.AlertDialogTheme );
                builder.setMessage("โปรดตรวจสอบข้อมูลอีกครั้ง " +
                        "กรณีไม่มีการแก้ไขข้อมูลต้องการดำเนินการต่อใช่หรือไม่");
                // The positive slot has no listener, so it only dismisses the dialog; all fee
                // collection happens in the negative button's handler.
                builder.setPositiveButton("ยกเลิก",null )
                        .setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String s = String.format("detailEtcFee : %s", detailEtcFee.getText());
                                Log.d("TAG", s);
                                if (checkBoxEntranceFee.isChecked()) {
                                    // With the fee not loaded the handler stops here. The dialog
                                    // has already dismissed, the screen stays open and feeSelected
                                    // stays empty.
                                    if (entranceFee == null) {
                                        return;
                                    }
                                    PanditFee fee = new PanditFee();
                                    fee.setFeeCode("entranceFee");
                                    fee.setFeePrice(entranceFee);
                                    // For example, an entranceFee of 500 gives the name
                                    // "ค่าธรรมเนียมแรกเข้า 500 บาท".
                                    fee.setFeeName(String.format("ค่าธรรมเนียมแรกเข้า %d บาท",entranceFee));
                                    DataSelect_pandit.feeSelected.add(fee);
                                }
                                if (etcFee.isChecked()) {
                                    // An empty amount drops the other fee entirely, remark
                                    // included. The amount is read as a decimal number; one that
                                    // cannot be read keeps this screen open.
                                    if (detailEtcFee.length() > 0) {
                                        int etcAmount;
                                        try {
                                            // Integer.parseInt also accepts a leading sign, so
                                            // "-50" gives -50. "12.5" or a value beyond the int
                                            // range throws and takes the error path.
                                            etcAmount = Integer.parseInt(detailEtcFee.getText().toString());
                                        } catch (NumberFormatException e) {
                                            detailEtcFee.setError("จำนวนเงินไม่ถูกต้อง");
                                            return;
                                        }
                                        String d = String.format("detailEtcFee int : %d", etcAmount);
                                        Log.d("TAG", d);

                                        String strTitle="";
                                        PanditFee fee = new PanditFee();
                                        fee.setFeeCode("etcFee");
                                        fee.setFeePrice(etcAmount);

                                        // The fee name reuses the checkbox's own label: a label L
                                        // and an amount of 150 give "L 150 บาท".
                                        strTitle = String.format("%s %d บาท",etcFee.getText().toString(),etcAmount);

                                        // A non-empty remark is appended to the fee name after a
                                        // newline and also stored separately on DataSelect_pandit;
                                        // an empty remark does neither.
                                        if (remark.length() > 0) {
                                            strTitle = strTitle + "\n" + remark.getText();
                                            DataSelect_pandit.setRegisterEtcRemark(remark.getText().toString());
                                        }
                                        fee.setFeeName(strTitle);
                                        DataSelect_pandit.feeSelected.add(fee);
                                    }

                                }

                                // finish() removes this screen, so going back from the subject
                                // screen does not return here. The chosen fees live on only in
                                // DataSelect_pandit.
                                finish();
                                Intent i2 = new Intent(Activity_register_pandit_condition.this, Activity_register_pandit_selected_subject.class);
                                startActivity(i2);
                            }
                        });
                builder.show();
            }

        });

    }

    /**
     * A non-static inner task, so it reads EDU_CODE and writes strURL1 and entranceFee on the
     * enclosing activity.
     */
    private class WebApiTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... strings) {

            HttpURLConnection htpc = null;
            try {
                all_url_api all_url=new all_url_api();
                URL url;
                //ค่าธรรมเนียมแรกเข้า
                if(EDU_CODE.equals("2")){
                    // Appends the fixed "Pandit/1" path to the Fees base address from all_url_api.
                    strURL1 =all_url.Fees + "Pandit/1";
                }

                url = new URL(strURL1);

                String token = all_url.Token;

                htpc = (HttpURLConnection) url.openConnection();
                htpc.setAllowUserInteraction(false);
                htpc.setInstanceFollowRedirects(true);
                htpc.setRequestMethod("GET");
                htpc.setRequestProperty("Content-Type", "application/json; charset=utf-8");

                htpc.setRequestProperty("Authorization", String.format("Bearer %s", token));
                htpc.connect();

                if (htpc.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    InputStream instream = htpc.getInputStream();
                    String response;
                    try {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(instream, StandardCharsets.UTF_8), 8);
                        // Only the first line of the body is read, so the JSON object must arrive
                        // on a single line.
                        response = rd.readLine();
                    } finally {
                        instream.close();
                    }

                    // Concatenating with "" turns a null response (an empty body) into the text
                    // "null". JSONObject rejects that with a JSONException, leaving entranceFee
                    // null.
                    JSONObject jo = new JSONObject("" + response);
                    // getInt throws a JSONException when the key is missing or not numeric, which
                    // again leaves entranceFee null.
                    entranceFee=jo.getInt("entranceFee");

                }


            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (htpc != null) {
                    htpc.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // When the fee failed to load, %d prints null into the label; the checkbox is then
            // unchecked and disabled so it cannot be selected.
            checkBoxEntranceFee.setText(String.format("ค่าธรรมเนียมแรกเข้า ( %d บาท) ชำระเฉพาะการเรียนแรกที่เข้าเรียน",entranceFee));
            if (entranceFee == null) {
                checkBoxEntranceFee.setChecked(false);
                checkBoxEntranceFee.setEnabled(false);
            }

        }
    }

    /**
     * Enables the amount and remark inputs only while the other-fee checkbox is ticked. Text
     * already typed is kept while they are disabled.
     */
    public void checkbox_clicked() {
        if (etcFee.isChecked()) {
            detailEtcFee.setEnabled(true);
            remark.setEnabled(true);
        } else {
            detailEtcFee.setEnabled(false);
            remark.setEnabled(false);
        }

    }

    /**
     * Makes the toolbar up arrow act like the back button; returning true marks the navigation as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }
}
