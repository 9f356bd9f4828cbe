/*
 * Shows a saved study-leave request as read-only and lets the student pay for it or cancel it.
 * onCreate reads the student code from the "UserLogin" preferences and the order id from the
 * launching intent. A background task then fetches the leave remark by student code and the order
 * by id, and stores the status, amount, term range and cancel URL in fields. Its onPostExecute
 * fills four disabled single-item spinners, the amount and the remark from those fields, and hides
 * the action buttons once the status shows completed payment. The payment buttons pass the amount
 * and order id to Payment, and the cancel button sends a DELETE to the stored cancel URL through
 * HTTPAsyncTask.
 */
package com.evdanix.stouandroid.RegisLeave;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Leave_saved extends AppCompatActivity {

    /**
     * Amount due, taken from the order's "checkLeave" value; it is 0 until the background load
     * sets it and is sent as the "price" extra to Payment.
     */
    int Total;
    Spinner Term1;
    Spinner Year1;
    Spinner Term2;
    Spinner Year2;
    Button btn_counter_service,btn_online,btn_cancel;
    JSONObject jsonRegisOrders,jsonAnnotations;
    /**
     * Filled by the background load: each start or end year and term becomes the only entry of one
     * spinner, while eduID and regisOrdersID are appended to the two request URLs.
     */
    String paymentStatus,startYear,endYear,startTerm,endTerm,eduID,regisOrdersID,DATA_ID,leaveID,remarkText;
    TextView textViewSum, textViewLabel,textViewRemark;
    /**
     * Cancel URL built from the leave register id; it stays null until both loads succeed, and
     * onPostExecute uses that null as its failure signal.
     */
    String strCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_saved);

        // Both values fall back to "not found!" when the key is absent, and that text would then
        // be appended to the annotations URL in place of a student code.
        SharedPreferences save_id = getSharedPreferences("UserLogin",MODE_PRIVATE);
        this.eduID = save_id.getString("EDU_CODE","not found!");
        this.DATA_ID = save_id.getString("DATA_ID","not found!");

        btn_counter_service = (Button)findViewById(R.id.btn_counter_service);
        btn_online = (Button)findViewById(R.id.btn_online);
        btn_cancel = (Button)findViewById(R.id.btn_cancel_leave_saved);
        // The buttons start visible and are hidden only after the load, when the status shows
        // completed payment.
        btn_counter_service.setVisibility(View.VISIBLE);
        btn_online.setVisibility(View.VISIBLE);
        Year1 = (Spinner)findViewById(R.id.spinner_year_start);
        Term1 = (Spinner)findViewById(R.id.spinner_semester_start);
        Year2 = (Spinner)findViewById(R.id.spinner_year_end);
        Term2 = (Spinner)findViewById(R.id.spinner_semester_end);

        // Order id from the launching intent; it is appended to the orders URL and forwarded as
        // the "Id" extra to Payment.
        regisOrdersID =  getIntent().getStringExtra("ID");

        all_url_api token_url_api = new all_url_api();
        String Token = token_url_api.Token;
        String urlRegisLeave = token_url_api.register_Leave;
        String urlRegisOrders = token_url_api.regisOrders;

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar8);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable icon = toolbar.getNavigationIcon();
        // Tints the up arrow white; it relies on the up indicator enabled just above, since
        // getNavigationIcon returns null when the toolbar has no navigation icon.
        icon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar();

        // Both requests run in sequence in one try block, so a failure in the first skips the
        // second. Any IOException or JSONException is only printed, and results reach the UI
        // solely through the fields.
        new AsyncTask<String,Integer,String>()
        {
            @Override
            protected String doInBackground(String... arg) {
                try {
                    String annotationsJson = "";

                    all_url_api token_url_api = new all_url_api();

                    // annotations endpoint + student code
                    String urlAnnotations = token_url_api.annotations + eduID;
                    String Token = token_url_api.Token;

                    URL url = new URL(urlAnnotations);
                        // The response code of this first request is not checked here; for error
                        // statuses HttpURLConnection.getInputStream throws an IOException, which
                        // ends the load in the catch below.
                        HttpURLConnection httpUrl = (HttpURLConnection)
                        url.openConnection();
                        httpUrl.setAllowUserInteraction(false);
                        httpUrl.setInstanceFollowRedirects(true);
                        httpUrl.setRequestMethod("GET");
                        httpUrl.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        httpUrl.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                        httpUrl.connect();
                        InputStream inputStream = httpUrl.getInputStream();

                        //BufferedReader web page
                        BufferedReader breader =
                            new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);

                        //only the first line of the response is read
                        String line = breader.readLine();

                        annotationsJson += line;

                    inputStream.close();

                    // A null line from an empty body has already become the text "null", so
                    // JSONObject throws JSONException rather than returning an object.
                    jsonAnnotations = new JSONObject("" + annotationsJson);
                    remarkText = jsonAnnotations.getString("annotationLeave");

                    Log.i("TAG", String.format("urlAnnotations : %s", urlAnnotations));
                    Log.i("TAG", String.format("annotationLeave : %s", remarkText));
                    //=============================================================================


                    // register orders endpoint + order id
                    String urlRegisOrders = token_url_api.regisOrders + regisOrdersID;

                    url = new URL(urlRegisOrders);
                    HttpURLConnection httpOrder = (HttpURLConnection)
                            url.openConnection();
                    httpOrder.setAllowUserInteraction(false);
                    httpOrder.setInstanceFollowRedirects(true);
                    httpOrder.setRequestMethod("GET");
                    httpOrder.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    httpOrder.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                    // connect!
                    httpOrder.connect();
                    inputStream = null;

                    //if response ok (code 200)
                    int resCode = httpOrder.getResponseCode();
                        // Only exactly 200 is accepted, so any other code, including another 2xx
                        // such as 204, throws and skips the rest of the load.
                        if (resCode == 200) {
                            inputStream = httpOrder.getInputStream();

                          } else {
                            throw new IOException("HTTP " + resCode);
                        }

                    //BufferedReader
                    BufferedReader input = new BufferedReader(new InputStreamReader(
                            inputStream, "UTF-8"), 8);

                    //only the first line of the response is read
                    String responseJson = input.readLine();
                    inputStream.close();

                    // construct new object...
                    jsonRegisOrders = new JSONObject("" + responseJson);
                    Log.i("TAG", String.format("jsonRegisOrders : %s",jsonRegisOrders.toString()));

                    //----------------------GetValue-----------------------//
                    paymentStatus = jsonRegisOrders.getString("status");
                    // getInt also accepts a numeric string, so "checkLeave": "3000" and
                    // "checkLeave": 3000 both give 3000.
                    Total = jsonRegisOrders.getInt("checkLeave");
                    // The register fields come from the nested "register" object; a missing key
                    // throws JSONException, which leaves strCancel null.
                    leaveID = jsonRegisOrders.getJSONObject("register").getString("id");

                    startYear = jsonRegisOrders.getJSONObject("register").getString("startYear");

                    endYear = jsonRegisOrders.getJSONObject("register").getString("endYear");

                    startTerm = jsonRegisOrders.getJSONObject("register").getString("startTerm");

                    endTerm = jsonRegisOrders.getJSONObject("register").getString("endTerm");

                    //get request cancel link
                    strCancel = token_url_api.register_leave + leaveID;

                    Log.i("TAG", String.format("Total : %d (startYear=%s, endYear=%s)", Total, startYear, endYear));

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                super.onPostExecute(s);

                // strCancel is set last in doInBackground, so it stays null when either request or
                // its reading failed; there is then no order to show, pay or cancel.
                if (strCancel == null) {
                    Toast.makeText(Leave_saved.this, "ไม่สามารถโหลดข้อมูลได้", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                //create list for string spinner
                List<String> list1 = new ArrayList<String>();
                // Each spinner gets a one-item list holding the saved value, so it can only
                // display that value and offers no other choice.
                list1.add(startYear);
                //=======================================================
                List<String> list2 = new ArrayList<String>();
                list2.add(startTerm);
                //=======================================================
                List<String> list3 = new ArrayList<String>();
                list3.add(endYear);
                //=======================================================
                List<String> list4 = new ArrayList<String>();
                list4.add(endTerm);

                //create adapter
                Year1.setAdapter(new ArrayAdapter<String>(Leave_saved.this,R.layout.spinner_layout,R.id.txt, list1){
                    // Greys the shown item to mark it read-only; only the closed view is
                    // overridden, so the dropdown rows keep their default colour.
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        //Get the Item from ListView
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view.findViewById(R.id.txt);
                        //Change the text color here
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                });

                Term1.setAdapter(new ArrayAdapter<String>(Leave_saved.this,R.layout.spinner_layout,R.id.txt, list2){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        //Get the Item from ListView
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view.findViewById(R.id.txt);
                        //Change the text color here
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                });

                Year2.setAdapter(new ArrayAdapter<String>(Leave_saved.this,R.layout.spinner_layout,R.id.txt, list3){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        //Get the Item from ListView
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view.findViewById(R.id.txt);
                        //Change the text color here
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                });

                Term2.setAdapter(new ArrayAdapter<String>(Leave_saved.this,R.layout.spinner_layout,R.id.txt, list4){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        //Get the Item from ListView
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view.findViewById(R.id.txt);
                        //Change the text color here
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                });

                //controll spinner
                Year1.setEnabled(false);
                Term1.setEnabled(false);
                Year2.setEnabled(false);
                Term2.setEnabled(false);

                //----------------------Total View-----------------------//
                textViewSum = (TextView)findViewById(R.id.txtView_amount_leave_saved);
                textViewRemark = (TextView)findViewById(R.id.txtView_remark_Leave_saved);
                // Uses the grouping separator of the default locale, so a Total of 12500 shows as
                // "12,500 บาท" in an English locale.
                textViewSum.setText(String.format("%,d บาท",Total));

                //----------------------remark Leave View-----------------------//
                textViewRemark.setText(remarkText);

                // All three buttons are hidden only when the status equals this completed-payment
                // text exactly; any other status keeps them visible.
                if (paymentStatus.equals("ชำระเสร็จสมบูรณ์")) {
                    btn_counter_service.setVisibility(View.GONE);
                    btn_online.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.GONE);

                }
            }
        }.execute();


        btn_counter_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Total and regisOrdersID are read at click time, so the extras carry whatever the
                // background load has stored by then; RegisType and PayType are fixed strings.
                Intent openPayment = new Intent(Leave_saved.this,Payment.class);
                openPayment.putExtra("price",String.valueOf(Total));
                //-----------Get_orderId-----------//
                openPayment.putExtra("Id",regisOrdersID);
                openPayment.putExtra("RegisType","5");
                openPayment.putExtra("PayType","CounterService");
                startActivity(openPayment);

            }
        });

        // Dialog options by index: 0 starts a QR payment and 1 a card payment, while 2 matches
        // neither branch, so tapping it only closes the list.
        String[] Pay = {"QR Code","เดบิต/เครดิต","ยกเลิก"};

        btn_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Leave_saved.this);
                alertDialog.setTitle("เลือกรูปแบบการชำระ");

                alertDialog.setItems(Pay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which==0) {
                            Intent openPayment = new Intent(Leave_saved.this, Payment.class);
                            openPayment.putExtra("price",String.valueOf(Total));
                            //-----------Get_orderId-----------//
                            openPayment.putExtra("Id",regisOrdersID);
                            openPayment.putExtra("RegisType","5");
                            openPayment.putExtra("PayType","QR");
                            startActivity(openPayment);
                        }else  if (which==1) {
                            Intent openPayment = new Intent(Leave_saved.this, Payment.class);
                            openPayment.putExtra("price", String.valueOf(Total));
                            //-----------Get_orderId-----------//
                            openPayment.putExtra("Id",regisOrdersID);
                            openPayment.putExtra("RegisType","5");
                            openPayment.putExtra("PayType", "Visa");
                            startActivity(openPayment);

                        }
                    }
                });

                alertDialog.show();

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs in the background; the toast and the move to the history
                // screen follow only once the server accepts it.
                new HTTPAsyncTask().execute(strCancel);


            }
        });


    }

    /**
     * Sends a DELETE with an empty JSON body to strUrl using the shared bearer token and returns
     * the server's status message, e.g. "OK" for 200. A status outside 200 to 299, such as 404,
     * throws an IOException that HTTPAsyncTask turns into its error toast.
     */
    private String httpDelete(String strUrl) throws IOException, JSONException {
        URL url = new URL(strUrl);
        StringBuilder stringBuilder = new StringBuilder();

        all_url_api textToken = new all_url_api();
        String Token = textToken.Token;

        // request is sent as DELETE with an empty JSON body
        HttpURLConnection connection = (HttpURLConnection)
                url.openConnection();
        connection.setRequestMethod("DELETE");
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("Authorization", String.format("Bearer %s", Token));
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

        // build JSON object
        JSONObject jsonObject = buidJsonObject();

        // write the request body
        setPostRequestContent(connection, jsonObject);

        // connect!
        connection.connect();

        // Reading the response code waits for the server's reply to the DELETE.
        int resCode = connection.getResponseCode();
        if (resCode < 200 || resCode >= 300) {
            throw new IOException("HTTP " + resCode);
        }

        // stringBuilder is still empty here, so the result is just the status message.
        return stringBuilder.append(connection.getResponseMessage()).toString();
    }

    private JSONObject buidJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        return jsonObject;
    }

    private void setPostRequestContent(HttpURLConnection conn,
                                       JSONObject jsonObject) throws IOException {

        // The body is written as UTF-8; closing the writer also closes os, so the later os.close()
        // has no further effect.
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }

    /**
     * Runs httpDelete off the UI thread. An IOException yields a readable message, and a
     * JSONException falls through to "Error!".
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Set only when httpDelete returns normally, so any exception leaves it false and
         * onPostExecute shows the returned message instead.
         */
        private boolean ok;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // strings[0] is the single URL passed to execute(), the strCancel value read when
                // the button was tapped.
                String res = httpDelete(strings[0]);
                ok = true;
                return res;
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "Error!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (ok) {
                Toast.makeText(Leave_saved.this, "ยกเลิกลาพักการศึกษา เพิ่มเติมเรียบร้อย", Toast.LENGTH_LONG).show();

                // The history screen opens on top of this one; this activity is not finished here,
                // so it stays underneath in the back stack.
                Intent open_history = new Intent(Leave_saved.this, Fragment_history_register.class);
                startActivity(open_history);
            } else {
                Toast.makeText(Leave_saved.this, result, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and takes the same path as the Back
        // key; with no break or return, the call to super still follows.
        switch (item.getItemId()) {
            case android.R.id.home:
                Leave_saved.this.onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // The default handling runs first and normally finishes this activity, and the finish()
        // below ends it as well.
        super.onBackPressed();
        Intent main = new Intent(this, Fragment_history_register.class);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        finish();


    }
}
