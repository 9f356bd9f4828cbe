/*
 * Shows a student's exam timetable grouped by academic year and term, with a spinner to pick the
 * term. On create and on each swipe refresh, WebApiTask fetches the student's exam rows and the
 * exam site list on a background thread. It then builds two structures: the term labels for the
 * spinner, and one flat list mixing header strings, ExamDate rows, ExamSite rows and OtherText
 * spacers. onPostExecute swaps those into the activity and selects the last term; the spinner
 * listener cuts the flat list down to the chosen term's slice and hands it to CustomAdapter, which
 * picks a row layout by object class. Tapping a site row opens its coordinates in a map viewer.
 */
package com.evdanix.stouandroid.Exam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import com.evdanix.stouandroid.Exam.model.ExamDate;
import com.evdanix.stouandroid.Exam.model.ExamSite;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class exam_schedule extends AppCompatActivity {
    SwipeRefreshLayout mSwipeRefreshLayout;
    SharedPreferences shared;
    /**
     * Student code read from the "UserLogin" preferences. It is appended to the date URL and
     * compared with each row's studentCode, and it falls back to "not found!" when nothing is
     * stored.
     */
    String DATA_CODE;
    /**
     * Latest parsed responses: exam rows, and exam sites keyed by year, term and code. Only the
     * site array starts out empty, so if a site request fails, the coordinate lookup uses a
     * previous run's sites, or none on the first run.
     */
    JSONArray jsonArray,jsonExamSiteArray = new JSONArray();

    /**
     * Site of the term group being built. It is filled when a group starts, and flushed into the
     * display list with a spacer when the next group begins or the rows end.
     */
    private ArrayList<ExamSite> examSiteTemp  = new ArrayList<>();
    /**
     * Spinner labels, one per term in first-seen order; replaced with the background result in
     * onPostExecute.
     */
    private ArrayList<String> selectList = new ArrayList<>();
    /**
     * Flat display list: for each term, its header string, its ExamDate rows, its ExamSite and an
     * OtherText spacer, in that order. The spinner listener slices it by header.
     */
    private ArrayList<Object> examList = new ArrayList<>();

    ListView more_exam_listview;

    progress po = new progress();
    /**
     * HTTP status codes recorded by the task, used only for logging.
     */
    int responseCode,responseCode2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_schedule);

        shared = getBaseContext().getSharedPreferences("UserLogin", 0);
        more_exam_listview = findViewById(R.id.ListVShowTableTest);
        // Paired with po.stopDown at the end of onPostExecute.
        po.download(exam_schedule.this);

        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = toolbar.getNavigationIcon();
        // Tints the up arrow enabled on the line above white; the navigation icon exists only once
        // home-as-up is enabled.
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        DATA_CODE = getSharedPreferences("UserLogin", 0).getString("DATA_CODE", "not found!");
        // First load. The swipe listener below starts the same task again, and each run rebuilds
        // the lists from scratch.
        new WebApiTask().execute();

        // SwipeRefreshLayout
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new WebApiTask().execute();
                // The refresh indicator is hidden right away rather than when the task finishes;
                // the new task runs on its own.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();// กลับไปหน้าเดิม
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows only the up arrow.
        return true;
    }

    /**
     * doInBackground runs both requests and the grouping off the UI thread, and onPostExecute
     * publishes the result on the UI thread. The lists are built in locals and handed over through
     * builtSelectList/builtExamList, so the activity's lists change only on the UI thread and only
     * after a successful parse.
     */
    private class WebApiTask extends AsyncTask<String, Integer, String> {
        /**
         * Stays null unless doInBackground reaches the end of a successful run; onPostExecute uses
         * that to keep the previous lists after a failure.
         */
        private ArrayList<String> builtSelectList;
        private ArrayList<Object> builtExamList;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {

            all_url_api all_urls = new all_url_api();
            // The date endpoint takes the student code as its last path segment; the site endpoint
            // takes no parameters.
            String url = all_urls.exam_schedule_date + "/" + DATA_CODE;
            String urlSite = all_urls.exam_schedule_site;
            String strToken = all_urls.Token;
            HttpURLConnection con = null, con2 = null;
            try {
                // ============ Request exam date & time ==================== //
                URL object = new URL(url);

                con = (HttpURLConnection) object
                        .openConnection();
                con.setAllowUserInteraction(false);
                con.setInstanceFollowRedirects(true);
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Both requests send the same bearer token from all_url_api.
                con.setRequestProperty("Authorization", String.format("Bearer %s", strToken));
                con.setReadTimeout(20000);
                con.connect();
                //if success
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    responseCode = con.getResponseCode();
                    InputStream myInputStream = con.getInputStream();
                    BufferedReader myReader = new BufferedReader(
                            new InputStreamReader(myInputStream, "UTF-8"), 8);
                    // Only the first line of the body is read, so the JSON array must arrive on
                    // one line. On an empty body readLine returns null, "" + null gives "null",
                    // and the JSONArray constructor throws; the catch turns that into an error
                    // result.
                    String json4 = myReader.readLine();
                    myInputStream.close();
                    jsonArray = new JSONArray("" + json4);

                    Log.i("TAG" , String.valueOf(jsonArray.length()));
                    Log.i("TAG" , jsonArray.toString());
                    Log.i("TAG", String.format(" HTTP Response Code : %d", responseCode));

                    //===============    json examsite
                    URL object2 = new URL(urlSite);
                    con2 = (HttpURLConnection) object2
                            .openConnection();
                    con2.setAllowUserInteraction(false);
                    con2.setInstanceFollowRedirects(true);
                    con2.setRequestMethod("GET");
                    con2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    con2.setRequestProperty("Authorization", String.format("Bearer %s", strToken));
                    con2.connect();
                    //if success
                    if (con2.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        responseCode2 = con2.getResponseCode();
                        InputStream myInputStream2 = con2.getInputStream();
                        BufferedReader myReader2 = new BufferedReader(
                                new InputStreamReader(myInputStream2, "UTF-8"), 8);
                        String json5 = myReader2.readLine();
                        myInputStream2.close();
                        jsonExamSiteArray = new JSONArray("" + json5);
                    }
// ======================================== set Spinner data =======================================================
                    ArrayList<String> selectList = new ArrayList<>();
                    // Built fresh on each successful run so a swipe refresh rebuilds the lists instead
                    // of appending to them.
                    ArrayList<Object> examList = new ArrayList<>();
                    // examSiteTemp is a field shared across runs, so leftovers from an earlier run
                    // are dropped before grouping.
                    examSiteTemp.clear();
                    examList.clear();
                    // Rows of other students are skipped. Each matching row adds its ExamDate. A
                    // row whose term label is new starts a group, first flushing the previous
                    // group's site and a spacer, and a group's site comes from its first row only.
                    // Example: rows A and B in term 1 and C in term 2 give header 1, A, B, site of
                    // A, spacer, header 2, C, site of C, spacer.
                    for (int i=0 ; i < jsonArray.length() ; i++) {
                        JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                        // if data_code equal to student code
                        if( jsonChildNode.getString("studentCode").equals(DATA_CODE) ){
                                // The first matching row opens the first group. Its header goes to
                                // both lists and its site is queued, so the check after the
                                // ExamDate below finds the queue non-empty and does not queue a
                                // second site.
                                if(selectList.isEmpty()){

                                    // The "ปีการศึกษา year / term" label is the group key; the
                                    // same String object goes into both lists.
                                    String examGroup = String.format("ปีการศึกษา %s / %s",jsonChildNode.getString("year"),jsonChildNode.getString("term"));
                                    selectList.add(examGroup);
                                    examList.add(examGroup);
                                    ExamSite examSite = new ExamSite();
                                    examSite.setSiteCode(jsonChildNode.getString("examsiteCode"));
                                    examSite.setSiteName(jsonChildNode.getString("examsiteName"));
                                    // Finds the site entry with the same year, term and code and
                                    // copies its coordinates. The first match wins, and with no
                                    // match lat and lon are not set.
                                    for(int k=0;k<jsonExamSiteArray.length();k++){
                                        if(jsonExamSiteArray.getJSONObject(k).getString("year").equals(jsonChildNode.getString("year"))
                                                && jsonExamSiteArray.getJSONObject(k).getString("term").equals(jsonChildNode.getString("term"))
                                                && jsonExamSiteArray.getJSONObject(k).getString("code").equals(jsonChildNode.getString("examsiteCode"))){
                                            examSite.setLat(jsonExamSiteArray.getJSONObject(k).getString("lat"));
                                            examSite.setLon(jsonExamSiteArray.getJSONObject(k).getString("lon"));
                                            Log.i("TAG",String.format("First lat : %s, lon : %s ",jsonExamSiteArray.getJSONObject(k).getString("lat"),jsonExamSiteArray.getJSONObject(k).getString("lon")));
                                            break;
                                        }
                                    }

                                    examSiteTemp.add(examSite);

                                } else{

                                    String examGroup = String.format("ปีการศึกษา %s / %s",jsonChildNode.getString("year"),jsonChildNode.getString("term"));
                                    // A label already seen opens no new group. A row for an
                                    // earlier term that comes after other terms is therefore
                                    // listed under the most recent header, so rows of one term are
                                    // expected to be consecutive.
                                    if( !selectList.contains(examGroup) ){
                                        selectList.add(examGroup);

                                        // Closes the previous group by adding its queued site and
                                        // then a spacer before the new header, which keeps each
                                        // site under its own term's dates.
                                        if(!examSiteTemp.isEmpty()){

                                            for(int j = 0 ; j < examSiteTemp.size(); j++){
                                                examList.add(examSiteTemp.get(j));
                                            }
                                            examSiteTemp.clear();
                                            OtherText otherText = new OtherText("add more space","remark");
                                            examList.add(otherText);
                                        }
                                        examList.add(examGroup);
                                    }
                                }

                                // Each matching row yields one ExamDate, placed after the current
                                // header and before the group's site.
                                ExamDate examDate = new ExamDate();
                                examDate.setCourseCode(jsonChildNode.getString("courseCode"));
                                examDate.setCourseName(jsonChildNode.getString("courseName"));
                                examDate.setPeriod(jsonChildNode.getString("period"));
                                examDate.setExDate(jsonChildNode.getString("exDate"));
                                examDate.setExTime(jsonChildNode.getString("exTime"));
                                examDate.setRoomNumber(jsonChildNode.getString("roomNumber"));
                                examDate.setSeatNumber(jsonChildNode.getString("seatNumber"));
                                examDate.setExamPlan(jsonChildNode.getString("examPlan"));
                                examDate.setCondition(jsonChildNode.getString("condition"));
                                examList.add(examDate);

                                // The group closes here only on the last row with a site still
                                // queued. Otherwise, an empty queue means this row began a group
                                // and supplies its site, and a non-empty queue keeps the group's
                                // first site.
                                if(i!=jsonArray.length()-1 || examSiteTemp.isEmpty()){
                                    if(examSiteTemp.isEmpty()){
                                        ExamSite examSite = new ExamSite();
                                        examSite.setSiteCode(jsonChildNode.getString("examsiteCode"));
                                        examSite.setSiteName(jsonChildNode.getString("examsiteName"));
                                        for(int k=0;k<jsonExamSiteArray.length();k++){
                                            // Like the first-group lookup, this matches year,
                                            // term and site code together.
                                            if(jsonExamSiteArray.getJSONObject(k).getString("year").equals(jsonChildNode.getString("year"))
                                                    && jsonExamSiteArray.getJSONObject(k).getString("term").equals(jsonChildNode.getString("term"))
                                                    && jsonExamSiteArray.getJSONObject(k).getString("code").equals(jsonChildNode.getString("examsiteCode"))){
                                                examSite.setLat(jsonExamSiteArray.getJSONObject(k).getString("lat"));
                                                examSite.setLon(jsonExamSiteArray.getJSONObject(k).getString("lon"));
                                                Log.i("TAG",String.format("Second lat : %s, lon : %s ",jsonExamSiteArray.getJSONObject(k).getString("lat"),jsonExamSiteArray.getJSONObject(k).getString("lon")));
                                                break;
                                            }
                                        }
                                        examSiteTemp.add(examSite);

                                    } else{

                                        // Later rows of the same group only log whether their site
                                        // code matches; they add no site.
                                        for(int j = 0 ; j < examSiteTemp.size(); j++){
                                            if(examSiteTemp.get(j).getSiteCode().equals(jsonChildNode.getString("examsiteCode"))){
                                                    Log.i("TAG ", String.format("examSiteTemp before end examsiteCode = %s, examSiteTemp = %s",jsonChildNode.getString("examsiteCode"),examSiteTemp.get(0).getSiteCode()));

                                            }
                                        }

                                    }
                                } else{
                                    Log.i("TAG ", "examSiteTemp at the end " + examSiteTemp.toString());
                                    // Flushes the final group's site and spacer when the last row
                                    // belongs to a group that has a queued site.
                                    if(!examSiteTemp.isEmpty()){
                                        for(int j = 0 ; j < examSiteTemp.size(); j++){
                                            examList.add(examSiteTemp.get(j));
                                        }
                                        examSiteTemp.clear();
                                        OtherText otherText = new OtherText("add more space","remark");
                                        examList.add(otherText);
                                    }
                                }
                        }
                    }

                    // Closes the final group when the loop did not: either the last array row
                    // belongs to another student, or the last row began a new group and queued its
                    // site.
                    if(!examSiteTemp.isEmpty()){
                        for(int i = 0 ; i < examSiteTemp.size(); i++){
                            examList.add(examSiteTemp.get(i));
                        }
                        examSiteTemp.clear();
                        OtherText otherText = new OtherText("add more space","remark");
                        examList.add(otherText);
                    }

                    // These fields stay null on every early return, which tells onPostExecute to
                    // keep the previous lists.
                    builtSelectList = selectList;
                    builtExamList = examList;
                    return "Data";

                    } else {
                    responseCode = con.getResponseCode();
                    // On a non-200 date response no lists are built, so the screen keeps what it
                    // had, or shows the no-data text on the first load.
                    return "Not Success - code : ";
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Network and parse failures end the same way as a non-200 reply; onPostExecute
                // does not read the returned string.
                return "Error - " + e.getMessage();

            } finally {
                // Both connections are released on every path, including the error returns.
                if (con != null) con.disconnect();
                if (con2 != null) con2.disconnect();
            }

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Swaps in the new lists only after a successful run.
            if (builtSelectList != null) {
                selectList = builtSelectList;
                examList = builtExamList;
            }
            Log.d("TAG",String.format("selectList : %d",selectList.size()));
            Log.d("TAG",String.format("examList : %s",examList));

            // With at least one term the spinner is filled; otherwise it is hidden and a centered
            // no-data message is shown.
            if(selectList.size() > 0){
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(exam_schedule.this,R.layout.center_spinner_layout, R.id.txt,selectList) ;
            final Spinner spinner = findViewById(R.id.choiceYear);
            spinner.setAdapter(dataAdapter);
            // Selects the last label, which is the term that appeared last in the response.
            spinner.setSelection(selectList.size()-1);
            spinner.setSelected(true);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String data = (parent.getItemAtPosition(position).toString());
                    String getDateForPreview = data.substring(data.length() - 4, data.length());
                    ArrayList<Object> filteredObjects = new ArrayList<Object>();
                    boolean foundMatch = false;

                    // keep the selected header and the items that follow it up to the next header
                    for(int i = 0 ; i < examList.size();i++){
                        // Each header string sets foundMatch, so the non-header items after it are
                        // kept only while that header is the chosen one. Choosing term 2 yields
                        // header 2, its dates, its site and its spacer.
                        if (examList.get(i) instanceof String ){

                            examList.get(i).toString().compareToIgnoreCase(data);
                            // Headers are compared by reference. The spinner returns the String
                            // objects from selectList, and each one is the same instance that was
                            // added to examList.
                            if(examList.get(i).toString() == data){
                                filteredObjects.add(examList.get(i));
                                foundMatch = true;
                            }else{
                                foundMatch = false;
                            }
                        }else{
                            if(foundMatch){
                                filteredObjects.add(examList.get(i));
                            }
                        }
                    }

                    Log.i("TAG ", "examList " +  examList.toString());
                    Log.i("TAG ", filteredObjects.toString());

                    // A new adapter holding only the filtered slice is created for each selection.
                    more_exam_listview.setAdapter(new CustomAdapter(Objects.requireNonNull(exam_schedule.this.getApplicationContext()).getApplicationContext(),filteredObjects));

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            }else{
                Spinner spinner = findViewById(R.id.choiceYear);
                spinner.setVisibility(View.GONE);

                ConstraintLayout layout = findViewById(R.id.examScheduleLayout);
                // The tag check stops repeat refreshes from stacking a second no-data message.
                if (layout.findViewWithTag("noData") == null) {
                    TextView lv = new TextView(exam_schedule.this);
                    lv.setTag("noData");
                    lv.setText("ไม่พบข้อมูล");
                    lv.setGravity(Gravity.CENTER);
                    lv.setTextSize(18);
                    lv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    layout.addView(lv);
                }
            }

            // ----------- Hide Progress -------------------
            po.stopDown();
            // Removes row dividers; the spacer rows provide the gap between groups.
            more_exam_listview.setDivider(null);


        }

    }

    /**
     * Non-data row placed after each term's site. Type "remark" makes CustomAdapter draw it as an
     * invisible block eight lines tall, which leaves a gap before the next group; the title is
     * never displayed.
     */
    public class OtherText {
        private final String title;
        private final String type;

        public OtherText (String title , String type){
            this.title = title;
            this.type = type;
        }
        public String getTitle(){
            return title;
        }
        public String getType(){
            return type;
        }
    }




    /**
     * Renders the mixed list by object class. ExamDate, ExamSite and OtherText each get their own
     * layout, and any other object is drawn as a section divider; in this list those are the term
     * header strings.
     */
    class CustomAdapter extends BaseAdapter {
        private ArrayList<Object> activitiesArray;
        private LayoutInflater inflater;
        /**
         * View-type ids must lie between 0 and getViewTypeCount() minus 1, which is why they run
         * from 0 to 3.
         */
        private static final int TYPE_EXAMDATE = 0;
        private static final int TYPE_DIVIDER = 1;
        private static final int TYPE_EXAMSITE = 2;
        private static final int TYPE_OtherText = 3;



        public CustomAdapter(Context context, ArrayList<Object> apps) {
            activitiesArray = apps;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The position doubles as the id, so ids are not stable across lists.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One view type for each of the four row kinds.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            if( getItem(position) instanceof ExamDate ) {
                return TYPE_EXAMDATE;
            }else if( getItem(position) instanceof ExamSite){
                return TYPE_EXAMSITE;
            }else if( getItem(position) instanceof OtherText){
                return TYPE_OtherText;
            }else{
                // Anything not matched above is treated as a header, and getView casts it to
                // String.
                return TYPE_DIVIDER;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Only exam date rows are enabled for the list's own selection; site rows respond
            // through the click listener set in getView.
            return getItemViewType(position) == TYPE_EXAMDATE;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final int type = getItemViewType(position);

            // getItemViewType keeps the four layouts apart, so a recycled view always has the
            // right layout and inflation happens only when none is offered.
            if (view == null) {
                switch (type) {
                    case TYPE_DIVIDER:
                        view = inflater.inflate(R.layout.list_section_header, parent, false);
                        break;
                    case TYPE_EXAMDATE:
                        view = inflater.inflate(R.layout.exam_schedule_date, parent, false);
                        break;
                    case TYPE_EXAMSITE:
                        view = inflater.inflate(R.layout.exam_schedule_site, parent, false);
                        break;
                    case TYPE_OtherText:
                        view = inflater.inflate(R.layout.course_structure_group, parent, false);
                        break;
                }
            }

            // bind the data to the view object
            switch (type) {
                case TYPE_EXAMDATE:
                    ExamDate examDate = (ExamDate) getItem(position);
                    TextView examsitecode = view.findViewById(R.id.examsitecode);
                    TextView coursename = view.findViewById(R.id.coursename);
                    TextView examperiod = view.findViewById(R.id.examperiod);
                    TextView examdate = view.findViewById(R.id.date_c);
                    TextView examtime = view.findViewById(R.id.time_c);
                    TextView examroom = view.findViewById(R.id.room_c);
                    TextView exampostion = view.findViewById(R.id.position_c);
                    TextView depart = view.findViewById(R.id.depart_c);
                    TextView concondition = view.findViewById(R.id.condition_test_c);
                    examsitecode.setText(examDate.getCourseCode());
                    coursename.setText(examDate.getCourseName());
                    examperiod.setText(examDate.getPeriod());
                    examdate.setText(examDate.getExDate());
                    examtime.setText(examDate.getExTime());
                    examroom.setText(examDate.getRoomNumber());
                    exampostion.setText(examDate.getSeatNumber());
                    depart.setText(examDate.getExamPlan());
                    concondition.setText(examDate.getCondition());
                    break;

                case TYPE_DIVIDER:
                    String s = (String) getItem(position);
                    // Centering and the 14 sp size are applied on each bind rather than only at
                    // inflation.
                    TextView sectionView = (TextView) view.findViewById(R.id.textSeparator);
                    sectionView.setGravity(Gravity.CENTER);
                    sectionView.setText(s);
                    sectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;

                case TYPE_EXAMSITE:
                    ExamSite examSite = (ExamSite) getItem(position);
                    TextView sitecode = view.findViewById(R.id.place_field_c);
                    TextView sitename = view.findViewById(R.id.place_field_cc);
                    sitecode.setText(examSite.getSiteCode());
                    sitename.setText(examSite.getSiteName());
                    break;

                case TYPE_OtherText:
                    final OtherText otherText = (OtherText) getItem(position);
                    final TextView otherTextGroupname = (TextView) view.findViewById(R.id.textCourseGroup);
                    // Only "remark" spacers are resized and hidden; the height is eight of the
                    // text view's own line heights.
                    if( otherText.getType().equals("remark")){
                        otherTextGroupname.setHeight(otherTextGroupname.getLineHeight()* 8);
                        otherTextGroupname.setVisibility(View.INVISIBLE);
                    }
                    break;

            }

            // open the exam site location in a map
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(getItemViewType(position) == TYPE_EXAMSITE) {
                        ExamSite examSite = (ExamSite) getItem(position);
                        // Builds a map query of the form loc:lat,lon(name) at zoom 10; ACTION_VIEW
                        // lets whichever installed app handles the link open it.
                        Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?z="+10+"&q=loc:"+examSite.getLat()+","+examSite.getLon()+"("+examSite.getSiteName()+")");
                        Log.i("TAG ", "location " + gmmIntentUri.toString());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(mapIntent);
                    }
                }

            });
            return view;
        }
    }


}
