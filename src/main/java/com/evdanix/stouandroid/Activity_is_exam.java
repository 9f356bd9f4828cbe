/*
 * Fetches the signed-in user's exam schedule from a web API and shows it as a list of term headers
 * and exam detail rows. onCreate shows a progress dialog and starts an AsyncTask whose background
 * step does an authenticated GET and stores the parsed array in the shared jsonArray field.
 * onPostExecute then shows the empty-text view, or calls getAlllDataCalendar to flatten the array
 * into rows and hands them to EfficientAdapter. The progress dialog is stopped on both branches,
 * including when row building throws.
 */
package com.evdanix.stouandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_is_exam extends AppCompatActivity {

    TextView txt_emty;
    ListView show_data_exam;
    /**
     * Written by the background task and read on the UI thread in onPostExecute; it stays null
     * when the request throws, the status is not 200, or the body does not parse as a JSON array,
     * and each of these cases ends in the empty view.
     */
    JSONArray jsonArray = null;
    JSONObject jsonObjectA;
    /**
     * Comes from the "UserLogin" preferences and falls back to "not found!" when the key is
     * absent; it is appended as is to the exam endpoint.
     */
    String DATA_CODE;
    progress po = new progress();
    /**
     * Parallel lists, recreated on every getAlllDataCalendar call, holding the field of JSON
     * element i at index i.
     */
    ArrayList<String> EDU_YEAR;
    ArrayList<String> EDU_SEMESTER;
    ArrayList<String> SUBJ_CODE;
    ArrayList<String> YEAR_SUBJ_THA_NAME;
    ArrayList<String> TOPIC_THAI;
    ArrayList<String> EXAM_DATE;
    ArrayList<String> EXAM_TIME;
    ArrayList<String> BUILDING_CODE;
    ArrayList<String> BUILDING_NAME;
    ArrayList<String> LOCATION_NAME;
    ArrayList<String> ROOM_NO;
    /**
     * Reset to 0 on each build, then set inside the loop to the index after the element's detail
     * row.
     */
    int countDetail = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_is_exam);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The navigation icon exists here only because the up button was enabled just above; it is
        // tinted white in place.
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        SharedPreferences sp = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        DATA_CODE = sp.getString("DATA_CODE", "not found!");

        show_data_exam = (ListView) findViewById(R.id.show_data);
        txt_emty = (TextView) findViewById(R.id.txt_emty);

        // Final so the anonymous task below can fill and attach it once the data has arrived.
        final EfficientAdapter adapterCalendar = new EfficientAdapter(getApplicationContext());
        //progress dialog
        po.download(Activity_is_exam.this); // -  progress
        new AsyncTask<String, Integer, String>() {

            protected void onPreExecute() {
            }

            protected String doInBackground(String... arg0) {
                all_url_api urlApi = new all_url_api();

                // The request URL is the exam endpoint followed directly by DATA_CODE.
                String url = urlApi.Exam_is + DATA_CODE;
                String MY_TOKEN = urlApi.Token;

                String result = null;
                HttpURLConnection conn = null;

                try {

                    URL myUrl = new URL(url);
                    conn = (HttpURLConnection) myUrl.openConnection();
                    conn.setAllowUserInteraction(false);
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    conn.setRequestProperty("Authorization", String.format("Bearer %s", MY_TOKEN));
                    conn.connect();

                    // Only a 200 response is read; any other status leaves jsonArray null.
                    if (conn.getResponseCode() == 200) {
                        // Success
                        InputStream responseBody = conn.getInputStream();
                        // We have to read the response body with a Scanner
                        Scanner s = new Scanner(responseBody, "utf-8").useDelimiter("\\A");
                        // The "\\A" delimiter matches only at the start of input, so next()
                        // returns the whole body as one token; an empty body gives "", which the
                        // JSONArray parse below rejects.
                        result = s.hasNext() ? s.next() : "";
                        s.close();


                        // A parse failure throws before this assignment, so jsonArray keeps its
                        // previous value, which is null on the first and only run.
                        jsonArray = new JSONArray(result);

                    } else {
                        result = "Not Success - code : ";
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // The returned text is not used for the decision in onPostExecute, which looks
                    // only at jsonArray.
                    result = "Error - " + e.getMessage();
                } finally {
                    if (conn != null) {
                        // Runs on success and on failure, so the connection is released whatever
                        // happens above.
                        conn.disconnect();
                    }
                }

                return result;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (jsonArray == null || jsonArray.length() == 0) {
                    txt_emty.setVisibility(View.VISIBLE);
                    po.stopDown();
                } else {
                    txt_emty.setVisibility(View.GONE);
                    show_data_exam.setVisibility(View.VISIBLE);

                    try {
                        // A JSONException here skips attaching the adapter, but the dialog is
                        // still stopped below.
                        adapterCalendar.setData(getAlllDataCalendar());
                        show_data_exam.setAdapter(adapterCalendar);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    po.stopDown();

                }

            }
        }.execute();
    }

    /**
     * Turns jsonArray into list rows: for each element i it copies the fields into the parallel
     * lists, emits a type-0 header "year/semester" unless element i-1 has the same EDU_YEAR and
     * EDU_SEMESTER, then emits a type-1 detail row. For example, terms 2565/1, 2565/1, 2565/2 give
     * header, detail, detail, header, detail: five rows. It throws JSONException when a listed key
     * is missing.
     */
    private ArrayList<choose_data_ExamIS_Activity> getAlllDataCalendar() throws JSONException {

        ArrayList<choose_data_ExamIS_Activity> data_Calendar = new ArrayList<choose_data_ExamIS_Activity>();
        choose_data_ExamIS_Activity dataCalendar;

        /******** Declate Array **********/
        countDetail = 0;

        EDU_YEAR = new ArrayList<>();
        EDU_SEMESTER = new ArrayList<>();
        SUBJ_CODE = new ArrayList<>();
        YEAR_SUBJ_THA_NAME = new ArrayList<>();
        TOPIC_THAI = new ArrayList<>();
        EXAM_DATE = new ArrayList<>();
        EXAM_TIME = new ArrayList<>();
        BUILDING_CODE = new ArrayList<>();
        BUILDING_NAME = new ArrayList<>();
        LOCATION_NAME = new ArrayList<>();
        ROOM_NO = new ArrayList<>();



        for (int i = 0; i < jsonArray.length(); i++) {

            // A non-object element fails this cast rather than throwing a JSONException.
            JSONObject obj = (JSONObject) (jsonArray.get(i));

            countDetail = i + 1;
            // index i is the element's header row (only where a new term starts), i + 1 its detail
            // row; the lists hold element i at index i
            for (int detail = i; detail <= countDetail; detail++) {
                // The fields are appended only on the first pass, which keeps each list index
                // equal to the element index.
                if (countDetail != detail) {

                    EDU_YEAR.add(obj.getString("EDU_YEAR"));
                    EDU_SEMESTER.add(obj.getString("EDU_SEMESTER"));
                    SUBJ_CODE.add(obj.getString("SUBJ_CODE"));
                    YEAR_SUBJ_THA_NAME.add(obj.getString("YEAR_SUBJ_THA_NAME"));
                    TOPIC_THAI.add(obj.getString("TOPIC_THAI"));
                    EXAM_DATE.add(obj.getString("EXAM_DATE"));
                    EXAM_TIME.add(obj.getString("EXAM_TIME"));
                    BUILDING_CODE.add(obj.getString("BUILDING_CODE"));
                    BUILDING_NAME.add(obj.getString("BUILDING_NAME"));
                    LOCATION_NAME.add(obj.getString("LOCATION_NAME"));
                    ROOM_NO.add(obj.getString("ROOM_NO"));

                    Log.d("YUYUYUTO", EDU_YEAR.get(i));
                }


                dataCalendar = new choose_data_ExamIS_Activity();
                if (detail == i) {
                    // Element 0 always gets a header; later elements get one only when the year or
                    // the semester differs from the element before, so the same term must be
                    // adjacent in the response to share a header.
                    if (i > 0 && EDU_YEAR.get(i).equals(EDU_YEAR.get(i - 1)) && EDU_SEMESTER.get(i).equals(EDU_SEMESTER.get(i - 1))) continue;
                    dataCalendar.setType(0);
                    dataCalendar.setHead_Year("ปีการศึกษา " + EDU_YEAR.get(i) + "/" + EDU_SEMESTER.get(i));
                    data_Calendar.add(dataCalendar);
                } else {
                    dataCalendar.setType(1);
                    // Here detail - 1 equals i, so the detail row reads the current element; code
                    // and name are joined with no separator.
                    dataCalendar.setDetail_main(SUBJ_CODE.get(detail - 1) + YEAR_SUBJ_THA_NAME.get(detail - 1));
                    dataCalendar.setSUBJ_CODE(SUBJ_CODE.get(detail - 1));
                    dataCalendar.setYEAR_SUBJ_THA_NAME(YEAR_SUBJ_THA_NAME.get(detail - 1));
                    dataCalendar.setDetail_topic(TOPIC_THAI.get(detail - 1));
                    // Each display value gets a Thai label prefix here, and the adapter shows
                    // these prefixed strings.
                    dataCalendar.setDetail_location_exam("สนามสอบ : " + LOCATION_NAME.get(detail - 1));
                    dataCalendar.setDetail_day("วันที่ " + EXAM_DATE.get(detail - 1));
                    dataCalendar.setDetail_time("เวลา : " + EXAM_TIME.get(detail - 1));
                    dataCalendar.setDetail_room("ห้องที่ : " + ROOM_NO.get(detail - 1));
                    dataCalendar.setDetail_building("อาคาร : " + BUILDING_CODE.get(detail - 1));
                    dataCalendar.setDetail_building_name("ชื่ออาคาร : " + BUILDING_NAME.get(detail - 1));
                    data_Calendar.add(dataCalendar);
                }
            }
        }


        return data_Calendar;
    }

    /**
     * Serves the rows built by getAlllDataCalendar; setData must run before the adapter is
     * attached, because getCount reads the list directly.
     */
    public class EfficientAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        Context mContext;
        ArrayList<choose_data_ExamIS_Activity> dataDetailCalendar;

        EfficientAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);

        }

        public void setData(ArrayList<choose_data_ExamIS_Activity> r) {
            this.dataDetailCalendar = r;
        }

        @Override
        public int getCount() {
            return dataDetailCalendar.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs every getItemViewType value to be below this count; any built list
            // holds at least the first header and its detail row, so types 0 and 1 fit.
            return dataDetailCalendar.size();
        }

        @Override
        public int getItemViewType(int position) {
            return dataDetailCalendar.get(position).getType();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            choose_data_ExamIS_Activity data = dataDetailCalendar.get(position);
            switch (type) {
                case 0:
                    custom_listview_headerCalendar custom_headerCalendar = new custom_listview_headerCalendar(parent.getContext());
                    custom_headerCalendar.setHeader_calendar(data.getHead_Year());
                    return custom_headerCalendar;
                case 1:
                    custom_listview_is_activity custom_headerCalendar3 = new custom_listview_is_activity(parent.getContext());
                    // Subject code and name are passed raw, while the other setters receive the
                    // label-prefixed strings built in getAlllDataCalendar.
                    custom_headerCalendar3.setSUBJ_CODE(data.getSUBJ_CODE());
                    custom_headerCalendar3.setYEAR_SUBJ_THA_NAME(data.getYEAR_SUBJ_THA_NAME());
                    custom_headerCalendar3.setTOPIC_THAI(data.getDetail_topic());
                    custom_headerCalendar3.setEXAM_DATE(data.getDetail_day());
                    custom_headerCalendar3.setEXAM_TIME(data.getDetail_time());
                    custom_headerCalendar3.setROOM_NO(data.getDetail_room());
                    custom_headerCalendar3.setBUILDING_CODE(data.getDetail_building());
                    custom_headerCalendar3.setBUILDING_NAME(data.getDetail_building_name());
                    custom_headerCalendar3.setLOCATION_NAME(data.getDetail_location_exam());



                    return custom_headerCalendar3;
            }
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
