/*
 * Lets the user change their password by checking the old one against a stored digest, then
 * sending the new one in PUT requests to two endpoints. onCreate loads the id, code and digest
 * from the UserLogin preferences and builds both URLs. The submit handler picks one of four
 * dialogs by checking, in order, the old password, whether the new fields are empty and whether
 * the two new entries match. On confirmation each URL gets its own HTTPAsyncTask, which calls
 * httpPut, and buidJsonObject picks the request body by URL. A successful request stores the new
 * password's digest back in preferences.
 */
package com.evdanix.stouandroid.ChangePassword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.Login.Activity_login;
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

public class Fragment_more_change_password extends AppCompatActivity {

    EditText editText1,editText2,editText3;
    /**
     * The id and code select the two endpoints, and DATA_P is the stored digest that the old
     * password is checked against.
     */
    String DATA_ID,DATA_CODE,DATA_P;
    /**
     * buidJsonObject compares its argument with strUrl to decide which body shape to send.
     */
    String strUrl,Token,strUrl2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more_change_password);

        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow =toolbar.getNavigationIcon();
        // Tints the toolbar's up arrow white.
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        editText1 = (EditText) findViewById(R.id.editText1);
        editText2 = (EditText) findViewById(R.id.editText2);
        editText3 = (EditText) findViewById(R.id.editText3);

        SharedPreferences DATA_MORE = this.getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        DATA_ID = DATA_MORE.getString("DATA_ID","not found!");
        DATA_CODE = DATA_MORE.getString("DATA_CODE","not found!");
        DATA_P = DATA_MORE.getString("DATA_P","not found!");
        all_url_api url = new all_url_api();
        strUrl = url.change_pass+DATA_ID;
        strUrl2= url.change_pass_orl+ DATA_CODE;
        Token = url.Token;

        final Button btn_submit = (Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First case: the old password is right but both new fields are empty. The entered
                // old password is digested with DATA_CODE and compared with the stored DATA_P.
                if(Activity_login.passwordDigest(DATA_CODE, editText1.getText().toString()).equals(DATA_P) && editText2.getText().toString().isEmpty() && editText3.getText().toString().isEmpty()){
                    AlertDialog.Builder password_not_change = new AlertDialog.Builder(Fragment_more_change_password.this,R.style.AlertDialogTheme);
                    password_not_change.setMessage("กรุณาใส่รหัสผ่านใหม่ให้ครบถ้วน");
                    password_not_change.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    password_not_change.show();

                }
                else if(Activity_login.passwordDigest(DATA_CODE, editText1.getText().toString()).equals(DATA_P) && editText2.getText().toString().equals(editText3.getText().toString())){
                    // Reached when the old password is right and both new entries match. The case
                    // above already took both empty, so both are non-empty here.
                    AlertDialog.Builder password_change_or = new AlertDialog.Builder(Fragment_more_change_password.this,R.style.AlertDialogTheme);
                    password_change_or.setMessage("คุณต้องการเปลี่ยนรหัสผ่านใช่หรือไม่");
                    // The positive button is labelled as cancel and only dismisses. The negative
                    // button, labelled as OK, starts the change.
                    password_change_or.setPositiveButton("ยกเลิก", null);
                    password_change_or.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The two requests run independently, and the activity finishes right
                            // away without waiting for either result.
                            new HTTPAsyncTask().execute(strUrl);
                            new HTTPAsyncTask().execute(strUrl2);

                            finish();
                        }
                    });
                    password_change_or.show();

                }else if(editText1.getText().toString().isEmpty() || editText2.getText().toString().isEmpty() || editText3.getText().toString().isEmpty()){
                    // Reached when the old password did not match or the new entries differ, and
                    // at least one field is empty.
                    AlertDialog.Builder password_error = new AlertDialog.Builder(Fragment_more_change_password.this,R.style.AlertDialogTheme);
                    password_error.setMessage("กรุณากรอกข้อมูลให้ครบถ้วน");
                    password_error.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    password_error.show();

                }else{
                    // Every other case: all fields are filled, but the old password did not match
                    // or the new entries differ. Both show the same mismatch message.
                    AlertDialog.Builder password_error = new AlertDialog.Builder(Fragment_more_change_password.this,R.style.AlertDialogTheme);
                    password_error.setTitle("กรุณาลองอีกครั้ง");
                    password_error.setMessage("ยืนยันรหัสผ่านไม่ถูกต้อง");
                    password_error.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    password_error.show();
                }
            }
        });
    }


    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Set only when httpPut returns normally, so any exception, including a non-2xx status,
         * leaves it false.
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
            if (!success) {
                Toast.makeText(getApplicationContext(), "เปลี่ยนรหัสผ่านไม่สำเร็จ", Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences DATA_CHECK = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
                SharedPreferences.Editor Password = DATA_CHECK.edit();
                // Stores the new password's digest so later checks compare against it. If both
                // requests succeed, the same value is written twice.
                Password.putString("DATA_P", Activity_login.passwordDigest(DATA_CODE, editText2.getText().toString()));
                Password.apply();
            }
            finish();
        }
    }


    /**
     * Sends one PUT with a JSON body and bearer token to myUrl, and returns the response message;
     * a status outside 200 to 299 is thrown as an IOException.
     */
    private String httpPut(String myUrl) throws IOException, JSONException {
        URL url = new URL(myUrl);
        Log.i("TAG",myUrl);

        all_url_api u = new all_url_api();
        String token = u.Token;

        // 1. create HttpURLConnection
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
        // Method and headers must be set before setPostRequestContent opens the output stream,
        // because that call connects implicitly and the later connect() has no further effect.
        conn.setRequestMethod("PUT");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization", String.format("Bearer %s", token));

        // 2. build JSON object
        JSONObject jsonObject = buidJsonObject(myUrl);

        // 3. add JSON content to the request body
        setPostRequestContent(conn, jsonObject);

        // 4. send the request to the given URL
        conn.connect();

        Log.d("TAG", String.format("Url: %s", myUrl));
        Log.d("TAG", String.format("conn.getResponseMessage(): %s", conn.getResponseMessage()));
        int code = conn.getResponseCode();
        // Any status from 200 to 299 counts as success, unlike the calendar fetch, which accepts
        // only 200.
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code);
        }
        // Returns the status message text, such as "OK", not the body; onPostExecute ignores it
        // and relies on the success flag.
        return conn.getResponseMessage()+"";
        } finally {
            conn.disconnect();
        }

    }
    /**
     * Picks the body by URL. For old "a1" and new "b2", strUrl gets
     * {"oldPassword":"a1","newPassword":"b2","confirmPassword":"b2"} and any other URL gets
     * {"password":"b2"}. Calling accumulate on a fresh key works like put.
     */
    private JSONObject buidJsonObject(String myUrl) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        if(myUrl.equals(strUrl)){
            jsonObject.accumulate("oldPassword", editText1.getText().toString());
            jsonObject.accumulate("newPassword", editText2.getText().toString());
            jsonObject.accumulate("confirmPassword", editText3.getText().toString());
        }else {
            jsonObject.accumulate("password",editText2.getText().toString());
        }

        return jsonObject;
    }
    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {
        // Writes the body as UTF-8 text, matching the charset named in the Content-Type header.
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());

        writer.flush();
        writer.close();
        os.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
