/*
 * Screen for registering a study leave and for viewing or paying an existing leave order, driven
 * by whether an order ID arrives in the launching intent. onCreate reads the stored login values
 * and intent extras, then starts WebApiTask, which fetches the leave fee, the order details when
 * an ID is present, and an annotation text for the education level. Its onPostExecute either wires
 * the checkboxes and amount field to calculator (new registration) or fills a read-only view with
 * payment buttons (existing order). Saving and cancelling both run HTTPAsyncTask, which sends a
 * POST or DELETE through httpPost depending on the shared httpAction field.
 */
package com.evdanix.stouandroid.RegisLeave;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

public class Fragment_study_leave_view_pandit extends AppCompatActivity
{

    /**
     * Holds the last parsed response; WebApiTask overwrites it with the order response after the
     * fee response, so it only keeps the most recent one.
     */
    JSONObject jsonObject1;

    /**
     * leaveFee comes from the fee endpoint and stays null if that request fails; sumLeave is the
     * total shown on screen and sent as the order price.
     */
    Integer leaveFee,sumLeave;
    /**
     * Filled only when an existing order is loaded; onPostExecute uses orderStatus being null to
     * detect that this load failed.
     */
    Integer orderPrice,orderCheckLeave,orderCheckLateLeave,orderCheckILeave;
    String orderStatus;
    String DATA_ID, EDU_CODE, yearSelected, termSelected;
    String regisOrdersID;
    /**
     * httpAction is "post" or "delete" and must be set before an HTTPAsyncTask is created, since
     * the task copies it when constructed and httpPost reads it again.
     */
    String httpAction,annoText;
    TextView textViewSum;

