/*
 * Shows a student's grade history. onCreate reads the stored student code, and a background
 * AsyncTask fetches that student's grades as JSON over an authenticated GET, flattening the reply
 * into three shared lists. selectList holds the spinner labels (an all-years entry first, then one
 * per year), gpaxList holds one GradeGPAX summary per year in reply order, and eventList holds
 * each semester as a header string, its Grade rows and a closing GradeGPA. onPostExecute wires the
 * spinner to these lists: picking an entry filters eventList by year, fills the summary views and
 * hands the rows to CustomAdapter, which draws each object with the layout for its type.
 */
package com.evdanix.stouandroid.Grade;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.Grade.model.Grade;
import com.evdanix.stouandroid.Grade.model.GradeGPA;
import com.evdanix.stouandroid.Grade.model.GradeGPAX;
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

public class academic_history_pandit extends AppCompatActivity {
    /**
     * Progress helper: po.download(this) in onCreate is paired with po.stopDown() in
     * onPostExecute, which runs whether loading succeeded or failed.
     */
    progress po = new progress();

    private ListView showGrade;
    /**
     * Summary labels and values, hidden in onCreate and made visible only once a spinner entry is
     * handled in onItemSelected.
     */
    TextView txtView_gpa,txtView_subject,txtView_CA,totalCredit,totalSubject,txtView_GPAX,txtGPAX;
    /**
     * Scratch fields written only inside doInBackground while the reply is parsed.
     */
    JSONArray jsonArrayGrade;
    JSONObject jsonObjectList;
    SharedPreferences shared;
    String STUDENT_CODE;
    /**
     * Spinner labels; index 0 is the all-years entry, so a year at spinner index i > 0 matches
     * gpaxList index i - 1.
     */
    private ArrayList<String> selectList = new ArrayList<>();
    /**
     * Flat row list mixing String semester headers, Grade rows and GradeGPA rows; the year filter
     * and the adapter both rely on each header coming directly before its own rows.
     */
    private ArrayList<Object> eventList = new ArrayList<>();
    /**
     * One GradeGPAX per year object, in the same order as the JSON array.
     */
    private ArrayList<Object> gpaxList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.academic_history_pandit_fragment);
        po.download(this);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = myToolbar.getNavigationIcon();
        assert upArrow != null;
        // SRC_ATOP keeps the arrow's shape and alpha but paints it in the white resource color.
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        showGrade = findViewById(R.id.showPanditGrade);
        txtView_gpa = findViewById(R.id.txtView_gpa);
        txtView_subject = findViewById(R.id.txtView_subject);
        txtView_CA = findViewById(R.id.txtView_CA);
        totalCredit = findViewById(R.id.totalCredit);
        totalSubject = findViewById(R.id.totalSubject);
        txtView_GPAX = findViewById(R.id.txtView_GPAX);
        txtGPAX = findViewById(R.id.txtGPAX);
        // The summary stays hidden until data is loaded and a spinner entry is handled.
        txtView_gpa.setVisibility(View.GONE);
        txtView_subject.setVisibility(View.GONE);
        txtView_CA.setVisibility(View.GONE);
        totalCredit.setVisibility(View.GONE);
        totalSubject.setVisibility(View.GONE);
        txtView_GPAX.setVisibility(View.GONE);
        txtGPAX.setVisibility(View.GONE);


        shared = getBaseContext().getSharedPreferences("UserLogin", MODE_PRIVATE);
        // If no code is stored, the default string itself is what gets appended to the grade URL
        // in doInBackground.
        STUDENT_CODE = getApplication().getSharedPreferences("UserLogin", MODE_PRIVATE).getString("DATA_CODE", "not found!");

        Log.i("TAG start ", "at Grade");
        // The task reads and writes the activity's fields from the background thread;
        // onPostExecute reads them afterwards on the UI thread.
        @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, String> getJson = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
            }

            @SuppressLint("NewApi")
            @Override
            protected String doInBackground(String... arg0) {
                all_url_api url_api = new all_url_api();
                // The student code is appended directly to the base grade URL, with no separator
                // or encoding added here.
                String url = url_api.grade + STUDENT_CODE;
                String Token = url_api.Token;
                Log.i("TAG urlGrade ", url);
                HttpURLConnection urlConnection = null;
                try {
                    URL targetUrl = new URL(url);
                    urlConnection = (HttpURLConnection) targetUrl.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The token from all_url_api is sent as an HTTP Bearer authorization header.
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection.connect();
                    // Only a 200 reply is parsed; any other status falls through to return null,
                    // so onPostExecute builds the UI over empty lists without a toast.
                    if (urlConnection.getResponseCode() == 200) {
                        Log.i("TAG getResponse ", "OK");
                        InputStream inputStream = urlConnection.getInputStream();
                        //BufferedReader class ทำหน้าที่อ่านข้อมูลจาก inputStream ที่ได้จาก url
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                        // Only the first line is read, so the whole JSON array must arrive on one
                        // line; an empty body gives null, and ""+output turns that into "null",
                        // which JSONArray rejects with a JSONException that lands in the catch
                        // below.
                        String output = bufferedReader.readLine();
                        inputStream.close();
                        jsonArrayGrade = new JSONArray(""+output);

                        for (int i = 0; i < jsonArrayGrade.length(); i++) {
                            // Each array element is turned back into its string form and parsed
                            // again as a year object.
                            jsonObjectList = new JSONObject(jsonArrayGrade.getString(i));
                            GradeGPAX gpax = new GradeGPAX(jsonObjectList.getString("total_subject"), jsonObjectList.getString("total_credit")
                            , jsonObjectList.getString("gpax"));
                            gpaxList.add(gpax);
                            // The first year object also adds the all-years label at index 0; both
                            // branches then append the same header, subject and GPA sequence for
                            // every semester.
                            if (selectList.isEmpty()) {
                                selectList.add("ปีการศึกษาทั้งหมด");
                                selectList.add("ปีการศึกษา" + jsonObjectList.getString("register_year"));
                                // For each semester: a header such as "1/" plus the year, then one
                                // Grade per subject, then that semester's GradeGPA.
                                for (int j = 0; j < jsonObjectList.getJSONArray("semester").length(); j++) {
                                    eventList.add(jsonObjectList.getJSONArray("semester").getJSONObject(j).getString("register_semester")
                                            + "/" + jsonObjectList.getString("register_year"));
                                    Log.i("TAG subject ", String.valueOf(jsonObjectList.getJSONArray("semester").getJSONObject(j).getJSONArray("subject").length()));
                                    JSONArray temp = jsonObjectList.getJSONArray("semester").getJSONObject(j).getJSONArray("subject");
                                    for (int k = 0; k < temp.length(); k++) {
                                        // Builds the subject label, e.g. subj_code "X" and credit
                                        // "3" give "X (3 หน่วยกิต)".
                                        String subjCodeCredit = temp.getJSONObject(k).getString("subj_code") + " ("
                                                + temp.getJSONObject(k).getString("credit") + " หน่วยกิต)";
                                        Log.i("TAG subject ", subjCodeCredit);
                                        Grade subject = new Grade(subjCodeCredit, temp.getJSONObject(k).getString("subj_tha_name")
                                                , temp.getJSONObject(k).getString("grade"), temp.getJSONObject(k).getString("reg_stype_name"));
                                        eventList.add(subject);
                                    }
                                    // The GPA row closes the semester, so the next String in
                                    // eventList starts a new section.
                                    GradeGPA gpa = new GradeGPA(jsonObjectList.getJSONArray("semester").getJSONObject(j).getString("gpa"));
                                    eventList.add(gpa);
                                }
                            }
                            else {
                                if (!selectList.contains(jsonObjectList.getString("register_year"))) {
                                    selectList.add("ปีการศึกษา" + jsonObjectList.getString("register_year"));
                                }
                                for (int j = 0; j < jsonObjectList.getJSONArray("semester").length(); j++) {
                                    eventList.add(jsonObjectList.getJSONArray("semester").getJSONObject(j).getString("register_semester")
                                            + "/" + jsonObjectList.getString("register_year"));
                                    JSONArray temp = jsonObjectList.getJSONArray("semester").getJSONObject(j).getJSONArray("subject");
                                    for (int k = 0; k < temp.length(); k++) {
                                        String subjCodeCredit = temp.getJSONObject(k).getString("subj_code") + " ("
                                                + temp.getJSONObject(k).getString("credit") + " หน่วยกิต)";
                                        Log.i("TAG subject ", subjCodeCredit);
                                        Grade subject = new Grade(subjCodeCredit, temp.getJSONObject(k).getString("subj_tha_name")
                                                , temp.getJSONObject(k).getString("grade"), temp.getJSONObject(k).getString("reg_stype_name"));
                                        eventList.add(subject);
                                    }
                                    GradeGPA gpa = new GradeGPA(jsonObjectList.getJSONArray("semester").getJSONObject(j).getString("gpa"));
                                    eventList.add(gpa);
                                }
                            }
                        }
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // Clearing drops rows from years parsed before the failure, so a partial
                    // history is never shown; the "error" result triggers the toast in
                    // onPostExecute.
                    selectList.clear();
                    eventList.clear();
                    gpaxList.clear();
                    return "error";
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // The result is null unless loading failed. Data passes to onPostExecute through the fields,
                // which AsyncTask orders after doInBackground.
                return null;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Stops the progress helper on both success and failure.
                po.stopDown();
                // Any non-null result means failure; the spinner and list are still built, over
                // the cleared, empty lists.
                if (result != null) {
                    Toast.makeText(academic_history_pandit.this, "โหลดข้อมูลไม่สำเร็จ", Toast.LENGTH_LONG).show();
                }
                Spinner sItems = findViewById(R.id.choiceYear);
                // The adapter is backed by selectList itself, showing each label in the txt view
                // of center_spinner_layout.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(academic_history_pandit.this, R.layout.center_spinner_layout
                        , R.id.txt, selectList);
                sItems.setAdapter(adapter);
                sItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // These locals shadow the fields of the same name and are looked up again
                        // by id below.
                        TextView totalCredit,totalSubject,txtGPAX;
                        String year = adapterView.getItemAtPosition(i).toString();
                        // Keeps the last four characters of the label, the year digits after the
                        // prefix, to match against semester headers.
                        year = year.substring(year.length() - 4, year.length());
                        // useThis remembers whether the latest header matched the year, so the
                        // rows after it are kept or skipped until the next header.
                        boolean useThis = false;
                        String regYear;
                        ArrayList<Object> listSelect = new ArrayList<>();
                        int selectTotalSubject = 0;
                        // Any index above 0 is a single year; index 0 is the all-years view
                        // handled in the else branch.
                        if (i > 0) {
                            for (int k = 0; k < eventList.size(); k++) {
                                //ดูว่าอันไหนที่เป็น object String บ้าง
                                if (eventList.get(k) instanceof String) {
                                    regYear = eventList.get(k).toString();
                                    //ตัดสตริงเอาเฉพาะ 4 ตัวสุดท้าย
                                    regYear = regYear.substring(regYear.length() - 4, regYear.length());
                                    //ดูว่ารายการใน adapter ที่เป็น String มี regYear อันไหนที่ตรงกับ year
                                    if (regYear.contains(year)) {
                                        // A matching header is copied too, so the filtered list
                                        // keeps its section divider.
                                        listSelect.add(eventList.get(k));
                                        useThis = true;
                                    } else {
                                        useThis = false;
                                    }
                                    Log.i("TAG ", eventList.get(k).toString().substring(eventList.get(k).toString().length() - 4, eventList.get(k).toString().length()));
                                } else if (useThis) {
                                    // Grade and GradeGPA rows are copied only while inside a
                                    // matching section.
                                    listSelect.add(eventList.get(k));
                                }
                            }
                            // Offset by one because selectList index 0 is the all-years label and
                            // has no GradeGPAX of its own.
                            GradeGPAX gpax = (GradeGPAX) gpaxList.get(i-1);
                            totalSubject = findViewById(R.id.totalSubject);
                            totalSubject.setText(gpax.getTotalSubject());
                            totalCredit = findViewById(R.id.totalCredit);
                            totalCredit.setText(gpax.getTotalCredit());
                            txtGPAX = findViewById(R.id.txtGPAX);
                            txtGPAX.setText(gpax.getGradeGPAX());
                            txtView_gpa.setVisibility(View.VISIBLE);
                            txtView_subject.setVisibility(View.VISIBLE);
                            txtView_CA.setVisibility(View.VISIBLE);
                            txtView_GPAX.setVisibility(View.VISIBLE);
                            totalSubject.setVisibility(View.VISIBLE);
                            totalCredit.setVisibility(View.VISIBLE);
                            txtGPAX.setVisibility(View.VISIBLE);

                            // The filtered copy goes to a new adapter; eventList stays whole so
                            // later selections can filter it again.
                            showGrade.setAdapter(new CustomAdapter(getApplicationContext().getApplicationContext(), listSelect));

                        } else {
                            // For all years, credit and GPAX are taken from the last year object
                            // in the reply, while the subject count is summed across every year
                            // below.
                            GradeGPAX gpax = (GradeGPAX) gpaxList.get(gpaxList.size()-1);
                            for (int x = 0; x < gpaxList.size(); x++) {
                                GradeGPAX yearGpax = (GradeGPAX) gpaxList.get(x);
                                Integer subjectCount;
                                try {
                                    // A count that is not an integer adds zero, e.g. "5", "7" and
                                    // "abc" give a total of 12.
                                    subjectCount = Integer.parseInt(yearGpax.getTotalSubject());
                                } catch (NumberFormatException e) {
                                    subjectCount = 0;
                                    System.out.println("Could not parse " + e);
                                }
                                selectTotalSubject += subjectCount;
                            }

                            totalSubject = findViewById(R.id.totalSubject);
                            // Shows the summed count as a plain decimal integer.
                            totalSubject.setText(String.format("%d",selectTotalSubject));
                            totalCredit = findViewById(R.id.totalCredit);
                            totalCredit.setText(gpax.getTotalCredit());
                            txtGPAX = findViewById(R.id.txtGPAX);
                            txtGPAX.setText(gpax.getGradeGPAX());
                            txtView_gpa.setVisibility(View.VISIBLE);
                            txtView_subject.setVisibility(View.VISIBLE);
                            txtView_CA.setVisibility(View.VISIBLE);
                            txtView_GPAX.setVisibility(View.VISIBLE);
                            totalSubject.setVisibility(View.VISIBLE);
                            totalCredit.setVisibility(View.VISIBLE);
                            txtGPAX.setVisibility(View.VISIBLE);
                            // All years shows every row of eventList unfiltered.
                            showGrade.setAdapter(new CustomAdapter(getApplicationContext().getApplicationContext(), eventList));
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Shows the full history straight away, before any spinner selection is handled.
                showGrade.setAdapter(new CustomAdapter(getApplicationContext().getApplicationContext(), eventList));

            }
        };
        // Starts the task; onCreate returns without waiting, and the UI is filled later in
        // onPostExecute.
        getJson.execute();
    }

    /**
     * Rebinds txtView_gpa to the same view id that onCreate already uses.
     */
    public void setLabel() {
        txtView_gpa = findViewById(R.id.txtView_gpa);
    }

    /**
     * Adapter over a mixed list: Grade objects become subject rows, GradeGPA objects become GPA
     * rows, and anything else is shown as a semester header string.
     */
    class CustomAdapter extends BaseAdapter {

        private ArrayList<Object> activitiesArray;

        /**
         * View type ids must run from 0 to getViewTypeCount() - 1 so ListView can recycle rows by
         * type.
         */
        private static final int TYPE_CONTENT = 0;
        private static final int TYPE_CONTENT2 = 1;
        private static final int TYPE_DIVIDER = 2;
        private LayoutInflater inflater;

        /**
         * Keeps the given list itself, not a copy, so it reads whatever the caller's list holds at
         * draw time.
         */
        public CustomAdapter(Context context, ArrayList<Object> rows) {
            activitiesArray = rows;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return activitiesArray.size();
        }

        @Override
        public Object getItem(int i) {
            return activitiesArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // Anything that is neither Grade nor GradeGPA is classed as a divider, and getView
            // then casts it to String.
            if (this.getItem(position) instanceof Grade) {
                return TYPE_CONTENT;
            } else if (this.getItem(position) instanceof GradeGPA) {
                return TYPE_CONTENT2;
            } else {
                return TYPE_DIVIDER;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType can return, which is three.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int rowType = getItemViewType(position);
            View view = convertView;
            // A view is inflated only when none is recycled; ListView hands back a convertView
            // only of the same view type, so the casts below match the layout.
            if (view == null) {
                switch (rowType) {
                    case TYPE_CONTENT:
                        view = inflater.inflate(R.layout.listview_grade_pandit
                                , parent, false);
                        break;
                    case TYPE_CONTENT2:
                        view = inflater.inflate(R.layout.grade_gpa
                                , parent, false);
                        break;
                    case TYPE_DIVIDER:
                        view = inflater.inflate(R.layout.list_section_header
                                , parent, false);
                        break;
                }
            }
            switch (rowType) {
                case TYPE_CONTENT:
                    Grade grade = (Grade) getItem(position);
                    TextView subjCode = view.findViewById(R.id.subjCode);
                    TextView subjName = view.findViewById(R.id.subjName);
                    TextView Grade = view.findViewById(R.id.subjGrade);
                    TextView regType = view.findViewById(R.id.regType);

                    subjCode.setText(grade.getSubjCode());
                    subjName.setText(grade.getSubjName());
                    Grade.setText(grade.getGrade());
                    regType.setText(grade.getRegType());
                    // A leave-of-absence row hides its code and grade; the else branch restores
                    // them, because a recycled view may have been hidden by an earlier row.
                    if (subjName.getText().equals("ลาพักการศึกษา")) {
                        subjCode.setVisibility(View.GONE);
                        Grade.setVisibility(View.GONE);
                    } else {
                        subjCode.setVisibility(View.VISIBLE);
                        Grade.setVisibility(View.VISIBLE);
                    }
                    break;
                case TYPE_CONTENT2:
                    GradeGPA gradeGPA = (GradeGPA) getItem(position);
                    TextView gpaValue = view.findViewById(R.id.textGPA);
                    // An empty GPA leaves the text unchanged; otherwise it is shown with two
                    // decimals, e.g. "3.5" becomes "3.50".
                    if (!gradeGPA.getGpa().isEmpty()) {
                        gpaValue.setText(String.format("%.2f",Float.parseFloat(gradeGPA.getGpa())));
                    }
                    break;
                case TYPE_DIVIDER:
                    TextView textSemester = view.findViewById(R.id.textSeparator);
                    // Semester headers are centred in the separator layout.
                    textSemester.setGravity(Gravity.CENTER);
                    textSemester.setText((String) getItem(position));
                    break;

            }

            return view;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button; the superclass handler still runs
        // afterwards.
        if(id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
