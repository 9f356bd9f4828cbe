/*
 * Shows one extra-payment record fetched from the server by the id passed in the launching intent,
 * and lets the user cancel it or go on to pay it. onCreate wires the views and starts an anonymous
 * AsyncTask whose background step GETs the record into the shared field jsonObject1. Its
 * onPostExecute runs on the main thread: it fills the read-only fields, attaches the three button
 * listeners, and hides all three buttons when the record is already paid. Cancelling runs
 * HTTPAsyncTask, which calls httpDelete, which writes an empty JSON body through
 * setPostRequestContent; paying starts Payment with the price and a pay type.
 */
package com.evdanix.stouandroid.RegisPayMore;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_pay_more_history extends AppCompatActivity {

    EditText detailedittxt,priceedittxt;
    TextView pricetxt;
    Button btncancel,btnpayonline,btnCounterService;

    /**
     * Written by the fetch task on a background thread and read by its onPostExecute on the main
     * thread; it stays null when the fetch or the parse fails.
     */
    JSONObject jsonObject1;
    /**
     * Taken from the "ID" intent extra and appended as is to the fetch URL, then passed on to
     * Payment as "Id"; a missing extra makes the URL end in "null".
     */
    String ID_PAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_more_history);
        ID_PAY =getIntent().getStringExtra("ID");

        detailedittxt = (EditText) findViewById(R.id.txtView_edittxt);
        priceedittxt = (EditText) findViewById(R.id.edtText_amount);

        pricetxt = (TextView) findViewById(R.id.txtView_amount);
        btncancel = (Button) findViewById(R.id.btnCanclelist);
        btnpayonline = (Button) findViewById(R.id.btnPayOnline);
        btnCounterService = (Button) findViewById(R.id.btnCounterService);

        Log.i("TAG CC1","aaa");
        btnCounterService.setVisibility(View.VISIBLE);
        btnpayonline.setVisibility(View.VISIBLE);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar7);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);


        // Both fields only display the fetched record, and disabling them keeps the user from
        // editing the detail or the price.
        detailedittxt.setEnabled(false);
        priceedittxt.setEnabled(false);


        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... str) {
                try {
                    all_url_api api = new all_url_api();
                    // The record URL is the configured host plus this path and ID_PAY; the bearer
                    // token from the same config object is sent in the Authorization header below.
                    String HTTP_API = api.host + "registers/Pay/regisOrder/" + ID_PAY;
                    String TOKEN = api.Token;
                    HttpURLConnection conn = (HttpURLConnection)  new URL(HTTP_API).openConnection();
                    conn.setAllowUserInteraction(false);
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    conn.setRequestProperty("Authorization", String.format("Bearer %s", TOKEN));
                    conn.connect();

                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8), 8);
                    // Only the first line of the body is read, so the reply must be JSON on a
                    // single line. An empty body gives null, which becomes the text "null", makes
                    // the JSONObject constructor throw, and leaves jsonObject1 null.
                    String line = reader.readLine();
                    is.close();
                    jsonObject1 = new JSONObject(line + "");
                    Log.d("TAG", String.format("jsonObject1 :%s", jsonObject1.toString()));



                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The result travels through jsonObject1 rather than the return value, so res in
                // onPostExecute is always null.
                return null;
            }


            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                try {
                    // Listeners are attached only inside this check, so when the fetch failed or
                    // returned an empty object the buttons stay visible but do nothing.
                    if(jsonObject1 != null && jsonObject1.length() > 0) {

                        // getString throws JSONException for a missing key; the catch below then
                        // skips every later step, including the listeners and the paid check.
                        detailedittxt.setText(jsonObject1.getString("detail"));
                        priceedittxt.setText(jsonObject1.getString("price"));

                        pricetxt.setText(jsonObject1.getString("price"));

                        // The cancel request targets the record's own "id" from the reply, while
                        // the payment screens receive ID_PAY.
                        String payMoreId = jsonObject1.getString("id");
                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                all_url_api api = new all_url_api();
                                String cancelUrl = api.host + "registers/Pay/" + payMoreId;

                                // The navigation below follows at once; the task's result
                                // tells whether the request was cancelled.
                                new HTTPAsyncTask().execute(cancelUrl);

                                Intent intent = new Intent(Activity_pay_more_history.this, Fragment_history_register.class);
                                startActivity(intent);
                            }
                        });

                        btnCounterService.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(Activity_pay_more_history.this, Payment.class);
                                // Payment gets the price as shown in pricetxt, RegisType "3" and a
                                // PayType naming the channel; the dialog branches below send the
                                // same extras with "QR" or "Visa".
                                intent.putExtra("price",pricetxt.getText().toString());
                                intent.putExtra("Id",ID_PAY);
                                intent.putExtra("RegisType","3");
                                intent.putExtra("PayType","CounterService");
                                startActivity(intent);

                            }
                        });

                        // Item positions map to the which index: 0 starts a QR payment, 1 a card
                        // payment, and 2, the last item, matches no branch, so the dialog just
                        // closes.
                        final String[] Pay = {"QR Code","เดบิต/เครดิต","ยกเลิก"};
                        btnpayonline.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_pay_more_history.this);
                                builder.setTitle("เลือกรูปแบบการชำระ");
                                builder.setItems(Pay, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(which==0){

                                            Intent intent = new Intent(Activity_pay_more_history.this, Payment.class);
                                            intent.putExtra("price",pricetxt.getText().toString());
                                            intent.putExtra("Id",ID_PAY);
                                            intent.putExtra("RegisType","3");
                                            intent.putExtra("PayType","QR");
                                            startActivity(intent);
                                        }else if(which==1){

                                            Intent intent = new Intent(Activity_pay_more_history.this, Payment.class);
                                            intent.putExtra("price",pricetxt.getText().toString());
                                            intent.putExtra("Id",ID_PAY);
                                            intent.putExtra("RegisType","3");
                                            intent.putExtra("PayType","Visa");
                                            startActivity(intent);
                                        }
                                    }
                                });
                                builder.show();

                            }
                        });

                        // A "pay" value of "Y", ignoring surrounding spaces, marks the record as
                        // paid and hides all three actions; the listeners set above remain but
                        // cannot be reached.
                        if(jsonObject1.getString("pay").trim().equals("Y")){
                            btncancel.setVisibility(View.GONE);
                            btnCounterService.setVisibility(View.GONE);
                            btnpayonline.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            }.execute();
    }




    /**
     * Runs the cancel request off the main thread; onPostExecute tells whether it was cancelled.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Starts false and is set only after httpDelete returns, so any IOException, including a
         * non-2xx status, or a JSONException leads to the failure toast.
         */
        private boolean success;
        @Override
        protected String doInBackground(String... urls) {
            try {
                String response = httpDelete(urls[0]);
                success = true;
                return response;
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
            // The returned text is not shown; only success decides which toast appears.
            if (success) {
                Toast.makeText(getApplicationContext(), "ยกเลิกการชำระ เพิ่มเติมเรียบร้อย", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "ทำรายการไม่สำเร็จ กรุณาลองใหม่อีกครั้ง", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends a DELETE with the bearer token and an empty JSON body, and returns the HTTP response
     * message, or "null" if there is none. A status outside 2xx throws an IOException.
     */
    private String httpDelete(String myUrl) throws IOException, JSONException {
        URL url = new URL(myUrl);
        String TOKEN = new all_url_api().Token;
        Log.d("TAG", String.format("conn.myUrl :%s", myUrl));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Builds the request and parameters
        conn.setRequestMethod("DELETE");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization", String.format("Bearer %s", TOKEN));

        // The request carries the "{}" body from buidJsonObject even though the method is DELETE.
        setPostRequestContent(conn, buidJsonObject());
        conn.connect();
        // getResponseMessage already sends the request and waits for the reply, so the code and
        // message read after it come from that same response.
        Log.d("TAG", String.format("conn.getResponseMessage() :%s", conn.getResponseMessage()));
        int code = conn.getResponseCode();
        // Example: a 204 passes and its message is returned; a 404 throws IOException("HTTP 404"),
        // which HTTPAsyncTask reports as a failure.
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code);
        }
        return conn.getResponseMessage() + "";
    }

    /**
     * Returns a new empty object, so the DELETE body is the text "{}".
     */
    private JSONObject buidJsonObject() throws JSONException {
        return new JSONObject();
    }

    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        // The JSON text is encoded as UTF-8 to match the charset declared in Content-Type.
        writer.write(jsonObject.toString());
        writer.flush();
        // Closing the BufferedWriter also closes the underlying stream os.
        writer.close();
        os.close();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and closes
        // this screen; any other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
