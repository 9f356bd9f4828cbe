/*
 * Shows the logged-in student's personal record. onCreateView reads the student's identifiers from
 * the "UserLogin" shared preferences, binds the layout's views and starts one progress indicator.
 * Each onResume starts a second indicator and launches WebApiTask. On a worker thread, the task
 * fetches the detail JSON with a bearer token, reads the logo name and checks whether the photo
 * URL answers, storing each result in an outer field. onPostExecute then runs on the main thread:
 * it loads both images with Picasso, fills the text views or replaces the content with a message,
 * and stops the indicators. onCreateView must run before onResume, because the task uses po and
 * the views bound there.
 */
package com.evdanix.stouandroid.StudentInfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_personal_info extends Fragment {
    View view;
    /**
     * A string flag holding "YES" or "NO". onResume sets it to "YES", and onPreExecute reads it
     * and resets it to "NO". Only a log line depends on it.
     */
    String myOnResume = "NO";
    /**
     * The DATA_ and EDU_ values come from preferences in onCreateView. personal_img and logoImage
     * are written by the background task and read in onPostExecute.
     */
    String DATA_NAME, DATA_CODE, EDU_NAME, EDU_ID, DATA_MOBILE, DATA_EMAIL, DATA_ID, personal_img, logoImage;
    ArrayList<String > fullname = new ArrayList<String>();
    /**
     * po is created once in onCreateView, and a fresh po2 is created on every onResume.
     * onPostExecute stops both on each of its paths: record shown, not-found message, or JSON
     * error.
     */
    progress po, po2;
    JSONObject jsonObject01;
    SharedPreferences shared;
    ImageView personImage, mainActivity_logo;
    TextView textView_code, textView_fullname, textView_EdutionLevel, textView_Couse,
            textView_Major, textView_Program, textView_SubjectMajor, textView_StartLean, textView_Address, textView_mobile,
            textView_email, textView_BeforeEdution, textView_personBeforeEdutionHeader, textView_Status, textView_FocusDepartmentSubject, personCount3Edution, personDepart, textIdCard,
            textView_ProgramHeader, textViewPLAN_NAME_Status, textviewVERIFY_FLAG_Status;
    /**
     * Both fields are written on the worker thread in doInBackground and read on the main thread
     * in onPostExecute. AsyncTask runs those two steps in that order.
     */
    int responseCode;
    boolean isPersonalImage;


    public Fragment_personal_info() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personal_info_bachelor, container, false);
        // Each key falls back to "not found!" when absent, so later code always gets a non-null
        // string. For example, a missing DATA_CODE makes the request URL end in that text.
        SharedPreferences shared = getActivity().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        shared.getString("EDU_CODE", "not found!");
        this.DATA_NAME = shared.getString("DATA_NAME", "not found!");
        this.DATA_CODE = shared.getString("DATA_CODE", "not found!");
        this.EDU_NAME = shared.getString("EDU_NAME", "not found!");
        // EDU_ID is read from the "EDU_CODE" key, the same key as the discarded read above, and is
        // compared with "1" below.
        this.EDU_ID = shared.getString("EDU_CODE", "not found!");
        this.DATA_MOBILE = shared.getString("DATA_MOBILE", "not found!");
        this.DATA_EMAIL = shared.getString("DATA_EMAIL", "not found!");
        this.DATA_ID = shared.getString("DATA_ID", "not found!");

        // The indicator started here stays up until onPostExecute stops it. Since onResume starts
        // po2 as well, two indicators are open while the first fetch runs.
        po = new progress();
        po.download(getActivity());

        mainActivity_logo = view.findViewById(R.id.mainActivity_logo);
        personImage = view.findViewById(R.id.personImage);
        textView_code = view.findViewById(R.id.personCode);
        textView_fullname = view.findViewById(R.id.personFullname);
        textView_EdutionLevel = view.findViewById(R.id.personEdutionLevel);
        textView_Couse = view.findViewById(R.id.personCourse);
        textView_Major = view.findViewById(R.id.personMajor);
        textView_ProgramHeader = view.findViewById(R.id.personProgramHeader);
        textView_Program = view.findViewById(R.id.personProgram);
        textView_SubjectMajor = view.findViewById(R.id.personSubMajor);
        textView_StartLean = view.findViewById(R.id.personStartLean);
        personCount3Edution = view.findViewById(R.id.personCount3Edution);
        textView_Address = view.findViewById(R.id.personAddress);
        textView_mobile = view.findViewById(R.id.personMobile);
        textView_email = view.findViewById(R.id.personEmail);
        textView_BeforeEdution = view.findViewById(R.id.personBeforeEdution);
        textView_personBeforeEdutionHeader = view.findViewById(R.id.personBeforeEdutionHeader);
        textView_Status = view.findViewById(R.id.personStatus);
        textView_FocusDepartmentSubject = view.findViewById(R.id.personFocusDepartmentSubject);
        textViewPLAN_NAME_Status = view.findViewById(R.id.PLAN_NAME_Status);
        textviewVERIFY_FLAG_Status = view.findViewById(R.id.VERIFY_FLAG_Status);
        textIdCard = view.findViewById(R.id.personIdText);
        // When the education code is "1", the program header and value are set to GONE and take no
        // layout space. onPostExecute still writes PROGRAM_THA_NAME into the hidden view.
        if(this.EDU_ID.equals("1")){
            textView_ProgramHeader.setVisibility(View.GONE);
            textView_Program.setVisibility(View.GONE);
        }

        personImage.setMaxHeight(134);
        personImage.setMaxWidth(108);

        // The button opens Activity_personal_edit with the current email and mobile text and
        // request code 1. It is set to GONE before the view is returned, so the listener only
        // fires if the button is shown again.
        Button button = (Button) view.findViewById(R.id.personEditBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Activity_personal_edit.class) ;
                // Both extras are copied from the text views. They hold whatever onPostExecute
                // wrote, including the single space used for placeholder values.
                intent.putExtra("email", textView_email.getText().toString() );
                intent.putExtra("mobile", textView_mobile.getText().toString() );
                startActivityForResult(intent, 1);
            }
        });
        button.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TAG", String.format("onResume DATA_CODE : %s", this.DATA_CODE) );
        myOnResume = "YES";
        po2 = new progress();
        po2.download(getActivity());
        // A new task runs on every resume and fetches all three URLs again. Each run overwrites
        // the same outer fields and views.
        new WebApiTask().execute();
    }

    private void setNotInformation() {
        textviewVERIFY_FLAG_Status.setVisibility(View.GONE);
    }

    private class WebApiTask extends AsyncTask<String, Integer, String> {
        String myUrl, token;

        @Override
        protected void onPreExecute() {
            // Only logging depends on the flag. Resetting it means the message appears once per
            // onResume.
            if (myOnResume.equals("YES")) {
                Log.d("TAG", String.format("myOnResume : %s", DATA_CODE));
                myOnResume = "NO";
            }
        }

        @Override
        protected String doInBackground(String... params) {

            all_url_api urlApi = new all_url_api();
            // The detail URL is the configured prefix with the student code appended.
            myUrl = urlApi.personal_detail + DATA_CODE;
            token = urlApi.Token;
            // The photo path uses the code's first two characters as a folder. For example, code
            // "6512345678" gives Personal_img + "65/6512345678.jpg". A code shorter than two
            // characters throws StringIndexOutOfBoundsException, which neither catch below
            // handles.
            personal_img = urlApi.Personal_img + DATA_CODE.substring(0,2) + "/" + DATA_CODE + ".jpg";
            String logo1 = urlApi.logo1;


            try {

                URL url = new URL(myUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setAllowUserInteraction(false);
                httpURLConnection.setInstanceFollowRedirects(true);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The token from all_url_api is sent as a bearer Authorization header on both the
                // detail and the logo requests.
                httpURLConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                httpURLConnection.connect();
                httpURLConnection.setConnectTimeout(15000);

                // The code is kept in a field because onPostExecute uses it to choose between
                // filling the views and showing the not-found message. jsonObject01 is emptied once
                // a reply arrives and only assigned when it is HTTP_OK and parses.
                responseCode = httpURLConnection.getResponseCode();
                jsonObject01 = null;
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = httpURLConnection.getInputStream();
                    // Only the first line of the body is read, so the reply must be a single-line
                    // JSON object. An empty body makes readLine return null, line + "" becomes
                    // "null", and the JSONObject constructor throws JSONException. That leaves
                    // jsonObject01 null and skips the logo and photo steps.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    String line = reader.readLine();
                    is.close();
                    jsonObject01 = new JSONObject(line + "");

                }

                // The logo request reuses the same method and headers, and the reply's "name"
                // field becomes logoImage. On a non-200 reply, logoImage keeps its earlier value,
                // which is null on the first run.
                URL logoUrl = new URL(logo1);
                HttpURLConnection httpURLConnection1 = (HttpURLConnection) logoUrl.openConnection();
                httpURLConnection1.setAllowUserInteraction(false);
                httpURLConnection1.setInstanceFollowRedirects(true);
                httpURLConnection1.setRequestMethod("GET");
                httpURLConnection1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                httpURLConnection1.setRequestProperty("Authorization", String.format("Bearer %s", token));
                httpURLConnection1.connect();
                httpURLConnection1.setConnectTimeout(15000);
                if (httpURLConnection1.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is2 = httpURLConnection1.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is2, "UTF-8"), 8);
                    String line = reader.readLine();
                    is2.close();
                    JSONObject jsonObject02 = new JSONObject(line + "");
                    logoImage = jsonObject02.getString("name");

                }

                // Probe whether the student's photo exists
                URL url3 = new URL(personal_img);
                // The photo probe sends no Authorization header and reads only the status code.
                // The body is never fetched here, because Picasso downloads the image later.
                HttpURLConnection connection = (HttpURLConnection) url3.openConnection();
                connection.setConnectTimeout(15000);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    isPersonalImage = true ;
                } else {
                    isPersonalImage = false;
                }

            } catch (IOException e) {
                // Any exception ends the background step early. Fields not yet written keep their
                // earlier values, and onPostExecute still runs and decides from them. On a first
                // run with a network failure, responseCode is still 0, which leads to the
                // not-found message.
                e.printStackTrace();
                Log.d("TAG", "error catch IOException : %s", e);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("TAG", "error catch JSONException : %s", e);
            }
            // The return value is unused, because onPostExecute works only from the outer fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The logo URL is base() + "uploads/" + logoImage. For example, a name of "a.png"
            // loads base() + "uploads/a.png".
            Picasso.get().load(all_url_api.base() + "uploads/"+logoImage)
                    .into(mainActivity_logo);

            // When the probe did not return 200, or never ran, a fixed no-image picture from the
            // same base URL is shown instead of the student photo.
            if( isPersonalImage ){
                Picasso.get().load(personal_img)
                        .into((ImageView) view.findViewById(R.id.personImage));
            }else {
                Picasso.get().load(all_url_api.base() + "photo/noimage.png")
                        .into((ImageView) view.findViewById(R.id.personImage));
            }
            try {
                Log.i("TAG", String.format(" HTTP Response Code : %d", responseCode));


                if (responseCode == HttpURLConnection.HTTP_OK && jsonObject01 != null) {
                    // The loop runs jsonObject01.length() times, once per key in the object. Each
                    // pass writes the same views from the same keys.
                    for (int i = 0; i < jsonObject01.length(); i++) {

                        // Each field follows one rule: "-" or "null" is shown as a single space.
                        // Android's org.json getString returns "null" for a JSON null, so that
                        // check covers explicit nulls. A missing key throws JSONException and
                        // jumps to the catch, keeping whatever views were already filled.
                        if (jsonObject01.getString("STUDENT_NAME_THA").equals("-") || jsonObject01.getString("STUDENT_NAME_THA").equals("null")) {
                            textView_fullname.setText(" ");
                        } else {
                            textView_fullname.setText(jsonObject01.getString("STUDENT_NAME_THA"));
                        }

                        if (jsonObject01.getString("STUDENT_CODE").equals("-") || jsonObject01.getString("STUDENT_CODE").equals("null")) {
                            textView_code.setText(" ");
                        } else {
                            textView_code.setText(jsonObject01.getString("STUDENT_CODE"));
                        }

                        if (jsonObject01.getString("EMAIL").equals("-") || jsonObject01.getString("EMAIL").equals("null")) {
                            textView_email.setText(" ");
                        } else {
                            textView_email.setText(jsonObject01.getString("EMAIL"));
                        }

                        if (jsonObject01.getString("EDUCATION_TYPE_THA_NAME").equals("-") || jsonObject01.getString("EDUCATION_TYPE_THA_NAME").equals("null")) {
                            textView_EdutionLevel.setText(" ");
                        } else {
                            textView_EdutionLevel.setText(jsonObject01.getString("EDUCATION_TYPE_THA_NAME"));
                        }

                        if (jsonObject01.getString("MOBILE_NO").equals("-") || jsonObject01.getString("MOBILE_NO").equals("null")) {
                            textView_mobile.setText(" ");
                        } else {
                            textView_mobile.setText(jsonObject01.getString("MOBILE_NO"));
                        }

                        if (jsonObject01.getString("CURRICULUM_THA_NAME").equals("-") || jsonObject01.getString("CURRICULUM_THA_NAME").equals("null")) {
                            textView_Couse.setText(" ");
                        } else {
                            textView_Couse.setText(jsonObject01.getString("CURRICULUM_THA_NAME"));
                        }

                        if (jsonObject01.getString("FAC_THA_NAME").equals("-") || jsonObject01.getString("FAC_THA_NAME").equals("null")) {
                            textView_Major.setText(" ");
                        } else {
                            textView_Major.setText(jsonObject01.getString("FAC_THA_NAME"));
                        }

                        if (jsonObject01.getString("PROGRAM_THA_NAME").equals("-") || jsonObject01.getString("PROGRAM_THA_NAME").equals("null")) {
                            textView_Program.setText(" ");
                        } else {
                            textView_Program.setText(jsonObject01.getString("PROGRAM_THA_NAME"));
                        }

                        if (jsonObject01.getString("MAJOR_THA_NAME").equals("-") || jsonObject01.getString("MAJOR_THA_NAME").equals("null")) {
                            textView_SubjectMajor.setText(" ");
                        } else {
                            textView_SubjectMajor.setText(jsonObject01.getString("MAJOR_THA_NAME"));
                        }

                        if (jsonObject01.getString("REGISTER_SEM_YEAR").equals("-") || jsonObject01.getString("REGISTER_SEM_YEAR").equals("null")) {
                            textView_StartLean.setText(" ");
                        } else {
                            textView_StartLean.setText(jsonObject01.getString("REGISTER_SEM_YEAR"));
                        }

                        // FORECAST_SEM_YEAR is shown in personCount3Edution, next to the
                        // registration semester above.
                        if (jsonObject01.getString("FORECAST_SEM_YEAR").equals("-") || jsonObject01.getString("FORECAST_SEM_YEAR").equals("null")) {
                            personCount3Edution.setText(" ");
                        } else {
                            personCount3Edution.setText(jsonObject01.getString("FORECAST_SEM_YEAR"));
                        }

                        if (jsonObject01.getString("ADDR_THA").equals("-") || jsonObject01.getString("ADDR_THA").equals("null")) {
                            textView_Address.setText(" ");
                        } else {
                            textView_Address.setText(jsonObject01.getString("ADDR_THA"));
                        }

                        // SUB_DEGREE_NAME fills the prior-education view that has its own header,
                        // textView_personBeforeEdutionHeader.
                        if (jsonObject01.getString("SUB_DEGREE_NAME").equals("-") || jsonObject01.getString("SUB_DEGREE_NAME").equals("null")) {
                            textView_BeforeEdution.setText(" ");
                        } else {
                            textView_BeforeEdution.setText(jsonObject01.getString("SUB_DEGREE_NAME"));
                        }

                        if (jsonObject01.getString("STATUS_NAME").equals("-") || jsonObject01.getString("STATUS_NAME").equals("null")) {
                            textView_Status.setText(" ");
                        } else {
                            textView_Status.setText(jsonObject01.getString("STATUS_NAME"));
                        }

                        if (jsonObject01.getString("PLAN_NAME").equals("-") || jsonObject01.getString("PLAN_NAME").equals("null")) {
                            textViewPLAN_NAME_Status.setText(" ");
                        } else {
                            textViewPLAN_NAME_Status.setText(jsonObject01.getString("PLAN_NAME"));
                        }

                        // VERIFY_FLAG is written even though setNotInformation can hide this view.
                        // Hiding changes only visibility, not the text.
                        if (jsonObject01.getString("VERIFY_FLAG").equals("-") || jsonObject01.getString("VERIFY_FLAG").equals("null")) {
                            textviewVERIFY_FLAG_Status.setText(" ");
                        } else {
                            textviewVERIFY_FLAG_Status.setText(jsonObject01.getString("VERIFY_FLAG"));
                        }

                        if (jsonObject01.getString("PRO_NAME").equals("-") || jsonObject01.getString("PRO_NAME").equals("null")) {
                            textView_FocusDepartmentSubject.setText(" ");
                        } else {
                            textView_FocusDepartmentSubject.setText(jsonObject01.getString("PRO_NAME"));
                        }
                        // ID_CARD skips the placeholder check, so "-" or "null" appear exactly as
                        // sent. A missing key here also raises JSONException.
                        textIdCard.setText(jsonObject01.getString("ID_CARD"));

                        po.stopDown();
                        // po2 is null only if onResume has never run. That cannot happen here,
                        // since the task is started from onResume, but the check guards each stop
                        // call.
                        if(po2 != null) {
                            po2.stopDown();
                        }
                    }
                } else {
                    // This branch also covers a 200 reply whose body failed to parse, because
                    // jsonObject01 then stays null.
                    po.stopDown();
                    if(po2 != null) {
                        po2.stopDown();
                    }
                    int state = responseCode;
                    ConstraintLayout c = view.findViewById(R.id.constrainLayout_inScrollView_Person);
                    // Every child of the scroll content is removed, so the message replaces the
                    // whole record instead of appearing beside empty fields.
                    c.removeAllViews();
                    TextView textView = new TextView(view.getContext());
                    textView.setText("ไม่พบข้อมูล");
                    textView.setGravity(Gravity.CENTER);
                    // The message height is the screen height in pixels minus 100. For example, a
                    // 2340-pixel screen gives 2240, which keeps the text centred in roughly one
                    // screen.
                    textView.setHeight(view.getResources().getDisplayMetrics().heightPixels - 100);
                    textView.setTextSize(18);
                    LinearLayout.LayoutParams Params22 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    textView.setLayoutParams(Params22);
                    c.addView(textView);
                }

            } catch (JSONException e) {
                // A JSON error while filling the views still stops both indicators, so the screen
                // is not left waiting.
                e.printStackTrace();
                po.stopDown();
                if(po2 != null) {
                    po2.stopDown();
                }
            }
        }
    }
}
