package com.evdanix.stouandroid.Registraion;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type, Year_selected and Term_selected come from the launching intent and are fixed for the life
 * of the screen. The registration type decides which duplicate and clash checks run, whether a
 * plan picker is shown, and which parts of each list row are visible.
 */
public class Fragment_register_search extends AppCompatActivity {

    private static final String TAG = "TAG";

    /**
     * Holds the Course entries shown in the list. The search listener clears and refills this same
     * list object on each non-empty query and passes it to a new CustomAdapter, which keeps a
     * reference to it.
     */
    ArrayList<Object> courseListResult = new ArrayList<>();
    /**
     * The Course being filled while the search walks a run of catalog rows that share one code. It
     * is replaced with a new Course whenever the code changes, and the last one is appended to
     * courseListResult after the loop.
     */
    Course courseDetail = new Course();
    /**
     * Registration type id as a string, read from the "IdRegister_selected" extra. It is compared
     * with "1", "2", "4", "6" and "7" and parsed to an int when existing registrations are sorted,
     * so it must hold digits by the time the background task reaches that point.
     */
    String Type;
    /**
     * Selected year and term, compared with equals against the "year" and "term" strings of
     * catalog and registration rows. A null here makes every such comparison false, so nothing
     * would match.
     */
    String Year_selected;
    String Term_selected;
    String Check_Buy_Book;
    boolean status_buy = false;
    public JSONArray jsonArrayC;
    /**
     * Static holder, so the downloaded catalog is shared by every instance of this activity. The
     * background task writes it and the search listener and the registration matching read it. It
     * stays null until a download succeeds, and a later download that gets a non-200 reply leaves
     * the earlier array in place.
     */
    public static class DATA{
        public static  JSONArray jsonArray01;}
    /**
     * Raw fee rows from the second request. Each row carries "fromYear", "toYear" and "price".
     */
    public JSONArray jsonArrayI;
    public JSONObject jsonObject1;
    /**
     * The fee row last read by the fee loop. It is reused as scratch space, and after the loop it
     * holds the last row.
     */
    public JSONObject data;
    /**
     * Fee price string picked from the fee rows and passed on as the "sum" extra. It stays null if
     * the fee request fails or returns no rows.
     */
    String sumJ;
    String DATA_CODE,DATA_ID;
    /**
     * DATA_CODE_INT is the number formed by the first two characters of DATA_CODE. The fee loop
     * compares it against each row's year range.
     */
    Integer DATA_CODE_INT,buy;
    SharedPreferences sp;
    ListView listView;
    Button button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register_search);



        listView = findViewById(R.id.ListView_Save);

        button = findViewById(R.id.Fragment_Register_Activity_SearchRegister);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button continues only when at least one subject is in
                // DataSelect.subjectSelected. Otherwise a click does nothing.
                if(DataSelect.subjectSelected.size()>0) {
                    // Buy_book is always sent as "Y" here. The per-course book choice travels
                    // inside each Course through setSelectedBook, and "sum" may be null if no fee
                    // was found yet.
                    Intent intent = new Intent(Fragment_register_search.this, Fragment_register_selected_subject.class);
                    intent.putExtra("Year_selected",Year_selected);
                    intent.putExtra("term_selected",Term_selected);
                    intent.putExtra("Type",Type);
                    intent.putExtra("Buy_book","Y");
                    intent.putExtra("sum",sumJ);
                    startActivity(intent);
                }
            }
        });
        SharedPreferences preferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        // Both keys fall back to "not found!" when the login data is missing. DATA_ID is appended
        // as-is to the registration URL further down.
        DATA_CODE = preferences.getString("DATA_CODE","not found!");
        DATA_ID = preferences.getString("DATA_ID","not found!");
        // Example: DATA_CODE "6312345" gives substring "63" and then 63. The fallback "not found!"
        // gives "no", which makes parseInt throw NumberFormatException. A code shorter than two
        // characters throws StringIndexOutOfBoundsException. Both happen inside onCreate.
        DATA_CODE_INT = Integer.parseInt(DATA_CODE.substring(0,2));
        // The type arrives under the key "IdRegister_selected" but is passed on to the next screen
        // as "Type". If the extra is absent Type is null, and the later Type.equals calls throw
        // NullPointerException.
        Type = getIntent().getStringExtra("IdRegister_selected");
        Year_selected = getIntent().getStringExtra("Year_selected");
        Term_selected = getIntent().getStringExtra("term_selected");
        Log.i(TAG, String.format("Type at Head : %s",Type));
        //Custom toolbar
        Toolbar mToolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar's action bar only because setSupportActionBar
        // ran first. Enabling the up button is what gives the toolbar a navigation icon to tint on
        // the next line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable arrow = mToolbar.getNavigationIcon();
        // SRC_ATOP keeps the arrow's shape and paints it in colorWhite.
        arrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        // Runs three GET requests one after another on a worker thread: catalog, fees, then
        // existing registrations. A single try covers all three, so a MalformedURLException,
        // IOException or JSONException in any of them stops the rest, and the finally block closes
        // whichever connections were opened.
        AsyncTask<String, Integer, String> loadTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPostExecute(String retJSON) {
                // The task returns null and nothing is done on the UI thread. The list is not
                // refreshed when the download ends; rows appear only when the user types a query.
                super.onPostExecute(retJSON);


            }

            @Override
            protected String doInBackground(String... strings) {
                HttpURLConnection urlConnection = null, urlConnection2 = null, urlConnection3 = null;
                try {
                    URL url = null;
                    // Endpoint addresses and the bearer token come from all_url_api fields. The
                    // same token is sent on all three requests.
                    all_url_api urls = new all_url_api();

                    String Course_api = urls.register_search;
                    String token = urls.Token;

                    url = new URL(Course_api);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");

                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                    urlConnection.connect();

                    // getResponseCode sends the request and blocks until the status line arrives,
                    // so the whole exchange happens on this worker thread.
                    int response_code = urlConnection.getResponseCode();


                    // Any status other than 200 skips parsing, leaves DATA.jsonArray01 as it was,
                    // and moves on to the fee request.
                    if (response_code == 200) {
                        InputStream responseBody = urlConnection.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responseBody, StandardCharsets.UTF_8), 8);
                        // Only the first line of the body is read and parsed, so the catalog array
                        // must arrive on one line. The 8 passed to BufferedReader is just its
                        // buffer size; readLine still returns the whole line.
                        String line1 = bufferedReader.readLine();
                        responseBody.close();
                        // Concatenating with "" turns a null line from an empty body into the text
                        // "null". JSONArray rejects that with a JSONException, which ends the task
                        // before the fee and registration requests run.
                        DATA.jsonArray01 = new JSONArray("" + line1);

                    }

                    // The fee request runs whether or not the catalog request returned 200.
                    String Fees_api = urls.Fees_Bachelor;

                    urlConnection2 = (HttpURLConnection) new URL(Fees_api).openConnection();
                    urlConnection2.setAllowUserInteraction(false);
                    urlConnection2.setInstanceFollowRedirects(true);
                    urlConnection2.setRequestMethod("GET");

                    urlConnection2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection2.setRequestProperty("Authorization", String.format("Bearer %s", token));
                    urlConnection2.connect();

                    int response_code2 = urlConnection2.getResponseCode();

                    if (response_code2 == 200) {
                        InputStream responseBody2 = urlConnection2.getInputStream();

                        BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(responseBody2, "UTF-8"), 8);

                        String line2 = bufferedReader2.readLine();

                        responseBody2.close();


                        jsonArrayI = new JSONArray("" + line2);
                        Log.d(TAG, String.format("jsonArrayI: %s",jsonArrayI));

                        // Picks sumJ from the fee rows. Every row whose year range contains
                        // DATA_CODE_INT overwrites sumJ, so the last such row wins. Example: with
                        // DATA_CODE_INT 63 and rows {60..62, "A"} and {63..70, "B"}, the first row
                        // leaves sumJ null and the second sets it to "B".
                        for (int i = 0; i < jsonArrayI.length(); i++) {
                            data = jsonArrayI.getJSONObject(i);

                            // The range is inclusive at both ends because the bound is toYear + 1.
                            // A row with fromYear greater than toYear runs no iterations.
                            for (int fY = data.getInt("fromYear") ; fY < (data.getInt("toYear") + 1) ; fY++) {

                                if (DATA_CODE_INT == fY) {
                                    sumJ = data.getString("price");
                                    Log.d(TAG, String.format("sumJ: %s",sumJ));

                                }
                            }

                            // Fallback tested only on the last row: if no range matched, the last
                            // row's price is used. Example: DATA_CODE_INT 55 with the rows above
                            // gives sumJ "B". Once any row has matched, this step is skipped.
                            if (sumJ == null && i == (jsonArrayI.length()-1)){
                                Log.d(TAG, String.format("sumJ: null at last set sumJ = %s",sumJ));
                                data = jsonArrayI.getJSONObject(i);
                                sumJ = data.getString("price");
                            }

                        }


                    }


                    // Existing registrations are loaded only while DataSelect.subjectSaved is
                    // empty. When it already has entries, this request is skipped and
                    // DataSelect.subjectNormalSaved keeps its current contents.
                    if(DataSelect.subjectSaved.isEmpty()){
                        String Check_register_api = urls.Check_register;

                        // DATA_ID is appended directly to the base address to build the
                        // per-student URL.
                        urlConnection3 = (HttpURLConnection) new URL(Check_register_api + DATA_ID).openConnection();
                        urlConnection3.setAllowUserInteraction(false);
                        urlConnection3.setInstanceFollowRedirects(true);
                        urlConnection3.setRequestMethod("GET");

                        urlConnection3.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        urlConnection3.setRequestProperty("Authorization", String.format("Bearer %s", token));
                        urlConnection3.connect();

                        int response_code3 = urlConnection3.getResponseCode();

                        if (response_code3 == 200) {
                            InputStream responseBody3 = urlConnection3.getInputStream();

                            BufferedReader bufferedReader3 = new BufferedReader(new InputStreamReader(responseBody3, "UTF-8"), 8);

                            String line3 = bufferedReader3.readLine();

                            responseBody3.close();

                            jsonArrayC = new JSONArray("" + line3);
                            // DataSelect.subjectNormalSaved is cleared before it is refilled, so
                            // loading again does not duplicate entries. DataSelect.subjectSaved
                            // needs no clearing because this block runs only when it is empty.
                            DataSelect.subjectNormalSaved.clear();
                            Log.d(TAG, String.format("DATA_ID : %s,url : %s",DATA_ID, Check_register_api + DATA_ID));
                            Log.d(TAG, String.format("jsonArrayC on create size: %d",jsonArrayC.length()));
                            Log.d(TAG, String.format("TYPE: %s, Year: %s, Term: %s",Type, Year_selected, Term_selected));

                            String Year2 ;
                            String Term2 ;

                            // Turns each registration row for the selected year and term into a
                            // Course. It records the code, the plan and its period id taken from
                            // the catalog, and the registration type. The Course is then filed
                            // into the normal list or the saved list.
                            for (int i = 0; i < jsonArrayC.length(); i++) {
                                // Type is parsed again for every row. A non-numeric Type throws
                                // NumberFormatException, which none of the catch clauses below
                                // handles.
                                int Type2 = Integer.parseInt(Type);

                                int regIdT = jsonArrayC.getJSONObject(i).getJSONObject("regisType").getInt("id");
                                Year2 = jsonArrayC.getJSONObject(i).getString("year");
                                Term2 = jsonArrayC.getJSONObject(i).getString("term");

                                Log.i(TAG, String.format("From jsonArrayC regisType : %d, year: %s, term: %s",  regIdT, Year2, Term2));
                                Log.i(TAG, String.format("Year_selected = jsonArrayC.Year : %b",   Year2.equals(Year_selected) && Term2.equals(Term_selected)));

                                // Registrations from other years or terms are ignored here, so
                                // they take no part in the duplicate or clash checks.
                                if(Year2.equals(Year_selected)
                                        && Term2.equals(Term_selected) ){

                                    Log.i(TAG, String.format("MATCH %d : %s", i,  jsonArrayC.get(i)));
                                    // The course code and its plan name both come from the nested
                                    // "course" object of the registration row. The plan name
                                    // narrows the catalog lookup below.
                                    String code =  jsonArrayC.getJSONObject(i).getJSONObject("course").getString("code");
                                    String plan =  jsonArrayC.getJSONObject(i).getJSONObject("course").getJSONObject("plan").getString("name");

                                    Log.i(TAG, String.format("MATCH course code : %s",  code));
                                    Log.i(TAG, String.format("MATCH course plan : %s",  plan));

                                    Course cc = new Course();
                                    cc.setCourseCode(jsonArrayC.getJSONObject(i).getJSONObject("course").getString("code"));

                                    // This loop reads DATA.jsonArray01 from the first request of
                                    // this task, and is skipped while that array is still null. The
                                    // course code is matched with contains, which is a substring
                                    // test, together with year, term and plan name. When several
                                    // rows match, the last one sets the plan and period id.
                                    for (int j = 0; DATA.jsonArray01 != null && j < DATA.jsonArray01.length(); j++) {
                                        JSONObject jsonObject1 = new JSONObject(DATA.jsonArray01.getString(j));

                                        JSONObject plan01 = new JSONObject(jsonObject1.getJSONObject("plan").toString());
                                        JSONObject period = new JSONObject(jsonObject1.getJSONObject("period").toString());
                                        JSONObject examType = new JSONObject(jsonObject1.getJSONObject("examType").toString());
                                        JSONObject subjectType = new JSONObject(jsonObject1.getJSONObject("subjectType").toString());

                                        if (jsonObject1.getString("code").contains(code)
                                                && jsonObject1.getString("year").equals(Year_selected)
                                                && jsonObject1.getString("term").equals(Term_selected)
                                                && plan01.getString("name").equals(plan)) {

                                            // The plan name picks which period slot is filled and
                                            // is stored with setSelectedPlan. The clash checks
                                            // later read the period back through that stored plan.
                                            // A plan name other than these three sets neither a
                                            // plan nor a period.
                                            if(plan01.getString("name").equals("ก1")){
                                                cc.setSelectedPlan(plan01.getString("name"));
                                                cc.setPeriodId1(Integer.parseInt(period.getString("id")));
                                            }else if(plan01.getString("name").equals("ก2")){
                                                cc.setSelectedPlan(plan01.getString("name"));
                                                cc.setPeriodId2(Integer.parseInt(period.getString("id")));
                                            }else if(plan01.getString("name").equals("ก3")){
                                                cc.setSelectedPlan(plan01.getString("name"));
                                                cc.setPeriodId3(Integer.parseInt(period.getString("id")));
                                            }
                                        }
                                    }

                                    cc.setRegisterType(regIdT);

                                    // Type 1 registrations always go to
                                    // DataSelect.subjectNormalSaved, whatever the current Type.
                                    // That list is consulted only when Type is "1" or "2".
                                    if(regIdT == 1){

                                        DataSelect.subjectNormalSaved.add(cc);

                                        Log.i(TAG, String.format("subjectNormalSaved size %d, %s",  DataSelect.subjectNormalSaved.size(), DataSelect.subjectNormalSaved.toString()));

                                    }else {
                                        // && binds tighter than ||, so this reads as Type2 ==
                                        // regIdT, or both are 4 or 7. Example: Type 7 with a type
                                        // 4 registration is added; Type 2 with a type 4
                                        // registration is not.
                                        if(Type2 == regIdT || ( regIdT == 4 || regIdT == 7 ) && ( Type2 == 4 || Type2 == 7 )){

                                            DataSelect.subjectSaved.add(cc);
                                        }
                                        Log.i(TAG, String.format("subjectSaved size %d, %s",  DataSelect.subjectSaved.size(), DataSelect.subjectSaved.toString()));
                                    }
                                }
                            }

                        }
                    }


                } catch (MalformedURLException e) {
                    // Each failure only prints its stack trace. Fields set before the failure keep
                    // their values, and those set after stay as they were.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnects every connection that was opened, including after a failure. The
                    // null checks cover requests that were never reached.
                    if (urlConnection != null) urlConnection.disconnect();
                    if (urlConnection2 != null) urlConnection2.disconnect();
                    if (urlConnection3 != null) urlConnection3.disconnect();
                }

                // No result is handed to onPostExecute. All output of the task goes into fields
                // and into DataSelect.
                return null;
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchView searchView = findViewById(R.id.searchView);
        searchView.setQueryHint("ค้นหาชุดวิชา...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {

                // TextUtils.isEmpty is true for both null and "". Clearing the query therefore
                // leaves the last results on screen and shows no dialog.
                if(!TextUtils.isEmpty(s)){

                    try {
                        int xCount;

                        String courseCodeTemp = "";
                        int courseCount = 0;
                        courseListResult.clear();
                        courseDetail = new Course();

                        // With no catalog downloaded yet, the count stays zero. The not-found
                        // dialog is shown and the list is emptied.
                        if(DATA.jsonArray01==null){
                            xCount = 0;
                        }else {
                            for (int i = 0; i < DATA.jsonArray01.length(); i++){
                                JSONObject jsonObject = new JSONObject(DATA.jsonArray01.getString(i));

                                JSONObject plan = new JSONObject(jsonObject.getJSONObject("plan").toString());
                                JSONObject period = new JSONObject(jsonObject.getJSONObject("period").toString());
                                JSONObject examType = new JSONObject(jsonObject.getJSONObject("examType").toString());
                                JSONObject subjectType = new JSONObject(jsonObject.getJSONObject("subjectType").toString());

                                // startsWith is a case-sensitive prefix test on the code, and the
                                // row must also match the selected year and term. courseCount
                                // counts matching rows, not courses: one course with three rows
                                // adds 3. The count is only compared with zero.
                                if(jsonObject.getString("code").startsWith(s)&&jsonObject.getString("year").equals(Year_selected)&&jsonObject.getString("term").equals(Term_selected)){

                                    courseCount = courseCount+1;
                                    if(courseCodeTemp == ""){
                                        courseCodeTemp = jsonObject.getString("code");
                                    }
                                    Log.i(TAG, String.format("courseCodeTemp : %s", courseCodeTemp));
                                    // A row with the current group's code is merged into
                                    // courseDetail. Each plan writes its own slots, so rows for
                                    // ก1, ก2 and ก3 of one course combine into a single Course.
                                    if(jsonObject.getString("code").equals(courseCodeTemp)){

                                        // A ก1 row fills slot 1 with the course id, period id,
                                        // label, one exam date and type, and the subject type.
                                        if (plan.getString("name").equals("ก1")){
                                            courseDetail.setCourseId1(jsonObject.getInt("id"));
                                            courseDetail.setPeriodId1(period.getInt("id"));
                                            courseDetail.setCourseCode(jsonObject.getString("code"));
                                            courseDetail.setCourseName(jsonObject.getString("name"));
                                            courseDetail.setBuyBookPrice(jsonObject.getString("priceWithBook"));
                                            courseDetail.setNotBuyBookPrice(jsonObject.getString("priceWithoutBook"));
                                            courseDetail.setPlan1("แผน " + plan.getString("name"));
                                            courseDetail.setExDate1(String.format("%s เวลา %s - %s น", jsonObject.getString("examDate"), period.getString("beginTime"), period.getString("endTime")));
                                            courseDetail.setExType1(examType.getString("name"));
                                            courseDetail.setSubjectType(subjectType.getString("name"));
                                        }

                                        // A ก2 course has separate rows for each exam type. The
                                        // สอบกลางภาค row supplies the course id, the period id,
                                        // the label and slot 21. The สอบไล่ row adds only the slot
                                        // 22 date and type. The price fields are rewritten from
                                        // whichever row comes last.
                                        if (plan.getString("name").equals("ก2")){
                                            courseDetail.setCourseCode(jsonObject.getString("code"));
                                            courseDetail.setCourseName(jsonObject.getString("name"));
                                            courseDetail.setBuyBookPrice(jsonObject.getString("priceWithBook"));
                                            courseDetail.setNotBuyBookPrice(jsonObject.getString("priceWithoutBook"));

                                            if (examType.getString("name").equals("สอบกลางภาค")){
                                                courseDetail.setCourseId2(jsonObject.getInt("id"));
                                                courseDetail.setPeriodId2(period.getInt("id"));
                                                courseDetail.setPlan2("แผน " + plan.getString("name"));
                                                courseDetail.setExDate21(String.format("%s เวลา %s - %s น", jsonObject.getString("examDate"), period.getString("beginTime"), period.getString("endTime")));
                                                courseDetail.setExType21(examType.getString("name"));
                                            }
                                            if (examType.getString("name").equals("สอบไล่")){
                                                courseDetail.setExDate22(String.format("%s เวลา %s - %s น", jsonObject.getString("examDate"), period.getString("beginTime"), period.getString("endTime")));
                                                courseDetail.setExType22(examType.getString("name"));
                                            }
                                        }

                                        // ก3 follows the same split as ก2, using slots 31 and 32.
                                        // Only the สอบกลางภาค row sets the course id and period
                                        // id.
                                        if(plan.getString("name").equals("ก3")){
                                            Log.i(TAG, String.format("(%d) add ก3 code = %s", i, jsonObject.getString("code")));
                                            courseDetail.setCourseCode(jsonObject.getString("code"));
                                            courseDetail.setCourseName(jsonObject.getString("name"));
                                            courseDetail.setBuyBookPrice(jsonObject.getString("priceWithBook"));
                                            courseDetail.setNotBuyBookPrice(jsonObject.getString("priceWithoutBook"));

                                            if (examType.getString("name").equals("สอบกลางภาค")){
                                                courseDetail.setCourseId3(jsonObject.getInt("id"));
                                                courseDetail.setPeriodId3(period.getInt("id"));
                                                courseDetail.setPlan3("แผน " + plan.getString("name"));
                                                courseDetail.setExDate31(String.format("%s เวลา %s - %s น", jsonObject.getString("examDate"), period.getString("beginTime"), period.getString("endTime")));
                                                courseDetail.setExType31(examType.getString("name"));
                                            }
                                            if (examType.getString("name").equals("สอบไล่")){
                                                courseDetail.setExDate32(String.format("%s เวลา %s - %s น", jsonObject.getString("examDate"), period.getString("beginTime"), period.getString("endTime")));
                                                courseDetail.setExType32(examType.getString("name"));
                                            }
                                        }


                                    }else {
                                        // The code has changed, so the finished group is
                                        // snapshotted into a new Course and appended. courseDetail
                                        // is then restarted from the current row so that row is
                                        // not lost.
                                        Log.i(TAG, String.format("Found in Loop (%d) : %s", i, jsonObject));
                                        // Plan 1 fields and the shared fields are always copied.
                                        // Plan 2 and plan 3 fields are copied only when
                                        // getPlanEmpty reports that plan filled, so otherwise
                                        // those slots stay as a new Course leaves them.
                                        Course courseDetailPerubahan = new Course();
                                        courseDetailPerubahan.setCourseId1(courseDetail.getCourseId1());
                                        courseDetailPerubahan.setPeriodId1(courseDetail.getPeriodId1());
                                        courseDetailPerubahan.setCourseCode(courseDetail.getCourseCode());
                                        courseDetailPerubahan.setCourseName(courseDetail.getCourseName());
                                        courseDetailPerubahan.setSubjectType(courseDetail.getSubjectType());
                                        courseDetailPerubahan.setBuyBookPrice(courseDetail.getBuyBookPrice());
                                        courseDetailPerubahan.setNotBuyBookPrice(courseDetail.getNotBuyBookPrice());
                                        courseDetailPerubahan.setPlan1(courseDetail.getPlan1());
                                        courseDetailPerubahan.setExDate1(courseDetail.getExDate1());
                                        courseDetailPerubahan.setExType1(courseDetail.getExType1());

                                        if( !courseDetail.getPlanEmpty(2) ) {
                                            courseDetailPerubahan.setCourseId2(courseDetail.getCourseId2());
                                            courseDetailPerubahan.setPeriodId2(courseDetail.getPeriodId2());
                                            courseDetailPerubahan.setPlan2(courseDetail.getPlan2());
                                            courseDetailPerubahan.setExType21(courseDetail.getExType21());
                                            courseDetailPerubahan.setExDate21(courseDetail.getExDate21());
                                            courseDetailPerubahan.setExType22(courseDetail.getExType22());
                                            courseDetailPerubahan.setExDate22(courseDetail.getExDate22());
                                        }

                                        if( !courseDetail.getPlanEmpty(3) ) {
                                            courseDetailPerubahan.setCourseId3(courseDetail.getCourseId3());
                                            courseDetailPerubahan.setPeriodId3(courseDetail.getPeriodId3());
                                            courseDetailPerubahan.setPlan3(courseDetail.getPlan3());
                                            courseDetailPerubahan.setExType31(courseDetail.getExType31());
                                            courseDetailPerubahan.setExDate31(courseDetail.getExDate31());
                                            courseDetailPerubahan.setExType32(courseDetail.getExType32());
                                            courseDetailPerubahan.setExDate32(courseDetail.getExDate32());
                                        }

                                        courseListResult.add(courseDetailPerubahan);

                                        Course tempCourse = (Course) courseListResult.get(courseListResult.size()-1);

                                        // The current row's code becomes the group key, so
                                        // following rows with this code merge into the new
                                        // courseDetail.
                                        courseCodeTemp = jsonObject.getString("code");

                                        // The new courseDetail is seeded from this row using the
                                        // same per-plan rules as the merge branch above.
                                        courseDetail = new Course();

                                        if (plan.getString("name").equals("ก1")){
                                            courseDetail.setCourseId1(jsonObject.getInt("id"));
                                            courseDetail.setPeriodId1(period.getInt("id"));
                                            courseDetail.setCourseCode(jsonObject.getString("code"));
                                            courseDetail.setCourseName(jsonObject.getString("name"));
                                            courseDetail.setBuyBookPrice(jsonObject.getString("priceWithBook"));
                                            courseDetail.setNotBuyBookPrice(jsonObject.getString("priceWithoutBook"));
                                            courseDetail.setPlan1("แผน " + plan.getString("name"));
                                            courseDetail.setExDate1(String.format("%s เวลา %s - %s น", jsonObject.getString("examDate"), period.getString("beginTime"), period.getString("endTime")));
                                            courseDetail.setExType1(examType.getString("name"));
                                            courseDetail.setSubjectType(subjectType.getString("name"));
                                        }else if(plan.getString("name").equals("ก2")){
                                            courseDetail.setCourseCode(jsonObject.getString("code"));
                                            courseDetail.setCourseName(jsonObject.getString("name"));
                                            courseDetail.setBuyBookPrice(jsonObject.getString("priceWithBook"));
                                            courseDetail.setNotBuyBookPrice(jsonObject.getString("priceWithoutBook"));
                                            if (examType.getString("name").equals("สอบกลางภาค")){
                                                courseDetail.setCourseId2(jsonObject.getInt("id"));
                                                courseDetail.setPeriodId2(period.getInt("id"));
                                                courseDetail.setPlan2("แผน " + plan.getString("name"));
                                                courseDetail.setExDate21(String.format("%s เวลา %s - %s น", jsonObject.getString("examDate"), period.getString("beginTime"), period.getString("endTime")));
                                                courseDetail.setExType21(examType.getString("name"));
                                            }
                                            if (examType.getString("name").equals("สอบไล่")){
                                                courseDetail.setExDate22(String.format("%s เวลา %s - %s น", jsonObject.getString("examDate"), period.getString("beginTime"), period.getString("endTime")));
                                                courseDetail.setExType22(examType.getString("name"));
                                            }
                                        }else if(plan.getString("name").equals("ก3")){
                                            courseDetail.setCourseId3(jsonObject.getInt("id"));
                                            courseDetail.setPeriodId3(period.getInt("id"));
                                            courseDetail.setCourseCode(jsonObject.getString("code"));
                                            courseDetail.setCourseName(jsonObject.getString("name"));
                                            courseDetail.setBuyBookPrice(jsonObject.getString("priceWithBook"));
                                            courseDetail.setNotBuyBookPrice(jsonObject.getString("priceWithoutBook"));

                                            courseDetail.setPlan3("แผน " + plan.getString("name"));
                                            courseDetail.setExDate31(String.format("%s เวลา %s - %s น", jsonObject.getString("examDate"), period.getString("beginTime"), period.getString("endTime")));
                                            courseDetail.setExType31(examType.getString("name"));
                                            courseDetail.setSubjectType(subjectType.getString("name"));
                                        }

                                    }

                                }
                            }
                            // xCount is zero exactly when no row matched, since courseCount rises
                            // on every match.
                            xCount = courseCount;
                        }
                        Log.i(TAG, String.format("Found code count = %d", xCount));




                        // The last group is appended here because the loop appends a group only
                        // when the code changes. For a single matching course, this is the only
                        // append.
                        if(xCount!=0){
                            courseListResult.add(courseDetail);
                        }


                        // No matching rows: a dialog with one button that only dismisses it. The
                        // adapter is still set on the next lines with the now-empty list, which
                        // clears the rows on screen.
                        if(xCount == 0){

                            AlertDialog.Builder cal = new AlertDialog.Builder(Fragment_register_search.this,R.style.AlertDialogTheme);
                            cal.setTitle("กรุณาลองอีกครั้ง");
                            cal.setMessage("ไม่พบข้อมูล");
                            cal.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            cal.show();
                        }

                        Log.d(TAG, String.format("courseListResult : %s", courseListResult));
                        // A new adapter is created on each change, wrapping the same
                        // courseListResult object. The list view therefore redraws from the
                        // rebuilt contents.
                        listView.setAdapter(new CustomAdapter(Fragment_register_search.this,courseListResult));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false lets the SearchView apply its default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting the query adds nothing, because results are already built on each
                // text change.
                return false;
            }

        });
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press.
        // Other items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows a message with a single button whose listener does nothing, so pressing it just
     * dismisses the dialog.
     */
    public void myAlert(String message){
        androidx.appcompat.app.AlertDialog.Builder cal = new androidx.appcompat.app.AlertDialog.Builder(Fragment_register_search.this,R.style.AlertDialogTheme);
        cal.setMessage(message);
        cal.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        cal.show();
    }

    /**
     * Adds CourseSelected with the given plan to DataSelect.subjectSelected and opens the
     * selected-subject screen. It does this only when fewer than three picks exist, the code is
     * not already taken, and the user accepts any exam-period clash. Rows call it for types 4, 6
     * and 7, passing the first plan shown on the row. radioBuyBook is read when the pick is made,
     * to set the book flag.
     */
    public void checkSelectPlan(Course CourseSelected, String plan, RadioButton radioBuyBook){


        // The limit is tested before adding, so at most three courses end up selected. Example:
        // with two picks the third is accepted; the next attempt shows the limit alert.
        if(DataSelect.subjectSelected.size()<3){

            boolean checkCodeFix = false;
            boolean samePeriod = false;
            int size_subjectSelected = 0;
            if(Type.equals("2")||Type.equals("6")){
                size_subjectSelected = DataSelect.subjectSelected.size() - 1;
            }else{
                size_subjectSelected = DataSelect.subjectSelected.size() ;
            }
            // For every type, a course whose code is already in DataSelect.subjectSelected counts
            // as a duplicate.
            for(int y = 0 ; y < DataSelect.subjectSelected.size() ; y++){
                Course course = (Course) DataSelect.subjectSelected.get(y);
                if(CourseSelected.getCourseCode().equals(course.getCourseCode())){
                    checkCodeFix = true;
                    break;
                }
            }


            //เช็คใน normalsaved(checkFix)
            if((Type.equals("1") || Type.equals("2")) ) {
                for (int x = 0; x < DataSelect.subjectNormalSaved.size(); x++) {
                    Course courseTemp = (Course) DataSelect.subjectNormalSaved.get(x);//code,plan,period

                    int periodIdTemp = 0;

                    // The existing course's period id is read from the slot of its stored plan. A
                    // plan other than ก1, ก2 or ก3 leaves 0.
                    switch (courseTemp.getSelectedPlan()) {
                        case "ก1":
                            periodIdTemp = courseTemp.getPeriodId1();
                            break;
                        case "ก2":
                            periodIdTemp = courseTemp.getPeriodId2();
                            break;
                        case "ก3":
                            periodIdTemp = courseTemp.getPeriodId3();
                            break;
                    }
                    int periodIdSelected = 0;
                    // The requested course's period id is read from the slot of the plan being
                    // chosen, in the same way.
                    switch (plan) {
                        case "ก1":
                            periodIdSelected = CourseSelected.getPeriodId1();
                            break;
                        case "ก2":
                            periodIdSelected = CourseSelected.getPeriodId2();
                            break;
                        case "ก3":
                            periodIdSelected = CourseSelected.getPeriodId3();
                            break;
                    }

                    Log.i(TAG, String.format("Before subjectNormalSaved Check currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                    // Equal period ids mean the same exam session. Example: an existing pick on ก1
                    // with period id 5 and a new choice of ก2 whose period id 2 is 5 sets
                    // samePeriod. The loop continues, so any later match also counts.
                    if(periodIdSelected == periodIdTemp){
                        Log.i(TAG, String.format("currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                        samePeriod = true;
                    }

                    // A code found among the normal registrations counts as a duplicate too. There
                    // is no break, so period checks still run for the remaining entries.
                    if (CourseSelected.getCourseCode().equals(courseTemp.getCourseCode())) {
                        checkCodeFix = true;
                    }
                }

                // Clashes are also checked against the current picks, each read through the plan
                // stored when it was added.
                for(int a = 0 ; a < DataSelect.subjectSelected.size() ; a++){
                    Course courseTemp = (Course) DataSelect.subjectSelected.get(a);//code,plan,period

                    int periodIdTemp = 0;

                    switch (courseTemp.getSelectedPlan()) {
                        case "ก1":
                            periodIdTemp = courseTemp.getPeriodId1();
                            break;
                        case "ก2":
                            periodIdTemp = courseTemp.getPeriodId2();
                            break;
                        case "ก3":
                            periodIdTemp = courseTemp.getPeriodId3();
                            break;
                    }
                    int periodIdSelected = 0;
                    switch (plan) {
                        case "ก1":
                            periodIdSelected = CourseSelected.getPeriodId1();
                            break;
                        case "ก2":
                            periodIdSelected = CourseSelected.getPeriodId2();
                            break;
                        case "ก3":
                            periodIdSelected = CourseSelected.getPeriodId3();
                            break;
                    }

                    Log.i(TAG, String.format("Before subjectSelected Check currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                    if(periodIdSelected == periodIdTemp){
                        Log.i(TAG, String.format("currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                        samePeriod = true;
                    }
                }


                // A code already among the saved registrations of the current type family counts
                // as a duplicate.
                for (int b = 0; b < DataSelect.subjectSaved.size(); b++) {
                    Course course = (Course) DataSelect.subjectSaved.get(b);
                    if (CourseSelected.getCourseCode().equals(course.getCourseCode())) {
                        checkCodeFix = true;
                        break;
                    }
                }
            }

            // Type 4 skips the normal registration list. It checks period clashes only against
            // current picks and duplicates against saved registrations. Types 6 and 7 get only the
            // duplicate check against current picks done above.
            if(Type.equals("4")) {
                for(int a = 0 ; a < DataSelect.subjectSelected.size() ; a++){
                    Course courseTemp = (Course) DataSelect.subjectSelected.get(a);//code,plan,period

                    int periodIdTemp = 0;

                    switch (courseTemp.getSelectedPlan()) {
                        case "ก1":
                            periodIdTemp = courseTemp.getPeriodId1();
                            break;
                        case "ก2":
                            periodIdTemp = courseTemp.getPeriodId2();
                            break;
                        case "ก3":
                            periodIdTemp = courseTemp.getPeriodId3();
                            break;
                    }
                    int periodIdSelected = 0;
                    switch (plan) {
                        case "ก1":
                            periodIdSelected = CourseSelected.getPeriodId1();
                            break;
                        case "ก2":
                            periodIdSelected = CourseSelected.getPeriodId2();
                            break;
                        case "ก3":
                            periodIdSelected = CourseSelected.getPeriodId3();
                            break;
                    }

                    Log.i(TAG, String.format("Before subjectSelected Check currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                    if(periodIdSelected == periodIdTemp){
                        Log.i(TAG, String.format("currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                        samePeriod = true;
                    }
                }

                for (int b = 0; b < DataSelect.subjectSaved.size(); b++) {
                    Course course = (Course) DataSelect.subjectSaved.get(b);
                    if (CourseSelected.getCourseCode().equals(course.getCourseCode())) {
                        checkCodeFix = true;
                        break;
                    }
                }
            }

            // A duplicate code takes priority: the alert is shown and nothing is added, even if
            // there is also a period clash.
            if(checkCodeFix == true){
                androidx.appcompat.app.AlertDialog.Builder cal = new androidx.appcompat.app.AlertDialog.Builder(Fragment_register_search.this,R.style.AlertDialogTheme);
                cal.setMessage("คุณได้เลือกวิชานี้ไปแล้ว กรุณาเลือกวิชาอื่น");
                cal.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                cal.show();

            }else{
                // On a period clash the user must confirm. Only the positive button records the
                // plan and book choice, adds the course and opens the next screen. The null
                // negative listener just dismisses the dialog.
                if(samePeriod){
                    androidx.appcompat.app.AlertDialog.Builder cal = new androidx.appcompat.app.AlertDialog.Builder(Fragment_register_search.this,R.style.AlertDialogTheme);
                    cal.setMessage("คุณได้เลือกวิชาวันและเวลาสอบตรงกัน ต้องการดำเนินการต่อใช่หรือไม");
                    cal.setNegativeButton("ยกเลิก", null);
                    cal.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Fragment_register_search.this, Fragment_register_selected_subject.class);
                            intent.putExtra("Year_selected",Year_selected);
                            intent.putExtra("term_selected",Term_selected);
                            intent.putExtra("Type",Type);
                            intent.putExtra("Buy_book","Y");
                            intent.putExtra("sum",sumJ);
                            // sumJ is passed through String.valueOf, because android.util.Log
                            // rejects a null message.
                            Log.i("TAG sumJ", String.valueOf(sumJ));
                            Log.i(TAG,String.format("which : %s",plan));
                            // The plan and book flag are written onto the same Course object held
                            // by the list. The radio is read when the user confirms, not when the
                            // dialog opened.
                            CourseSelected.setSelectedPlan(plan);
                            if(radioBuyBook.isChecked()){
                                CourseSelected.setSelectedBook("Y");
                            }else{
                                CourseSelected.setSelectedBook("N");
                            }

                            // The course is added to DataSelect.subjectSelected before the next
                            // screen starts, so that screen finds it in the list.
                            DataSelect.subjectSelected.add(CourseSelected);
                            startActivity(intent);
                        }
                    });
                    cal.show();
                }else{
                    // No clash and no duplicate: the course is added and the next screen opens
                    // without asking.
                    Intent intent = new Intent(Fragment_register_search.this, Fragment_register_selected_subject.class);
                    intent.putExtra("Year_selected",Year_selected);
                    intent.putExtra("term_selected",Term_selected);
                    intent.putExtra("Type",Type);
                    intent.putExtra("Buy_book","Y");
                    intent.putExtra("sum",sumJ);
                    Log.i("TAG sumJ", String.valueOf(sumJ));
                    Log.i(TAG,String.format("which : %s",plan));
                    CourseSelected.setSelectedPlan(plan);
                    if(radioBuyBook.isChecked()){
                        CourseSelected.setSelectedBook("Y");
                    }else{
                        CourseSelected.setSelectedBook("N");
                    }

                    DataSelect.subjectSelected.add(CourseSelected);
                    startActivity(intent);
                }
            }
        }else{
            // Reached when three courses are already selected. Nothing is added.
            myAlert("คุณได้เลือกวิชาเกินจำนวน 3 วิชา");
        }
    }


    /**
     * Binds Course entries to list rows. Each row shows the code, name, prices, the exam plans
     * present on the course, book radios, and a buy button that leads into the selection checks.
     * Items that are not Course objects are treated as non-clickable section dividers.
     */
    class CustomAdapter extends BaseAdapter {

        private final static int TYPE_CONTENT = 0;
        private final static int TYPE_DIVIDER = 1;

        /**
         * This is the caller's list, not a copy. The search listener's changes to courseListResult
         * show up here.
         */
        private ArrayList<Object> coursesArray;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, ArrayList<Object> parentObject) {
            coursesArray = parentObject;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return coursesArray.size();

        }

        @Override
        public Object getItem(int position) {
            return coursesArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types let ListView recycle content rows and divider rows separately, so
         * convertView always comes from a row of the same type.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof Course) {
                return TYPE_CONTENT;
            }
            return TYPE_DIVIDER;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == TYPE_CONTENT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int rowType = getItemViewType(position);
            // planMenu collects the plans this row shows, in the order ก1, ก2, ก3. The buy button
            // uses it as the list of choices for the plan picker.
            List<String> planMenu = new ArrayList<>();
            // A recycled convertView is reused as-is, so every visibility, check state and text
            // set below must be set again on every bind.
            if (convertView == null) {
                switch (rowType) {
                    case TYPE_CONTENT:
                        convertView = inflater.inflate(R.layout.custom_listview_searchregister_activity, parent, false);
                        break;
                    case TYPE_DIVIDER:
                        convertView = inflater.inflate(R.layout.list_section_header, parent, false);
                        break;
                }
            }

            if (rowType == TYPE_CONTENT) {
                Course coursePart = (Course) getItem(position);

                TextView textCourseCodeSearch = convertView.findViewById(R.id.textCourseCode_search);
                TextView textCourseNameSearch = convertView.findViewById(R.id.textCourseName_search);
                TextView textPlan1Search = convertView.findViewById(R.id.textPlan1_search);
                TextView textExDate1Search = convertView.findViewById(R.id.textExDate1_search);
                TextView textExType1Search = convertView.findViewById(R.id.textExType1_search);
                TextView textPlan2Search = convertView.findViewById(R.id.textPlan2_search);
                TextView textExDate21Search = convertView.findViewById(R.id.textExDate21_search);
                TextView textExType21Search = convertView.findViewById(R.id.textExType21_search);
                TextView textExDate22Search = convertView.findViewById(R.id.textExDate22_search);
                TextView textExType22Search = convertView.findViewById(R.id.textExType22_search);
                TextView textPlan3Search = convertView.findViewById(R.id.textPlan3_search);
                TextView textExDate31Search = convertView.findViewById(R.id.textExDate31_search);
                TextView textExType31Search = convertView.findViewById(R.id.textExType31_search);
                TextView textExDate32Search = convertView.findViewById(R.id.textExDate32_search);
                TextView textExType32Search = convertView.findViewById(R.id.textExType32_search);


                TextView textBuyBookPrice = convertView.findViewById(R.id.textBuyBookPrice);
                TextView textNotBuyBookPrice = convertView.findViewById(R.id.textNotBuyBookPrice);
                TextView textView30 = convertView.findViewById(R.id.textView30);
                TextView textView28 = convertView.findViewById(R.id.textView28);


                RadioGroup radioGroup = convertView.findViewById(R.id.radio_group);
                RadioButton radioBuy= convertView.findViewById(R.id.radio_buy);
                RadioButton radioNotBuy = convertView.findViewById(R.id.radio_notbuy);
                // Each bind resets the radios to radio_buy. The book choice lives only in the view
                // until the buy flow reads it.
                radioGroup.check(R.id.radio_buy);

                textCourseCodeSearch.setText(coursePart.getCourseCode());//ชื่อรหัสวิชา
                textCourseNameSearch.setText(coursePart.getCourseName());//ชื่อวิชา
                // Prices are parsed as integers and shown with grouping. Example: "1500" becomes
                // "1,500 บาท". A price that is not a whole number throws NumberFormatException
                // here.
                textBuyBookPrice.setText(String.format("%,d บาท", Integer.valueOf(coursePart.getBuyBookPrice())));
                textNotBuyBookPrice.setText(String.format("%,d บาท", Integer.valueOf(coursePart.getNotBuyBookPrice())));





                // Each plan section is shown when getPlanEmpty reports it filled and hidden with
                // GONE otherwise. Only shown plans are added to planMenu.
                if (!coursePart.getPlanEmpty(1)){
                    textPlan1Search.setText(coursePart.getPlan1());
                    textExDate1Search.setText(coursePart.getExDate1());
                    textExType1Search.setText(coursePart.getExType1());

                    textPlan1Search.setVisibility(View.VISIBLE);
                    textExDate1Search.setVisibility(View.VISIBLE);
                    textExType1Search.setVisibility(View.VISIBLE);

                    planMenu.add("ก1");
                }else {
                    textPlan1Search.setVisibility(View.GONE);
                    textExDate1Search.setVisibility(View.GONE);
                    textExType1Search.setVisibility(View.GONE);
                }
                if (!coursePart.getPlanEmpty(2)){
                    textPlan2Search.setText(coursePart.getPlan2());
                    textExDate21Search.setText(coursePart.getExDate21());
                    textExType21Search.setText(coursePart.getExType21());
                    textExDate22Search.setText(coursePart.getExDate22());
                    textExType22Search.setText(coursePart.getExType22());

                    textPlan2Search.setVisibility(View.VISIBLE);
                    textExDate21Search.setVisibility(View.VISIBLE);
                    textExType21Search.setVisibility(View.VISIBLE);
                    textExDate22Search.setVisibility(View.VISIBLE);
                    textExType22Search.setVisibility(View.VISIBLE);
                    planMenu.add("ก2");
                }else {
                    textPlan2Search.setVisibility(View.GONE);
                    textExDate21Search.setVisibility(View.GONE);
                    textExType21Search.setVisibility(View.GONE);
                    textExDate22Search.setVisibility(View.GONE);
                    textExType22Search.setVisibility(View.GONE);
                }
                if (!coursePart.getPlanEmpty(3)){
                    textPlan3Search.setText(coursePart.getPlan3());
                    textExDate31Search.setText(coursePart.getExDate31());
                    textExType31Search.setText(coursePart.getExType31());
                    textExDate32Search.setText(coursePart.getExDate32());
                    textExType32Search.setText(coursePart.getExType32());

                    textPlan3Search.setVisibility(View.VISIBLE);
                    textExDate31Search.setVisibility(View.VISIBLE);
                    textExDate32Search.setVisibility(View.VISIBLE);
                    textExType31Search.setVisibility(View.VISIBLE);
                    textExType32Search.setVisibility(View.VISIBLE);
                    planMenu.add("ก3");
                }else {
                    textPlan3Search.setVisibility(View.GONE);
                    textExDate31Search.setVisibility(View.GONE);
                    textExDate32Search.setVisibility(View.GONE);
                    textExType31Search.setVisibility(View.GONE);
                    textExType32Search.setVisibility(View.GONE);
                }



                // The not-buy option and its price are made visible again on every bind, because a
                // recycled row may have had them hidden by the subject-type rule below.
                radioNotBuy.setEnabled(true);
                radioNotBuy.setVisibility(View.VISIBLE);
                textNotBuyBookPrice.setVisibility(View.VISIBLE);
                textView30.setVisibility(View.VISIBLE);
                // For the listed subject types the not-buy option and its price are hidden and
                // disabled. That leaves buying the book as the only choice on the row.
                if(coursePart.getSubjectType() != null){

                    if(coursePart.getSubjectType().equals("ชุดวิชาประสบการณ์วิชาชีพ")|| coursePart.getSubjectType().equals("ชุดวิชาฝึกปฏิบัติเสริมทักษะ")
                            || coursePart.getSubjectType().equals("ชุดวิชาเปิดใหม่ และเป็นชุดวิชาประสบการณ์วิชาชีพ")
                            || coursePart.getSubjectType().equals("ชุดวิชาปรับปรุง และเป็นชุดวิชาประสบการณ์วิชาชีพ")
                            || coursePart.getSubjectType().equals("ชุดวิชาเปิดใหม่ และเป็นชุดวิชาฝึกปฏิบัติเสริมทักษะ")
                            || coursePart.getSubjectType().equals("ชุดวิชาปรับปรุง และเป็นชุดวิชาฝึกปฏิบัติเสริมทักษะ")){
                        radioNotBuy.setEnabled(false);
                        radioNotBuy.setVisibility(View.GONE);
                        textNotBuyBookPrice.setVisibility(View.GONE);
                        textView30.setVisibility(View.GONE);
                    }
                }


                // Types 4 and 7 hide the buy option and check not-buy instead. These views are not
                // restored for other types, which is consistent because Type does not change for
                // the life of the screen.
                if(Type.equals("4") || Type.equals("7")){
                    radioBuy.setEnabled(false);
                    radioBuy.setVisibility(View.GONE);
                    textBuyBookPrice.setVisibility(View.GONE);
                    textView28.setVisibility(View.GONE);
                    radioGroup.check(R.id.radio_notbuy);
                    radioNotBuy.setChecked(true);

                }
                // Types 4, 6 and 7 collapse the plan, exam type and later exam date lines to zero
                // height. Only the plan 1 exam date keeps its height.
                if(Type.equals("4") || Type.equals("6") || Type.equals("7")){
                    textPlan1Search.setHeight(0);
                    textPlan1Search.setMinimumHeight(0);
                    textExType1Search.setHeight(0);
                    textExType1Search.setMinimumHeight(0);
                    textPlan2Search.setHeight(0);
                    textPlan2Search.setMinimumHeight(0);
                    textExDate21Search.setHeight(0);
                    textExDate21Search.setMinimumHeight(0);
                    textExType21Search.setHeight(0);
                    textExType21Search.setMinimumHeight(0);
                    textExDate22Search.setHeight(0);
                    textExDate22Search.setMinimumHeight(0);
                    textExType22Search.setHeight(0);
                    textExType22Search.setMinimumHeight(0);
                    textPlan3Search.setHeight(0);
                    textPlan3Search.setMinimumHeight(0);
                    textExDate31Search.setHeight(0);
                    textExDate31Search.setMinimumHeight(0);
                    textExType31Search.setHeight(0);
                    textExType31Search.setMinimumHeight(0);
                    textExDate32Search.setHeight(0);
                    textExDate32Search.setMinimumHeight(0);
                    textExType32Search.setHeight(0);
                    textExType32Search.setMinimumHeight(0);
                }
            }



            // The button and radios are looked up on every bind, outside the content branch. The
            // listener is therefore bound to this row's current position and views.
            Button buttonBuySearch = convertView.findViewById(R.id.btn_buy);//ปุ่มซื้อ
            RadioButton radioBuy= convertView.findViewById(R.id.radio_buy);
            RadioButton radioNotBuy = convertView.findViewById(R.id.radio_notbuy);

            // A local copy of planMenu that the click listener below captures.
            List<String> finalPlanMenu = planMenu;
            buttonBuySearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] which;
                    Log.i(TAG,String.format("Type : %s",Type));
                    // Types other than 4, 6 and 7 let the user pick a plan from the ones shown on
                    // the row. The checks run once a plan is picked and match those in
                    // checkSelectPlan, applied to which[planIndex].
                    if(!Type.equals("4") && !Type.equals("6") && !Type.equals("7")) {
                        androidx.appcompat.app.AlertDialog.Builder cal = new androidx.appcompat.app.AlertDialog.Builder(Fragment_register_search.this, R.style.AlertDialogTheme);
                        cal.setTitle("กรุณาเลือกแผน");
                        // The array keeps planMenu's order, so planIndex from the dialog indexes
                        // the same plan name.
                        String[] planArray = finalPlanMenu.toArray(new String[finalPlanMenu.size()]);
                        which = planArray;
                        cal.setItems(planArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int planIndex) {

                                // The course is read at pick time from the position captured when
                                // this row was bound.
                                Course CourseSelected = (Course) getItem(position);

                                // Same limit of three picks as in checkSelectPlan.
                                if (DataSelect.subjectSelected.size() < 3) {

                                    boolean checkCodeFix = false;
                                    boolean samePeriod = false;
                                    int size_subjectSelected = 0;
                                    if (Type.equals("2") || Type.equals("6")) {
                                        size_subjectSelected = DataSelect.subjectSelected.size() - 1;
                                    } else {
                                        size_subjectSelected = DataSelect.subjectSelected.size();
                                    }
                                    for (int y = 0; y < DataSelect.subjectSelected.size(); y++) {
                                        Course course = (Course) DataSelect.subjectSelected.get(y);
                                        if (CourseSelected.getCourseCode().equals(course.getCourseCode())) {
                                            checkCodeFix = true;
                                            break;
                                        }
                                    }


                                    //เช็คใน normalsaved(checkFix)
                                    if ((Type.equals("1") || Type.equals("2"))) {
                                        for (int x = 0; x < DataSelect.subjectNormalSaved.size(); x++) {
                                            Course courseTemp = (Course) DataSelect.subjectNormalSaved.get(x);//code,plan,period

                                            int periodIdTemp = 0;

                                            switch (courseTemp.getSelectedPlan()) {
                                                case "ก1":
                                                    periodIdTemp = courseTemp.getPeriodId1();
                                                    break;
                                                case "ก2":
                                                    periodIdTemp = courseTemp.getPeriodId2();
                                                    break;
                                                case "ก3":
                                                    periodIdTemp = courseTemp.getPeriodId3();
                                                    break;
                                            }
                                            int periodIdSelected = 0;
                                            switch (which[planIndex]) {
                                                case "ก1":
                                                    periodIdSelected = CourseSelected.getPeriodId1();
                                                    break;
                                                case "ก2":
                                                    periodIdSelected = CourseSelected.getPeriodId2();
                                                    break;
                                                case "ก3":
                                                    periodIdSelected = CourseSelected.getPeriodId3();
                                                    break;
                                            }

                                            Log.i(TAG, String.format("Before subjectNormalSaved Check currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                                            if (periodIdSelected == periodIdTemp) {
                                                Log.i(TAG, String.format("currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                                                samePeriod = true;
                                            }

                                            if (CourseSelected.getCourseCode().equals(courseTemp.getCourseCode())) {
                                                checkCodeFix = true;
                                            }
                                        }

                                        for (int a = 0; a < DataSelect.subjectSelected.size(); a++) {
                                            Course courseTemp = (Course) DataSelect.subjectSelected.get(a);//code,plan,period

                                            int periodIdTemp = 0;

                                            switch (courseTemp.getSelectedPlan()) {
                                                case "ก1":
                                                    periodIdTemp = courseTemp.getPeriodId1();
                                                    break;
                                                case "ก2":
                                                    periodIdTemp = courseTemp.getPeriodId2();
                                                    break;
                                                case "ก3":
                                                    periodIdTemp = courseTemp.getPeriodId3();
                                                    break;
                                            }
                                            int periodIdSelected = 0;
                                            switch (which[planIndex]) {
                                                case "ก1":
                                                    periodIdSelected = CourseSelected.getPeriodId1();
                                                    break;
                                                case "ก2":
                                                    periodIdSelected = CourseSelected.getPeriodId2();
                                                    break;
                                                case "ก3":
                                                    periodIdSelected = CourseSelected.getPeriodId3();
                                                    break;
                                            }

                                            Log.i(TAG, String.format("Before subjectSelected Check currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                                            if (periodIdSelected == periodIdTemp) {
                                                Log.i(TAG, String.format("currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                                                samePeriod = true;
                                            }
                                        }


                                        for (int b = 0; b < DataSelect.subjectSaved.size(); b++) {
                                            Course course = (Course) DataSelect.subjectSaved.get(b);
                                            if (CourseSelected.getCourseCode().equals(course.getCourseCode())) {
                                                checkCodeFix = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (Type.equals("4")) {
                                        for (int a = 0; a < DataSelect.subjectSelected.size(); a++) {
                                            Course courseTemp = (Course) DataSelect.subjectSelected.get(a);//code,plan,period

                                            int periodIdTemp = 0;

                                            switch (courseTemp.getSelectedPlan()) {
                                                case "ก1":
                                                    periodIdTemp = courseTemp.getPeriodId1();
                                                    break;
                                                case "ก2":
                                                    periodIdTemp = courseTemp.getPeriodId2();
                                                    break;
                                                case "ก3":
                                                    periodIdTemp = courseTemp.getPeriodId3();
                                                    break;
                                            }
                                            int periodIdSelected = 0;
                                            switch (which[planIndex]) {
                                                case "ก1":
                                                    periodIdSelected = CourseSelected.getPeriodId1();
                                                    break;
                                                case "ก2":
                                                    periodIdSelected = CourseSelected.getPeriodId2();
                                                    break;
                                                case "ก3":
                                                    periodIdSelected = CourseSelected.getPeriodId3();
                                                    break;
                                            }

                                            Log.i(TAG, String.format("Before subjectSelected Check currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                                            if (periodIdSelected == periodIdTemp) {
                                                Log.i(TAG, String.format("currentPeriodId(%d) = periodIdSelected(%d)", periodIdSelected, periodIdTemp));
                                                samePeriod = true;
                                            }
                                        }

                                        for (int b = 0; b < DataSelect.subjectSaved.size(); b++) {
                                            Course course = (Course) DataSelect.subjectSaved.get(b);
                                            if (CourseSelected.getCourseCode().equals(course.getCourseCode())) {
                                                checkCodeFix = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (checkCodeFix == true) {
                                        androidx.appcompat.app.AlertDialog.Builder cal = new androidx.appcompat.app.AlertDialog.Builder(Fragment_register_search.this, R.style.AlertDialogTheme);
                                        cal.setMessage("คุณได้เลือกวิชานี้ไปแล้ว กรุณาเลือกวิชาอื่น");
                                        cal.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        cal.show();

                                    }else{
                                        if (samePeriod) {
                                            // The plan name is read now because the confirm
                                            // listener's own parameter named which hides the array
                                            // inside that listener.
                                            String planSelected = which[planIndex];
                                            androidx.appcompat.app.AlertDialog.Builder cal = new androidx.appcompat.app.AlertDialog.Builder(Fragment_register_search.this,R.style.AlertDialogTheme);
                                            cal.setMessage("คุณได้เลือกวิชาวันและเวลาสอบตรงกัน ต้องการดำเนินการต่อใช่หรือไม");
                                            cal.setNegativeButton("ยกเลิก", null);
                                            cal.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(Fragment_register_search.this, Fragment_register_selected_subject.class);
                                                    intent.putExtra("Year_selected",Year_selected);
                                                    intent.putExtra("term_selected",Term_selected);
                                                    intent.putExtra("Type",Type);
                                                    intent.putExtra("Buy_book","Y");
                                                    intent.putExtra("sum",sumJ);
                                                    Log.i("TAG sumJ", String.valueOf(sumJ));
                                                    Log.i(TAG,String.format("which : %s",planSelected));
                                                    CourseSelected.setSelectedPlan(planSelected);
                                                    // radioBuy is the radio of this row as bound. Its
                                                    // state is read when the user confirms the clash
                                                    // dialog.
                                                    if(radioBuy.isChecked()){
                                                        CourseSelected.setSelectedBook("Y");
                                                    }else{
                                                        CourseSelected.setSelectedBook("N");
                                                    }

                                                    DataSelect.subjectSelected.add(CourseSelected);
                                                    startActivity(intent);
                                                }
                                            });
                                            cal.show();
                                        }else{
                                            Intent intent = new Intent(Fragment_register_search.this, Fragment_register_selected_subject.class);
                                            intent.putExtra("Year_selected",Year_selected);
                                            intent.putExtra("term_selected",Term_selected);
                                            intent.putExtra("Type",Type);
                                            intent.putExtra("Buy_book","Y");
                                            intent.putExtra("sum",sumJ);
                                            Log.i("TAG sumJ", String.valueOf(sumJ));
                                            Log.i(TAG, String.format("which : %d", planIndex));
                                            Log.i(TAG,String.format("which : %s",which[planIndex]));
                                            CourseSelected.setSelectedPlan(which[planIndex]);
                                            if(radioBuy.isChecked()){
                                                CourseSelected.setSelectedBook("Y");
                                            }else{
                                                CourseSelected.setSelectedBook("N");
                                            }

                                            DataSelect.subjectSelected.add(CourseSelected);
                                            startActivity(intent);
                                        }
                                    }
                                } else {
                                    // Reached when three courses are already selected. The plan
                                    // pick is dropped.
                                    myAlert("คุณได้เลือกวิชาเกิน 3 ชุดวิชา");
                                }


                            }
                        });
                        // Cancel only dismisses the plan picker.
                        cal.setNegativeButton("ยกเลิก", null);
                        cal.create();
                        cal.show();
                    }else{
                        // Types 4, 6 and 7 skip the picker and use the first plan shown on the
                        // row. A row with no plans does nothing on click.
                        Course courseTemp = (Course) CustomAdapter.this.getItem(position);
                        String[] planArray = finalPlanMenu.toArray(new String[finalPlanMenu.size()]);
                        which = planArray;
                        if(planArray.length>0){
                            checkSelectPlan(courseTemp, which[0], radioBuy);
                        }
                    }
                }

            });


            // The same view object is returned for every type. Divider rows skip all binding
            // except the buy button lookup above.
            return convertView;

        }

    }
}
