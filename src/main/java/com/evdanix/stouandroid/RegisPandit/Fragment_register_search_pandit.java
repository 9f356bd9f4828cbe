/*
 * Lists the courses that can be registered for the year, term and registration type chosen on
 * earlier screens, and lets the user add one to the shared selection with a buy or not-buy book
 * choice. onCreate reads intent extras, the values held in DataSelect_pandit and the "UserLogin"
 * preferences, then a background AsyncTask makes three authorized GET requests in a fixed order:
 * available courses into courseListResult, the student's saved registrations for the same year and
 * term into DataSelect_pandit.subjectSaved, and a news request whose non-empty "link" is opened in
 * a viewer. onPostExecute binds courseListResult to CustomAdapter and stops the progress
 * indicator. Each row's button checks a five-course limit and duplicates across the selected and
 * saved lists, then appends to DataSelect_pandit.subjectSelected and opens
 * Activity_register_select_pandit_first. The lists in DataSelect_pandit are static, so they are
 * shared with the other registration screens.
 */
package com.evdanix.stouandroid.RegisPandit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.RegisPandit.model.PanditCourse;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect_pandit;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_register_search_pandit extends AppCompatActivity {
    private String newsdetail;
    Integer Select_buy;
    /**
     * Copied from DataSelect_pandit in onCreate. They become path segments of the course and news
     * URLs, and they filter the saved registrations by exact string equality.
     */
    String Year_selected,Term_selected;
    SharedPreferences sharedPreferences;
    /**
     * Read from the "UserLogin" preferences with the default "not found!". DATA_CODE goes into the
     * course URL and DATA_ID into the liststudents URL, so a missing login value is sent in the
     * path as that text.
     */
    private String DATA_CODE,DATA_ID;
    String Type;
    String strURL;
    /**
     * Read from preferences and compared in getView: "4" shows book labels without prices, and "3"
     * picks the default radio button from the goods price.
     */
    String EDU_CODE,Buy_book;
    SharedPreferences sp;
    /**
     * Started in onCreate before the requests and stopped only in onPostExecute, so it stays up
     * until all three requests have finished or failed.
     */
    progress po =new progress();
    /**
     * Holds the parsed course response. It stays null when the first request fails or returns a
     * non-200 status, and onPostExecute hides the list in that case.
     */
    public JSONArray jsonArrayA;
    public JSONObject jsonObjectA;
    ListView listView;
    /**
     * Typed as Object so CustomAdapter can tell course rows from divider rows by type. Only
     * PanditCourse items are added in this class.
     */
    ArrayList<Object> courseListResult = new ArrayList<>();
    Button button;
    String Check_B = null;
    Integer buy,not_buy;
    private String TypeRegister_Code;
    /**
     * Holds the news response. Its "link" field decides whether a viewer is opened.
     */
    public JSONObject jsonObject1;
    boolean status_buy = false;

    TextView text_empty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register_search_pandit);

        listView = (ListView) findViewById(R.id.ListView_Save);
        text_empty =findViewById(R.id.text_empty);

        // Stored into DataSelect_pandit below. The course request reads the same extra again while
        // it builds its URL.
        TypeRegister_Code = getIntent().getStringExtra("TypeRegister_Code");
        po.download(Fragment_register_search_pandit.this);
        button = findViewById(R.id.Fragment_Register_Activity_SearchRegister);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar button moves on only when at least one course is already selected.
                // With an empty selection the tap does nothing.
                if (DataSelect_pandit.subjectSelected.size() > 0) {
                    // already select some subject;
                    Intent intent = new Intent(Fragment_register_search_pandit.this, Activity_register_select_pandit_first.class);
                    startActivity(intent);
                }
            }
        });

        Log.d("TAG", String.format("At Search Page  year: %s, term: %s", DataSelect_pandit.getRegisterYear(), DataSelect_pandit.getRegisterTerm()));

        // Used only as the first path segment of the news URL.
        Type = getIntent().getStringExtra("IdRegister_selected");

        Year_selected = DataSelect_pandit.getRegisterYear();
        Term_selected = DataSelect_pandit.getRegisterTerm();

        // An empty year is only logged, and the requests below still run with an empty path
        // segment.
        if(Year_selected.isEmpty()){
            Log.d("TAG","Got problem not have year");
        }

        DataSelect_pandit.setRegisterTypeCode(TypeRegister_Code);

        Log.d("TAG", String.format("Type from intent : %s(%s)", Type, TypeRegister_Code));
        Log.d("TAG", String.format("Type from DataSelect_pandit : %s(%s)", DataSelect_pandit.getRegisterTypeId(), DataSelect_pandit.getRegisterTypeCode()));

        Check_B = getIntent().getStringExtra("Check_B");
        Log.d("TAG", "onCreate: "+Check_B);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        // Turns on the up arrow. It is handled in onOptionsItemSelected, and the next lines tint
        // the arrow white.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = toolbar.getNavigationIcon();
        drawable.setColorFilter(this.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        sharedPreferences = this.getSharedPreferences("UserLogin", MODE_PRIVATE);
        // Missing keys fall back to "not found!" rather than null, so the string concatenation
        // used to build the URLs never sees null from here.
        DATA_CODE  = sharedPreferences.getString("DATA_CODE", "not found!");
        DATA_ID  = sharedPreferences.getString("DATA_ID", "not found!");
        EDU_CODE = sharedPreferences.getString("EDU_CODE","not found!");

        new AsyncTask<String,Integer,String>(){

            @Override
            protected String doInBackground(String... strings) {
                // All three connections are declared outside the try so the finally block can
                // disconnect whichever ones were opened before an exception.
                HttpURLConnection urlConnection = null;
                HttpURLConnection cnnn3 = null;
                HttpURLConnection cnn = null;
                // The saved list is cleared before the requests start, so on failure it stays
                // empty instead of keeping an earlier visit's courses.
                DataSelect_pandit.subjectSaved.clear();

                try {
                    all_url_api url_api = new all_url_api();

                    // Builds the path as register_search_pundit + <year>/<term>/<DATA_CODE>/<type
                    // code>. The type code comes straight from the intent extra.
                    strURL = url_api.register_search_pundit+ Year_selected +"/"+ Term_selected +"/"+DATA_CODE+"/"+getIntent().getStringExtra("TypeRegister_Code");

                    Log.d("TAG", String.format("strURL: %s", strURL));
                    String Authorization = url_api.Token;
                    URL url = new URL(strURL);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // Must pass JWT token to server
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Authorization) );
                    urlConnection.connect();
                    // if status code is 200 is success all other is failed
                    int Statuscode = urlConnection.getResponseCode();
                    // A non-200 status skips parsing, so jsonArrayA stays null and
                    // courseListResult stays empty. The saved-list and news requests still run.
                    if (Statuscode == 200) {

                        InputStream inputStream = urlConnection.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(inputStream, "UTF-8"), 8);
                        // Only the first line of the body is read, so the whole JSON array must
                        // arrive on one line. A null line becomes the text "null", which JSONArray
                        // rejects, and that jumps to the catch and skips the remaining requests.
                        String getdata = bufferedReader.readLine();
                        inputStream.close();
                        jsonArrayA = new JSONArray("" + getdata);
                        for (int i = 0; i < jsonArrayA.length(); i++) {
                            jsonObjectA = jsonArrayA.getJSONObject(i);
                            PanditCourse subjectAvailable = new PanditCourse();
                            subjectAvailable.setCourseCode(jsonObjectA.getString("SUBJ_CODE"));
                            subjectAvailable.setCourseName(jsonObjectA.getString("YEAR_SUBJ_THA_NAME"));
                            // A LEVELS value of "null" becomes level 0. Anything else is trimmed
                            // and parsed with Integer.decode, for example " 3 " gives 3. The level
                            // takes part in the duplicate check when a row is added.
                            if (jsonObjectA.getString("LEVELS").equals("null")) {
                                subjectAvailable.setLevels(0);

                            } else {
                                subjectAvailable.setLevels(Integer.decode(jsonObjectA.getString("LEVELS").trim()));
                            }


                            subjectAvailable.setExType(jsonObjectA.getString("EXAM_KIND"));
                            subjectAvailable.setExTimeCode(jsonObjectA.getString("EXAM_TIME_CODE"));
                            subjectAvailable.setExDate(jsonObjectA.getString("EXAM_DATE"));
                            // The four prices are read as ints. The row labels use the standard,
                            // service and train prices, and the default radio choice uses the
                            // goods price.
                            subjectAvailable.setStdPrice(jsonObjectA.getInt("STD_PRICE"));
                            subjectAvailable.setServicePrice(jsonObjectA.getInt("SERVICE_PRICE"));
                            subjectAvailable.setTrainPrice(jsonObjectA.getInt("TRAIN_PRICE"));
                            subjectAvailable.setGoodsPrice(jsonObjectA.getInt("GOODS_PRICE"));
                            Log.d("TAG", String.format("no: %d course: %s", i, jsonObjectA.getString("SUBJ_CODE")));
                            // Rows are appended on the background thread. onPostExecute reads the
                            // list only after doInBackground has returned.
                            courseListResult.add(subjectAvailable);
                        }
                    }

                    // The student's registrations are fetched by DATA_ID whatever the first
                    // request's status was.
                    String strURL3 = all_url_api.base() + "registers/liststudents/"+DATA_ID;
                    Log.d("TAG", String.format("strURL3 : %s", strURL3));
                    URL url3 = new URL(strURL3);

                    cnnn3 = (HttpURLConnection) url3.openConnection();
                    cnnn3.setAllowUserInteraction(false);
                    cnnn3.setInstanceFollowRedirects(true);
                    cnnn3.setRequestMethod("GET");
                    cnnn3.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    cnnn3.setRequestProperty("Authorization", String.format("Bearer %s", Authorization));
                    cnnn3.connect();
                    int ch3 = cnnn3.getResponseCode();

                    if (ch3 == 200) {
                        InputStream inputStream3 = cnnn3.getInputStream();
                        BufferedReader bufferedReader3 = new BufferedReader(
                                new InputStreamReader(inputStream3, StandardCharsets.UTF_8), 8);
                        String getdatas3 = bufferedReader3.readLine();
                        inputStream3.close();

                        JSONArray jsonArray3 = new JSONArray("" + getdatas3);
                        Log.d("TAG", String.format("Save list : %s", jsonArray3.toString()));
                        for (int i = 0; i < jsonArray3.length(); i++) {
                            JSONObject jsonObject3 = jsonArray3.getJSONObject(i);
                            PanditCourse saveSubject = new PanditCourse();

                            // Only entries whose "year" and "term" strings equal the selected ones
                            // are kept. The others are dropped, so the five-course limit counts
                            // only this term's saved courses.
                            if (jsonObject3.getString("year").equals(Year_selected) && jsonObject3.getString("term").equals(Term_selected)) {
                                saveSubject.setRegisterTypeId(jsonObject3.getJSONObject("regisType").getInt("id"));
                                saveSubject.setCourseCode(jsonObject3.getJSONObject("course").getString("code"));
                                // The saved level comes from the course's "levelId", and the
                                // duplicate check compares it with the LEVELS-based level of the
                                // row being added.
                                saveSubject.setLevels(jsonObject3.getJSONObject("course").getInt("levelId"));
                                saveSubject.setExDate(jsonObject3.getJSONObject("course").getString("examDate"));
                                // subjectSaved was cleared at the start of this task, so after
                                // this loop it holds only what this response returned.
                                DataSelect_pandit.subjectSaved.add(saveSubject);
                            }
                        }
                    }

                    // Path is news_register + <IdRegister_selected>/<year>/<term>.
                    String strURL2 = url_api.news_register + Type + "/" + Year_selected + "/" + Term_selected;
                    URL url2 = new URL(strURL2);

                    cnn = (HttpURLConnection) url2.openConnection();
                    cnn.setAllowUserInteraction(false);
                    cnn.setInstanceFollowRedirects(true);
                    cnn.setRequestMethod("GET");
                    cnn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    cnn.setRequestProperty("Authorization", String.format("Bearer %s", Authorization));
                    cnn.connect();

                    int Statuscode2 = cnn.getResponseCode();

                    if (Statuscode2 == 200) {
                        InputStream inputStream2 = cnn.getInputStream();
                        BufferedReader bufferedReader2 = new BufferedReader(
                                new InputStreamReader(inputStream2, StandardCharsets.UTF_8), 8);
                        String getdata2 = bufferedReader2.readLine();
                        inputStream2.close();

                        jsonObject1 = new JSONObject("" + getdata2);

                        // An empty "link" opens nothing. A response without a "link" key throws
                        // JSONException, which is caught below.
                        if (!jsonObject1.getString("link").isEmpty()){
                            Uri uri = Uri.parse(jsonObject1.getString("link"));
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(intent);
                        }

                    }
                }
                catch (MalformedURLException e) {
                    // Each failure is only printed. doInBackground still returns normally, so
                    // onPostExecute runs with whatever was collected before the exception.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs on success and on failure, so each opened connection
                    // is released.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (cnnn3 != null) {
                        cnnn3.disconnect();
                    }
                    if (cnn != null) {
                        cnn.disconnect();
                    }
                }
                // The result is not used. onPostExecute reads the activity fields instead.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                //show customlist
                Log.d("TAG", String.format("DataSelect_pandit.subjectSaved size : %d", DataSelect_pandit.subjectSaved.size()));
                Log.d("TAG", String.format("courseListResult size : %d", courseListResult.size()));
                // The adapter wraps the same list the background task filled, so the rows match
                // the parsed course array in order.
                listView.setAdapter(new CustomAdapter(Fragment_register_search_pandit.this, courseListResult));
                // Visibility is decided by the raw JSON array: it is hidden when the request
                // failed or returned an empty array.
                if (jsonArrayA == null || jsonArrayA.length() == 0){
                    listView.setVisibility(View.GONE);
                }else {
                    listView.setVisibility(View.VISIBLE);
                }
                // With no courses, a centered text view showing a no-data message is added to
                // frameLayout, filling it with MATCH_PARENT in both directions.
                if(courseListResult.size()==0){
                    ConstraintLayout frameLayout = (ConstraintLayout) findViewById(R.id.frameLayout);
                    TextView textView = new TextView(Fragment_register_search_pandit.this);
                    textView.setText("ไม่พบข้อมูล");
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(18);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    frameLayout.addView(textView);

                }
                // Called last, after the list or the empty message is in place. It also runs after
                // failures, because onPostExecute runs either way.
                po.stopDown();

            }
        }.execute();

    }

    /**
     * Maps each list entry to a row: PanditCourse entries are content rows with book options and
     * an add button, and any other object counts as a disabled divider type.
     */
    public class CustomAdapter extends BaseAdapter {
        private static final int TYPE_CONTENT = 0;
        private static final int TYPE_DIVIDER = 1;

        private LayoutInflater inflater;
        private ArrayList<Object> coursesArray;

        public CustomAdapter(Context context, ArrayList<Object> coursesArray) {
            this.coursesArray = coursesArray;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            // Two types, matching TYPE_CONTENT and TYPE_DIVIDER, so ListView keeps separate
            // recycle pools for each.
            return 2;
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
        public int getItemViewType(int position) {
            // The row type is decided by the item's class alone.
            if (getItem(position) instanceof PanditCourse) {
                return TYPE_CONTENT;
            } else {
                return TYPE_DIVIDER;
            }

        }

        @Override
        public boolean isEnabled(int position) {
            // Only course rows can be tapped. Divider entries report as disabled.
            return getItemViewType(position) == TYPE_CONTENT;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow the list order.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            int rowType = getItemViewType(position);
            Log.d("TAG", String.format("List: %d, %s", position, rowType));

            if (convertView == null) {
                if (rowType == TYPE_CONTENT) {
                    vi = inflater.inflate(R.layout.custom_listview_searchregister_pandit, parent, false);
                }
            }

            switch (rowType) {
                case TYPE_CONTENT:

                    //deal with this position item
                    vi = inflater.inflate(R.layout.custom_listview_searchregister_pandit, parent, false);
                    PanditCourse item = (PanditCourse) getItem(position);
                    TextView cCode = (TextView) vi.findViewById(R.id.textCourseCode);
                    TextView cName = (TextView) vi.findViewById(R.id.textCourseName);
                    TextView plan = (TextView) vi.findViewById(R.id.textPlan);
                    TextView ExamDate = (TextView) vi.findViewById(R.id.textView05);

                    RadioGroup radioGroup = (RadioGroup)vi.findViewById(R.id.radio_group);
                    RadioButton radioButton1 = (RadioButton) vi.findViewById(R.id.radio_notbuy);
                    RadioButton radioButton2 = (RadioButton) vi.findViewById(R.id.radio_buy);
                    Button btnBuy = (Button) vi.findViewById(R.id.btn_buy);

                    Log.d("TAG", String.format("position: %d, course :%s", position, item.getCourseCode()));
                    cCode.setText(item.getCourseCode());
                    cName.setText(item.getCourseName());
                    // An exam date of "-" after trimming hides both the plan and date views. Any
                    // other value shows the exam kind and date.
                    if (item.getExDate().trim().equals("-")){
                        plan.setText("");
                        ExamDate.setText("");
                        plan.setVisibility(View.GONE);
                        ExamDate.setVisibility(View.GONE);
                    }else {
                        plan.setText(item.getExType());
                        ExamDate.setText(item.getExDate());
                    }
                    // Groups thousands and prints decimals only when present: 1500 becomes "1,500"
                    // and 1500.5 becomes "1,500.5".
                    NumberFormat formatter = new DecimalFormat("###,###,###.##");

                    // For EDU_CODE "4" both options are plain buy and not-buy labels without
                    // prices.
                    if (EDU_CODE.equals("4")) {
                        radioButton2.setText("ซื้อหนังสือ");
                        radioButton1.setText("ไม่ซื้อหนังสือ");
                    }
                    else {
                        radioButton2.setText("ซื้อหนังสือ : "+formatter.format(item.getStdPrice()) + " บาท");
                        // A positive train price is added to the service price with a note that
                        // the practice set fee is included: service 300 plus train 200 shows
                        // "500".
                        if (item.getTrainPrice().intValue() >0){
                            radioButton1.setText("ไม่ซื้อหนังสือ : "+formatter.format(item.getServicePrice().intValue() + item.getTrainPrice().intValue()) + " บาท รวมค่าชุดฝึกปฏิบัติ");
                        }else {
                            radioButton1.setText("ไม่ซื้อหนังสือ : "+formatter.format(item.getServicePrice()) + " บาท");
                        }
                    }

                    // Default choice: EDU_CODE "3" preselects not-buy when the goods price is 0
                    // and buy otherwise. Every other code preselects buy.
                    if (EDU_CODE.equals("3")) {
                        if (item.getGoodsPrice() == 0) {
                            radioGroup.check(R.id.radio_notbuy);
                        } else {
                            radioGroup.check(R.id.radio_buy);
                        }
                    } else {
                        radioGroup.check(R.id.radio_buy);
                    }

                    break;
            }

            convertView = vi;

            // These views are looked up again outside the switch. Here radioButton1 is radio_buy,
            // the opposite of the name used inside the switch, so below a checked radioButton1
            // means the book is bought.
            Button btnBuy = (Button) vi.findViewById(R.id.btn_buy);

            //--- Radio buy,not buy
            RadioButton radioButton1 = (RadioButton) vi.findViewById(R.id.radio_buy);
            RadioButton radioButton2 = (RadioButton) vi.findViewById(R.id.radio_notbuy);

            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The course is fetched at click time from the captured position, so it is the
                    // same object that is stored in courseListResult.
                    PanditCourse inputCourse = (PanditCourse) getItem(position);

                    // Selected and saved courses share a limit of five. For example, 3 selected
                    // plus 2 saved is 5, so a dialog is shown and nothing is added.
                    if (DataSelect_pandit.subjectSelected.size() + DataSelect_pandit.subjectSaved.size() >= 5) {
                        // exceed maximum
                        AlertDialog.Builder errorMessage = new AlertDialog.Builder(Fragment_register_search_pandit.this, R.style.AlertDialogTheme);
                        errorMessage.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 5 ชุดวิชาแล้ว");
                        errorMessage.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        errorMessage.show();
                    } else {

                        // A course counts as a duplicate when both its code and its level equal
                        // those of an already selected or saved course. The same code at a
                        // different level can still be added.
                        if (DataSelect_pandit.subjectSelected.size() > 0 || DataSelect_pandit.subjectSaved.size() > 0){
                            boolean exist = false;
                            for (int j = 0; j < DataSelect_pandit.subjectSelected.size(); j++) {
                                PanditCourse compareCourse = (PanditCourse) DataSelect_pandit.subjectSelected.get(j);

                                if (inputCourse.getCourseCode().equals(compareCourse.getCourseCode()) && inputCourse.getLevels() == compareCourse.getLevels()) {
                                    // already selected this course
                                    exist = true;
                                    AlertDialog.Builder errorMessage = new AlertDialog.Builder(Fragment_register_search_pandit.this, R.style.AlertDialogTheme);
                                    errorMessage.setMessage("คุณได้เลือกวิชานี้ไปแล้ว กรุณาเลือกวิชาอื่น");
                                    errorMessage.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                                    errorMessage.show();
                                    // The break stops scanning the selected list after the first
                                    // match. exist stays true, so the course is not added.
                                    break;
                                }
                            }

                            // The check against saved courses runs whenever some course has been
                            // chosen or saved. The else branch below adds a course directly only
                            // when both lists are empty.
                            for (int i = 0; i< DataSelect_pandit.subjectSaved.size(); i++) {
                                PanditCourse compareCourse = (PanditCourse) DataSelect_pandit.subjectSaved.get(i);

                                if (inputCourse.getCourseCode().equals(compareCourse.getCourseCode()) && inputCourse.getLevels() == compareCourse.getLevels()) {
                                    // already selected this course
                                    exist = true;
                                    AlertDialog.Builder errorMessage = new AlertDialog.Builder(Fragment_register_search_pandit.this, R.style.AlertDialogTheme);
                                    errorMessage.setMessage("คุณได้เลือกวิชานี้ไปแล้ว กรุณาเลือกวิชาอื่น");
                                    errorMessage.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                                    errorMessage.show();
                                    break;
                                }
                            }
                            // The course is added only when neither list had a match. The book
                            // choice is recorded first, because the next screen reads it from the
                            // shared list.
                            if (!exist) {
                                if (radioButton1.isChecked()){
                                    // "Y" means the buy option (radio_buy) is checked, and "N"
                                    // means not-buy.
                                    inputCourse.setSelectedBook("Y");
                                }else {
                                    inputCourse.setSelectedBook("N");
                                }
                                // The row's own PanditCourse object is appended, not a copy, so
                                // the book flag set above is also visible through
                                // courseListResult.
                                DataSelect_pandit.subjectSelected.add(inputCourse);
                                Intent intent = new Intent(Fragment_register_search_pandit.this, Activity_register_select_pandit_first.class);
                                startActivity(intent);
                            }
                        }else {
                            // With both lists empty no duplicate is possible, so the course is
                            // added directly with the same book flag rule.
                            if (radioButton1.isChecked()){
                                inputCourse.setSelectedBook("Y");
                            }else {
                                inputCourse.setSelectedBook("N");
                            }
                            DataSelect_pandit.subjectSelected.add(inputCourse);


                            Intent intent = new Intent(Fragment_register_search_pandit.this, Activity_register_select_pandit_first.class);
                            startActivity(intent);
                        }

                    }

                }
            });
            return convertView;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void myAlert(String message){//this function for show dialog alert
        AlertDialog.Builder builder = new AlertDialog.Builder(Fragment_register_search_pandit.this, R.style.AlertDialogTheme);
        builder.setMessage(message);
        // The single button has an empty listener, so tapping it only dismisses the dialog.
        builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }
}
