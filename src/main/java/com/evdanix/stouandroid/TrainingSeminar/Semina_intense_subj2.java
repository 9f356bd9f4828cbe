/*
 * Loads the user's extra training registrations, groups them under training-type headers, asks the
 * server for each registration's seat confirmation status and shows the result in a ListView
 * filtered by a spinner. onCreate starts WebApiTask, and each swipe refresh starts another one.
 * The task builds a list of type names with an "all" entry first, plus one flat list that mixes
 * String headers with the Content rows under them. onPostExecute swaps both lists into the
 * activity's fields, binds the spinner and CustomAdapter, and shows an empty message when there is
 * nothing to list. CustomAdapter draws Strings as section headers and Content as clickable rows
 * that open Semina_intense_subj2_seleect with the training id.
 */
package com.evdanix.stouandroid.TrainingSeminar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.TrainingSeminar.model.Content;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Semina_intense_subj2 extends AppCompatActivity{
    /**
     * DATA_ID is put into both request URLs; EDU_CODE only picks the toolbar title, and "1" is the
     * sole value that selects the first title.
     */
    String DATA_ID, EDU_CODE;
    ListView show_subj2;
    /**
     * Spinner entries: index 0 is the "all" entry, and the rest are distinct training type names
     * in the order they first appear.
     */
    private ArrayList<String> selectList = new ArrayList<>();
    /**
     * Scratch fields overwritten by each WebApiTask run; they hold only the record currently being
     * processed.
     */
    JSONObject jsonObject01, jsonLocationConfirm;
    JSONArray json1;
    /**
     * Flat list in which each type-name String is followed by that type's Content rows; the
     * spinner filter depends on this layout.
     */
    private ArrayList<Object> eventList = new ArrayList<>();
    private CustomAdapter mAdapter;
    /**
     * The progress dialog is started only before the first load but stopped at the end of every
     * onPostExecute.
     */
    progress po = new progress();
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_semina_intense_subj2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Drawable upArrow = toolbar.getNavigationIcon();
        // The navigation icon exists only because the up arrow was enabled on the line above.
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        show_subj2 = (ListView) findViewById(R.id.show_subj2);
        final TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);

        SharedPreferences pref = getApplication().getSharedPreferences("UserLogin", MODE_PRIVATE);
        DATA_ID = pref.getString("DATA_ID","not found!");
        EDU_CODE = pref.getString("EDU_CODE","not found!");
        Log.d("TAG",String.format("EDU_CODE: %s",EDU_CODE));
        if (EDU_CODE.equals("1")){
            toolbar_title.setText("กิจกรรมสอนเสริม/ฝึกปฏิบัติ");
        } else{
            toolbar_title.setText("ิการเข้าร่วมกิจกรรมปฏิสัมพันธ์");
        }

        //pogress
        po.download(Semina_intense_subj2.this);

        new WebApiTask().execute();

        // The list is rebuilt when a refresh task finishes in onPostExecute, not by this listener
        // itself.
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new WebApiTask().execute();
                // The refresh indicator is hidden straight away, while the new task is still
                // running in the background.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });



    }

    /**
     * Loads the user's training registrations, groups them by training type and
     * looks up the seat confirmation status of each one.
     */
    private class WebApiTask extends AsyncTask<String, Integer, String> {

        /**
         * Both stay null when the list request fails or returns a status other than 200, so
         * onPostExecute keeps the previous lists.
         */
        private ArrayList<String> loadedSelectList;
        private ArrayList<Object> loadedEventList;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            String token;
            all_url_api Token = new all_url_api();
            token = Token.Token;

            String urlTrainingConfirm;
            urlTrainingConfirm = Token.extra_training_confirms+DATA_ID;

            Log.d("TAG",String.format("url : %s",urlTrainingConfirm));
            HttpURLConnection connection = null;

            try {
                URL url = new URL(urlTrainingConfirm);
                connection = (HttpURLConnection) url.openConnection();
                connection.setAllowUserInteraction(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                connection.connect();

                final int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    // Only the first line is parsed, so the whole JSON array must arrive on one
                    // line.
                    String line = reader.readLine();
                    is.close();
                    // If the body was empty, line is null and becomes the text "null", which
                    // JSONArray rejects with a JSONException that the catch below logs.
                    json1 = new JSONArray("" + line);

                    // Both lists are built fresh on every run, including refreshes, and are handed
                    // to the screen in onPostExecute.
                    ArrayList<String> selectList = loadedSelectList = new ArrayList<>();
                    ArrayList<Object> eventList = loadedEventList = new ArrayList<>();

                    // First pass collects distinct type names. For example, records of types A, B,
                    // A give the list ["all", A, B].
                    for (int a = 0; a < json1.length(); a++) {
                        // JSONObject.NULL equals null, so JSON null entries in the array are
                        // skipped in both passes.
                        if (!json1.get(a).equals(null)) {
                            jsonObject01 = new JSONObject(json1.getString(a));

                            if (selectList.isEmpty()) {
                                selectList.add("ทั้งหมด");
                                selectList.add(jsonObject01.getJSONObject("trainingType").getString("name"));
                            }
                            else {
                                if (!selectList.contains(jsonObject01.getJSONObject("trainingType").getString("name"))) {
                                    selectList.add(jsonObject01.getJSONObject("trainingType").getString("name"));
                                }
                            }
                        }
                    }

                    // Starting at 1 skips the "all" entry. Records A1, B1, A2 produce the event
                    // list [A, A1, A2, B, B1]: each header is followed by its records in array
                    // order.
                    for (int k = 1; k < selectList.size(); k++) {

                        Log.i("TAG selectList " + k, selectList.get(k));
                        eventList.add(selectList.get(k));
                        for (int i = 0; i < json1.length(); i++) {
                            if (!json1.get(i).equals(null)) {
                                jsonObject01 = new JSONObject(json1.getString(i));
                                // Matching is by exact type name, so a record is listed only under
                                // its own header.
                                if (selectList.get(k).equals(jsonObject01.getJSONObject("trainingType").getString("name"))) {
                                    //เข้าไปเช็คยืนยันที่นั่ง
                                    String urlTrainingConfirm2;
                                    // Every record makes one extra blocking request, so loading
                                    // time grows with the number of registrations.
                                    urlTrainingConfirm2 = Token.location_confirm+jsonObject01.getString("id")+"/"+DATA_ID;

                                    Log.i("TAG urlTrainingConfirm ",urlTrainingConfirm2);
                                    HttpURLConnection connection2 = null;
                                    URL url2 = new URL(urlTrainingConfirm2);
                                    connection2 = (HttpURLConnection) url2.openConnection();
                                    connection2.setAllowUserInteraction(false);
                                    connection2.setInstanceFollowRedirects(true);
                                    connection2.setRequestMethod("GET");
                                    connection2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                                    connection2.setRequestProperty("Authorization", String.format("Bearer %s", token));
                                    // This placeholder stays in place when the status request
                                    // answers with a status other than 200; an IOException here
                                    // ends the whole task instead.
                                    String status_name = " ";
                                    try {
                                    connection2.connect();
                                    if (connection2.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        Log.i("TAG start ", "request");
                                        InputStream is1 = connection2.getInputStream();
                                        BufferedReader reader1 = new BufferedReader(new InputStreamReader(is1, "UTF-8"), 8);
                                        String line1 = reader1.readLine();
                                        is1.close();

                                        jsonLocationConfirm = new JSONObject("" + line1);
                                        reader1.close();
                                        String i_s = "";
                                        int confirm_status = 0;
                                        // Counts the confirm entries whose place is not null and
                                        // records their 1-based positions. For example, places set
                                        // at index 0 and 2 of three give i_s " 1   3  " and a
                                        // count of 2.
                                        for (int j = 0; j < jsonLocationConfirm.getJSONArray("confirm").length(); j++) {
                                            if (!jsonLocationConfirm.getJSONArray("confirm").getJSONObject(j).isNull("place")) {
                                                i_s += String.format(" %d  ",j+1);
                                                confirm_status += 1;
                                            }
                                        }


                                        // A count of zero chooses the no-response text; otherwise
                                        // the status text lists the confirmed positions.
                                        if (confirm_status == 0){
                                            status_name = "ยังไม่มีการตอบรับ";
                                        }else {
                                            status_name = String.format("ตอบรับครั้งที่%s",i_s);
                                        }
                                    }
                                    } finally {
                                        connection2.disconnect();
                                    }
                                    Content data = new Content(jsonObject01.getJSONObject("trainingType").getString("name"), //กิจกรรมที่ลงทะเบียน
                                            jsonObject01.getString("activity"),//ชื่อกิจกรรม
                                            jsonObject01.getJSONObject("extraTrainingSubject").getString("subj_code"),//รหัสวิชา
                                            jsonObject01.getJSONObject("extraTrainingSubject").getString("year_subj_tha_name"),//ชื่อวิชา
                                            jsonObject01.getString("group"),//กลุ่ม
                                            jsonObject01.getJSONObject("edu").getString("name"),//ระบบ
                                            jsonObject01.getString("id"),//รหัส
                                            jsonObject01.getString("note"),//หมายเหตุ
                                            jsonObject01.getString("subject"),
                                            jsonObject01.getJSONObject("extraTrainingSubject").getString("fac_tha_name"), //คณะ(ชื่อไทย)
                                            status_name);
                                    eventList.add(data);
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed load leaves the earlier lists in use, so a failed refresh keeps the current
            // screen content.
            if (loadedSelectList != null) {
                selectList = loadedSelectList;
                eventList = loadedEventList;
            }

            //Spinner
            Spinner spinner = (Spinner) findViewById(R.id.choiceYear);
            // The spinner adapter and listener are rebuilt on every run, so a refresh resets the
            // filter to whatever the spinner selects first.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(Semina_intense_subj2.this, R.layout.center_spinner_layout, R.id.txt, selectList);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    // The "all" entry never appears in eventList, so choosing it takes the else
                    // branch and shows every row.
                    String itemType = arg0.getItemAtPosition(arg2).toString();

                    ArrayList<Object> modifyList = new ArrayList<>();

                    // Copies the chosen header and the Content rows after it until the next String
                    // header. With [A, A1, A2, B, B1], choosing B gives [B, B1].
                    if (eventList.contains(itemType)) {
                        int start = eventList.indexOf(itemType);

                        for (int i = start; i < eventList.size(); i++) {

                            // The header is always at start, so this branch adds it first; every
                            // later String stops the copy.
                            if (i == eventList.indexOf(itemType)) {
                                modifyList.add(itemType);
                            } else if (eventList.get(i) instanceof Content) {
                                modifyList.add(eventList.get(i));
                            } else {
                                break;
                            }
                        }
                        show_subj2.setAdapter(new CustomAdapter(getApplicationContext().getApplicationContext(), modifyList));

                    } else {
                        show_subj2.setAdapter(new CustomAdapter(getApplicationContext().getApplicationContext(), eventList));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            // Shows the full list at once; the spinner's first selection callback may replace this
            // adapter.
            show_subj2.setAdapter(new CustomAdapter((getApplicationContext()).getApplicationContext(), eventList));

            ConstraintLayout frameLayout = (ConstraintLayout) findViewById(R.id.frameLayout);
            // The empty message is found by its tag and removed first, so repeated refreshes never
            // stack several messages.
            View emptyMessage = frameLayout.findViewWithTag("emptyMessage");
            if (emptyMessage != null) {
                frameLayout.removeView(emptyMessage);
            }
            spinner.setVisibility(View.VISIBLE);
            // An empty event list means no records or a failed first load; in that case the
            // spinner is hidden and a centred message fills the layout.
            if (eventList.size()==0){
                spinner.setVisibility(View.GONE);
                TextView textView = new TextView(Semina_intense_subj2.this);
                textView.setTag("emptyMessage");
                textView.setText("ไม่พบข้อมูล");
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(18);
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                frameLayout.addView(textView);
            }

            po.stopDown();

        }
    }


    /**
     * Works on the mixed list: a String item is drawn as a section header and a Content item as a
     * row.
     */
    class CustomAdapter extends BaseAdapter {
        // Declare Variables

        private ArrayList<Object> activitiesArray;
        private LayoutInflater inflater;

        /**
         * These values index getViewTypeCount's two types, so ListView only hands back a recycled
         * view of the same type.
         */
        private static final int TYPE_CONTENT = 0;
        private static final int TYPE_DIVIDER = 1;

        public CustomAdapter(Context context, ArrayList<Object> activities) {

            activitiesArray = activities;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return activitiesArray.size();
        }

        @Override
        public Object getItem(int position) {
            return activitiesArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getViewTypeCount() {
            return 2;
        }

        public int getItemViewType(int position) {
            if (getItem(position) instanceof Content) {
                return TYPE_CONTENT;
            } else {
                return TYPE_DIVIDER;
            }
        }

        /**
         * Headers are disabled, so ListView does not treat them as selectable rows.
         */
        public boolean isEnabled(int position) {
            return getItemViewType(position) == TYPE_CONTENT;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            int type = getItemViewType(position);

            // A recycled view is reused as it is, which is safe only because its type matches the
            // position's type.
            if (view == null) {
                switch (type) {
                    case TYPE_CONTENT:
                        view = inflater.inflate(R.layout.listview_item, parent, false);
                        break;
                    case TYPE_DIVIDER:
                        view = inflater.inflate(R.layout.list_section_header, parent, false);
                        break;
                }
            }

            switch (type) {
                case TYPE_CONTENT:
                    final Content content = (Content) getItem(position);
                    // Only course code, name and group from Content are shown in each row.
                    TextView subjectID = view.findViewById(R.id.course_code);
                    TextView getName = view.findViewById(R.id.course_name);
                    TextView getGroup = view.findViewById(R.id.group_id);

                    subjectID.setText(content.getCourseCode());
                    getName.setText(content.getCourseName());
                    getGroup.setText(content.getGroupId());
                    break;
                case TYPE_DIVIDER:
                    TextView getTextSeparator = view.findViewById(R.id.textSeparator);
                    String text = (String) getItem(position);
                    getTextSeparator.setText(text);
                    getTextSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;
            }
            // A new listener is set on every bind, so a recycled view always acts on its current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Section headers are not clickable entries
                    if (!(getItem(position) instanceof Content)) {
                        return;
                    }
                    Content content = (Content) getItem(position);
                    // The Intent carries only the training id; the next screen receives nothing
                    // else from this list.
                    Intent intent = new Intent(getApplicationContext(), Semina_intense_subj2_seleect.class);
                    intent.putExtra("trainingId", content.getTrainingId());
                    startActivity(intent);
                }
            });
            return view;
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home case has no break, so after going back it also returns the superclass
            // result.
            case android.R.id.home:
                onBackPressed();
                default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty menu; the up arrow is still
        // handled in onOptionsItemSelected.
        return true;
    }

}
