/*
 * Shows the leave-of-study fee screen in one of two modes, chosen by whether the launching intent
 * carries an order ID. Without an ID the student confirms the fee and POSTs a new order; with an
 * ID the stored order is shown and can be paid or cancelled. On creation a background task fetches
 * the fee, the order (when there is an ID) and an annotation text into fields, and its
 * post-execute step reads them to fill the views and wire the payment buttons. Save and cancel set
 * httpAction before starting a second task, whose method and body depend on that field and on
 * regisOrdersID.
 */
package com.evdanix.stouandroid.RegisLeave;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.Payment;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.all_url_api;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_study_leave_view_pandit_phd extends AppCompatActivity {
    Button btnCancel,btnSave,btnOnline,btnCounterService;
    /**
     * regisOrdersID being null selects new-order mode everywhere below; httpAction is written just
     * before each HTTPAsyncTask starts and is read by httpPost.
     */
    String DATA_ID,yearSelected,termSelected,EDU_CODE,regisOrdersID,httpAction,
            annoText,orderStatus;
    CheckBox checkBoxFee;
    /**
     * Boxed so that null means the fetch never set them; onPostExecute checks leaveFee, orderPrice
     * and orderStatus for null before unboxing or comparing them.
     */
    Integer leaveFee,orderPrice,orderCheckLeave;
    JSONObject jsonObject1;
    TextView textViewSum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_study_leave_view_pandit_phd);
        Toolbar toolbar = findViewById(R.id.toolbar8);
        //เป็น Toolbar ให้ของAPP
        setSupportActionBar(toolbar);
        //สามารถที่จะทำ back ได้
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // ตัวสีของ Back ที่ Header
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // BlendModeColorFilter needs API 29 (Q), so older devices tint the back arrow white
            // through the PorterDuff overload instead.
            toolbar.getNavigationIcon().setColorFilter(new BlendModeColorFilter(0xFFFFFFFF, BlendMode.SRC_IN));
        } else {
            // use deprecated API
            toolbar.getNavigationIcon().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        }

        checkBoxFee = (CheckBox) findViewById(R.id.checkBox6);
        textViewSum = (TextView) findViewById(R.id.txtView_amount);
        btnCancel = (Button) findViewById(R.id.button);
        SharedPreferences sharedPreferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        // "not found!" is the fallback when no login data was stored; in new-order mode that value
        // would then be sent as StudentId.
        DATA_ID = sharedPreferences.getString("DATA_ID", "not found!");
        EDU_CODE = sharedPreferences.getString("EDU_CODE", "not found!");
        yearSelected = getIntent().getStringExtra("Year_selected");
        termSelected = getIntent().getStringExtra("Term_selected");
        regisOrdersID = getIntent().getStringExtra("ID");
        Log.d("TAG", String.format("regisOrdersID: %s,Term : %s, Year: %s",regisOrdersID,termSelected,yearSelected));
        String strURLPost, strURLOrder;
        all_url_api urlApi = new all_url_api();
        strURLPost = urlApi.register_Leave;
        // Concatenation with a null ID yields a URL ending in "null", but the cancel handler only
        // sends to this URL when an ID exists.
        strURLOrder = urlApi.regisOrders + regisOrdersID;

        // Uses the thread pool rather than the default serial executor; onPostExecute runs on the
        // main thread after onCreate returns, so the buttons assigned below are set by then.
        new WebApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        btnSave = (Button) findViewById(R.id.button2);
        btnCounterService = (Button) findViewById(R.id.btn_counter_service);
        btnOnline = (Button) findViewById(R.id.btn_online);
        // New-order mode hides both payment buttons and pre-checks the fee box, while
        // existing-order mode hides Save instead.
        if(regisOrdersID == null){
            btnCounterService.setVisibility(View.GONE);
            btnOnline.setVisibility(View.GONE);
            checkBoxFee.setChecked(true);
        }
        else {
            btnSave.setVisibility(View.GONE);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sum reads "0" when the fee box is unchecked (or the fee itself is 0), so
                // saving with nothing selected is refused.
                if (textViewSum.getText().toString().equals("0")){
                    Toast.makeText(Fragment_study_leave_view_pandit_phd.this, "กรุณาเลือกการลาพัก", Toast.LENGTH_LONG).show();
                }
                else {
                    httpAction = "post";
                    // The request runs in the background; the toast, finish and navigation follow
                    // only once it succeeds.
                    new HTTPAsyncTask().execute(strURLPost);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no order there is nothing to delete, so cancel just closes the screen;
                // otherwise it sends DELETE to the order URL.
                if (regisOrdersID == null) {
                    finish();
                    return;
                }
                httpAction = "delete";
                new HTTPAsyncTask().execute(strURLOrder);
            }
        });
    }

    /**
     * Runs up to three GET requests in sequence: fee, then order details when an ID exists, then
     * annotation text. A non-200 response leaves the matching fields null, and any exception skips
     * the remaining requests.
     */
    private class WebApiTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                all_url_api urlApi = new all_url_api();
                String strURLLeave = urlApi.register_Leave_Doctor;
                String Token = urlApi.Token;
                URL url1 = new URL(String.format("%s", strURLLeave));
                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    // Only the first line of the body is read, so the JSON has to arrive on a
                    // single line.
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    String line = br.readLine();
                    inputStream.close();
                    // The "" + prefix turns a null line from an empty body into the text "null",
                    // which JSONObject rejects with a JSONException rather than a
                    // NullPointerException.
                    jsonObject1 = new JSONObject("" + line);
                    leaveFee = jsonObject1.getInt("leaveFee");

                }
                if(regisOrdersID != null){
                    String strURLOrder = urlApi.regisOrders + regisOrdersID;
                    Log.d("TAG", String.format("Start at registerOrderID not null, strURLLeave: %s", strURLOrder));
                    URL url = new URL(String.format("%s", strURLOrder));
                    HttpURLConnection urlConnection2 = (HttpURLConnection) url.openConnection();
                    urlConnection2.setAllowUserInteraction(false);
                    urlConnection2.setInstanceFollowRedirects(true);
                    urlConnection2.setRequestMethod("GET");
                    urlConnection2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection2.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection2.connect();
                    if (urlConnection2.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream2 = urlConnection2.getInputStream();
                        BufferedReader br2 = new BufferedReader(new InputStreamReader(inputStream2, "UTF-8"), 8);
                        String line2 = br2.readLine();
                        inputStream2.close();
                        // The field is overwritten with the order response; only price, checkLeave
                        // and status are kept from it.
                        jsonObject1 = new JSONObject("" + line2);
                        orderPrice = jsonObject1.getInt("price");
                        orderCheckLeave = jsonObject1.getInt("checkLeave");
                        orderStatus = jsonObject1.getString("status");
                        Log.d("TAG", String.format("orderPrice: %d,orderCheckLeave: %d ", orderPrice, orderCheckLeave));
                    }
                }

                String annotationURL = null;
                // EDU_CODE picks the annotation path: 2 gives Pandit, 3 gives Master and 4 gives
                // Doctor.
                if (EDU_CODE.equals("2")){
                    annotationURL = urlApi.annotations + "Pandit/AnnotationLeave";
                }else if (EDU_CODE.equals("3")){
                    annotationURL = urlApi.annotations + "Master/AnnotationLeave";
                }else if (EDU_CODE.equals("4")){
                    annotationURL = urlApi.annotations + "Doctor/AnnotationLeave";
                }

                URL url3 = new URL(annotationURL);
                HttpURLConnection urlConnection3 = (HttpURLConnection) url3.openConnection();
                urlConnection3.setAllowUserInteraction(false);
                urlConnection3.setInstanceFollowRedirects(true);
                urlConnection3.setRequestMethod("GET");
                urlConnection3.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection3.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                urlConnection3.connect();
                if (urlConnection3.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream3 = urlConnection3.getInputStream();
                    BufferedReader br2 = new BufferedReader(new InputStreamReader(inputStream3, "UTF-8"), 8);
                    String line3 = br2.readLine();
                    inputStream3.close();
                    // This local shadows the field, so the field keeps the order (or fee)
                    // response.
                    JSONObject jsonObject1 = new JSONObject("" + line3);
                    annoText = jsonObject1.getString("annoText");
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            TextView textView = findViewById(R.id.txtView_notation);
            // Groups thousands and drops trailing zeros, e.g. 4000 formats as "4,000" and 1500.5
            // as "1,500.5".
            NumberFormat formatter = new DecimalFormat("###,###,###.##");


            // Without a fee, or in order mode without the order's status and price, the screen
            // closes here instead of unboxing null below. annoText is not checked and prints as
            // "null" when missing.
            if (leaveFee == null || (regisOrdersID != null && (orderStatus == null || orderPrice == null))) {
                Toast.makeText(Fragment_study_leave_view_pandit_phd.this, "ไม่สามารถโหลดข้อมูลได้", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            checkBoxFee.setText(String.format("ค่าลาพักการศึกษา (%s บาท)", formatter.format(leaveFee)));
            textView.setText(String.format("%s", annoText));

            if(regisOrdersID == null){
                checkBoxFee.setChecked(true);
                textViewSum.setText(formatter.format(leaveFee));
                // Toggling the box switches the sum between the formatted fee and "0", the value
                // Save checks; the same box state decides whether CheckLeave goes into the POST
                // body.
                checkBoxFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (checkBoxFee.isChecked()) {
                            textViewSum.setText(formatter.format(leaveFee));

                        } else {
                            textViewSum.setText("0");

                        }
                        onResume();
                    }
                });
            }
            else {
                // When the status equals this literal, cancel and both payment buttons are hidden,
                // leaving no way to cancel or pay from this screen.
                if(orderStatus.equals("ชำระเสร็จสมบูรณ์")){
                    btnCancel.setVisibility(View.GONE);
                    btnCounterService.setVisibility(View.GONE);
                    btnOnline.setVisibility(View.GONE);
                }
                checkBoxFee.setChecked(true);
                // In order mode the fee box is shown checked and locked, and the sum shows the
                // order's stored price rather than the current fee.
                checkBoxFee.setEnabled(false);
                textViewSum.setText(formatter.format(orderPrice));
                btnCounterService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Here the sum is always the formatted orderPrice, so this refusal happens
                        // only when the price is 0.
                        if (textViewSum.getText().toString().equals("0")){
                            Toast.makeText(Fragment_study_leave_view_pandit_phd.this, "ไม่สามารถจ่ายเงินได้", Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Payment receives the price as a string, the order ID, RegisType "5"
                            // and the pay channel; the three launches differ only in PayType.
                            Intent intent = new Intent(Fragment_study_leave_view_pandit_phd.this,Payment.class);
                            intent.putExtra("price", String.valueOf(orderPrice));
                            intent.putExtra("Id", regisOrdersID);
                            intent.putExtra("RegisType", "5");
                            intent.putExtra("PayType", "CounterService");
                            startActivity(intent);
                        }

                    }
                });
                // Item positions matter: 0 launches QR payment, 1 launches card payment, and 2
                // matches neither branch, so the dialog just closes.
                final String[] Pay = {"QR Code", "เดบิต/เครดิต", "ยกเลิก"};
                btnOnline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Fragment_study_leave_view_pandit_phd.this);
                        builder.setTitle("เลือกรูปแบบการชำระ");
                        builder.setItems(Pay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(i == 0) {
                                    Intent intent = new Intent(Fragment_study_leave_view_pandit_phd.this, Payment.class);
                                    intent.putExtra("price", String.valueOf(orderPrice));
                                    intent.putExtra("Id", regisOrdersID);
                                    intent.putExtra("RegisType", "5");
                                    intent.putExtra("PayType", "QR");
                                    startActivity(intent);
                                }
                                else if(i == 1){
                                    Intent intent = new Intent(Fragment_study_leave_view_pandit_phd.this, Payment.class);
                                    intent.putExtra("price", String.valueOf(orderPrice));
                                    intent.putExtra("Id", regisOrdersID);
                                    intent.putExtra("RegisType", "5");
                                    intent.putExtra("PayType", "Visa");
                                    startActivity(intent);
                                }
                            }
                        });
                        builder.show();

                    }
                });
            }



        }
    }
    /**
     * Sends the request built by httpPost and, on success, shows a message and opens the
     * registration history screen.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Captured when the task is constructed, so the message after completion matches the
         * action that started this task.
         */
        final String action = httpAction;
        /**
         * Set only when httpPost returns normally; a JSON or IO failure, including a non-2xx
         * status, leaves it false.
         */
        boolean ok;

        @Override
        protected String doInBackground(String... urls) {
                try {
                    String result = httpPost(urls[0]);
                    ok = true;
                    return result;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "Error!";
                }catch (IOException e) {
                    return "Unable to retrieve web page. URL may be invalid.";
                }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!ok) {
                Toast.makeText(Fragment_study_leave_view_pandit_phd.this, "ทำรายการไม่สำเร็จ", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(Fragment_study_leave_view_pandit_phd.this, Fragment_history_register.class);
            // After a save this activity finishes before history opens; after a delete it stays in
            // the back stack.
            if (action.equals("post")) {
                Toast.makeText(Fragment_study_leave_view_pandit_phd.this, "บันทึกการลงทะเบียนเรียบร้อย", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(Fragment_study_leave_view_pandit_phd.this, "ยกเลิก ลาพักการศึกษา เรียบร้อย", Toast.LENGTH_LONG).show();
            }
            startActivity(intent);
        }
    }

    /**
     * Builds and sends one request: the method comes from httpAction and the body from
     * buidJsonObject, then the status is read. Any code outside 200–299 becomes an IOException
     * carrying the response message, e.g. 404 gives 404 / 100 = 4, which is not 2, so it throws.
     */
    private String httpPost(String strURL) throws IOException, JSONException {
        URL url = new URL(strURL);
        HttpURLConnection urlConnection;
        String output = null;
        all_url_api urlAPi = new all_url_api();
        String strToken = urlAPi.Token;
        urlConnection = (HttpURLConnection) url.openConnection();
        if (httpAction.equals("post")) {
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("Authorization", String.format("Bearer %s",strToken));
        }
        else {
            urlConnection.setRequestMethod("DELETE");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("Authorization", String.format("Bearer %s",strToken));
        }

        urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

        // For DELETE the body is an empty JSON object, since buidJsonObject adds fields only when
        // there is no order ID.
        JSONObject jsonObject = buidJsonObject();
        setPostRequestContent(urlConnection, jsonObject);

        urlConnection.connect();
        // The response message is read before disconnecting, and getResponseCode reuses the status
        // line already received.
        output = "" + urlConnection.getResponseMessage();
        int code = urlConnection.getResponseCode();
        urlConnection.disconnect();
        if (code / 100 != 2) {
            throw new IOException(output);
        }
        return output;
    }

    /**
     * The body for a new order gives the student, type "5", and the selected year and term as both
     * start and end, with Price always the full fee. CheckLeave holds the fee only while the box
     * is checked; otherwise the key is absent.
     */
    private JSONObject buidJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (regisOrdersID == null){
            jsonObject.accumulate("StudentId", DATA_ID);
            jsonObject.accumulate("RegisTypeId", "5");
            if (checkBoxFee.isChecked()) {
                jsonObject.accumulate("CheckLeave", leaveFee);
            }
            jsonObject.accumulate("CheckILeave", 0);
            jsonObject.accumulate("CheckLateLeave", 0);
            jsonObject.accumulate("Price", leaveFee);
            jsonObject.accumulate("StartYear", yearSelected);
            jsonObject.accumulate("StartTerm", termSelected);
            jsonObject.accumulate("EndYear", yearSelected);
            jsonObject.accumulate("EndTerm", termSelected);
        }

        return jsonObject;
    }

    /**
     * Writes the JSON as UTF-8 text; closing the writer also closes the stream and ends the
     * request body.
     */
    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow behaves like the system back button.
        onBackPressed();
        return true;
    }
}
