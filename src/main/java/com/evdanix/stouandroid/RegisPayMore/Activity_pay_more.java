/*
 * Collects an extra payment amount and a detail note for one registration, posts them to the
 * server, and closes the screen. onCreate reads the registration id, year and term from the
 * launching Intent and the student id from the "UserLogin" preferences. It copies the typed amount
 * into a TextView, and on submit it passes all these values by position to HTTPAsyncTask. That
 * task builds a JSON body, sends it through connect_api and then as a bearer-token POST to
 * pay_more, and records whether the status was 2xx; after the POST it shows a toast and reads an
 * id from pay_more.json. A separate task fetches a news URL for the same registration and opens
 * any link it returns. httpDelete sends a DELETE with an empty JSON body.
 */
package com.evdanix.stouandroid.RegisPayMore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.connect_api;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_pay_more extends AppCompatActivity {
    Button button,btnpayonline,btnservice,btncancel;
    EditText editText1,editTextDetail;
    TextView  textView1;
    TextWatcher textWatcher;
    String ID_PAY;
    /**
     * Type holds the IdRegister_selected extra; it is sent as RegisTypeId and also forms part of
     * the news URL.
     */
    String Type, DATA_ID,Year_selected,Term_selected,payMoreId,strcancel;

    all_url_api allUrlApi = new all_url_api();
    ArrayList<String> Id_ZZZ = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_more);
        // getStringExtra returns null when an extra is absent, and string concatenation then puts
        // the text "null" into the news URL.
        Type=getIntent().getStringExtra("IdRegister_selected");
        Year_selected=getIntent().getStringExtra("Year_selected");
        Term_selected=getIntent().getStringExtra("Term_selected");
        Log.d("TAG",String.format("Term_selected: %s",getIntent().getStringExtra("Term_selected")));


        button = (Button) findViewById(R.id.btnSubmit);
        editText1 = (EditText) findViewById(R.id.edtText_amount);
        textView1 = (TextView) findViewById(R.id.txtView_amount);
        editTextDetail = (EditText) findViewById(R.id.txtView_edittxt);
        btnpayonline = findViewById(R.id.btnPayOnline);
        btnservice = findViewById(R.id.btnCounterService);
        btncancel = findViewById(R.id.btnCanclelist);

        Log.i("TAG CC1","cc");
        SharedPreferences pref = getSharedPreferences("UserLogin",0);
        // When no login is stored, DATA_ID is the text "not found!", and that text is then sent as
        // StudentId.
        DATA_ID = pref.getString("DATA_ID","not found!");

        btnpayonline.setVisibility(View.VISIBLE);
        btnservice.setVisibility(View.VISIBLE);
        btncancel.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar7);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field text is copied, not just the change, and this TextView text is
                // what submit sends as Price; typing "500" sends Price "500" as a string.
                textView1.setText(editText1.getText().toString()); //attach the text to textview

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText1.addTextChangedListener(textWatcher);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HTTPAsyncTask task = new HTTPAsyncTask();
                // The order of these arguments must match the params[] reads in doInBackground: 0
                // is IO, 1 the student id, 2 the term, 3 the year, 4 the registration id, 5 the
                // price and 6 the detail. Swapping two of them sends the values under the wrong
                // JSON keys.
                task.execute("0",DATA_ID,Term_selected,Year_selected,Type,textView1.getText().toString(),editTextDetail.getText().toString());
                // Both inputs are disabled and submit is hidden, so the request cannot be started
                // a second time from this screen.
                editTextDetail.setEnabled(false);
                editText1.setEnabled(false);
                btnpayonline.setVisibility(View.VISIBLE);
                btnservice.setVisibility(View.VISIBLE);
                btncancel.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                // The screen closes right after the task starts, so the request and its
                // onPostExecute, which tells whether it was saved, run after finish() has been
                // called.
                finish();
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnpayonline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Open the news link for this registration if the server returns one
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection urlConnection = null;
                try {

                    // The URL is news_register followed by Type/Year/Term; for example, Type 7,
                    // year 65 and term 2 give news_register followed by "7/65/2".
                    String url =   new all_url_api().news_register+Type+"/"+Year_selected+"/"+Term_selected;
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
                    StringBuilder result = new StringBuilder();
                    // Only the first line of the body is read. If the body is empty, readLine
                    // returns null, the builder holds "null", and parsing it throws a
                    // JSONException that is only printed.
                    String line = r.readLine();
                    result.append(line);

                    inputStream.close();
                    // The parsed response is kept in the jsonObject1 field rather than in a local
                    // variable.
                    jsonObject1 = new JSONObject("" + result);
                    // getString throws a JSONException when "link" is missing, so nothing opens in
                    // that case or when the link is an empty string.
                    if (!jsonObject1.getString("link").isEmpty()) {
                        Uri uri = Uri.parse(jsonObject1.getString("link"));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }




                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block disconnects whether parsing succeeded or threw.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

            }
        }.execute();

    }

    /**
     * jsonObject1 is written by the news task, and jsonob1 by HTTPAsyncTask.onPostExecute.
     */
    private  JSONObject jsonObject1,jsonob1;
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {

        String DATA_ID_P,Trem_P,Year_P,Type_P,Price_P,Detail_P,IO;
        String status;
        /**
         * saved starts as false, so any exception thrown before the status check leaves it false
         * and the toast reports failure.
         */
        boolean saved;
        @Override
        protected String doInBackground(String... params) {

            try {
                //Used for build object to put them in another task
                IO = params[0];
                DATA_ID_P = params[1];
                Trem_P = params[2];
                Year_P = params[3];
                Type_P = params[4];
                Price_P = params[5];
                Detail_P = params[6];

                // accumulate on a fresh object stores one value per key; calling it again with the
                // same key would turn that value into an array.
                JSONObject myjsonObject = new JSONObject();
                myjsonObject.accumulate("StudentId",DATA_ID_P);
                myjsonObject.accumulate("Term",Trem_P);
                myjsonObject.accumulate("Year",Year_P);
                myjsonObject.accumulate("RegisTypeId",Type_P);
                myjsonObject.accumulate("Price",Price_P);
                myjsonObject.accumulate("Detail",Detail_P);

                Log.d("TAG", String.format("StudentId:%s ,Term:%s , Year:%s, RegisTypeId:%s, Price:%s, Detail:%s",
                        DATA_ID_P, Trem_P,Year_P,Type_P,Price_P,Detail_P));

                //Start post data to API
                connect_api ca = new connect_api();
                all_url_api aua = new all_url_api();
                // The same JSON is first sent through connect_api to Protocal_heroku plus
                // paymoreja; only the second POST below decides the value of saved.
                ca.resultDatafromAPI(aua.Protocal_heroku+aua.paymoreja,aua.method_post,myjsonObject);

                String payMoreUrl =  aua.pay_more;
                String token = aua.Token;
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(payMoreUrl).openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                // The body is written before connect(); getOutputStream already opens the
                // connection, so the later connect() call has nothing left to do.
                setPostRequestContent(urlConnection,myjsonObject);
                urlConnection.connect();
                int code = urlConnection.getResponseCode();
                urlConnection.disconnect();
                // A status of 201 sets saved to true, while 302 or 400 leave it false.
                saved = code >= 200 && code < 300;


            } catch (JSONException | MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Toast.makeText(getApplicationContext(), saved ? "บันทึก" : "บันทึกข้อมูลไม่สำเร็จ", Toast.LENGTH_LONG).show();
            try {
                // Only the first line of pay_more.json in app-private storage is read. If the file
                // is missing, the FileNotFoundException is printed and payMoreId stays null.
                FileInputStream fin = openFileInput("pay_more.json");
                InputStreamReader isr = new InputStreamReader(fin);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String fileString = bufferedReader.readLine();
                bufferedReader.close();
                jsonob1 = new JSONObject(fileString);

                payMoreId = jsonob1.getString("id");

                // For an id of "15", strcancel becomes pay_more followed by "/15".
                strcancel =allUrlApi.pay_more +"/"+payMoreId;



            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }
    //To build JSON object
    private JSONObject buidJsonObject() throws JSONException {
        // This empty object becomes the "{}" body that httpDelete sends.
        return new JSONObject();
    }

    //To set post request
    private void setPostRequestContent(HttpURLConnection conn,
                                       JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, StandardCharsets.UTF_8));
        // The JSON is written as UTF-8, which matches the charset declared in the Content-Type
        // header.
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }


    private class HTTPDelete extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params)
        {
            try {
                // An IOException returns a fixed message, while a JSONException falls through to
                // "Error!".
                return httpDelete(params[0]);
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

        }

    }

    /**
     * Sends a DELETE with a "{}" body and returns the HTTP reason phrase, such as "OK".
     * Concatenating it with "" turns a null message into the text "null".
     */
    private String httpDelete(String myUrl) throws IOException, JSONException {
        URL url = new URL(myUrl);
        HttpURLConnection conn = (HttpURLConnection) url
                .openConnection();
        conn.setRequestMethod("DELETE");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

        JSONObject myjsonObject = buidJsonObject();
        setPostRequestContent(conn, myjsonObject);
        conn.connect();
        return "" + conn.getResponseMessage();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow closes the screen in the same way as Back.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
