/*
 * Shows one registration for an intensive training session, either the "Training" or the "Special"
 * kind, chosen by the launching intent's "Type" extra. onCreate sets labels and visibility for
 * that kind and starts WebApiTask. WebApiTask fetches a condition flag and the registration JSON
 * in the background, fills a trainingDetail, and in onPostExecute binds it to the views, links the
 * PDF files and wires the submit button. Confirming through the dialog sends an empty PUT via
 * HTTPAsyncTask and httpPut to a URL built from the stored DATA_CODE, then restarts
 * Fragment_more_semina_intense_subj. The training field is the state shared by the background
 * fetch, the view binding and the click listeners.
 */
package com.evdanix.stouandroid.TrainingSeminar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.News.Activity_general_news_read_pdf;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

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

public class Training_detail extends AppCompatActivity {
    String Confirm;
    /**
     * Confirm URL built by the submit button listener and read later by the dialog's confirm
     * handler, so it holds the value from the most recent submit click.
     */
    String strUrl;
    /**
     * Path segment of the condition-status request: "2" for Training, "3" for Special. It stays
     * null for any other Type, and the request path then ends in "null".
     */
    String strType;
    /**
     * Registration JSON endpoint, passed in by the caller as the "URL" extra.
     */
    String url;
    /**
     * Filled from the "UserLogin" preferences in onPostExecute, before the submit listener that
     * uses it is attached. It is used for the Wi-Fi account name and the confirm URL.
     */
    String DATA_CODE;
    /**
     * Written by WebApiTask.doInBackground and read on the UI thread afterwards; AsyncTask makes
     * the background writes visible in onPostExecute. It stays null when the fetch fails before
     * parsing starts, and may be only partly filled when a later JSON key is missing.
     */
    trainingDetail training;
    /**
     * download is called at the start of onCreate and stopDown at the end of
     * WebApiTask.onPostExecute; a failed fetch still reaches onPostExecute, so it still reaches
     * the stopDown call.
     */
    progress po = new progress();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        po.download(this);
        setContentView(R.layout.fragment_more_semina_detail_intense_subj);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_pdf);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must follow setDisplayHomeAsUpEnabled, which gives the toolbar the navigation icon that
        // is tinted white here.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        TextView price_food_header = (TextView) findViewById(R.id.price_food_header);
        TextView price_food = (TextView) findViewById(R.id.price_food);
        TextView price_train_header = (TextView) findViewById(R.id.price_train_header);
        TextView price_train = (TextView) findViewById(R.id.price_train);
        TextView data_status1 = (TextView) findViewById(R.id.data_status2);
        TextView data_use_and_pass_of_wifi_password = (TextView) findViewById(R.id.data_use_and_pass_of_wifi_password);
        TextView accept_data_use_and_pass_of_wifi_password = (TextView) findViewById(R.id.accept_data_use_and_pass_of_wifi_password);
        TextView data_use_and_pass_of_wifi = (TextView) findViewById(R.id.data_use_and_pass_of_wifi);
        TextView accept_data_use_and_pass_of_wifi = (TextView) findViewById(R.id.accept_data_use_and_pass_of_wifi);
        // The launching intent must carry a "Type" extra. "Training" maps to status type "2",
        // hides the food-price row and relabels the training-price header. It shows the password
        // from the "pwdLogin" extra until onPostExecute overwrites it with the fetched value.
        if (this.getIntent().getStringExtra("Type").equals("Training")) {
            strType = "2";
            data_status1.setText("อบรมเข้มชุดวิชาประสบการณ์วิชาชีพ");
            price_food_header.setVisibility(View.GONE);
            price_food.setVisibility(View.GONE);
            price_train_header.setText("ค่าอาหารและที่พัก");
            accept_data_use_and_pass_of_wifi_password.setText(getIntent().getStringExtra("pwdLogin"));
        }
        // "Special" maps to "3" and hides the four Wi-Fi account rows. Neither branch runs for any
        // other value, so the layout defaults stay and strType remains null.
        if (this.getIntent().getStringExtra("Type").equals("Special")) {
            strType = "3";
            data_status1.setText("อบรมเข้ม (พิเศษ) ชุดวิชา");
            data_use_and_pass_of_wifi_password.setVisibility(View.GONE);
            accept_data_use_and_pass_of_wifi_password.setVisibility(View.GONE);
            data_use_and_pass_of_wifi.setVisibility(View.GONE);
            accept_data_use_and_pass_of_wifi.setVisibility(View.GONE);
        }
        // Read before execute so the background task can use it; the task is started once per
        // onCreate, so a recreated activity fetches again.
        url = getIntent().getStringExtra("URL");
        new WebApiTask().execute();
    }

    /**
     * The Params and Progress types go unused: execute() passes no arguments and the task reads
     * the outer url, strType and intent directly.
     */
    private class WebApiTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Two GETs run one after another with the same bearer token: first the condition
            // status, then the registration itself. An IOException or JSONException anywhere
            // abandons the rest and only prints the stack trace. The method returns null in every
            // case, so onPostExecute works purely from the training field.
            try {
                URL myURL = new URL(url);
                all_url_api uri = new all_url_api();
                String token = uri.Token;
                Log.d("TAG", String.format("url : %s", url));

                // Stays false unless the status endpoint answers 200 with a parsable body.
                boolean status = false;
                URL status_url = new URL(all_url_api.base() + "annotationRegisters/" + strType);
                HttpURLConnection status_urlConnection = (HttpURLConnection) status_url.openConnection();
                status_urlConnection.setAllowUserInteraction(false);
                status_urlConnection.setInstanceFollowRedirects(true);
                status_urlConnection.setRequestMethod("GET");
                status_urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                status_urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                status_urlConnection.connect();
                if (status_urlConnection.getResponseCode() == 200) {
                    InputStream status_inputStream = status_urlConnection.getInputStream();
                    BufferedReader status_reader = new BufferedReader(new InputStreamReader(status_inputStream, "UTF-8"), 8);
                    // Only the first line of the body is read, so both endpoints are expected to
                    // return their JSON on one line. An empty body gives null, which "" + turns
                    // into the text "null". JSONObject rejects that with a JSONException, and the
                    // registration request is then never made.
                    String status_Responce = status_reader.readLine();
                    status_inputStream.close();
                    JSONObject status_JSON = new JSONObject("" + status_Responce);
                    status = status_JSON.getBoolean("status");
                    Log.d("TAG", String.format("status : %s ", status_JSON.getBoolean("status")));
                }
                status_urlConnection.disconnect();
                // The registration GET runs even when the status request returned a non-200 code;
                // only an exception in the status step prevents it.
                HttpURLConnection urlConnection = (HttpURLConnection)myURL.openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection .setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s",token));
                urlConnection.connect();
                Log.d("TAG", String.format("2url: %s ", url));

                // On any other status code training stays null, and onPostExecute falls back to
                // its placeholders.
                if(urlConnection.getResponseCode() == 200) {
                    Log.d("TAG", String.format("OK url: %s ", url));
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    String Response = reader.readLine();
                    inputStream.close();
                    JSONObject pJSON = new JSONObject("" + Response);
                    // training is assigned before the remaining keys are parsed, so a missing key
                    // leaves a partly filled object that onPostExecute still binds.
                    training = new trainingDetail();
                    boolean new_JSON_error = false;
                    training.setIsCondition(status);
                    JSONObject placeJSON = new JSONObject(pJSON.getJSONObject("academicPlace").toString());
                    JSONObject trainingDtJSON = null, subjectJSON = null, entryJSON = null;
                    // Training reads the plain academic keys, takes the place price as the main
                    // price and stores pwdLogin. Special reads the *Special variants, stores the
                    // place price as priceExtra and the session's trainingPrice as the main price,
                    // and sets no password.
                    if(getIntent().getStringExtra("Type").equals("Training")) {
                        trainingDtJSON = new JSONObject(pJSON.getJSONObject("academicTrainingDt").toString());
                        subjectJSON = new JSONObject(pJSON.getJSONObject("academicSubject").toString());
                        JSONObject replyJSON = new JSONObject(pJSON.getJSONObject("academicReply").toString());

                        // The entry object is optional: a missing or non-object key sets
                        // new_JSON_error instead of aborting, and initLetter then gets the "null"
                        // marker below.
                        try {
                            entryJSON = new JSONObject(pJSON.getJSONObject("academicEntry").toString());
                            new_JSON_error = false;
                        } catch(Exception io) {
                            new_JSON_error = true;
                            entryJSON = null;
                        }

                        training.setPwdLogin(pJSON.getString("pwdLogin"));
                        training.setPrice(placeJSON.getString("price"));
                        training.setReplyDesc(replyJSON.getString("replyDesc"));


                    } else if(getIntent().getStringExtra("Type").equals("Special")) {
                        Log.d("TAG", String.format("OK Type: %s ", getIntent().getStringExtra("Type")));
                        trainingDtJSON = new JSONObject(pJSON.getJSONObject("academicTrainingDtSpecial").toString());
                        subjectJSON = new JSONObject(pJSON.getJSONObject("academicSubjectSpecial").toString());
                        JSONObject replyJSON = new JSONObject(pJSON.getJSONObject("academicReply").toString());

                        try {
                            entryJSON = new JSONObject(pJSON.getJSONObject("academicEntrySpecial").toString());
                            new_JSON_error = false;

                        } catch(Exception io) {
                            new_JSON_error = true;
                            entryJSON = null;
                        }

                        training.setPriceExtra(placeJSON.getString("price"));
                        training.setPrice(trainingDtJSON.getString("trainingPrice"));
                        training.setReplyDesc(replyJSON.getString("replyDesc"));
                    }
                    training.setSubject(subjectJSON.getString("name"));
                    training.setDate(trainingDtJSON.getString("date"));
                    training.setPlace(placeJSON.getString("name"));
                    training.setReplyDate(pJSON.getString("replyDate"));
                    training.setReply(pJSON.getInt("reply"));

                    training.setNote(pJSON.getString("noteDesc"));
                    // The literal "null" is the no-file marker that onPostExecute compares
                    // against. It matches the text org.json getString returns for a JSON null, so
                    // link and attachment are checked the same way.
                    if(new_JSON_error == true) {
                        training.setInitLetter("null");
                    } else {
                        training.setInitLetter(entryJSON.getString("initLetter"));
                        // actDate is set only when the entry object exists and stays null
                        // otherwise, which keeps the submit button visible in the status check.
                        training.setActDate(entryJSON.getInt("date"));
                    }
                    training.setAccept(pJSON.getInt("accept"));
                    training.setLink(subjectJSON.getString("lk"));
                    training.setAttachment(pJSON.getString("attachment"));
                    // Both ids feed the Special confirm URL; the Training confirm URL uses
                    // neither.
                    training.setSubjectId(subjectJSON.getInt("id"));
                    training.setSpecialId(trainingDtJSON.getInt("id"));
                    Log.d("TAG", String.format("academicSubject: %s ",subjectJSON.getString("name")));
                    Log.d("TAG", String.format("Kanda: "));
                }
                urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String Result) {
            // Runs on the UI thread even when the fetch failed. Each binding below sits in its own
            // try, so a null training or a null field affects only that one view.
            super.onPostExecute(Result);
            TextView data_name_subj = (TextView) findViewById(R.id.name_subj_reg);
            TextView data_train_date = (TextView) findViewById(R.id.timeLine_train);
            TextView data_train_place = (TextView) findViewById(R.id.place_train);
            TextView data_train_price = (TextView) findViewById(R.id.price_train);
            TextView data_train_note = (TextView) findViewById(R.id.note_train);
            TextView data_train_accept_date = (TextView) findViewById(R.id.accept_date_train);
            TextView price_food_header = (TextView) findViewById(R.id.price_food_header);
            TextView price_train_header = (TextView) findViewById(R.id.price_train_header);
            TextView price_food = (TextView) findViewById(R.id.price_food);
            TextView data_status1 = (TextView) findViewById(R.id.data_status2);
            TextView data_use_and_pass_of_wifi_password = (TextView) findViewById(R.id.data_use_and_pass_of_wifi_password);
            TextView data_use_and_pass_of_wifi = (TextView) findViewById(R.id.data_use_and_pass_of_wifi);
            TextView accept_data_use_and_pass_of_wifi = (TextView) findViewById(R.id.accept_data_use_and_pass_of_wifi);
            TextView accept_data_use_and_pass_of_wifi_password = (TextView) findViewById(R.id.accept_data_use_and_pass_of_wifi_password);
            Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
            TextView acceptText = (TextView) findViewById(R.id.acceptText);
            TextView conditionText = (TextView) findViewById(R.id.condition_money);
            TextView calendar_train = (TextView) findViewById(R.id.calendar_train);
            TextView fileHomeworkLabel = (TextView) findViewById(R.id.fileHomeworkLabel);
            ImageView fileHomeworkImage = (ImageView) findViewById(R.id.fileHomeworkImage);
            TextView fileAttachmentLabel = (TextView) findViewById(R.id.fileAttachmentLabel);
            ImageView fileAttachmentImage = (ImageView) findViewById(R.id.fileAttachmentImage);
            ImageView calendar_train_file = (ImageView) findViewById(R.id.calendar_train_file);
            TextView calendar_train_header_file = (TextView) findViewById(R.id.calendar_train_header_file);
            SharedPreferences shared = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
            // When nothing is stored, "not found!" is used verbatim in the Wi-Fi account name and
            // the confirm URL.
            DATA_CODE = shared.getString("DATA_CODE", "not found!");

            try {
                // A true flag leaves the layout's text in place; the click listener below opens
                // the conditions screen only in that case.
                if(training.getIsCondition() == false) {
                    conditionText.setText("-");
                }
            } catch(Exception io) {
                conditionText.setText("-");
            }

            try {
                if(training.getReplyDate() != null) {
                    data_train_accept_date.setText(training.getReplyDate());
                }
            } catch(Exception io) {
                data_train_accept_date.setText(null);
            }

            try {
                // The parse is only a gate. A non-integer or null price such as "1,500" throws and
                // clears the field, while "1500" is shown as "1500 บาท". The gate checks getPrice,
                // but the text shown is getPriceExtra.
                int price_foodx = Integer.parseInt(training.getPrice());
                price_food.setText(String.format("%s บาท", training.getPriceExtra()));
            } catch(Exception io) {
                price_food.setText(null);
            }


            try {
                // The same gate for the training price, which holds trainingPrice for Special and
                // the place price for Training.
                int price_trainx = Integer.parseInt(training.getPrice());
                data_train_price.setText(String.format("%s บาท", training.getPrice()));
            } catch(Exception io) {
                data_train_price.setText(null);
            }

            //default set
            accept_data_use_and_pass_of_wifi.setText(String.format("%s@university.example",DATA_CODE));

            try {
                // Overwrites the value set in onCreate. For Special pwdLogin is null and the view
                // is cleared, but those rows are hidden in that mode; only a null training reaches
                // the placeholder.
                accept_data_use_and_pass_of_wifi_password.setText(training.getPwdLogin());
            } catch(Exception io) {
                accept_data_use_and_pass_of_wifi_password.setText("อยู่ระหว่างดำเนินการ");
            }

            // These four fields fall back to the placeholder text only when training is null; a
            // null field just leaves its view empty.
            try {
                data_name_subj.setText(training.getSubject());
            } catch(Exception io) {
                data_name_subj.setText("อยู่ระหว่างดำเนินการ");
            }


            try {
                data_train_date.setText(training.getDate());
            } catch(Exception io) {
                data_train_date.setText("อยู่ระหว่างดำเนินการ");
            }

            try {
                data_train_place.setText(training.getPlace());
            } catch(Exception io) {
                data_train_place.setText("อยู่ระหว่างดำเนินการ");
            }



            try {
                data_train_note.setText(training.getNote());
            } catch(Exception io) {
                data_train_note.setText("อยู่ระหว่างดำเนินการ");
            }


            //กำหนดการ
            try {
                Log.d("TAG", String.format("training.getInitLetter : %s",training.getInitLetter()));
                // When initLetter is not the "null" marker, the schedule header and icon are
                // shown, and the icon opens the PDF reader with initLetter as the "PDF" extra.
                // Otherwise, or when training is null, both are hidden.
                if(training.getInitLetter().equals("null") == false) {
                    calendar_train_header_file.setVisibility(View.VISIBLE);
                    calendar_train_file.setVisibility(View.VISIBLE);
                    calendar_train_file.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Training_detail.this, Activity_general_news_read_pdf.class);
                            i.putExtra("PDF",training.getInitLetter());
                            startActivity(i);
                        }
                    });
                } else {
                    calendar_train_header_file.setVisibility(View.GONE);
                    calendar_train_file.setVisibility(View.GONE);
                }

            } catch(Exception io) {
                calendar_train_header_file.setVisibility(View.GONE);
                calendar_train_file.setVisibility(View.GONE);
            }

            //ชิ่นงาน
            try {
                // A real link only attaches the click handler and keeps the layout's visibility.
                // The "null" marker or a null training hides the homework label and icon.
                if(training.getLink().equals("null") == false) {

                    fileHomeworkImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(Training_detail.this, Activity_general_news_read_pdf.class);
                            i.putExtra("PDF", training.getLink());
                            startActivity(i);
                        }
                    });
                } else {
                    fileHomeworkLabel.setVisibility(View.GONE);
                    fileHomeworkImage.setVisibility(View.GONE);
                }
            } catch(Exception io) {
                fileHomeworkLabel.setVisibility(View.GONE);
                fileHomeworkImage.setVisibility(View.GONE);
            }

            //เอกสารเพิ่มเติม
            try {
                // Same pattern for the attachment, except that the reader also gets "fullUrl" set
                // to "YES", which the schedule and homework links don't send.
                if(training.getAttachment().equals("null") == false) {
                    fileAttachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(Training_detail.this, Activity_general_news_read_pdf.class);
                            i.putExtra("fullUrl","YES");
                            i.putExtra("PDF", training.getAttachment());
                            startActivity(i);

                        }
                    });
                } else {
                    fileAttachmentLabel.setVisibility(View.GONE);
                    fileAttachmentImage.setVisibility(View.GONE);
                }
            } catch(Exception io) {
                fileAttachmentLabel.setVisibility(View.GONE);
                fileAttachmentImage.setVisibility(View.GONE);
            }

            //ข้อมูลชิ้นงาน กับ เอกสารเพิ่มเติม
            try {
                // Must run after the homework block: when all three files are absent, it makes
                // visible again the homework label that block just hid and shows "- " in it. A
                // null training lands in the catch and does the same.
                if(training.getInitLetter().equals("null") && training.getAttachment().equals("null") && training.getLink().equals("null")) {
                    fileHomeworkLabel.setText("- ");
                    fileHomeworkLabel.setVisibility(View.VISIBLE);
                }
            } catch(Exception io) {
                fileHomeworkLabel.setText("- ");
                fileHomeworkLabel.setVisibility(View.VISIBLE);
            }

            //สถานะพิจารณา
            try {
                // acceptText starts hidden and is shown only for reply codes 9 or 1.
                acceptText.setVisibility(View.GONE);
                Log.d("TAG", String.format("Kanda.getDate:  %s",training.getDate()));
                // Submit is hidden when date is "0" or actDate is 0; a null actDate keeps it.
                if(training.getDate().equals("0") || Integer.valueOf(0).equals(training.getActDate())) {
                    btnSubmit.setVisibility(View.GONE);
                }
                // Reply 9 or 1 hides submit and shows the server's replyDesc; any other code
                // leaves submit as the date check set it. A null training, date or reply throws,
                // and the catch keeps acceptText hidden but leaves btnSubmit in whatever state it
                // had reached.
                if(training.getReply() ==  9 || training.getReply() == 1) {
                    btnSubmit.setVisibility(View.GONE);
                    acceptText.setText(training.getReplyDesc());
                    acceptText.setVisibility(View.VISIBLE);

                }

            } catch(Exception io) {
                acceptText.setVisibility(View.GONE);
            }


            // The listener checks training itself, because the click can come after a failed
            // fetch.
            conditionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(training != null && training.getIsCondition() == true) {
                        Intent i = new Intent(Training_detail.this, condition_money.class);
                        i.putExtra("Type",getIntent().getStringExtra("Type"));
                        startActivity(i);
                    }
                }
            });
            // Wired even when the fetch failed. Training builds Confirm_Training plus DATA_CODE.
            // Special needs the fetched ids and returns early without training; for example,
            // DATA_CODE "123", subjectId 7 and specialId 42 give Confirm_Special plus "123/7/42".
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    all_url_api url = new all_url_api();
                    if(getIntent().getStringExtra("Type").equals("Training")) {
                        strUrl = String.format("%s%s", url.Confirm_Training, DATA_CODE);
                    } else {
                        if (training == null) {
                            return;
                        }
                        strUrl = String.format("%s%s/%d/%d", url.Confirm_Special, DATA_CODE,training.getSubjectId(),training.getSpecialId());
                    }
                    Log.d("TAG",String.format("Before strUrl : %s",strUrl));
                    // No request is sent without confirmation. The "ใช่" button is registered as
                    // the negative button and is the one that confirms, while the positive
                    // "ยกเลิก" button does nothing and the dialog just closes.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Training_detail.this, R.style.AlertDialogTheme);
                    alertDialog.setMessage("คุณต้องการตอบรับกิจกรรมใช่หรือไม่");
                    alertDialog.setNegativeButton("ใช่", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The PUT is started and the activity finishes at once, without
                            // waiting for the result; a failed confirmation is shown as a toast.
                            new HTTPAsyncTask().execute(strUrl);
                            finish();
                            Intent igo = new Intent(Training_detail.this,Fragment_more_semina_intense_subj.class);
                            // When an instance is already in the task, CLEAR_TOP removes the
                            // activities above it instead of stacking another copy.
                            igo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(igo);
                        }
                    });
                    alertDialog.setPositiveButton("ยกเลิก", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            //ทำไม่ไรสักอย่าง
                        }
                    });

                    alertDialog.show();
                }
            });
            // Closes the po.download call made in onCreate, once all views are bound.
            po.stopDown();



        }
    }

    /**
     * Plain holder for one parsed registration, built in doInBackground and read on the UI thread.
     * Boxed Integer fields stay null when a key is never set, such as actDate without an entry
     * object, while isCondition defaults to false. Comparing an Integer getter with == against an
     * int unboxes it, which throws on null.
     */
    public class trainingDetail {
        String place;
        String subject;
        String type;
        Integer accept;
        String date;
        String price;
        String priceExtra;
        String pwdLogin;
        String note;
        String replyDate;
        Integer reply;
        boolean isCondition;
        String replyDesc;
        String link;
        String attachment;
        String address1;
        String mobile;
        String email;
        String name;
        String initLetter;
        Integer subjectId;
        Integer specialId;
        Integer actDate;

        public void setPlace(String place) {
            this.place = place;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setAccept(Integer accept) {
            this.accept = accept;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setPriceExtra(String priceExtra) {
            this.priceExtra = priceExtra;
        }

        public void setPwdLogin(String pwdLogin) {
            this.pwdLogin = pwdLogin;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setReplyDate(String replyDate) {
            this.replyDate = replyDate;
        }

        public void setReply(Integer reply) {
            this.reply = reply;
        }

        public void setIsCondition(boolean isCondition) {
            this.isCondition = isCondition;
        }

        public void setReplyDesc(String replyDesc) {
            this.replyDesc = replyDesc;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setAttachment(String attachment) {
            this.attachment = attachment;
        }

        public void setAddress1(String address1) {
            this.address1 = address1;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setInitLetter(String initLetter) {
            this.initLetter = initLetter;
        }

        public void setSubjectId(Integer subjectId) {
            this.subjectId = subjectId;
        }

        public void setSpecialId(Integer specialId) {
            this.specialId = specialId;
        }

        public void setActDate(Integer actDate) {
            this.actDate = actDate;
        }

        public String getPlace() {
            return place;
        }

        public String getSubject() {
            return subject;
        }

        public String getType() {
            return type;
        }

        public  Integer getAccept() {
            return accept;
        }

        public String getDate() {
            return date;
        }

        public String getPrice() {
            return price;
        }

        public String getPriceExtra() {
            return priceExtra;
        }

        public String getPwdLogin() {
            return pwdLogin;
        }

        public String getNote() {
            return note;
        }

        public String getReplyDate() {
            return replyDate;
        }

        public Integer getReply() {
            return reply;
        }

        public boolean getIsCondition() {
            return isCondition;
        }

        public String getReplyDesc() {
            return replyDesc;
        }

        public String getLink() {
            return link;
        }

        public String getAttachment() {
            return attachment;
        }

        public String getAddress1() {
            return address1;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

        public String getInitLetter() {
            return initLetter;
        }

        public Integer getSubjectId() {
            return subjectId;
        }

        public Integer getSpecialId() {
            return specialId;
        }

        public Integer getActDate() {
            return actDate;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow finishes this activity and falls through to return true. Any other item
        // goes to the superclass; writing default first does not change which case matches.
        switch (item.getItemId()) {
            //respond to menu item selection
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                finish();

        }

        return true;

    }

    /**
     * Runs the confirmation PUT off the UI thread. success is set only when httpPut returns
     * normally, so an IOException (including a non-2xx status) or a JSONException leaves it false.
     * onPostExecute ignores the returned text and shows the failure toast with the application
     * context, which stays usable after the activity has finished.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        private boolean success;

        @Override
        protected String doInBackground(String... urls) {
            try {
                Log.d("TAG", String.format("HTTPAsyncTask myURL: %s", urls[0]));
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
                Toast.makeText(getApplicationContext(), "ทำรายการไม่สำเร็จ กรุณาลองใหม่อีกครั้ง", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This sends a PUT with an empty JSON body and returns only the HTTP reason phrase, not the
     * response body. A status outside 2xx throws an IOException.
     */
    private String httpPut(String myUrl) throws IOException, JSONException {
        URL url = new URL(myUrl);

        // 1. create HttpURLConnection
        all_url_api uri = new all_url_api();
        String token = uri.Token;
        Log.d("TAG", String.format("myURL: %s", myUrl));
        // Each call opens a fresh connection and sends the same bearer token as the GETs.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("PUT");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization", String.format("Bearer %s",token));

        // 2. build JSON object
        JSONObject jsonObject = buidJsonObject();

        // 3. add JSON content to PUT request body
        setPostRequestContent(conn, jsonObject);

        // 4. make PUT request to the given URL
        conn.connect();

        // Writing the body has already opened the connection, so the connect() above adds nothing.
        // getResponseCode sends the request and waits; with the range check, 204 succeeds while
        // 404 or 500 throws.
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code);
        }
        String response = "";

        response += conn.getResponseMessage();

        return response;
    }

    /**
     * The body is always an empty object, serialised as "{}", so the confirm URL alone identifies
     * what is confirmed.
     */
    private JSONObject buidJsonObject() throws JSONException {
        return new JSONObject();
    }

    /**
     * Writes the JSON as UTF-8 to the request body. This has to happen before httpPut reads the
     * response code, because reading the response ends the request. Closing the writer also closes
     * os.
     */
    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }

}
