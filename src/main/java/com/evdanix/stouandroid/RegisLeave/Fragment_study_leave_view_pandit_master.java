/*
 * Shows the study-leave fee screen in one of two modes, chosen by whether the launching intent
 * carries an order ID. onCreate reads the login preferences and intent extras and then starts
 * WebApiTask. That task fetches the fee table, the existing order when an ID is given, and a note
 * text chosen by EDU_CODE. Its onPostExecute fills the screen and wires either the live total
 * calculator or the payment buttons. Save and cancel share HTTPAsyncTask, which reads the
 * httpAction field to send a POST with a body from buidJsonObject or a DELETE, then opens the
 * history screen on success.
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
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

/**
 * This activity shows study-leave fees. Without an order ID it lets the user build and save a new
 * leave request. With an ID it shows that order read-only and allows cancelling or paying it.
 */
public class Fragment_study_leave_view_pandit_master extends AppCompatActivity {

    /**
     * Holds the last parsed reply; the fee reply and then the order reply overwrite it in turn
     * inside WebApiTask.
     */
    JSONObject jsonObject1;
    /**
     * Read from the "UserLogin" preferences, and "not found!" when a key is absent; DATA_ID
     * becomes StudentId in the save body, and EDU_CODE picks the note endpoint.
     */
    String DATA_ID, EDU_CODE;

    /**
     * Filled from the intent and by WebApiTask; httpAction is set to "post" or "delete" just
     * before each HTTPAsyncTask, and httpPost and onPostExecute both read it.
     */
    String orderStatus, yearSelected, termSelected, regisOrdersID, httpAction, annoText;
    /**
     * Boxed so that null means the order request did not succeed; onPostExecute checks orderPrice
     * for null before the others are unboxed.
     */
    Integer orderPrice, orderCheckLeave, orderCheckLateLeave, orderCheckILeave;

    RadioButton option1, option2;
    CheckBox delayLeave;
    EditText edtText_amount;
    /**
     * Running total shared by calculator, buidJsonObject and the view-mode branch; leaveFee and
     * spLeaveFee stay null until the fee request parses.
     */
    Integer sumLeave;
    Integer leaveFee, spLeaveFee;
    TextView textViewSum;
    Button btnSave, btnCancel, btnCounterService, btnOnline;

