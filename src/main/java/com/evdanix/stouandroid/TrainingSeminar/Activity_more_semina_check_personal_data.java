/*
 * Shows the contact details handed over in the launching Intent, lets the user edit address, phone
 * and email, and on confirmation sends them as a JSON PUT to a URL built from the stored
 * DATA_CODE. onCreate fills the fields and wires the buttons; confirming starts HTTPAsyncTask,
 * whose background work calls httpPut, which builds the body from the current field text with
 * buidJsonObject and writes it with setPostRequestContent. Both the confirm and cancel paths close
 * this screen and open Training_detail, forwarding the Type and URL extras this screen received.
 */
package com.evdanix.stouandroid.TrainingSeminar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_more_semina_check_personal_data extends AppCompatActivity {
    /**
     * Read from the "UserLogin" preferences in onCreate; when the key is absent the fallback text
     * "not found!" ends up appended to the request URL.
     */
    String DATA_CODE;
    Button btn_cancel;
    EditText address_contact, moblie_contact, email_contact;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more_semina_check_personal_data);

        SharedPreferences pref = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        DATA_CODE =  pref.getString("DATA_CODE", "not found!");

        // The target URL is fixed here once, so later edits to preferences do not change where
        // this screen saves; it is final so the dialog listener can capture it.
        final String strUrl = new all_url_api().edit_academicTraining + DATA_CODE;
        TextView studentCode = findViewById(R.id.data_stu_code_train_main);
        TextView fullName = findViewById(R.id.full_and_last_name);
        address_contact = findViewById(R.id.address_contact);
        moblie_contact = findViewById(R.id.moblie_contact);
        email_contact = findViewById(R.id.email_contact);

        // The ID extra is only displayed and logged; the PUT request never includes it.
        String ID = getIntent().getStringExtra("ID");
        studentCode.setText(ID);//ID
        Log.d("student_ID","onCreate: "+ ID);
        fullName.setText(getIntent().getStringExtra("NAME"));//NAME
        address_contact.setText(getIntent().getStringExtra("ADDRESS_DETAIL"));//ADDRESS_DETAIL
        moblie_contact.setText(getIntent().getStringExtra("PHONE"));//PHONE
        email_contact.setText(getIntent().getStringExtra("EMAIL"));//EMAIL

        Button accept_btn=(Button) findViewById(R.id.accept_btn);

        accept_btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(Activity_more_semina_check_personal_data.this,R.style.AlertDialogTheme);
                alert.setMessage("ยืนยันบันทึกข้อมูลติดต่อ ใช่หรือไม่");
                alert.setPositiveButton("ยกเลิก", null);
                // The save is attached to the dialog's negative button, while the positive button
                // has a null listener and only dismisses the dialog.
                alert.setNegativeButton("ใช่", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The task keeps running after finish(); a failed save is shown as a toast.
                        new HTTPAsyncTask().execute(strUrl);
                        finish();
                        // Type and URL are copied unchanged from this screen's own Intent, the
                        // same way the cancel button below does it.
                        Intent intent = new Intent(Activity_more_semina_check_personal_data.this, Training_detail.class);
                        intent.putExtra("Type", getIntent().getStringExtra("Type"));
                        intent.putExtra("URL", getIntent().getStringExtra("URL"));
                        startActivity(intent);
                    }
                });
                alert.show();
            }
        });

        Button getUnaccept_btn=(Button) findViewById(R.id.unaccept_btn);
        getUnaccept_btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(Activity_more_semina_check_personal_data.this, Training_detail.class);
                intent.putExtra("Type", getIntent().getStringExtra("Type"));
                intent.putExtra("URL", getIntent().getStringExtra("URL"));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home opens Fragment_more_semina_intense_subj as a new activity instead of
                // returning, passing an extra with an empty key and the value 1.
                Intent intent = new Intent(this, Fragment_more_semina_intense_subj.class);
                intent.putExtra("",1);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the HTTP reason phrase, not the response body; any status outside 200–299 becomes an
     * IOException, which HTTPAsyncTask treats as a failed save. The connection is always
     * disconnected in the finally block.
     */
    private String httpPut(String myUrl) throws IOException, JSONException {
        URL url = new URL(myUrl);
        String token;
        all_url_api Token = new all_url_api();
        token = Token.Token;

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {


        conn.setRequestMethod("PUT");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization", String.format("Bearer %s", token));
        // Method and headers must be set before this call, because obtaining the output stream
        // starts the request and later header changes are rejected.
        setPostRequestContent(conn, buidJsonObject());

        conn.connect();

        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code);
        }
        StringBuilder result = new StringBuilder();
        result.append(conn.getResponseMessage());
        return result.toString();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads the three EditTexts at call time, so the body holds whatever the fields contain when
     * the task runs; empty fields are sent as empty strings.
     */
    private JSONObject buidJsonObject() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("address", address_contact.getText().toString());
        jsonObject.accumulate("tel", moblie_contact.getText().toString());
        jsonObject.accumulate("email", email_contact.getText().toString());

        return jsonObject;
    }


    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        try {
            writer.write(jsonObject.toString());
            writer.flush();
        } finally {
            // Closing the writer flushes and closes the wrapped stream, so the later os.close()
            // finds it already closed.
            writer.close();
            os.close();
        }
    }

    /**
     * Runs the PUT off the main thread; the returned string is never shown, only the success flag
     * decides the outcome.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Set only when httpPut returns without throwing; doInBackground writes it and
         * onPostExecute reads it afterwards on the main thread.
         */
        private boolean success;

        @Override
        protected String doInBackground(String... urls) {
            try {
                String response = httpPut(urls[0]);
                success = true;
                return response;
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
                return "Error!";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Uses the application context because this activity has normally finished by the time
            // the request completes.
            if (!success) {
                Toast.makeText(getApplicationContext(), "บันทึกข้อมูลไม่สำเร็จ", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
