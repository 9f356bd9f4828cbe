/*
 * Shows a single text value fetched from one of two endpoints. onCreate sets up the toolbar and
 * starts WebApiTask. Its doInBackground chooses the endpoint from the intent's Type extra, sends a
 * bearer-token GET and parses the whole body into jsonObject01. onPostExecute then puts that
 * object's "name" string into content_train_main, and leaves the view unchanged when no object was
 * parsed.
 */
package com.evdanix.stouandroid.TrainingSeminar;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class condition_money extends AppCompatActivity {
    /**
     * Set on the background thread only when the response is 200 and the body parses. Otherwise it
     * stays null, which onPostExecute checks before reading it.
     */
    JSONObject jsonObject01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_money);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        new WebApiTask().execute();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
    private class WebApiTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            all_url_api In_url = new all_url_api();
            String TokenApi = In_url.Token;
            String Type=getIntent().getStringExtra("Type");

            //define url for api
            String strURL="";
            // Only the exact text "Training" selects annotationRegisters2, and any other value
            // selects annotationRegisters3.
            if(Type.equals("Training")){
                strURL=In_url.annotationRegisters2;}
            else{
                strURL=In_url.annotationRegisters3;
            }

            HttpURLConnection con = null;
            try {
                //Connect to api and set method
                URL url = new URL (strURL);


                //open connection and set the get method
                con =(HttpURLConnection) url.openConnection();
                con.setAllowUserInteraction(false);
                con.setInstanceFollowRedirects(true);
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type","application/json; charset=utf-8");
                con.setRequestProperty("Authorization",String.format("Bearer %s",TokenApi));
                con.connect();

                //check response code
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // Read InputStream
                    InputStream in = con.getInputStream();
                    Scanner scanner = new Scanner(in,"UTF-8");
                    String str;
                    try {
                        // The \A delimiter makes the whole stream a single token, so the full body
                        // is read. An empty body gives "", which the JSONObject constructor
                        // rejects with a JSONException.
                        str = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    } finally {
                        scanner.close();
                    }

                    //change string to JSONObject
                    jsonObject01 = new JSONObject(str);
                    return str;

                } else {

                    return "Not Success - code : " + con.getResponseCode();

                }


            } catch (IOException | JSONException ex) {
                ex.printStackTrace();
                return "Error - " + ex.getMessage();

            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            TextView txtValue = (TextView) findViewById(R.id.content_train_main);
            // jsonObject01 is null after a non-200 response or a failed read or parse, and in that
            // case the view keeps its layout text.
            if (jsonObject01 == null) {
                return;
            }

            try {
                // A missing "name" key throws JSONException, which is caught, and the text then
                // stays as it was.
                txtValue.setText(jsonObject01.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }



        }
    }
}
