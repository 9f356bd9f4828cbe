/*
 * Lets a student search the course catalogue for one year and term and add courses to a
 * registration. onCreate reads the student's codes from the "UserLogin" preferences and the intent
 * extras. A background task then loads the catalogue into the static DATA.jsonArray01, finds the
 * fee for the student's entry year, and, when DataSelect.subjectSaved is empty, fills the
 * saved-course lists from the student's existing registrations. Each search keystroke groups
 * matching catalogue rows by course code into Course objects, which CustomAdapter shows. A row's
 * buy button picks a plan, checks it against chosen and saved courses, adds it to
 * DataSelect.subjectSelected and opens Activity_register_selected_subj_history.
 */
package com.evdanix.stouandroid.Save;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.Registraion.model.Course;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in instance fields and in the static lists of DataSelect and DATA. Those
 * static lists outlive this activity, so courses chosen on an earlier visit still count toward the
 * three-course limit and the duplicate checks here.
 */
public class Activity_register_search_history extends AppCompatActivity {
    ListView listView;
    /**
     * Year_selected, Term_selected, Type, Id_Subject, orderID, confirmStatus and paymentStatus
     * come from the starting intent and are passed on to the next screen. sumJ is set by the fee
     * lookup in the background task and stays null if no fee range matches.
     */
    String Year_selected, Term_selected, DATA_CODE, DATA_ID, EDU_CODE, paymentStatus, confirmStatus, orderID, Type, sumJ, Id_Subject;
    Button button;
    /**
     * DATA_CODE_INT holds the first two characters of DATA_CODE as a number, used to choose the
     * fee range. checkEduFee is passed through unchanged to the next screen on the plan-dialog
     * path.
     */
    Integer DATA_CODE_INT, checkEduFee;
    boolean status_buy = false;
    SharedPreferences sp ;
    /**
     * Holds the search results that the adapter shows. Entries that are Course objects render as
     * course rows, and anything else would render as a section divider; the search only ever adds
     * Course objects.
     */
    ArrayList<Object> courseListResult = new ArrayList<Object>();
    /**
     * The course being assembled from consecutive catalogue rows during a search. It is replaced
     * whenever a new course code begins.
     */
    Course courseDetail = new Course();
    /**
     * jsonArrayC holds the student's existing registrations from the check-register request.
     * jsonArrayI and data hold the fee list and the fee entry currently being examined.
     */
    public JSONArray jsonArrayC = null;
    public JSONObject jsonObject1 = null;
    public JSONObject data = null;
    public JSONArray jsonArrayI = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register_search);

        listView = (ListView) findViewById(R.id.ListView_Save);
        button = (Button) findViewById(R.id.Fragment_Register_Activity_SearchRegister);
        SharedPreferences sharedPreferences = getSharedPreferences("UserLogin",Context.MODE_PRIVATE);
        // Missing keys fall back to the text "not found!", which is used as it is in later
        // requests.
        DATA_CODE = sharedPreferences.getString("DATA_CODE", "not found!");
        DATA_ID = sharedPreferences.getString("DATA_ID", "not found!");
        // Requires DATA_CODE to begin with two digits. For example, "6212345" gives 62. A shorter
        // string or a non-digit start, including the "not found!" default, throws
        // NumberFormatException here, inside onCreate.
        DATA_CODE_INT = Integer.parseInt(DATA_CODE.substring(0,2));
        EDU_CODE = sharedPreferences.getString("EDU_CODE", "not found!");

        // Type is the registration type id as a string. It is compared against "1", "2", "4", "6"
        // and "7" below and parsed as an int when saved registrations are matched.
        Type = getIntent().getStringExtra("IdRegister_selected");
        Year_selected = getIntent().getStringExtra("Year_selected");
        Term_selected = getIntent().getStringExtra("term_selected");
        Id_Subject = getIntent().getStringExtra("Id_Subject");
        // orderID and Id_Subject both read the same "Id_Subject" extra. The dialog path forwards
        // Id_Subject and checkSelectPlan forwards orderID.
        orderID = getIntent().getStringExtra("Id_Subject");
        confirmStatus = getIntent().getStringExtra("Confirm_status");
        paymentStatus = getIntent().getStringExtra("paymentStatus");
        checkEduFee = getIntent().getIntExtra("checkEduFee",0);
        Log.i("TAG", String.format("Type at Head : %s", Type));
        // Moves on to the selected-subjects screen only when at least one course has been chosen.
        // With an empty selection the tap does nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DataSelect.subjectSelected.size() > 0){
                    Intent intent = new Intent(Activity_register_search_history.this,Activity_register_selected_subj_history.class);
                    intent.putExtra("Id_Subject",orderID);
                    intent.putExtra("Confirm_status",confirmStatus);
                    intent.putExtra("paymentStatus",paymentStatus);
                    intent.putExtra("Year_selected", Year_selected);
                    intent.putExtra("term_selected", Term_selected);
                    intent.putExtra("IdRegister_selected", Type);
                    startActivity(intent);
                }
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        // Shows the up arrow. Taps on it arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // set color
        Drawable dr = toolbar.getNavigationIcon();
        // getNavigationIcon is read only after home-as-up is enabled above. Without that call the
        // icon would be null here and setColorFilter would fail.
        dr.setColorFilter(getResources().getColor(R.color.colorWhite) ,PorterDuff.Mode.SRC_ATOP);

        // Runs three GET requests in sequence off the main thread: the catalogue, the fee table,
        // and, if needed, the student's registrations. Results go only into fields and static
        // lists. onPostExecute does nothing, so no view is refreshed when the task ends.
        new AsyncTask<String, Integer, String>() {
            protected String doInBackground(String... params) {
                HttpURLConnection con = null, con1 = null;
                try {
                    // The all_url_api instance supplies each endpoint URL and the bearer token
                    // sent with every request.
                    all_url_api all_url_api = new all_url_api();
                    String url = all_url_api.register_search;
                    String myToken = all_url_api.Token;

                    URL object = new URL(url);
                    con = (HttpURLConnection) object.openConnection();
                    con.setAllowUserInteraction(false);
                    con.setInstanceFollowRedirects(true);
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    con.setRequestProperty("Authorization", String.format("Bearer %s", myToken));
                    con.connect();
                    // The body is parsed only on HTTP 200. On any other status DATA.jsonArray01
                    // keeps its previous value, which is null on a first run, and searches then
                    // find nothing.
                    if (con.getResponseCode() == 200) {
                        InputStream inputStream = con.getInputStream();
                        // Only the first line of the body is read, so the whole JSON array must
                        // arrive on one line. If the body is empty, readLine returns null, the
                        // concatenation below yields the text "null", and JSONArray throws
                        // JSONException, which ends the task.
                        String jsonStr = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8).readLine();
                        inputStream.close();
                        // Stored in the static DATA holder so that the search listener and later
                        // instances of this activity can read it.
                        DATA.jsonArray01 = new JSONArray(jsonStr + "");
                    }

                    // The fee table is requested even when the catalogue request failed. Both
                    // connections are closed in the finally block.
                    String url1 = all_url_api.Fees_Bachelor;
                    URL object1 = new URL(url1);
                    con1 = (HttpURLConnection) object1.openConnection();
                    con1.setAllowUserInteraction(false);
                    con1.setInstanceFollowRedirects(true);
                    con1.setRequestMethod("GET");
                    con1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    con1.setRequestProperty("Authorization", String.format("Bearer %s", myToken));
                    con1.connect();
                    if (con1.getResponseCode() == 200) {
                        InputStream inputStream1 = con1.getInputStream();
                        String jsonStr1 = new BufferedReader(new InputStreamReader(inputStream1, "UTF-8"), 8).readLine();
                        inputStream1.close();
                        jsonArrayI = new JSONArray(jsonStr1 + "");
                        // pick the fee whose year range covers the student's entry year
                        for (int i=0; i < jsonArrayI.length(); i++){
                            data = jsonArrayI.getJSONObject(i);

                            // Tries every entry year from fromYear through toYear inclusive. For
                            // example, fromYear 60, toYear 63 and DATA_CODE_INT 62 match on the
                            // third pass and set sumJ to that entry's price. When ranges overlap
                            // the last matching entry wins, and with no match sumJ stays null.
                            for (int j=data.getInt("fromYear");j < data.getInt("toYear")+1;j++){
                                if (DATA_CODE_INT == j){
                                    sumJ = data.getString("price");
                                    Log.d("AC5",sumJ);
                                }
                            }
                        }
                    }

                    // Existing registrations are loaded only while subjectSaved is empty. On a
                    // return visit with saved courses already present, the lists from the earlier
                    // load are reused as they stand.
                    if (DataSelect.subjectSaved.isEmpty()){
                        // The student id is appended directly to the check-register URL.
                        String tempURL = all_url_api.Check_register + DATA_ID;
                        object = new URL(tempURL);
                        // The catalogue connection is closed before its variable is reused. The
                        // finally block then closes the new connection held in con.
                        con.disconnect();
                        con = (HttpURLConnection) object.openConnection();
                        con.setAllowUserInteraction(false);
                        con.setInstanceFollowRedirects(true);
                        con.setRequestMethod("GET");
                        con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        con.setRequestProperty("Authorization", String.format("Bearer %s", myToken));
                        con.connect();
                        if (con.getResponseCode() == 200) {
                            InputStream inputStream = con.getInputStream();
                            String jsonStr = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8).readLine();
                            inputStream.close();
                            jsonArrayC = new JSONArray(jsonStr + "");
                            // Only the normal-type list is cleared before refilling. subjectSaved
                            // is known to be empty at this point because of the guard above.
                            DataSelect.subjectNormalSaved.clear();
                            Log.d("TAG", String.format("DATA_ID : %s,url : %s", DATA_ID, tempURL));
                            Log.d("TAG", String.format("jsonArrayC on create size: %d", jsonArrayC.length()));
                            Log.d("TAG", String.format("TYPE: %s, Year: %s, Term: %s", Type, Year_selected, Term_selected));
                            for (int i = 0; i < jsonArrayC.length(); i++) {

                                // Type must be a numeric string. It is parsed again for every
                                // registration row.
                                int itemp = Integer.parseInt(Type);
                                JSONObject oject = (JSONObject) jsonArrayC.get(i);
                                int itemp1 = oject.getJSONObject("regisType").getInt("id");
                                String year = oject.getString("year");
                                String term = oject.getString("term");
                                Log.i("TAG", String.format("From jsonArrayC regisType : %d, year: %s, term: %s", itemp1, year, term));
                                Log.i("TAG", String.format("Year_selected = jsonArrayC.Year : %b", year.equals(Year_selected) && term.equals(Term_selected)));
                                // A registration is kept when its type equals the selected type or
                                // is type 1, and its year and term equal the selected ones. For
                                // example, with Type "2", a type-1 row for the same year and term
                                // is kept and goes to subjectNormalSaved.
                                if ((itemp == itemp1 || itemp1 == 1) && year.equals(Year_selected) && term.equals(Term_selected)) {
                                    Log.i("TAG", String.format("MATCH %d : %s", i, oject.toString()));


                                    // The code and plan name of the registered course are the keys
                                    // used to find its exam period in the catalogue below.
                                    String codet = oject.getJSONObject("course").getString("code");
                                    String plant = oject.getJSONObject("course").getJSONObject("plan").getString("name");
                                    Log.i("TAG", String.format("MATCH course code : %s", codet));
                                    Log.i("TAG", String.format("MATCH course plan : %s", plant));


                                    Course course = new Course();
                                    course.setCourseCode(oject.getJSONObject("course").getString("code"));

                                    // Scans the catalogue for rows whose code contains the
                                    // registered code and whose year, term and plan name match.
                                    // The match sets the plan name and the period id slot for that
                                    // plan. If the catalogue is null the loop is skipped, and the
                                    // course keeps only its code and register type.
                                    for (int ii = 0; DATA.jsonArray01 != null && ii < DATA.jsonArray01.length(); ii++) {
                                        // Each catalogue element is re-parsed from its string
                                        // form. A row without any of the plan, period, examType or
                                        // subjectType objects throws JSONException, which ends the
                                        // whole task.
                                        JSONObject oject1 = new JSONObject(DATA.jsonArray01.getString(ii));
                                        JSONObject plan1 = new JSONObject(oject1.getJSONObject("plan").toString());
                                        JSONObject period1 = new JSONObject(oject1.getJSONObject("period").toString());
                                        JSONObject examType1 = new JSONObject(oject1.getJSONObject("examType").toString());
                                        JSONObject subjectType1 = new JSONObject(oject1.getJSONObject("subjectType").toString());
                                        if (oject1.getString("code").contains(codet)
                                                && oject1.getString("year").equals(Year_selected)
                                                && oject1.getString("term").equals(Term_selected)
                                                && plan1.getString("name").equals(plant)) {
                                            // Only the plan names ก1, ก2 and ก3 set a selected
                                            // plan and period. A row with any other plan name
                                            // leaves both unset.
                                            if (plan1.getString("name").equals("ก1")) {
                                                course.setSelectedPlan(plan1.getString("name"));
                                                course.setPeriodId1(Integer.parseInt(period1.getString("id")));
                                            } else if (plan1.getString("name").equals("ก2")) {
                                                course.setSelectedPlan(plan1.getString("name"));
                                                course.setPeriodId2(Integer.parseInt(period1.getString("id")));
                                            } else if (plan1.getString("name").equals("ก3")) {
                                                course.setSelectedPlan(plan1.getString("name"));
                                                course.setPeriodId3(Integer.parseInt(period1.getString("id")));
                                            }
                                        }
                                    }
                                    course.setRegisterType(itemp1);
                                    // Type-1 registrations go to subjectNormalSaved and all others
                                    // to subjectSaved. The plan-selection checks read the two
                                    // lists differently: the first for both period clashes and
                                    // duplicate codes, the second for duplicate codes only.
                                    if (itemp1 == 1) {
                                        DataSelect.subjectNormalSaved.add(course);
                                        Log.i("TAG 22", String.format("subjectNormalSaved size %d, %s", DataSelect.subjectNormalSaved.size(), DataSelect.subjectNormalSaved.toString()));
                                    } else {
                                        DataSelect.subjectSaved.add(course);
                                        Log.i("TAG 22", String.format("subjectSaved size %d, %s", DataSelect.subjectSaved.size(), DataSelect.subjectSaved.toString()));
                                    }
                                }

                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Both connections are released whether the requests succeeded or not. con may
                    // be the check-register connection by this point.
                    if (con != null) con.disconnect();
                    if (con1 != null) con1.disconnect();
                }

                return null;
            }
            // Nothing is done on the main thread after loading, so results appear only when the
            // user next searches.
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        // Sets the hint text shown in the empty search box.
        searchView.setQueryHint("ค้นหาชุดวิชา...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                if (!TextUtils.isEmpty(query)) {
                    try {
                        courseListResult.clear();
                        courseDetail = new Course();
                        // countFound counts matching catalogue rows. It is decremented whenever a
                        // row is re-read at a code change, so that no row is counted twice.
                        int countFound = 0;
                        // codeTest holds the code of the group being built. It starts empty and
                        // takes the code of the first matching row.
                        String codeTest = "";
                        // Without a loaded catalogue the loop is skipped, countFound stays 0 and
                        // the not-found dialog appears.
                        if(DATA.jsonArray01 != null) {
                            for (int i = 0; i < DATA.jsonArray01.length(); i++) {
                                JSONObject oject = new JSONObject(DATA.jsonArray01.getString(i));
                                JSONObject plan = new JSONObject(oject.getJSONObject("plan").toString());
                                JSONObject period = new JSONObject(oject.getJSONObject("period").toString());
                                JSONObject examType = new JSONObject(oject.getJSONObject("examType").toString());
                                JSONObject subjectType = new JSONObject(oject.getJSONObject("subjectType").toString());

                                // found current code
                                if (oject.getString("code").startsWith(query)&& oject.getString("year").equals(Year_selected) && oject.getString("term").equals(Term_selected)) {
                                    countFound += 1;

                                    // if current Course detail (courseDetail) code is empty
                                    if (codeTest == "") {
                                        codeTest = oject.getString("code");
                                    }

                                    // current plan is member of course code
                                    if (oject.getString("code").equals(codeTest)) {

                                        // The code, name, prices and subject type are taken once,
                                        // from the first row of a group, in case that row is not
                                        // plan ก1.
                                        if (TextUtils.isEmpty(courseDetail.getCourseCode())) {
                                            courseDetail.setCourseCode(oject.getString("code"));
                                            courseDetail.setCourseName(oject.getString("name"));
                                            courseDetail.setBuyBookPrice(oject.getString("priceWithBook"));
                                            courseDetail.setNotBuyBookPrice(oject.getString("priceWithoutBook"));
                                            courseDetail.setSubjectType(subjectType.getString("name"));
                                        }

                                        // found plan = ก1
                                        if (plan.getString("name").equals("ก1")) {
                                            // Plan ก1 has a single exam row, which fills every ก1
                                            // slot and refreshes the common fields.
                                            courseDetail.setCourseId1(oject.getInt("id"));
                                            courseDetail.setPeriodId1(period.getInt("id"));
                                            courseDetail.setCourseCode(oject.getString("code"));
                                            courseDetail.setCourseName(oject.getString("name"));
                                            courseDetail.setBuyBookPrice(oject.getString("priceWithBook"));
                                            courseDetail.setNotBuyBookPrice(oject.getString("priceWithoutBook"));
                                            courseDetail.setPlan1("แผน " + plan.getString("name"));
                                            String temp = String.format("%s เวลา %s - %s น", oject.getString("examDate"), period.getString("beginTime"), period.getString("endTime"));
                                            courseDetail.setExDate1(temp);
                                            courseDetail.setExType1(examType.getString("name"));
                                            courseDetail.setSubjectType(subjectType.getString("name"));

                                        }
                                        // found plan = ก2
                                        if (plan.getString("name").equals("ก2")) {
                                            // Plan ก2 has two exam rows, told apart by exam type
                                            // name. The สอบกลางภาค row sets the course id, period
                                            // id, plan label and the first date and type slots.
                                            // The สอบไล่ row sets only the second date and type
                                            // slots.
                                            if (examType.getString("name").equals("สอบกลางภาค")) {
                                                courseDetail.setCourseId2(oject.getInt("id"));
                                                courseDetail.setPeriodId2(period.getInt("id"));
                                                courseDetail.setPlan2("แผน " + plan.getString("name"));
                                                String temp2 = String.format("%s เวลา %s - %s น", oject.getString("examDate"), period.getString("beginTime"), period.getString("endTime"));
                                                courseDetail.setExDate21(temp2);
                                                courseDetail.setExType21(examType.getString("name"));

                                            }
                                            if (examType.getString("name").equals("สอบไล่")) {
                                                String temp2 = String.format("%s เวลา %s - %s น", oject.getString("examDate"), period.getString("beginTime"), period.getString("endTime"));
                                                courseDetail.setExDate22(temp2);
                                                courseDetail.setExType22(examType.getString("name"));

                                            }
                                        }

                                        // found plan = ก3
                                        if (plan.getString("name").equals("ก3")) {
                                            Log.i("TAG", String.format("(%d) add ก3 code = %s", i, oject.getString("code")));
                                            if (examType.getString("name").equals("สอบกลางภาค")) {
                                                courseDetail.setCourseId3(oject.getInt("id"));
                                                courseDetail.setPeriodId3(period.getInt("id"));
                                                courseDetail.setPlan3("แผน " + plan.getString("name"));
                                                String temp = String.format("%s เวลา %s - %s น", oject.getString("examDate"), period.getString("beginTime"), period.getString("endTime"));
                                                courseDetail.setExDate31(temp);
                                                courseDetail.setExType31(examType.getString("name"));

                                            }

                                            if (examType.getString("name").equals("สอบไล่")) {
                                                String temp1 = String.format("%s เวลา %s - %s น", oject.getString("examDate"), period.getString("beginTime"), period.getString("endTime"));
                                                courseDetail.setExDate32(temp1);
                                                courseDetail.setExType32(examType.getString("name"));
                                            }
                                        }

                                    }
                                    else {
                                        // a new course code starts: store the finished course and begin the next one
                                        Course course_temp = new Course();
                                        // Copies the finished group field by field into a new
                                        // Course. courseDetail is replaced right afterwards, so
                                        // the stored result stays separate from later changes. The
                                        // plan 2 and 3 fields are copied only when getPlanEmpty
                                        // reports that plan as present.
                                        course_temp.setCourseId1(courseDetail.getCourseId1());
                                        course_temp.setPeriodId1(courseDetail.getPeriodId1());
                                        course_temp.setCourseCode(courseDetail.getCourseCode());
                                        course_temp.setCourseName(courseDetail.getCourseName());
                                        course_temp.setSubjectType(courseDetail.getSubjectType());
                                        course_temp.setBuyBookPrice(courseDetail.getBuyBookPrice());
                                        course_temp.setNotBuyBookPrice(courseDetail.getNotBuyBookPrice());
                                        course_temp.setPlan1(courseDetail.getPlan1());
                                        course_temp.setExDate1(courseDetail.getExDate1());
                                        course_temp.setExType1(courseDetail.getExType1());
                                        if (!courseDetail.getPlanEmpty(2)) {
                                            course_temp.setCourseId2(courseDetail.getCourseId2());
                                            course_temp.setPeriodId2(courseDetail.getPeriodId2());
                                            course_temp.setPlan2(courseDetail.getPlan2());
                                            course_temp.setExType21(courseDetail.getExType21());
                                            course_temp.setExDate21(courseDetail.getExDate21());
                                            course_temp.setExType22(courseDetail.getExType22());
                                            course_temp.setExDate22(courseDetail.getExDate22());

                                        }
                                        if (!courseDetail.getPlanEmpty(3)) {
                                            course_temp.setCourseId3(courseDetail.getCourseId3());
                                            course_temp.setPeriodId3(courseDetail.getPeriodId3());
                                            course_temp.setPlan3(courseDetail.getPlan3());
                                            course_temp.setExType31(courseDetail.getExType31());
                                            course_temp.setExDate31(courseDetail.getExDate31());
                                            course_temp.setExType32(courseDetail.getExType32());
                                            course_temp.setExDate32(courseDetail.getExDate32());

                                        }
                                        // Grouping assumes that all rows of one code are
                                        // consecutive in the catalogue. If a code reappears after
                                        // other codes, it becomes a second, separate Course.
                                        courseListResult.add(course_temp);
                                        Course course_x = (Course) courseListResult.get(courseListResult.size() - 1);

                                        // The new group takes the code of the row that ended the
                                        // previous group.
                                        codeTest = oject.getString("code");

                                        courseDetail = new Course();
                                        // the row is read again as the first row of the new group
                                        i--;
                                        // Worked example for the query "101" with rows A-ก1, A-ก2
                                        // midterm, A-ก2 final, then B-ก1. The first three rows
                                        // build A and count 3. Row B adds 1, triggers this branch,
                                        // stores A and steps back, so the count returns to 3. The
                                        // re-read of B counts 4 and fills B normally.
                                        countFound--;
                                        // Pre-fills ก1 data for the new group. The re-read of the
                                        // same row sets these fields again through the matching
                                        // branch.
                                        if (plan.getString("name").equals("ก1")) {

                                            courseDetail.setCourseId1(oject.getInt("id"));
                                            courseDetail.setPeriodId1(period.getInt("id"));
                                            courseDetail.setCourseCode(oject.getString("code"));
                                            courseDetail.setCourseName(oject.getString("name"));
                                            courseDetail.setBuyBookPrice(oject.getString("priceWithBook"));
                                            courseDetail.setNotBuyBookPrice(oject.getString("priceWithoutBook"));
                                            courseDetail.setPlan1("แผน " + plan.getString("name"));
                                            String temp1 = String.format("%s เวลา %s - %s น", oject.getString("examDate"), period.getString("beginTime"), period.getString("endTime"));
                                            courseDetail.setExDate1(temp1);
                                            courseDetail.setExType1(examType.getString("name"));
                                            courseDetail.setSubjectType(subjectType.getString("name"));
                                        }
                                    }

                                }
                            }
                        }
                        Log.i("TAG", String.format("Found code count = %d", countFound));
                        // The last group never reaches the code-change branch, so it is added
                        // here. If any row matched, it holds at least the final code's data.
                        if (countFound != 0) courseListResult.add(courseDetail);
                        // When nothing matched, a one-button dialog is shown and the empty list
                        // below clears the screen.
                        if (countFound == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_register_search_history.this, R.style.AlertDialogTheme);
                            builder.setTitle("กรุณาลองอีกครั้ง");
                            builder.setMessage("ไม่พบข้อมูล");
                            builder.setNegativeButton("ตกลง",  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                        // A new adapter is set after every keystroke, so the list always reflects
                        // courseListResult as just rebuilt.
                        listView.setAdapter(new Activity_register_search_history.CustomAdapter(Activity_register_search_history.this, courseListResult));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the SearchView's default handling in place. The results
                // have already been applied above.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
    // button back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Maps the toolbar up arrow to the same behaviour as the system back button.
        if (id == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows Course entries as course rows with exam details, book options and a buy button.
     * Non-Course entries would use the divider layout. All buy and plan-selection logic is
     * attached per row inside getView.
     */
    class CustomAdapter extends BaseAdapter {
        private ArrayList<Object> coursesArray;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, ArrayList<Object> coursesArray) {
            this.coursesArray = coursesArray;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return coursesArray.size();
        }

        @Override
        public Object getItem(int i) {
            return coursesArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Row type ids. They must stay within 0 to getViewTypeCount() - 1, as ListView requires.
         */
        private static final int TYPE_CONTENT = 0;
        private static final int TYPE_DIVIDER = 1;

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns, here content and
            // divider.
            return 2;
        }

        @Override
        public int getItemViewType(int position){
            Object obj = this.getItem(position);
            if(obj instanceof Course){
                return TYPE_CONTENT;
            }
            return TYPE_DIVIDER;
        }

        @Override
        public boolean isEnabled(int position){
            int itemType = getItemViewType(position);
            if(itemType == TYPE_CONTENT){
                return true;
            }
            return false;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final int type = getItemViewType(position);
            // Plans present on this course are collected here in fixed order. The first entry is
            // the default plan for types 4, 6 and 7, and the list is the choice list for other
            // types.
            ArrayList<String> planMenu = new ArrayList();
            // Content rows are always inflated fresh. Heights zeroed for one course therefore
            // never carry into another course's recycled row. Divider rows reuse any view passed
            // in.
            if (view == null || type == TYPE_CONTENT) {
                if(type == TYPE_CONTENT){
                    view = inflater.inflate(R.layout.custom_listview_searchregister_activity, viewGroup, false);
                }
                else if (type == TYPE_DIVIDER) {
                    view = inflater.inflate(R.layout.list_section_header, viewGroup, false);
                }

            }
            if(type == TYPE_CONTENT){
                final Course courseselected = (Course) getItem(position);

                TextView txt_code = (TextView) view.findViewById(R.id.textCourseCode_search);
                TextView txt_name = (TextView) view.findViewById(R.id.textCourseName_search);
                TextView txt_plan1 = (TextView) view.findViewById(R.id.textPlan1_search);
                TextView txt_exdate1 = (TextView) view.findViewById(R.id.textExDate1_search);
                TextView txt_extype1 = (TextView) view.findViewById(R.id.textExType1_search);

                TextView txt_plan2 = (TextView) view.findViewById(R.id.textPlan2_search);
                TextView txt_exdate21 = (TextView) view.findViewById(R.id.textExDate21_search);
                TextView txt_extype21 = (TextView) view.findViewById(R.id.textExType21_search);
                TextView txt_exdate22 = (TextView) view.findViewById(R.id.textExDate22_search);
                TextView txt_extype22 = (TextView) view.findViewById(R.id.textExType22_search);
                TextView txt_plan3 = (TextView) view.findViewById(R.id.textPlan3_search);
                TextView txt_exdate31 = (TextView) view.findViewById(R.id.textExDate31_search);
                TextView txt_extype31 = (TextView) view.findViewById(R.id.textExType31_search);
                TextView txt_exdate32 = (TextView) view.findViewById(R.id.textExDate32_search);
                TextView txt_extype32 = (TextView) view.findViewById(R.id.textExType32_search);

                TextView textBuyBookPrice = (TextView)view.findViewById(R.id.textBuyBookPrice);
                TextView textNotBuyBookPrice = (TextView)view.findViewById(R.id.textNotBuyBookPrice);
                TextView text1 = (TextView) view.findViewById(R.id.textView30);
                RadioGroup radiogroup = (RadioGroup)view.findViewById(R.id.radio_group);
                RadioButton button = (RadioButton)view.findViewById(R.id.radio_buy);
                RadioButton button1 = (RadioButton)view.findViewById(R.id.radio_notbuy);
                // The with-book option is checked by default. The register-type rule below can
                // switch it to without-book.
                radiogroup.check(R.id.radio_buy);
                // set data to TextView
                txt_code.setText(courseselected.getCourseCode());
                txt_name.setText(courseselected.getCourseName());
                // Prices are parsed as integers and printed with grouping separators. For example,
                // "1500" shows as "1,500 บาท". A price text that is not a whole number throws
                // NumberFormatException while the row is drawn.
                textBuyBookPrice.setText(String.format("%,d บาท",Integer.valueOf(courseselected.getBuyBookPrice())));
                textNotBuyBookPrice.setText(String.format("%,d บาท",Integer.valueOf(courseselected.getNotBuyBookPrice())));
                // A present plan shows its label, date and exam type, and adds its name to
                // planMenu. An absent plan collapses its TextViews by setting both height and
                // minimum height to zero.
                if (!courseselected.getPlanEmpty(1)) {
                    txt_plan1.setText(courseselected.getPlan1());
                    txt_exdate1.setText(courseselected.getExDate1());
                    txt_extype1.setText(courseselected.getExType1());
                    planMenu.add("ก1");
                }else {
                    txt_plan1.setHeight(0);
                    txt_plan1.setMinimumHeight(0);
                    txt_exdate1.setHeight(0);
                    txt_exdate1.setMinimumHeight(0);
                    txt_extype1.setHeight(0);
                    txt_extype1.setMinimumHeight(0);
                }
                if (!courseselected.getPlanEmpty(2)) {
                    txt_plan2.setText(courseselected.getPlan2());
                    txt_exdate21.setText(courseselected.getExDate21());
                    txt_extype21.setText(courseselected.getExType21());
                    txt_exdate22.setText(courseselected.getExDate22());
                    txt_extype22.setText(courseselected.getExType22());
                    planMenu.add("ก2");
                }else {
                    txt_plan2.setHeight(0);
                    txt_plan2.setMinimumHeight(0);
                    txt_exdate21.setHeight(0);
                    txt_exdate21.setMinimumHeight(0);
                    txt_extype21.setHeight(0);
                    txt_extype21.setMinimumHeight(0);
                    txt_exdate22.setHeight(0);
                    txt_exdate22.setMinimumHeight(0);
                    txt_extype22.setHeight(0);
                    txt_extype22.setMinimumHeight(0);
                }
                if (!courseselected.getPlanEmpty(3)) {
                    txt_plan3.setText(courseselected.getPlan3());
                    txt_exdate31.setText(courseselected.getExDate31());
                    txt_extype31.setText(courseselected.getExType31());
                    txt_exdate32.setText(courseselected.getExDate32());
                    txt_extype32.setText(courseselected.getExType32());
                    planMenu.add("ก3");
                }else {
                    txt_plan3.setHeight(0);
                    txt_plan3.setMinimumHeight(0);
                    txt_exdate31.setHeight(0);
                    txt_exdate31.setMinimumHeight(0);
                    txt_extype31.setHeight(0);
                    txt_extype31.setMinimumHeight(0);
                    txt_exdate32.setHeight(0);
                    txt_exdate32.setMinimumHeight(0);
                    txt_extype32.setHeight(0);
                    txt_extype32.setMinimumHeight(0);
                }
                // these subject types can only be taken together with the book
                if(courseselected.getSubjectType().equals("ชุดวิชาประสบการณ์วิชาชีพ")||courseselected.getSubjectType().equals("ชุดวิชาฝึกปฏิบัติเสริมทักษะ")||courseselected.getSubjectType().equals("ชุดวิชาเปิดใหม่ และเป็นชุดวิชาประสบการณ์วิชาชีพ")||courseselected.getSubjectType().equals("ชุดวิชาปรับปรุง และเป็นชุดวิชาประสบการณ์วิชาชีพ")||courseselected.getSubjectType().equals("ชุดวิชาเปิดใหม่ และเป็นชุดวิชาฝึกปฏิบัติเสริมทักษะ")||courseselected.getSubjectType().equals("ชุดวิชาปรับปรุง และเป็นชุดวิชาฝึกปฏิบัติเสริมทักษะ")) {
                    // The without-book option, its price and its label are hidden, so only the
                    // default with-book choice remains.
                    button1.setEnabled(false);
                    button1.setVisibility(button.GONE);
                    textNotBuyBookPrice.setVisibility(button.GONE);
                    text1.setVisibility(button.GONE);

                }
                // Register types 4 and 7 hide the with-book option and its price and switch the
                // selection to without-book. The book choice recorded later is then "N".
                if(Type.equals("4")||Type.equals("7")){
                    button.setEnabled(false);
                    button.setVisibility(button.GONE);
                    textBuyBookPrice.setVisibility(button.GONE);
                    radiogroup.check(R.id.radio_notbuy);
                }
                // Types 4, 6 and 7 collapse every plan label and exam-type line. The first plan's
                // exam date TextView is the only one left at its normal height.
                if(Type.equals("4") || Type.equals("6") ||Type.equals("7")){

                    txt_plan1.setHeight(0);
                    txt_plan1.setMinimumHeight(0);
                    txt_extype1.setHeight(0);
                    txt_extype1.setMinimumHeight(0);
                    txt_plan2.setHeight(0);
                    txt_plan2.setMinimumHeight(0);
                    txt_exdate21.setHeight(0);
                    txt_exdate21.setMinimumHeight(0);
                    txt_extype21.setHeight(0);
                    txt_extype21.setMinimumHeight(0);
                    txt_exdate22.setHeight(0);
                    txt_exdate22.setMinimumHeight(0);
                    txt_extype22.setHeight(0);
                    txt_extype22.setMinimumHeight(0);
                    txt_plan3.setHeight(0);
                    txt_plan3.setMinimumHeight(0);
                    txt_exdate31.setHeight(0);
                    txt_exdate31.setMinimumHeight(0);
                    txt_extype31.setHeight(0);
                    txt_extype31.setMinimumHeight(0);
                    txt_exdate32.setHeight(0);
                    txt_exdate32.setMinimumHeight(0);
                    txt_extype32.setHeight(0);
                    txt_extype32.setMinimumHeight(0);
                }

                // For any EDU_CODE other than "1", the first plan label is hidden even when that
                // plan exists.
                if (!EDU_CODE.equals("1")){
                    txt_plan1.setHeight(0);
                    txt_plan1.setMinimumHeight(0);}
            }
            // The buy button reads the row's radio buttons at click time. The book choice recorded
            // is the one showing when the button is pressed, not when the row was drawn.
            Button btn_buy = (Button) view.findViewById(R.id.btn_buy);
            final RadioButton radioBuyBook = (RadioButton)view.findViewById(R.id.radio_buy);
            RadioButton radioNotBuyBook = (RadioButton)view.findViewById(R.id.radio_notbuy);
            // A final copy lets the click listeners capture the plan list built for this row.
            final ArrayList<String> finalPlanMenu = planMenu;
            btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // these register types take the first available plan without asking
                    if (Type.equals("4")||Type.equals("6")||Type.equals("7")){
                        // Uses the first plan in the row's plan list. For example, a course with
                        // only ก2 and ก3 is checked as ก2. A course with no plans does nothing on
                        // tap.
                        final Course courseSelected = (Course) getItem(position);
                        final String[] planArray = finalPlanMenu.toArray(new String[finalPlanMenu.size()]);
                        if(finalPlanMenu.size() > 0 ){
                            checkSelectPlan(courseSelected, planArray[0],radioBuyBook);}
                    }
                    else{
                    // For all other types the user picks a plan from a dialog listing the row's
                    // present plans in ก1, ก2, ก3 order.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Activity_register_search_history.this,R.style.AlertDialogTheme);
                    builder.setTitle("กรุณาเลือกแผน");

                    final Course courseSelected = (Course) getItem(position);
                    final String[] planArray = finalPlanMenu.toArray(new String[finalPlanMenu.size()]);

                    // which is the index of the tapped entry in planArray.
                    builder.setItems(planArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(DataSelect.subjectSelected.size() < 3){  //เลือกได้ไม่เกิน 3 วิชา
                                boolean samePeriod = false;
                                boolean codeSame = false;
                                if(Type.equals("2") || Type.equals("6")){
                                    DataSelect.subjectSelected.size();
                                }

                                // Marks the choice as a duplicate if its code is already among the
                                // chosen courses, whatever the register type.
                                for (int i = 0;i<DataSelect.subjectSelected.size();i++){
                                    final Course courseTest = (Course) DataSelect.subjectSelected.get(i);
                                    // compare course code
                                    if(courseSelected.getCourseCode().equals(courseTest.getCourseCode())) {
                                        codeSame = true;
                                        break;
                                    }

                                }

                                // Types 1 and 2 are checked against saved normal registrations for
                                // both period clashes and codes, against chosen courses for period
                                // clashes, and against other saved registrations for codes. Other
                                // types skip this block.
                                if(Type.equals("1")|| Type.equals("2")){
                                    // exam period clash with saved normal-register courses
                                    for (int i = 0;i<DataSelect.subjectNormalSaved.size();i++){
                                        final Course courseTest1 = (Course) DataSelect.subjectNormalSaved.get(i);
                                        // Gets the period of the saved course for its own recorded
                                        // plan. periodIdSelected stays 0 when that plan is not ก1,
                                        // ก2 or ก3.
                                        String plan1 = courseTest1.getSelectedPlan();
                                        int periodIdSelected = 0;
                                        switch (plan1){
                                            case "ก1":
                                                periodIdSelected = courseTest1.getPeriodId1();
                                                break;
                                            case "ก2":
                                                periodIdSelected = courseTest1.getPeriodId2();
                                                break;
                                            case "ก3":
                                                periodIdSelected = courseTest1.getPeriodId3();
                                                break;
                                        }
                                        int currentPeriodId = 0;
                                        // finalPlanMenu and planArray hold the same entries in
                                        // the same order. So which picks the same plan in both.
                                        switch (finalPlanMenu.get(which)){
                                            case "ก1":
                                                currentPeriodId = courseSelected.getPeriodId1();
                                                break;
                                            case "ก2":
                                                currentPeriodId = courseSelected.getPeriodId2();
                                                break;
                                            case "ก3":
                                                currentPeriodId = courseSelected.getPeriodId3();
                                                break;
                                        }

                                        Log.i("TAG", String.format("Before subjectNormalSaved Check currentPeriodId(%d) = periodIdSelected(%d)",currentPeriodId,periodIdSelected));
                                        // Two courses clash when their exam period ids are equal.
                                        // For example, a saved course on period 5 and a chosen
                                        // plan on period 5 set samePeriod, while period 6 would
                                        // not.
                                        if(currentPeriodId == periodIdSelected) {
                                            Log.i("TAG", String.format("currentPeriodId(%d) = periodIdSelected(%d)",currentPeriodId,periodIdSelected));
                                            samePeriod = true;
                                        }
                                        if(courseSelected.getCourseCode().equals(courseTest1.getCourseCode())) {
                                            codeSame = true;

                                        }
                                    }

                                    // Checks only for exam period clashes with courses already
                                    // chosen. Duplicate codes were found by the first loop.
                                    for (int i = 0;i<DataSelect.subjectSelected.size();i++){
                                        final Course courseTest2 = (Course) DataSelect.subjectSelected.get(i);
                                        String plan1 = courseTest2.getSelectedPlan();
                                        int periodIdSelected = 0;
                                        switch (plan1){
                                            case "ก1":
                                                periodIdSelected = courseTest2.getPeriodId1();
                                                break;
                                            case "ก2":
                                                periodIdSelected = courseTest2.getPeriodId2();
                                                break;
                                            case "ก3":
                                                periodIdSelected = courseTest2.getPeriodId3();
                                                break;
                                        }
                                        int currentPeriodId = 0;
                                        switch (finalPlanMenu.get(which)){
                                            case "ก1":
                                                currentPeriodId = courseSelected.getPeriodId1();
                                                break;
                                            case "ก2":
                                                currentPeriodId = courseSelected.getPeriodId2();
                                                break;
                                            case "ก3":
                                                currentPeriodId = courseSelected.getPeriodId3();
                                                break;
                                        }

                                        Log.i("TAG", String.format("Before subjectSelected Check currentPeriodId(%d) = periodIdSelected(%d)",currentPeriodId,periodIdSelected));
                                        if(currentPeriodId == periodIdSelected) {
                                            Log.i("TAG", String.format("currentPeriodId(%d) = periodIdSelected(%d)",currentPeriodId,periodIdSelected));
                                            samePeriod = true;

                                        }

                                    }
                                    // Stops at the first saved registration with the same code.
                                    // One match is enough to block the choice.
                                    for (int i = 0;i<DataSelect.subjectSaved.size();i++) {
                                        final Course courseTest3 = (Course) DataSelect.subjectSaved.get(i);
                                        // compare course code
                                        if(courseSelected.getCourseCode().equals(courseTest3.getCourseCode())) {
                                            codeSame = true;
                                            break;
                                        }

                                    }
                                }
                                // Types 4 and 7 check period clashes against chosen courses and
                                // duplicate codes against saved registrations. They do not consult
                                // subjectNormalSaved. Types that are none of 1, 2, 4 or 7 get only
                                // the duplicate check over chosen courses.
                                if(Type.equals("4" )|| Type.equals("7")){
                                    for (int i = 0;i<DataSelect.subjectSelected.size();i++){
                                        final Course courseTest2 = (Course) DataSelect.subjectSelected.get(i);
                                        String plan1 = courseTest2.getSelectedPlan();
                                        int periodIdSelected = 0;
                                        switch (plan1){
                                            case "ก1":
                                                periodIdSelected = courseTest2.getPeriodId1();
                                                break;
                                            case "ก2":
                                                periodIdSelected = courseTest2.getPeriodId2();
                                                break;
                                            case "ก3":
                                                periodIdSelected = courseTest2.getPeriodId3();
                                                break;
                                        }
                                        int currentPeriodId = 0;
                                        switch (finalPlanMenu.get(which)){
                                            case "ก1":
                                                currentPeriodId = courseSelected.getPeriodId1();
                                                break;
                                            case "ก2":
                                                currentPeriodId = courseSelected.getPeriodId2();
                                                break;
                                            case "ก3":
                                                currentPeriodId = courseSelected.getPeriodId3();
                                                break;
                                        }
                                        Log.i("TAG", String.format("Before subjectSelected Check currentPeriodId(%d) = periodIdSelected(%d)",currentPeriodId,periodIdSelected));
                                        if(currentPeriodId == periodIdSelected) {
                                            Log.i("TAG", String.format("currentPeriodId(%d) = periodIdSelected(%d)",currentPeriodId,periodIdSelected));
                                            samePeriod = true;

                                        }

                                    }
                                    for (int i = 0;i<DataSelect.subjectSaved.size();i++) {
                                        final Course courseTest3 = (Course) DataSelect.subjectSaved.get(i);
                                        // compare course code
                                        if(courseSelected.getCourseCode().equals(courseTest3.getCourseCode())) {
                                            codeSame = true;
                                            break;
                                        }

                                    }
                                }

                                // A duplicate code blocks the choice outright, even if a clash
                                // also exists. A clash only asks for confirmation. With neither,
                                // the course is added at once.
                                if (codeSame) {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Activity_register_search_history.this, R.style.AlertDialogTheme);
                                    builder.setMessage("คุณได้เลือกวิชานี้ไปแล้ว กรุณาเลือกวิชาอื่น");
                                    builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                }
                                else if(samePeriod){
                                    // The plan name is fixed before the confirmation dialog opens,
                                    // because the inner callback receives its own which1 rather
                                    // than the plan index.
                                    String plan = finalPlanMenu.get(which);
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Activity_register_search_history.this, R.style.AlertDialogTheme);
                                    builder.setMessage("คุณได้เลือกวิชาวันและเวลาสอบตรงกัน ต้องการดำเนินการต่อใช่หรือไม");
                                    // Cancelling with a null listener just dismisses the dialog,
                                    // and nothing is added.
                                    builder.setNegativeButton("ยกเลิก",  null);
                                    builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which1) {
                                            // The next screen always receives Confirm_status "N"
                                            // and Buy_book "Y". The per-course book choice travels
                                            // on the Course object, not in these extras. sum may
                                            // be null when no fee range matched.
                                            Intent intent = new Intent(Activity_register_search_history.this, Activity_register_selected_subj_history.class);
                                            intent.putExtra("Id_Subject", Id_Subject);
                                            intent.putExtra("checkEduFee", checkEduFee);
                                            intent.putExtra("Confirm_status", "N");
                                            intent.putExtra("paymentStatus", paymentStatus);
                                            intent.putExtra("IdRegister_selected", Type);
                                            intent.putExtra("Year_selected", Year_selected);
                                            intent.putExtra("term_selected", Term_selected);
                                            intent.putExtra("Type", Type);
                                            intent.putExtra("Buy_book","Y");
                                            intent.putExtra("sum",sumJ);
                                            Log.i("TAG sumJ",String.valueOf(sumJ));
                                            Log.i("TAG", String.format("which : %s", plan));
                                            // The Course added is the same instance shown in this
                                            // row. Its chosen plan and book flag are written onto
                                            // that shared object.
                                            courseSelected.setSelectedPlan(plan);
                                            if(radioBuyBook.isChecked()){
                                                courseSelected.setSelectedBook("Y");
                                            }
                                            else{
                                                courseSelected.setSelectedBook("N");
                                            }
                                            // The course is recorded both as chosen and as newly
                                            // added in this visit.
                                            DataSelect.subjectSelected.add(courseSelected);
                                            DataSelect.subjectNew.add(courseSelected);
                                            startActivity(intent);

                                        }
                                    });
                                    builder.show();
                                }
                                else {
                                    // With no duplicate and no clash the course is added without
                                    // any prompt.
                                    Intent intent = new Intent(Activity_register_search_history.this, Activity_register_selected_subj_history.class);
                                    intent.putExtra("Id_Subject", Id_Subject);
                                    intent.putExtra("checkEduFee", checkEduFee);
                                    intent.putExtra("Confirm_status", "N");
                                    intent.putExtra("paymentStatus", paymentStatus);
                                    intent.putExtra("IdRegister_selected", Type);
                                    intent.putExtra("Year_selected", Year_selected);
                                    intent.putExtra("term_selected", Term_selected);
                                    intent.putExtra("Type", Type);
                                    intent.putExtra("Buy_book","Y");
                                    intent.putExtra("sum",sumJ);
                                    Log.i("TAG sumJ",String.valueOf(sumJ));
                                    Log.i("TAG", String.format("which : %d", which));
                                    // which indexes planArray, which is in the same order as
                                    // finalPlanMenu.
                                    Log.i("TAG", String.format("which : %s", planArray[which]));
                                    // The chosen plan name is written onto the course so later
                                    // clash checks can find its period id.
                                    courseSelected.setSelectedPlan(planArray[which]);
                                    if(radioBuyBook.isChecked()){
                                        courseSelected.setSelectedBook("Y");
                                    }
                                    else{
                                        courseSelected.setSelectedBook("N");
                                    }
                                    DataSelect.subjectSelected.add(courseSelected);
                                    DataSelect.subjectNew.add(courseSelected);
                                    startActivity(intent);
                                }

                            }
                            else {
                                // Shown when three courses are already chosen. Nothing is added.
                                myAlert("คุณได้เลือกวิชา");

                            }
                        }
                    });

                    // The negative button dismisses the plan dialog without choosing a plan.
                    builder.setNegativeButton("ยกเลิก",  null);
                    builder.create();
                    builder.show();
                }}
            });
            // Divider rows are returned as inflated or recycled, with no extra setup beyond the
            // buy listener.
            return view;
        }
    }
    /**
     * Process-wide holder for the catalogue. The background task writes it off the main thread,
     * and the search listener reads it on the main thread.
     */
    public static class DATA{
        public static JSONArray jsonArray01 = null;
    }
    /**
     * Shows a message with a single button that only dismisses the dialog.
     */
    public void myAlert(String text){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Activity_register_search_history.this, R.style.AlertDialogTheme);
        builder.setMessage(text);
        builder.setNegativeButton("ตกลง",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * Runs the duplicate and clash checks for a plan chosen without a dialog; it is used for
     * register types 4, 6 and 7. Unlike the dialog path, it forwards orderID and confirmStatus,
     * sends no checkEduFee, and does not add the course to DataSelect.subjectNew.
     */
    public void checkSelectPlan(final Course courseSelected ,String plan ,RadioButton radioBuyBook){
        // At most three courses may be chosen. A fourth attempt shows the limit message instead.
        if (DataSelect.subjectSelected.size() < 3) {

            int totalSubject = DataSelect.subjectSelected.size();
            if (Type.equals("2") || Type.equals("6")) {
                totalSubject += 1;
            }

            // codeSame marks a course code already chosen or saved.
            boolean samePeriod = false, codeSame = false;

            int i = 0;
            // Stops at the first chosen course with the same code.
            while (i<DataSelect.subjectSelected.size()){
                final Course courseTest = (Course) DataSelect.subjectSelected.get(i);

                // compare course code
                if (courseSelected.getCourseCode().equals(courseTest.getCourseCode())) {
                    codeSame = true;
                    break;
                }
                i++;

            }

            // Same three checks as the dialog path for types 1 and 2. Type 6 also reaches this
            // method but matches neither this block nor the 4 and 7 block, so it is checked only
            // for codes already chosen.
            if (Type.equals("1") || Type.equals("2")) {
                // exam period clash with saved normal-register courses
                for (i = 0; i < DataSelect.subjectNormalSaved.size(); i++) {
                    final Course courseTest1 = (Course) DataSelect.subjectNormalSaved.get(i);
                    String plan1 = courseTest1.getSelectedPlan();
                    int periodIdSelected = 0;
                    switch (plan1) {
                        case "ก1":
                            periodIdSelected = courseTest1.getPeriodId1();
                            break;
                        case "ก2":
                            periodIdSelected = courseTest1.getPeriodId2();
                            break;
                        case "ก3":
                            periodIdSelected = courseTest1.getPeriodId3();
                            break;
                    }
                    int currentPeriodId = 0;
                    // The clash is judged on the period id of the passed-in plan. A plan name
                    // outside ก1, ก2 and ck3 leaves currentPeriodId at 0.
                    switch (plan) {
                        case "ก1":
                            currentPeriodId = courseSelected.getPeriodId1();
                            break;
                        case "ก2":
                            currentPeriodId = courseSelected.getPeriodId2();
                            break;
                        case "ก3":
                            currentPeriodId = courseSelected.getPeriodId3();
                            break;
                    }

                    Log.i("TAG", String.format("Before subjectNormalSaved Check currentPeriodId(%d) = periodIdSelected(%d)", currentPeriodId, periodIdSelected));
                    if (currentPeriodId == periodIdSelected) {
                        Log.i("TAG", String.format("currentPeriodId(%d) = periodIdSelected(%d)", currentPeriodId, periodIdSelected));
                        samePeriod = true;

                    }
                    if (courseSelected.getCourseCode().equals(courseTest1.getCourseCode())) {
                        codeSame = true;

                    }
                }
                // Compares the new course's period against each chosen course's period for its
                // recorded plan.
                for (i = 0; i < DataSelect.subjectSelected.size(); i++) {
                    final Course courseTest2 = (Course) DataSelect.subjectSelected.get(i);
                    String plan2 = courseTest2.getSelectedPlan();
                    int periodIdSelected = 0;
                    switch (plan2) {
                        case "ก1":
                            periodIdSelected = courseTest2.getPeriodId1();
                            break;
                        case "ก2":
                            periodIdSelected = courseTest2.getPeriodId2();
                            break;
                        case "ก3":
                            periodIdSelected = courseTest2.getPeriodId3();
                            break;
                    }
                    int currentPeriodId = 0;
                    switch (plan) {
                        case "ก1":
                            currentPeriodId = courseSelected.getPeriodId1();
                            break;
                        case "ก2":
                            currentPeriodId = courseSelected.getPeriodId2();
                            break;
                        case "ก3":
                            currentPeriodId = courseSelected.getPeriodId3();
                            break;
                    }

                    Log.i("TAG", String.format("Before subjectSelected Check currentPeriodId(%d) = periodIdSelected(%d)", currentPeriodId, periodIdSelected));
                    if (currentPeriodId == periodIdSelected) {
                        Log.i("TAG", String.format("currentPeriodId(%d) = periodIdSelected(%d)", currentPeriodId, periodIdSelected));
                        samePeriod = true;

                    }
                }
                for (i = 0; i < DataSelect.subjectSaved.size(); i++) {
                    final Course courseTest3 = (Course) DataSelect.subjectSaved.get(i);
                    // compare course code
                    if (courseSelected.getCourseCode().equals(courseTest3.getCourseCode())) {
                        codeSame = true;
                        break;
                    }

                }
            }
            // Types 4 and 7 skip subjectNormalSaved. They are checked only against chosen courses
            // for clashes and saved registrations for codes.
            if (Type.equals("4") || Type.equals("7")) {

                for (i = 0; i < DataSelect.subjectSelected.size(); i++) {
                    final Course courseTest4 = (Course) DataSelect.subjectSelected.get(i);
                    String plan3 = courseTest4.getSelectedPlan();
                    int periodIdSelected = 0;
                    switch (plan3) {
                        case "ก1":
                            periodIdSelected = courseTest4.getPeriodId1();
                            break;
                        case "ก2":
                            periodIdSelected = courseTest4.getPeriodId2();
                            break;
                        case "ก3":
                            periodIdSelected = courseTest4.getPeriodId3();
                            break;
                    }
                    int currentPeriodId = 0;
                    switch (plan) {
                        case "ก1":
                            currentPeriodId = courseSelected.getPeriodId1();
                            break;
                        case "ก2":
                            currentPeriodId = courseSelected.getPeriodId2();
                            break;
                        case "ก3":
                            currentPeriodId = courseSelected.getPeriodId3();
                            break;
                    }

                    Log.i("TAG", String.format("Before subjectSelected Check currentPeriodId(%d) = periodIdSelected(%d)", currentPeriodId, periodIdSelected));
                    if (currentPeriodId == periodIdSelected) {
                        Log.i("TAG", String.format("currentPeriodId(%d) = periodIdSelected(%d)", currentPeriodId, periodIdSelected));
                        samePeriod = true;

                    }
                }
                for (i = 0; i < DataSelect.subjectSaved.size(); i++) {
                    final Course courseTest5 = (Course) DataSelect.subjectSaved.get(i);
                    // compare course code
                    if (courseSelected.getCourseCode().equals(courseTest5.getCourseCode())) {
                        codeSame = true;
                        break;
                    }

                }
            }

            // The same order as the dialog path applies: a duplicate blocks, a clash asks for
            // confirmation, and otherwise the course is added directly.
            if (codeSame) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Activity_register_search_history.this, R.style.AlertDialogTheme);
                builder.setMessage("คุณได้เลือกวิชานี้ไปแล้ว กรุณาเลือกวิชาอื่น");

                builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else if (samePeriod) {

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Activity_register_search_history.this, R.style.AlertDialogTheme);
                builder.setMessage("คุณได้เลือกวิชาวันและเวลาสอบตรงกัน ต้องการดำเนินการต่อใช่หรือไม");

                builder.setNegativeButton("ยกเลิก", null);
                // On confirmation, records plan and book choice, adds the course to the chosen
                // list, then opens the selected-subjects screen.
                builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which1) {
                        Intent intent = new Intent(Activity_register_search_history.this, Activity_register_selected_subj_history.class);
                        intent.putExtra("Id_Subject", orderID);
                        intent.putExtra("Confirm_status", confirmStatus);
                        intent.putExtra("paymentStatus", paymentStatus);
                        intent.putExtra("IdRegister_selected", Type);
                        intent.putExtra("Year_selected", Year_selected);
                        intent.putExtra("term_selected", Term_selected);
                        intent.putExtra("Type", Type);
                        intent.putExtra("Buy_book", "Y");
                        intent.putExtra("sum", sumJ);
                        Log.i("TAG sumJ", String.valueOf(sumJ));
                        Log.i("TAG", String.format("which : %s", plan));
                        courseSelected.setSelectedPlan(plan);
                        if (radioBuyBook.isChecked()) {
                            courseSelected.setSelectedBook("Y");
                        } else {
                            courseSelected.setSelectedBook("N");
                        }
                        DataSelect.subjectSelected.add(courseSelected);
                        startActivity(intent);

                    }
                });
                builder.show();
            } else {
                // this is the activity itself here, because checkSelectPlan is an activity method
                // and not part of a listener.
                Intent intent = new Intent(this, Activity_register_selected_subj_history.class);
                intent.putExtra("Id_Subject", orderID);
                intent.putExtra("Confirm_status", confirmStatus);
                intent.putExtra("paymentStatus", paymentStatus);
                intent.putExtra("IdRegister_selected", Type);
                intent.putExtra("Year_selected", Year_selected);
                intent.putExtra("term_selected", Term_selected);
                intent.putExtra("Type", Type);
                intent.putExtra("Buy_book", "Y");
                intent.putExtra("sum", sumJ);
                Log.i("TAG sumJ", String.valueOf(sumJ));
                Log.i("TAG", String.format("which : %s", plan));
                // The plan passed in becomes the recorded plan, so later clash checks read this
                // course's matching period id.
                courseSelected.setSelectedPlan(plan);
                if (radioBuyBook.isChecked()) {
                    courseSelected.setSelectedBook("Y");
                } else {
                    courseSelected.setSelectedBook("N");
                }
                DataSelect.subjectSelected.add(courseSelected);
                startActivity(intent);
            }

        }
        else {
            // Reached when three courses are already chosen. No course is added and no screen
            // opens.
            myAlert("คุณได้เลือกวิชาเกินจำนวน 3 วิชา");

            }

        }
    }