    /**
     * Groups thousands and drops a zero fraction, so 3500 prints as "3,500" and 1234567 as
     * "1,234,567".
     */
    NumberFormat formatter;
    /**
     * Set by the amount watcher (0 for an empty field); calculator parses the field text itself
     * rather than reading this value.
     */
    int inputPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_study_leave_view_pandit_master);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar9);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // BlendModeColorFilter exists only from API 29, so older devices tint the up arrow through
        // the PorterDuff overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            toolbar.getNavigationIcon().setColorFilter(new
                    BlendModeColorFilter(Color.WHITE, BlendMode.SRC_IN));
        } else {
            toolbar.getNavigationIcon().setColorFilter(
                    Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        option1 = (RadioButton) findViewById(R.id.checkBox6);
        option2 = (RadioButton) findViewById(R.id.checkBox7);
        delayLeave = (CheckBox) findViewById(R.id.checkBox8);
        edtText_amount = (EditText) findViewById(R.id.edtText_amount);
        textViewSum = (TextView) findViewById(R.id.txtView_amount);
        formatter = new DecimalFormat("###,###,###.##");
        // Preselecting the ordinary fee means the first calculator call in new-request mode shows
        // leaveFee instead of 0.
        option1.setChecked(true);
        textViewSum.setText("0");

        SharedPreferences prefs = getSharedPreferences("UserLogin", MODE_PRIVATE);
        DATA_ID = prefs.getString("DATA_ID", "not found!");
        EDU_CODE = prefs.getString("EDU_CODE", "not found!");
        // Year and term are sent as both start and end of the leave in buidJsonObject; ID switches
        // the screen to view mode when present.
        yearSelected = getIntent().getStringExtra("Year_selected");
        termSelected = getIntent().getStringExtra("Term_selected");
        regisOrdersID = getIntent().getStringExtra("ID");
        Log.d("TAG", String.format("regisOrdersID: %s,Term : %s, Year: %s", regisOrdersID, termSelected, yearSelected));
        // The task's doInBackground reads EDU_CODE and regisOrdersID, so it starts once both are set.
        WebApiTask task = new WebApiTask();
        task.execute();

        // These lookups run after the task starts, but onPostExecute runs on the main thread only
        // after onCreate returns, so the button fields are set by then.
        btnSave = (Button) findViewById(R.id.button2);
        btnCancel = (Button) findViewById(R.id.button);
        btnCounterService = (Button) findViewById(R.id.btn_counter_service);
        btnOnline = (Button) findViewById(R.id.btn_online);

        // Mode switch: with no ID only Save is visible; with an ID Save is hidden and cancel plus
        // the two payment buttons remain.
        if (regisOrdersID == null) {   //ยังไม่มีการสมัครเรียน
            btnCounterService.setVisibility(View.GONE);
            btnOnline.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        } else {
            btnSave.setVisibility(View.GONE);
        }

        all_url_api all_url_api = new all_url_api();
        String strUrl = all_url_api.register_Leave;
        // When regisOrdersID is null this string ends in "null", but in that mode the cancel
        // button that uses it is hidden.
        String strUrlCancel = all_url_api.regisOrders + regisOrdersID;

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total text is "0" only when calculator found no fee, since any selected fee
                // or late amount formats to a non-zero string.
                if (textViewSum.getText().toString().equals("0")) {
                    Toast.makeText(Fragment_study_leave_view_pandit_master.this, "กรุณาเลือกการลาพัก", Toast.LENGTH_LONG).show();
                } else {
                    // The success toast and the move to the history screen wait for the request.
                    // HTTPAsyncTask.onPostExecute shows them only when the request succeeds.
                    httpAction = "post";
                    // Disabling the button blocks a second submit while the request runs;
                    // HTTPAsyncTask.onPostExecute enables it again on failure.
                    view.setEnabled(false);
                    HTTPAsyncTask task = new HTTPAsyncTask();
                    task.execute(strUrl);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // httpPost sends DELETE for this action; buidJsonObject adds fields only when
                // regisOrdersID is null, so this request carries an empty "{}" body.
                httpAction = "delete";
                view.setEnabled(false);
                HTTPAsyncTask task = new HTTPAsyncTask();
                task.execute(strUrlCancel);
            }
        });
    }

    /**
     * Runs the requests one after another on a background thread, so any exception skips the rest
     * and leaves their fields null for onPostExecute to detect.
     */
    private class WebApiTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                all_url_api all_url_api = new all_url_api();
                String urlLeaveMaster = all_url_api.register_Leave_master;
                String auth = all_url_api.Token;
                URL url = new URL(urlLeaveMaster);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", auth));
                urlConnection.connect();
                // On any status other than 200 the fees stay null and onPostExecute closes the
                // screen.
                if (urlConnection.getResponseCode() == 200) {
                    InputStream is = urlConnection.getInputStream();
                    // Only the first line is read, so the JSON must arrive on a single line; a
                    // reply split over lines fails to parse and lands in the JSONException
                    // handler.
                    BufferedReader input = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    String line = input.readLine();
                    is.close();
                    jsonObject1 = new JSONObject("" + line);
                    leaveFee = jsonObject1.getInt("leaveFee");
                    spLeaveFee = jsonObject1.getInt("spLeaveFee");
                }

                // In view mode the order is fetched from the same regisOrders base that the cancel
                // URL uses.
                if (regisOrdersID != null) {
                    String strURLLeave = all_url_api.regisOrders + regisOrdersID;
                    Log.d("TAG", String.format("Start at registerOrderID not null, strURLLeave: %s", strURLLeave));
                    URL urlLeave = new URL(strURLLeave);
                    HttpURLConnection urlConnectionLeave = (HttpURLConnection) urlLeave.openConnection();
                    urlConnectionLeave.setAllowUserInteraction(false);
                    urlConnectionLeave.setInstanceFollowRedirects(true);
                    urlConnectionLeave.setRequestMethod("GET");
                    urlConnectionLeave.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnectionLeave.setRequestProperty("Authorization", String.format("Bearer %s", auth));
                    urlConnectionLeave.connect();
                    if (urlConnectionLeave.getResponseCode() == 200) {
                        InputStream is = urlConnectionLeave.getInputStream();
                        BufferedReader input = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                        String line = input.readLine();
                        is.close();
                        jsonObject1 = new JSONObject("" + line);
                        orderPrice = jsonObject1.getInt("price");
                        // checkLeave, checkILeave and checkLateLeave hold amounts rather than
                        // flags; buidJsonObject stores the fee in the first two, and onPostExecute
                        // treats any value above 0 as selected.
                        orderCheckLeave = jsonObject1.getInt("checkLeave");
                        orderCheckLateLeave = jsonObject1.getInt("checkLateLeave");
                        orderCheckILeave = jsonObject1.getInt("checkILeave");
                        orderStatus = jsonObject1.getString("status");
                        Log.d("TAG", String.format("orderPrice: %d,orderCheckLeave: %d ", orderPrice, orderCheckLeave));
                    }
                }

                // EDU_CODE "2", "3" and "4" choose the Pandit, Master or Doctor note; for any
                // other value this stays null, the URL constructor throws MalformedURLException,
                // and the task ends with annoText unset.
                String urlAnnoLeave = null;
                if (EDU_CODE.equals("2")) {
                    urlAnnoLeave = all_url_api.annotations + "Pandit/AnnotationLeave";
                } else if (EDU_CODE.equals("3")) {
                    urlAnnoLeave = all_url_api.annotations + "Master/AnnotationLeave";
                } else if (EDU_CODE.equals("4")) {
                    urlAnnoLeave = all_url_api.annotations + "Doctor/AnnotationLeave";
                }

                URL url1 = new URL(urlAnnoLeave);
                HttpURLConnection urlConnection1 = (HttpURLConnection) url1.openConnection();
                urlConnection1.setAllowUserInteraction(false);
                urlConnection1.setInstanceFollowRedirects(true);
                urlConnection1.setRequestMethod("GET");
                urlConnection1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection1.setRequestProperty("Authorization", String.format("Bearer %s", auth));
                urlConnection1.connect();
                // The note is optional: a non-200 reply leaves annoText null, and onPostExecute
                // does not check it.
                if (urlConnection1.getResponseCode() == 200) {
                    InputStream is1 = urlConnection1.getInputStream();
                    BufferedReader inpt1 = new BufferedReader(new InputStreamReader(is1, "UTF-8"), 8);
                    String line1 = inpt1.readLine();
                    is1.close();
                    JSONObject arrObj = new JSONObject(line1 + "");
                    annoText = arrObj.getString("annoText");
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
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Without the fees, or without the order when one was requested, the screen cannot be
            // shown, so it reports the failure and closes.
            if (leaveFee == null || spLeaveFee == null
                    || (regisOrdersID != null && (orderPrice == null || orderStatus == null))) {
                Toast.makeText(Fragment_study_leave_view_pandit_master.this, "ไม่สามารถโหลดข้อมูลได้ กรุณาลองใหม่อีกครั้ง", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            final TextView txtViewNote = (TextView) findViewById(R.id.txtView_notation);
            // Runs only after the fee and order checks above pass, so the unboxing in the formats
            // and comparisons below cannot meet null.
            option2.setGravity(Gravity.FILL_VERTICAL);
            NumberFormat p = new DecimalFormat("###,###,###.##");
            option1.setText(String.format("ค่าลาพักการศึกษา (%s บาท)", p.format(leaveFee)));
            option2.setText(String.format("ค่าลาพักการศึกษากรณีติด I วพ./IS (%s บาท)", p.format(spLeaveFee)));
            // A missing note is printed as the text "null", because %s formats a null reference
            // that way.
            txtViewNote.setText(String.format("%s", annoText));

            if (regisOrdersID == null) {   //ยังไม่มีการสมัครเรียน
                // Gives the initial total from the preselected option1, e.g. leaveFee 3000 shows
                // "3,000" before any user input.
                calculator();
                // calculator recomputes the whole total from the current widget state, so several
                // listeners firing for one change still produce the same result.
                option1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        calculator();
                    }
                });

                option2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        calculator();
                    }
                });

                delayLeave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        calculator();
                    }
                });

                edtText_amount.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        // An empty field counts as 0; the watcher then recomputes so that clearing
                        // the amount removes it from the total.
                        if (!edtText_amount.getText().toString().equals(""))
                            inputPrice = Integer.parseInt(edtText_amount.getText().toString());
                        else inputPrice = 0;
                        calculator();
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }
                });
            } else {
                Log.d("TAG", String.format("Post orderPrice: %d,orderCheckLeave: %d ", orderPrice, orderCheckLeave));
                // View mode shows the stored order price instead of recomputing, so a later fee
                // change on the server does not alter an existing order.
                sumLeave = orderPrice;
                textViewSum = (TextView) findViewById(R.id.txtView_amount);
                textViewSum.setText(formatter.format(sumLeave));

                // Once the status equals this paid text, cancel and both payment buttons are
                // hidden and the screen is only a record.
                if (orderStatus.equals("ชำระเสร็จสมบูรณ์")) {
                    btnCancel.setVisibility(View.GONE);
                    btnCounterService.setVisibility(View.GONE);
                    btnOnline.setVisibility(View.GONE);
                }

                // No check listeners are attached in this branch, so restoring the selections here
                // leaves the order price in the total.
                if (orderCheckLeave > 0) {
                    option1.setChecked(true);
                }
                if (orderCheckILeave > 0) {
                    option2.setChecked(true);
                }
                if (orderCheckLateLeave > 0) {
                    delayLeave.setChecked(true);
                    // The late-leave amount is written back into the amount field, e.g.
                    // checkLateLeave 500 shows "500".
                    edtText_amount.setText(orderCheckLateLeave.toString());
                }

                // All inputs are disabled, so an existing order cannot be edited from this screen.
                option1.setEnabled(false);
                option2.setEnabled(false);
                delayLeave.setEnabled(false);
                edtText_amount.setEnabled(false);

                btnCounterService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blocks payment when the displayed total is zero.
                        if (textViewSum.getText().toString().equals("0")) {
                            Toast.makeText(Fragment_study_leave_view_pandit_master.this, "ไม่สามารถจ่ายเงินได้", Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(Fragment_study_leave_view_pandit_master.this, Payment.class);
                            // The price, order ID and RegisType "5" match the RegisTypeId that
                            // buidJsonObject sends when the order is created; only PayType differs
                            // between the buttons.
                            intent.putExtra("price", String.valueOf(orderPrice));
                            intent.putExtra("Id", regisOrdersID);
                            intent.putExtra("RegisType", "5");
                            intent.putExtra("PayType", "CounterService");
                            startActivity(intent);
                        }
                    }
                });

                // The third item matches neither branch below, so picking it just closes the
                // dialog.
                String[] Pay = {"QR Code", "เดบิต/เครดิต", "ยกเลิก"};

                btnOnline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Fragment_study_leave_view_pandit_master.this);
                        builder.setTitle("เลือกรูปแบบการชำระ");
                        builder.setItems(Pay, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent(Fragment_study_leave_view_pandit_master.this, Payment.class);
                                    intent.putExtra("price", String.valueOf(orderPrice));
                                    intent.putExtra("Id", regisOrdersID);
                                    intent.putExtra("RegisType", "5");
                                    intent.putExtra("PayType", "QR");
                                    startActivity(intent);
                                } else if (which == 1) {
                                    Intent intent = new Intent(Fragment_study_leave_view_pandit_master.this, Payment.class);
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

    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Set only after httpPost returns without throwing; each click makes a new task, so every
         * attempt starts with false.
         */
        private boolean succeeded;

        @Override
        protected String doInBackground(String... urls1) {
            try {
                // A JSONException from building the body returns "Error!", and an IOException
                // returns the message below. Both leave succeeded false, so onPostExecute reports
                // a failure.
                try {
                    // Runs on the background thread, and httpPost reads httpAction and the
                    // widgets, so they must not change while the request is running.
                    String response = httpPost(urls1[0]);
                    succeeded = true;
                    return response;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "Error!";
                }
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!succeeded) {
                // Both buttons are re-enabled because either may have started this task; the
                // hidden one stays hidden.
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
                Toast.makeText(Fragment_study_leave_view_pandit_master.this, "ทำรายการไม่สำเร็จ กรุณาลองใหม่อีกครั้ง", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(Fragment_study_leave_view_pandit_master.this, Fragment_history_register.class);
            if (httpAction.equals("post")) {
                Toast.makeText(Fragment_study_leave_view_pandit_master.this, "บันทึกการลงทะเบียนเรียบร้อย", Toast.LENGTH_LONG).show();
                // After a save this screen is closed before history opens, so Back does not return
                // to a form that is already submitted.
                finish();
                startActivity(intent);
            } else {
                Toast.makeText(Fragment_study_leave_view_pandit_master.this, "ยกเลิก ลาพักการศึกษา เรียบร้อย", Toast.LENGTH_LONG).show();
                // After a cancel this screen is not finished and stays under the history screen.
                startActivity(intent);
            }
        }
    }

    private String httpPost(String URLStrPost) throws IOException, JSONException {
        URL url = new URL(URLStrPost);
        all_url_api all_url_api = new all_url_api();
        String auth = all_url_api.Token;
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Both branches set the same JSON and bearer-token headers; only the method differs.
        if (httpAction.equals("post")) {
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", auth));
        } else {
            urlConnection.setRequestMethod("DELETE");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", auth));
        }
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body goes out before connect(); getOutputStream opens the connection itself, so
        // connect() then has nothing left to do.
        setPostRequestContent(urlConnection, buidJsonObject());
        urlConnection.connect();
        // A reply outside the 2xx range is reported as an IOException, so the caller treats it as
        // a failure.
        int responseCode = urlConnection.getResponseCode();
        if (responseCode < 200 || responseCode >= 300) {
            throw new IOException("HTTP " + responseCode);
        }
        // Returns the reason phrase from the status line; onPostExecute decides success from the
        // succeeded flag, not from this text.
        return "" + urlConnection.getResponseMessage();
    }

    /**
     * Builds the save body only in new-request mode; with an order ID it returns an empty object.
     */
    private JSONObject buidJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (regisOrdersID == null) {
            jsonObject.accumulate("StudentId", DATA_ID);
            jsonObject.accumulate("RegisTypeId", "5");
            // Example: option2 checked, spLeaveFee 4000, late amount 300 gives CheckLeave 0,
            // CheckILeave 4000, CheckLateLeave 300 and Price 4300.
            if (option1.isChecked() == true) {
                sumLeave = leaveFee;
                jsonObject.accumulate("CheckLeave", sumLeave);
                jsonObject.accumulate("CheckILeave", 0);
            } else if(option2.isChecked() == true){
                sumLeave = spLeaveFee;
                jsonObject.accumulate("CheckLeave", 0);
                jsonObject.accumulate("CheckILeave", spLeaveFee);
            }
            // An unchecked box or an empty field sends CheckLateLeave 0 and adds nothing, which
            // matches what calculator showed.
            if (delayLeave.isChecked() == true && edtText_amount.length() > 0) {
                // parseInt reads the digits as decimal, as the text watcher does, so "010" adds
                // 10.
                sumLeave +=  Integer.parseInt(edtText_amount.getText().toString());
                jsonObject.accumulate("CheckLateLeave", Integer.parseInt(edtText_amount.getText().toString()));
            } else {
                jsonObject.accumulate("CheckLateLeave", 0);
            }
            // accumulate on a key not yet present stores a plain value, so each field appears once
            // with no array.
            jsonObject.accumulate("Price", sumLeave);
            jsonObject.accumulate("StartYear", yearSelected);
            jsonObject.accumulate("StartTerm", termSelected);
            jsonObject.accumulate("EndYear", yearSelected);
            jsonObject.accumulate("EndTerm", termSelected);
        }
        return jsonObject;
    }

    /**
     * The body is encoded as UTF-8 to match the charset declared in Content-Type.
     */
    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        // Closing the writer also closes the stream under it; the later os.close() does nothing
        // more.
        writer.close();
        os.close();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like the system Back button for this activity.
        onBackPressed();
        return true;
    }

    /**
     * Recomputes the displayed total from scratch on each call, used only in new-request mode.
     */
    private void calculator() {

        // Starts from 0, so if neither option is checked only a late amount can make the total
        // non-zero.
        sumLeave = 0;
        if (option1.isChecked())
            sumLeave = leaveFee;
        else if (option2.isChecked())
            sumLeave = spLeaveFee;
        // Example: option1 with leaveFee 3000, the late box checked and "500" entered gives 3500,
        // shown as "3,500".
        if (delayLeave.isChecked() == true && edtText_amount.length() > 0) {
            sumLeave += Integer.parseInt(edtText_amount.getText().toString());
        }
        textViewSum.setText(formatter.format(sumLeave));
    }

}
