/*
 * Lets the user type an email address, checks its format on every edit, and enables the confirm
 * button only while the address is well formed. Pressing confirm with a valid address opens a
 * dialog that repeats the address. Accepting it dismisses the dialog, starts a background GET
 * through HTTPAsyncTask and at once opens the confirmation activity with the address and the
 * incoming type_otp extra. The text watcher and the click handler share the email_check flag, so
 * the click path depends on the watcher having run. httpGet runs off the main thread, parses the
 * first response line as JSON and posts its message field into otpsend on the UI thread.
 */
package com.evdanix.stouandroid.otp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_password_otp_selected_email extends AppCompatActivity {
    EditText email;
    Button btn_selected_email_confirms;
    TextView erroremailtext,otpsend,okay_text,cancel_text;
    /**
     * email_check is "1" only while the field holds a well-formed address and "0" otherwise; it
     * starts as "0" here and is reset again in onCreate.
     */
    String strUrl,email_check="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_otp_selected_email);
        // butotp_selected_btn and btn_selected_email_confirms are looked up with the same id, so
        // both refer to one button: the click listener below and the enable/disable state set by
        // the watchers act on the same view.
        Button butotp_selected_btn = (Button) findViewById(R.id.otp_selected_email_otp_confirm_c);
        TextView text_errortel = findViewById(R.id.ErrorTextTel);
        btn_selected_email_confirms = findViewById(R.id.otp_selected_email_otp_confirm_c);
        // Starts disabled; a text watcher is the only code here that enables it again.
        btn_selected_email_confirms.setEnabled(false);
        btn_selected_email_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);

        //tollbar
        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon exists only after setDisplayHomeAsUpEnabled(true) above, so this
        // lookup must come after that call or upArrow would be null.
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);

        // Same ErrorTextTel view as text_errortel; phoneTextWatcher clears its text on each edit.
        erroremailtext = findViewById(R.id.ErrorTextTel);
        otpsend = (TextView) findViewById(R.id.textView_otp_send);

        email_check = "0";
        email = findViewById(R.id.edit_otp_text_email);
        // From here on every edit re-runs the format check, which keeps email_check and the button
        // state in step with the text.
        email.addTextChangedListener(emailTextWatcher);


        all_url_api url_api = new all_url_api();
        // The endpoint is fixed at creation; the GET sent to it carries no address, only the
        // bearer token.
        strUrl = all_url_api.base() + "api/testfile/testemail";

        butotp_selected_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks the shared flag instead of trusting the button state; "0" leads to the
                // alert branch with the same message the watcher sets as the field error.
                if(email_check.equals("1")) {
                    final Dialog dialog = new Dialog(Activity_password_otp_selected_email.this);
                    dialog.setContentView(R.layout.otp_dialog_tel);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Not cancelable, so back or an outside tap cannot close it; only the two text
                    // buttons dismiss it.
                    dialog.setCancelable(false);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                    TextView textView = (TextView) dialog.findViewById(R.id.textView_otp_tel);
                    okay_text = (TextView) dialog.findViewById(R.id.btnOk_otp_tel);
                    cancel_text = (TextView) dialog.findViewById(R.id.btnCancel_otp_tel);
                    // Shows the address exactly as typed so the user can confirm it.
                    textView.setText(email.getText().toString());
                    okay_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The task runs in the background and this handler does not wait for
                            // it: the next activity starts immediately, and the server message
                            // reaches otpsend on this activity later.
                            HTTPAsyncTask task = new HTTPAsyncTask();
                            task.execute(strUrl);

                            Intent intent = new Intent(Activity_password_otp_selected_email.this, Activity_password_otp_selected_tel_confirm.class);
                            // The next screen receives the channel "email", the address, and
                            // type_otp copied unchanged from this activity's own intent, which is
                            // null if that extra was absent.
                            intent.putExtra("mytype", "email");
                            intent.putExtra("mytext", email.getText().toString());
                            intent.putExtra("type_otp", getIntent().getStringExtra("type_otp"));
                            startActivity(intent);
                        }
                    });
                    cancel_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(Activity_password_otp_selected_email.this,R.style.AlertDialogTheme);
                    builder2.setMessage("รูปแบบอีเมลไม่ถูกต้อง");
                    builder2.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder2.show();
                }
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow is routed through onBackPressed so it behaves like the system back
        // key; the superclass result is still returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Called only from HTTPAsyncTask.doInBackground, so the network work stays off the main
     * thread. Sends a GET with the bearer token from all_url_api, reads one line of the body and
     * returns the HTTP reason phrase such as "OK".
     */
    private String httpGet(String myUrl) throws IOException, JSONException {

        URL url = new URL(myUrl);
        all_url_api url_api = new all_url_api();
        String token = url_api.Token;
        Log.i("TAGregis", myUrl);
        // 1. create HttpURLConnection
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization", String.format("Bearer %s" ,token));

        // 7. Tell the connection to perform the HTTP Request
        conn.connect();

        // 8. Read the response status code
        String.valueOf(conn.getResponseCode());

        BufferedReader br = null;
        try {
            // For an error status getInputStream throws IOException, which doInBackground turns
            // into its "Unable to retrieve" message.
            InputStream response = conn.getInputStream();

            // 10. Language magic to transform the server's response stream into a string
            br = new BufferedReader(new InputStreamReader(response, StandardCharsets.UTF_8), 8);

            // Only the first line is read, so the server must send the whole JSON object on one
            // line; a multi-line body fails to parse and ends as "Error!".
            String result = br.readLine();

            //Method của JSONObject để tách object này
            JSONObject myjson = new JSONObject(result);
            Log.i("TAG Code ",  myjson.getString("message"));
            // getString throws JSONException when message is missing, so the label is left
            // unchanged in that case.
            final String message = myjson.getString("message");
            // views may only be touched on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    otpsend.setText(message);
                }
            });
            // Returns the reason phrase, not the body; the message itself reaches the screen only
            // through the runnable above.
            return "" + conn.getResponseMessage();
        } finally {
            // Runs on success and on any exception, so the reader and the connection are released
            // either way.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            conn.disconnect();
        }
    }

    /**
     * Writes the JSON text as a UTF-8 request body. conn must have output enabled first, since
     * getOutputStream throws ProtocolException otherwise, and this must run before the response is
     * read.
     */
    private void setPostRequestContent(HttpURLConnection conn,
                                       JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }

    /**
     * Takes the URL as its single parameter and maps failures to strings: IOException, including
     * error statuses and unreachable hosts, becomes a fixed message and a bad JSON body becomes
     * "Error!".
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                return httpGet(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
                return "Error!";
            }
        }

        /**
         * The returned string goes only to the superclass; the visible outcome is the otpsend text
         * set inside httpGet.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Re-validates the whole field on each change, reading email rather than s, and keeps
     * email_check, the field error and the button appearance in step.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          if (email.getText().toString().isEmpty()){
                email.setError("รูปแบบอีเมลไม่ถูกต้อง");
                email_check = "0";
                btn_selected_email_confirms.setEnabled(false);
                btn_selected_email_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()){
                email.setError("รูปแบบอีเมลไม่ถูกต้อง");
                email_check = "0";
                btn_selected_email_confirms.setEnabled(false);
                btn_selected_email_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
            } else {
                email.setError(null);
                email_check = "1";
                btn_selected_email_confirms.setEnabled(true);
                btn_selected_email_confirms.setBackgroundResource(R.drawable.style_button_otp);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Validates by length instead of format: 9 or 11 characters give an error and disable the
     * button, while exactly 10 clears the error, enables it and sets email_check to "1".
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears the ErrorTextTel label before each check.
            erroremailtext.setText("");
            if(email.length() < 10){
                email.setError("เบอร์โทรศัพท์ควรมี 10 หลัก");
                email_check = "0";
                btn_selected_email_confirms.setEnabled(false);
                btn_selected_email_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
            }
            else if(email.length() > 10){
                email.setError("เบอร์โทรศัพท์ควรมีไม่เกิน 10 หลัก");
                email_check = "0";
                btn_selected_email_confirms.setEnabled(false);
                btn_selected_email_confirms.setBackgroundResource(R.drawable.style_button_otp_disable);
            }
            else{
                email.setError(null);
                email_check = "1";
                btn_selected_email_confirms.setEnabled(true);
                btn_selected_email_confirms.setBackgroundResource(R.drawable.style_button_otp);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


}
