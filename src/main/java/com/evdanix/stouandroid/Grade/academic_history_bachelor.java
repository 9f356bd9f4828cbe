/*
 * Fetches a student's grade history from a web API, using the student code stored in shared
 * preferences, and shows it in a ListView. A background task reads the JSON into two shared
 * fields: one list of year labels for a Spinner, and one flat list in which each semester header
 * string is followed by its Grade rows. The task also records the HTTP status in responseCode.
 * onPostExecute runs on the UI thread after parsing ends and uses these fields to show an error
 * text, a no-data text, or the spinner and list. Choosing a year rebuilds the list through
 * CustomAdapter, keeping only headers whose last four characters match and the rows that follow
 * them.
 */
package com.evdanix.stouandroid.Grade;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import com.evdanix.stouandroid.Grade.model.Grade;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class academic_history_bachelor extends AppCompatActivity {

    /**
     * Started in onCreate before the request and stopped only in onPostExecute, whatever the
     * outcome.
     */
    progress po = new progress();
    private ListView showGrade;
    /**
     * Spinner labels. The first element adds a fixed catch-all label at position 0, and each
     * distinct register_year then adds one label ending in that year.
     */
    private ArrayList<String> selectList = new ArrayList<String>();
    /**
     * Mixed list of String headers shaped "semester/year" and Grade rows. The adapter picks a
     * layout by element type, and the year filter depends on every header coming directly before
     * its own rows.
     */
    private ArrayList<Object> eventList = new ArrayList<Object>();
    /**
     * Read from preferences and appended to the grade URL as is. If the key is absent, the
     * fallback text becomes part of the URL.
     */
    String STUDENT_CODE;
    /**
     * Written by the background thread and read in onPostExecute. 200 means parsed, 0 means an IO
     * or JSON failure, and any other value is the server's status.
     */
    int responseCode;
    SharedPreferences shared;
    /**
     * Parsing scratch state, used only inside doInBackground.
     */
    JSONArray jsonArrayGrade;
    JSONObject jsonObjectList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.academic_history_bachelor_fragment);
        po.download(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Drawable icArrowBack = toolbar.getNavigationIcon();
        // Tints the toolbar's up arrow white. The icon exists because the home button was enabled
        // on the line above.
        icArrowBack.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        showGrade = findViewById(R.id.showGrade);

        shared = getBaseContext().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        SharedPreferences sp = getApplication().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        // Reads the same "UserLogin" preferences file that the shared field points to.
        STUDENT_CODE = sp.getString("DATA_CODE", "not found!");
        Log.i("TAG shared ",STUDENT_CODE);
        Log.i("TAG start ","at Grade");


        // doInBackground does the network call and parsing off the UI thread. onPostExecute then
        // touches the views, so results pass between the two steps only through the fields above.
        new AsyncTask<String, Integer, String>(){

            @Override
            protected String doInBackground(String... strings) {

                all_url_api api = new all_url_api();
                // The token from all_url_api is sent as a Bearer credential.
                final String Token = api.Token;
                // The student code is concatenated directly onto the base grade URL with no
                // encoding.
                final String urlGrade = api.grade+STUDENT_CODE;
                Log.i("TAG urlGrade1 ", urlGrade);
                HttpURLConnection urlConnection = null;

                try{
                    URL url = new URL(urlGrade);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection.connect();

                    // Only a 200 response is parsed. Any other status skips parsing and leaves
                    // both lists empty.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                        // responseCode is 200 before parsing starts. A parse failure resets it in
                        // the catch below, so the connection error is shown.
                        responseCode = urlConnection.getResponseCode();
                        Log.i("TAG getResponse ", "OK");


                        InputStream inputStream = urlConnection.getInputStream();
                        // Only the first line of the body is read, so the whole JSON array must
                        // arrive on one line. An empty body makes readLine return null.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"), 8);
                        String output = bufferedReader.readLine();
                        inputStream.close();

                        // Prefixing "" turns a null line into the text "null". JSONArray rejects
                        // that with a JSONException, which sets responseCode to 0.
                        jsonArrayGrade = new JSONArray(""+ output);

                        // Each element is one year object holding register_year and a semester
                        // array. Each semester holds register_semester and a subject array.
                        for(int i=0; i<jsonArrayGrade.length();i++) {
                            jsonObjectList = new JSONObject(jsonArrayGrade.getString(i));
                            // All three branches add the same headers and rows and differ only in
                            // labels. The first element adds the catch-all label plus its year
                            // label, a new year adds its label, and a repeated year adds no label.
                            if (selectList.isEmpty()) {
                                selectList.add("ปีการศึกษาทั้งหมด");
                                selectList.add("ปีการศึกษา"+jsonObjectList.getString("register_year"));
                                for (int j = 0; j<jsonObjectList.getJSONArray("semester").length();j++) {
                                    // Header text is semester/year. For example, register_semester
                                    // "1" with register_year "2020" gives "1/2020", whose last
                                    // four characters are the year the filter compares.
                                    eventList.add(jsonObjectList.getJSONArray("semester").getJSONObject(j).getString("register_semester")+"/"+jsonObjectList.getString("register_year"));
                                    Log.i("TAG subject ",String.valueOf(jsonObjectList.getJSONArray("semester").getJSONObject(j).getJSONArray("subject").length()));
                                    JSONArray jsonArraySub=jsonObjectList.getJSONArray("semester").getJSONObject(j).getJSONArray("subject");
                                    for (int k =0;k<jsonArraySub.length();k++){
                                        // getString throws JSONException when any of these four
                                        // keys is missing, which stops the whole parse.
                                        Grade grade=new Grade(jsonArraySub.getJSONObject(k).getString("subj_code"),
                                                              jsonArraySub.getJSONObject(k).getString("subj_tha_name"),
                                                              jsonArraySub.getJSONObject(k).getString("grade"),
                                                              jsonArraySub.getJSONObject(k).getString("reg_stype_name"));
                                        eventList.add(grade);
                                    }
                                }
                            } else
                            if(!selectList.contains("ปีการศึกษา"+jsonObjectList.getString("register_year"))){
                                selectList.add("ปีการศึกษา"+jsonObjectList.getString("register_year"));
                                    for (int j = 0; j<jsonObjectList.getJSONArray("semester").length();j++) {
                                        eventList.add(jsonObjectList.getJSONArray("semester").getJSONObject(j).getString("register_semester")+"/"+jsonObjectList.getString("register_year"));
                                        JSONArray jsonArraySub=jsonObjectList.getJSONArray("semester").getJSONObject(j).getJSONArray("subject");
                                        for (int k =0;k<jsonArraySub.length();k++){
                                            Grade grade=new Grade(jsonArraySub.getJSONObject(k).getString("subj_code"),
                                                    jsonArraySub.getJSONObject(k).getString("subj_tha_name"),
                                                    jsonArraySub.getJSONObject(k).getString("grade"),
                                                    jsonArraySub.getJSONObject(k).getString("reg_stype_name"));
                                            eventList.add(grade);
                                        }
                                    }
                            } else
                            for (int j = 0; j<jsonObjectList.getJSONArray("semester").length();j++) {
                                eventList.add(jsonObjectList.getJSONArray("semester").getJSONObject(j).getString("register_semester")+"/"+jsonObjectList.getString("register_year"));
                                JSONArray jsonArraySub=jsonObjectList.getJSONArray("semester").getJSONObject(j).getJSONArray("subject");
                                for (int k =0;k<jsonArraySub.length();k++){
                                    Grade grade=new Grade(jsonArraySub.getJSONObject(k).getString("subj_code"),
                                            jsonArraySub.getJSONObject(k).getString("subj_tha_name"),
                                            jsonArraySub.getJSONObject(k).getString("grade"),
                                            jsonArraySub.getJSONObject(k).getString("reg_stype_name"));
                                    eventList.add(grade);
                                }
                            }
                        }

                    } else {
                        // A non-200 status is kept so that onPostExecute shows the connection
                        // error.
                        responseCode = urlConnection.getResponseCode();
                            }
                } catch (IOException | JSONException e) {
                    // Failures are logged and reset responseCode, so onPostExecute shows the
                    // connection error rather than whatever was added before the exception.
                    e.printStackTrace();
                    responseCode = 0;
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                // Nothing is returned. The results reach onPostExecute through the fields.
                return null;
            }
            protected void onPreExecute(){}


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                po.stopDown();
                Log.i("TAG"," HTTP Response Code : " + responseCode);

                final Spinner choiceYear = (Spinner) findViewById(R.id.choiceYear);

                // Any value other than 200, including the 0 set on failure, hides the spinner and
                // shows the error text.
                if (responseCode != 200){
                    choiceYear.setVisibility(View.GONE);
                    ConstraintLayout layout = findViewById(R.id.frameLayout);
                    TextView txtView = new TextView(academic_history_bachelor.this);
                    txtView.setText("พบข้อผิดพลาดในการเชื่อมต่อ\nกรุณาลองใหม่อีกครั้ง");
                    txtView.setGravity(Gravity.CENTER);
                    txtView.setTextSize(18);
                    txtView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    // The message view is created at runtime and added over the content of
                    // frameLayout.
                    layout.addView(txtView);
                }
                else{
                    // Reached on HTTP 200 with an empty array.
                    if (selectList.isEmpty()){
                        choiceYear.setVisibility(View.GONE);
                        ConstraintLayout layout = findViewById(R.id.frameLayout);
                        TextView txtView = new TextView(academic_history_bachelor.this);
                        txtView.setText("ไม่พบข้อมูล");
                        txtView.setGravity(Gravity.CENTER);
                        txtView.setTextSize(18);
                        txtView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        layout.addView(txtView);
                    }
                    else {
                        // Spinner rows use a custom layout whose text goes into R.id.txt.
                        ArrayAdapter<String> year_Aadapter = new ArrayAdapter<String>(academic_history_bachelor.this, R.layout.center_spinner_layout, R.id.txt, selectList);
                        choiceYear.setAdapter(year_Aadapter);
                        Log.i("TAG eventList ",eventList.toString());
                        // Selecting position 0 shows the full list again. Any other position
                        // builds a filtered copy for that label's year.
                        choiceYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                String selectYear = adapterView.getItemAtPosition(i).toString();
                                // the last four characters hold the year
                                String selectChoice = selectYear.substring(selectYear.length()-4,selectYear.length());
                                // Set at every header to say whether that header matched. All
                                // following Grade rows are kept or dropped by it until the next
                                // header.
                                boolean checkYear = false;
                                ArrayList<Object> tempList = new ArrayList<Object>();
                                // Example: with eventList ["1/2019", g1, "2/2019", g2, "1/2020",
                                // g3] and a label ending in "2020", tempList becomes ["1/2020",
                                // g3].
                                if (i > 0 ) {
                                    for(int j = 0; j < eventList.size(); j++){
                                        if (eventList.get(j) instanceof String){
                                            // Both sides are four characters long, so contains
                                            // here acts as an equality test on the year.
                                            if (eventList.get(j).toString().substring(eventList.get(j).toString().length()-4,eventList.get(j).toString().length()).contains(selectChoice)){
                                                tempList.add(eventList.get(j));
                                                checkYear = true;
                                            }
                                            else {checkYear = false;}
                                            Log.i("TAG ",eventList.get(j).toString().substring(eventList.get(j).toString().length()-4,eventList.get(j).toString().length()));
                                            // The continue stops a header from being added a
                                            // second time by the row check below.
                                            continue;
                                        }
                                        if (checkYear){
                                            tempList.add(eventList.get(j));
                                        }
                                    }
                                    // A new adapter is set on every selection. eventList itself is
                                    // never changed by filtering.
                                    showGrade.setAdapter(new CustomAdapter(getApplicationContext(), tempList));
                                }
                                else {
                                    // Position 0 is the catch-all label, so its
                                    // last-four-character text is not used.
                                    showGrade.setAdapter(new CustomAdapter(getApplicationContext(), eventList));
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                        // Shows the full list right away, before the spinner reports any
                        // selection.
                        showGrade.setAdapter( new CustomAdapter(getApplicationContext(),eventList));

                    }
                }



            }
        }.execute();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow comes as android.R.id.home and is handled like the back key.
        if (id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    /**
     * Presents the mixed list with two view types: Grade elements use the subject row layout and
     * every other element uses the section header layout. Declaring two types makes ListView pass
     * back only a recycled view of the same type, so the inflated layout always matches the
     * element.
     */
    class CustomAdapter extends BaseAdapter{
        private static final int TYPE_CONTENT = 0;
        private static final int TYPE_DIVIDER = 1;

        private LayoutInflater inflater;
        private ArrayList<Object> activitiesArray;

        public CustomAdapter(Context context, ArrayList<Object> theActivities){
            // Keeps the list passed in, not a copy. The activity gives it either eventList or a
            // fresh filtered list.
            activitiesArray = theActivities;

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

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof Grade){
                return TYPE_CONTENT;
            }else{
                return TYPE_DIVIDER;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled, so only subject rows can be clicked or selected.
            return getItemViewType(position)==TYPE_CONTENT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View v = convertView;

            // Inflates only when no recycled view is given. A recycled view is reused as is and
            // gets fresh text below.
            if(convertView == null){
                switch (type){
                    case TYPE_CONTENT:
                        v = inflater.inflate(R.layout.listview_grade_bechelor,parent,false);
                        break;
                    case TYPE_DIVIDER:
                        v = inflater.inflate(R.layout.list_section_header,parent,false);
                        break;
                }
            }
            switch (type) {
                case TYPE_CONTENT:
                    Grade gradeObject = (Grade) getItem(position);

                    TextView subj_code    = (TextView) v.findViewById(R.id.subj_code);
                    TextView subj_name    = (TextView) v.findViewById(R.id.subj_name);
                    TextView subj_grade    = (TextView) v.findViewById(R.id.subj_grade);
                    TextView regType = (TextView) v.findViewById(R.id.regType);

                    subj_code.setText(gradeObject.getSubjCode());
                    subj_name.setText(gradeObject.getSubjName());
                    regType.setText(gradeObject.getRegType());
                    subj_grade.setText(gradeObject.getGrade());

                    // When the subject name equals this one fixed text, the code and grade are
                    // hidden. The else branch shows them again because a recycled row may still
                    // carry GONE from an earlier row.
                    if(subj_name.getText().equals("ลาพักการศึกษา")){
                        subj_code.setVisibility(View.GONE);
                        subj_grade.setVisibility(View.GONE);
                    }else{
                        subj_code.setVisibility(View.VISIBLE);
                        subj_grade.setVisibility(View.VISIBLE);
                    }
                    break;
                case TYPE_DIVIDER:
                    TextView itemText    = (TextView) v.findViewById(R.id.textSeparator);
                    itemText.setGravity(Gravity.CENTER);
                    // A header element is the "semester/year" string itself, such as "1/2020",
                    // shown centred.
                    itemText.setText((String)getItem(position));
                    break;
            }


            return v;
        }
    }
}