    EditText edtText_amount;
    CheckBox checkBoxFee, checkBoxLateFee;
    Button btnSave, btnCounterService, btnOnline, btnCancel;
    /**
     * Groups thousands and drops trailing zero decimals, so 1500 is shown as "1,500" and 1234567
     * as "1,234,567".
     */
    NumberFormat formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_study_leave_view_pandit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar8);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            toolbar.getNavigationIcon().setColorFilter(new BlendModeColorFilter(Color.WHITE, BlendMode.SRC_IN));
        }else{
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }


        btnCounterService = (Button) findViewById(R.id.btn_counter_service);
        btnOnline = (Button) findViewById(R.id.btn_online);

        checkBoxFee = (CheckBox) findViewById(R.id.checkBox6);
        checkBoxLateFee = (CheckBox) findViewById(R.id.checkBox7);
        edtText_amount = (EditText) findViewById(R.id.edtText_amount);

        btnCancel = (Button) findViewById(R.id.button);
        btnSave = (Button) findViewById(R.id.button2);

        textViewSum = (TextView) findViewById(R.id.txtView_amount);
        formatter = new DecimalFormat("###,###,###.##");

        // Starting at "0" matters: the save and counter buttons compare the displayed text to "0"
        // to decide whether there is anything to submit or pay.
        textViewSum.setText("0");

        // Missing preference entries fall back to "not found!", which matches none of the
        // education codes checked in WebApiTask.
        SharedPreferences sharedPreferences = getSharedPreferences("UserLogin", MODE_PRIVATE);
        DATA_ID = sharedPreferences.getString("DATA_ID", "not found!");
        EDU_CODE = sharedPreferences.getString("EDU_CODE", "not found!");

        yearSelected = getIntent().getStringExtra("Year_selected");
        termSelected = getIntent().getStringExtra("Term_selected");
        // A null ID selects new-registration mode here, in WebApiTask and in buidJsonObject.
        regisOrdersID = getIntent().getStringExtra("ID");

        Log.d("TAG", String.format("regisOrdersID: %s,Term : %s, Year: %s", regisOrdersID ,termSelected, yearSelected));

        all_url_api allUrlApi = new all_url_api();

        String strUrl = allUrlApi.register_Leave;
        // Built once here, so a cancel always targets the order this screen was opened with.
        String strUrlCancel = allUrlApi.regisOrders + regisOrdersID;

        WebApiTask webApiTask = new WebApiTask();

        // Runs on the thread pool rather than the default serial executor, so it does not wait
        // behind other queued tasks.
        webApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // No order ID means a new leave registration; otherwise an existing order is shown
        if (regisOrdersID == null){
            btnCounterService.setVisibility(View.GONE);
            btnOnline.setVisibility(View.GONE);
            checkBoxFee.setChecked(true);
            btnCancel.setVisibility(View.GONE);
        }else{
            btnSave.setVisibility(View.GONE);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares against the formatted total; any selection adding up to zero, such as
                // an empty late amount, is treated as nothing chosen.
                if (textViewSum.getText().toString().equals("0")){
                    Toast.makeText(Fragment_study_leave_view_pandit.this,"กรุราเลือกการลาพัก",Toast.LENGTH_LONG).show();
                }else {
                    httpAction = "post";
                    HTTPAsyncTask task = new HTTPAsyncTask();
                    // The request runs on its own; the toast and the screen change follow in
                    // onPostExecute once it succeeds.
                    task.execute(strUrl);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Set before the task is built so that its action field captures "delete";
                // buidJsonObject then sends an empty object because an order ID exists.
                httpAction = "delete";
                HTTPAsyncTask task = new HTTPAsyncTask();
                task.execute(strUrlCancel);

            }
        });

    }

    /**
     * Loads up to three resources one after another on a background thread and stores the results
     * in the activity's fields for onPostExecute to read.
     */
    private class WebApiTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each request only reads the body on HTTP 200; any other status leaves the related fields
         * null. Only the first line of each body is parsed, so the server must return JSON on a
         * single line. Any exception aborts the remaining requests, and all three kinds are
         * printed and swallowed.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                all_url_api getApi = new all_url_api();

                String strURL = getApi.register_Leave_Bundit;
                String strTokenKey = getApi.Token;
                String strURLOrderInfo ;
                String strURLAnno = null;

                URL url = new URL(strURL);

                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setAllowUserInteraction(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("GET");

                httpConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                httpConn.setRequestProperty("Authorization", String.format("Bearer %s", strTokenKey));
                httpConn.connect();

                if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream webStream = httpConn.getInputStream();

                    BufferedReader webReader = new BufferedReader(new InputStreamReader(webStream, "UTF-8"), 8);
                    String tmpJsonStr;
                    try {
                        tmpJsonStr = webReader.readLine();
                    } finally {
                        webStream.close();
                    }

                    // If the body is empty, readLine returns null and the text becomes "null",
                    // which is not a JSON object, so parsing fails into the JSONException catch.
                    jsonObject1 = new JSONObject("" + tmpJsonStr);

                    leaveFee = jsonObject1.getInt("leaveFee");
                }
                httpConn.disconnect();

                // The order is fetched only for an existing order; a new registration needs just
                // the fee and the annotation.
                if (regisOrdersID != null){

                    strURLOrderInfo = getApi.regisOrders + regisOrdersID;

                    Log.d("TAG",String.format("Start at registerOrderID not null, strURLLeave: %s",strURLOrderInfo));

                    url = new URL(strURLOrderInfo);

                    httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setAllowUserInteraction(false);
                    httpConn.setInstanceFollowRedirects(true);
                    httpConn.setRequestMethod("GET");
                    httpConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    httpConn.setRequestProperty("Authorization", String.format("Bearer %s", strTokenKey));
                    httpConn.connect();

                    if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream webStream = httpConn.getInputStream();

                        BufferedReader webReader = new BufferedReader(new InputStreamReader(webStream, "UTF-8"), 8);
                        String tmpJsonStr;
                        try {
                            tmpJsonStr = webReader.readLine();
                        } finally {
                            webStream.close();
                        }

                        jsonObject1 = new JSONObject("" + tmpJsonStr);

                        // A missing key makes getInt throw, which skips the rest of the work,
                        // including the annotation request, and leaves orderStatus null.
                        orderPrice = jsonObject1.getInt("price");
                        orderCheckLeave = jsonObject1.getInt("checkLeave");
                        orderCheckLateLeave = jsonObject1.getInt("checkLateLeave");
                        orderCheckILeave = jsonObject1.getInt("checkILeave");
                        orderStatus = jsonObject1.getString("status");

                        Log.d("TAG",String.format("orderPrice: %d,orderCheckLeave: %d ",orderPrice,orderCheckLeave));
                    }
                    httpConn.disconnect();

                }

                // The education code selects the annotation path: "2", "3" and "4" each map to
                // their own endpoint.
                if (EDU_CODE.equals("2")) {
                    strURLAnno = getApi.annotations + "Pandit/AnnotationLeave";
                } else if (EDU_CODE.equals("3")) {
                    strURLAnno = getApi.annotations + "Master/AnnotationLeave";
                } else if (EDU_CODE.equals("4")) {
                    strURLAnno = getApi.annotations + "Doctor/AnnotationLeave";
                }

                url = new URL(strURLAnno);

                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setAllowUserInteraction(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("GET");
                httpConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                httpConn.setRequestProperty("Authorization", String.format("Bearer %s", strTokenKey));
                httpConn.connect();

                if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream webStream = httpConn.getInputStream();

                    BufferedReader webReader = new BufferedReader(new InputStreamReader(webStream, "UTF-8"), 8);
                    String tmpJsonStr;
                    try {
                        tmpJsonStr = webReader.readLine();
                    } finally {
                        webStream.close();
                    }

                    JSONObject jsonObject = new JSONObject("" + tmpJsonStr);

                    // Stored for onPostExecute; if this request fails, annoText stays null and the
                    // notation view shows the text "null".
                    annoText = jsonObject.getString("annoText");

                }
                httpConn.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after all requests. It first checks that the data its mode needs
         * arrived, then fills the fee label and notation, and finally sets up the screen for
         * either a new registration or an existing order.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            TextView txtView_notation;

            txtView_notation = (TextView) findViewById(R.id.txtView_notation);

            // A failed fee request (new leave) or order request (existing order) leaves these
            // null, so nothing further can be shown.
            if (regisOrdersID == null ? leaveFee == null : orderStatus == null) {
                Toast.makeText(Fragment_study_leave_view_pandit.this,"ไม่สามารถโหลดข้อมูลได้",Toast.LENGTH_LONG).show();
                return;
            }

            // An existing order can still be shown if the fee request failed, so the label is only
            // updated when a fee exists.
            if (leaveFee != null) {
                checkBoxFee.setText(String.format("ค่าลาพักการศึกษา (%s บาท)", formatter.format(leaveFee)));
            }
            txtView_notation.setText(String.format("%s", annoText));


            // Listeners are attached only after the fee has loaded, which is why calculator can
            // unboxing leaveFee safely when the fee box is ticked; the first call shows the total
            // for the pre-ticked fee box.
            if (regisOrdersID == null) {
                calculator();
                checkBoxFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        calculator();
                    }
                });

                checkBoxLateFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        calculator();
                    }
                });

                edtText_amount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        calculator();
                    }
                });

            }else {

                Log.d("TAG",String.format("Post orderPrice: %d,orderCheckLeave: %d ",orderPrice,orderCheckLeave));
                // For an existing order the total is the server's stored price, not a sum rebuilt
                // from the checkboxes.
                sumLeave = orderPrice;

                textViewSum = (TextView) findViewById(R.id.txtView_amount);
                textViewSum.setText(formatter.format(sumLeave));

                // Fully paid orders can no longer be cancelled or paid
                if (orderStatus.equals("ชำระเสร็จสมบูรณ์")){

                    btnCancel.setVisibility(View.GONE);
                    btnCounterService.setVisibility(View.GONE);
                    btnOnline.setVisibility(View.GONE);

                }

                // The check values are amounts, not flags: any positive value ticks the box, and
                // the late amount is copied into the field as text.
                if (orderCheckLeave > 0){
                    checkBoxFee.setChecked(true);
                }

                if (orderCheckLateLeave > 0) {
                    checkBoxLateFee.setChecked(true);
                    edtText_amount.setText(orderCheckLateLeave.toString());
                }

                // Disabled after the values are set, so the user sees what was ordered but cannot
                // change it; no calculator listeners exist in this mode.
                checkBoxFee.setEnabled(false);
                checkBoxLateFee.setEnabled(false);
                edtText_amount.setEnabled(false);

                // Payment buttons are wired only in existing-order mode, because Payment needs an
                // order ID to refer to.
                btnCounterService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (textViewSum.getText().toString().equals("0")){
                            Toast.makeText(Fragment_study_leave_view_pandit.this,"ไม่สามารถจ่ายเงินได้",Toast.LENGTH_LONG).show();
                        }else {
                            Intent intent = new Intent(Fragment_study_leave_view_pandit.this, Payment.class);
                            // Payment receives the price as a string and the fixed registration
                            // type "5", matching the RegisTypeId that buidJsonObject sends for new
                            // leave orders.
                            intent.putExtra("price", String.valueOf(orderPrice));
                            intent.putExtra("Id", regisOrdersID);
                            intent.putExtra("RegisType", "5");
                            intent.putExtra("PayType", "CounterService");
                            startActivity(intent);
                        }
                    }
                });

                // The third item has no branch below, so choosing it just closes the dialog.
                final String[] Pay = {"QR Code", "เดบิต/เครดิต", "ยกเลิก"};

                btnOnline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Fragment_study_leave_view_pandit.this);

                        builder.setTitle("เลือกรูปแบบการชำระ");
                        builder.setItems(Pay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The index matches the position in Pay: 0 opens Payment with
                                // PayType "QR", 1 with the card option.
                                if (i == 0) {
                                    Intent intent = new Intent(Fragment_study_leave_view_pandit.this, Payment.class);
                                    intent.putExtra("price", String.valueOf(orderPrice));
                                    intent.putExtra("Id", regisOrdersID);
                                    intent.putExtra("RegisType", "5");
                                    intent.putExtra("PayType", "QR");
                                    startActivity(intent);
                                } else if (i == 1) {
                                    Intent intent = new Intent(Fragment_study_leave_view_pandit.this, Payment.class);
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
     * Sends the save or cancel request and reports the result on the UI thread; the string
     * returned is either the HTTP status message or an error text for the toast.
     */
    private class HTTPAsyncTask  extends AsyncTask<String, Void, String> {
        /**
         * Captured when the task is constructed, so the outcome in onPostExecute follows the
         * action chosen at click time.
         */
        private final String action = httpAction;
        /**
         * Stays false unless httpPost returns normally, which requires a 2xx status; onPostExecute
         * uses it to choose between an error toast and the success path.
         */
        private boolean succeeded;
        @Override
        protected String doInBackground(String... urls) {
            String strResult;

            try {
                strResult = httpPost(urls[0]);
                succeeded = true;
            } catch (IOException e) {
                // Any IOException, including the one httpPost throws for a non-2xx status, is
                // shown with this fixed message rather than its own text.
                strResult = "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
                strResult = "Error!";
            }

            return strResult;
        }
        /**
         * On a failure the returned text is shown as-is. After a successful save the activity
         * finishes and opens the register history; after a successful cancel the history screen
         * opens but this activity stays on the back stack.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!succeeded) {
                Toast.makeText(Fragment_study_leave_view_pandit.this, result, Toast.LENGTH_LONG).show();
            } else if (action.equals("post")) {
                Toast.makeText(Fragment_study_leave_view_pandit.this,"บันทึกการลงทะเบียนเรียบร้อย",Toast.LENGTH_LONG).show();

                Intent intent = new Intent(Fragment_study_leave_view_pandit.this, Fragment_history_register.class);
                Fragment_study_leave_view_pandit.this.finish();
                startActivity(intent);
            } else {
                Toast.makeText(Fragment_study_leave_view_pandit.this,"ยกเลิก ลาพักการศึกษา เรียบร้อย",Toast.LENGTH_LONG).show();

                Intent intent = new Intent(Fragment_study_leave_view_pandit.this, Fragment_history_register.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the request from httpAction, writes the JSON body from buidJsonObject, and returns
     * the server's status message without reading the response body. The connection is always
     * disconnected in the finally block, including when the status check throws.
     */
    private String httpPost(String myUrl) throws IOException, JSONException {
        String result = "";

        URL url = new URL(myUrl);

        all_url_api getApi = new all_url_api();
        String strTokenKey = getApi.Token;
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Any value other than "post" sends a DELETE, so the cancel path relies on this else
        // branch.
        if (httpAction.equals("post")){
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Authorization", String.format("Bearer %s", strTokenKey));
        }else{
            conn.setRequestMethod("DELETE");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Authorization", String.format("Bearer %s", strTokenKey));
        }

        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

        try {
            // A body is written for both methods; for a DELETE the object is empty because an
            // order ID exists.
            JSONObject jsonObject = buidJsonObject();
            setPostRequestContent(conn, jsonObject);

            conn.connect();

            // Only the status message is returned; the response body is not read. A status
            // outside 2xx is thrown as an IOException.
            int code = conn.getResponseCode();
            // Prefixing "" turns a null status message into the text "null" instead of passing
            // null on.
            result = "" + conn.getResponseMessage();
            if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                throw new IOException(result);
            }
        } finally {
            conn.disconnect();
        }
        return result;
    }

    /**
     * Produces the registration body only when there is no order ID; otherwise it returns an empty
     * object. Example: fee 1000 ticked, late fee ticked with "500" gives CheckLeave 1000,
     * CheckLateLeave 500, Price 1500.
     */
    private JSONObject buidJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();


        if (regisOrdersID == null) {
            jsonObject.accumulate("StudentId", DATA_ID);
            jsonObject.accumulate("RegisTypeId", "5");
            if (checkBoxFee.isChecked()) {
                // The fee is added only when ticked, so an unticked fee box omits CheckLeave
                // entirely, while CheckLateLeave is always present.
                jsonObject.accumulate("CheckLeave", leaveFee);
            }
            if (checkBoxLateFee.isChecked()) {
                if (edtText_amount.length() > 0) {
                    // Read as a decimal number; text that is not a number counts as 0.
                    jsonObject.accumulate("CheckLateLeave", parseAmount());
                } else {
                    jsonObject.accumulate("CheckLateLeave", 0);
                }
            } else {
                jsonObject.accumulate("CheckLateLeave", 0);
            }

            // Sends the total last computed by calculator, which reflects the current boxes and
            // amount because every change re-runs it.
            jsonObject.accumulate("Price", sumLeave);
            jsonObject.accumulate("CheckILeave", 0);
            // Start and end use the same year and term, so the leave covers the selected single
            // term.
            jsonObject.accumulate("StartYear", yearSelected);
            jsonObject.accumulate("StartTerm", termSelected);
            jsonObject.accumulate("EndYear", yearSelected);
            jsonObject.accumulate("EndTerm", termSelected);

        }
        return jsonObject;
    }

    /**
     * Writing the body before connect is what sends it; calling getOutputStream also turns the
     * connection into one that has output.
     */
    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        try {
            writer.write(jsonObject.toString());
            writer.flush();
        } finally {
            writer.close();
            os.close();
        }
    }

    /**
     * Accepts only whole numbers written as digits; "12.5", "abc" or a value beyond the int range
     * all give 0.
     */
    private int parseAmount() {
        try {
            return Integer.parseInt(edtText_amount.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Recomputes the total from scratch on each change: the fee when its box is ticked, plus the
     * typed late amount when that box is ticked and the field is not empty. Example: fee 1000
     * ticked, late box ticked with "250" gives 1250, shown as "1,250"; unticking the fee gives
     * 250.
     */
    private void calculator(){

        sumLeave = 0;
        if (checkBoxFee.isChecked()) {
            // Runs only once leaveFee has loaded: onPostExecute returns early otherwise.
            sumLeave = leaveFee;
        }
        if (checkBoxLateFee.isChecked()) {
            if (edtText_amount.length() > 0) {
                sumLeave = sumLeave + parseAmount();
            }
        }
        // The formatted text is what the save button checks against "0", so the total must be
        // written here after every change.
        textViewSum.setText(formatter.format(sumLeave));
    }

}
