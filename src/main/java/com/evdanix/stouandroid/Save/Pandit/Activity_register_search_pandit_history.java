/*
 * Shows the courses a student can register for in one year, term and registration type, and lets
 * them add a course, with a book-purchase choice, to a shared selection. onCreate reads the
 * context from intent extras and the "UserLogin" preferences, then a background task makes three
 * GET requests in a fixed order: the course list, the student's saved registrations and a news
 * entry. The first fills courseListResult and the second refills DataSelect_pandit.subjectSaved.
 * CustomAdapter renders the courses; its add button checks DataSelect_pandit for the five-course
 * limit and duplicates, appends to subjectSelected and opens the selected-subjects screen with the
 * received extras passed on.
 */
package com.evdanix.stouandroid.Save.Pandit;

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
import com.evdanix.stouandroid.RegisPandit.Activity_register_select_pandit_first;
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

/**
 * Holds the request context from the launching intent so the add button can pass the same values
 * on to the next screen.
 */
public class Activity_register_search_pandit_history extends AppCompatActivity {
    ListView listView;
    SharedPreferences sp;
    private String newsdetail; // ข่าวแจ้งเตือน
    /**
     * Both come from the "UserLogin" preferences and default to the text "not found!"; DATA_CODE
     * goes into the course-list URL and DATA_ID into the saved-list URL.
     */
    private String DATA_CODE,DATA_ID;
    /**
     * Read from the same preferences; getView compares it with "4" and "3" to choose price labels
     * and the default radio button.
     */
    String EDU_CODE;
    SharedPreferences sharedPreferences;
    String strURL;

    /**
     * Shown by download in onCreate before the network task starts and hidden by stopDown at the
     * end of onPostExecute.
     */
    progress po=new progress();

    // review get type
    String Type,Year_selected,Term_selected,typeCode,detailEtcFee,orderStatus,confirmStatus,regTerm,regYear,regisOrdersID;
    String Buy_book;

    /**
     * Taken from the "TypeRegister_Code" extra; it is the last path segment of the course-list URL
     * and is copied into DataSelect_pandit.
     */
    private String TypeRegister_Code;

    /**
     * jsonObjectA is overwritten with each course row while parsing; jsonObject1 keeps the parsed
     * news response.
     */
    public JSONObject jsonObjectA ,jsonObject1;
    /**
     * Stays null when the course request does not return 200, which onPostExecute checks before
     * showing the list.
     */
    public JSONArray jsonArrayA ;
    /**
     * Typed as Object so the adapter can tell course rows from other rows with instanceof; this
     * code only ever adds PanditCourse items.
     */
    ArrayList<Object> courseListResult =new ArrayList<>();


    TextView text_empty;
    /**
     * Fee flags read with a default of 0 and passed unchanged to the next activity.
     */
    Integer Select_buy,buy,checkFee,checkAllFee,checkEduFee,checkLibFee,checkMediaFee,checkQuaFee,checkDisFee,checkEtcFee,not_buy;
    // status ของหนังสือ
    String Check_B=null;

    Button button;
    boolean status_buy=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, since every findViewById below looks in it.
        setContentView(R.layout.fragment_register_search_pandit);

        listView = findViewById(R.id.ListView_Save);
        text_empty=findViewById(R.id.text_empty);
        TypeRegister_Code = getIntent().getStringExtra("TypeRegister_Code");
        // The progress indicator is shown before the request so it covers the whole loading phase.
        po.download(this);
        button=(Button) findViewById(R.id.Fragment_Register_Activity_SearchRegister);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving on is only allowed once at least one course is held in the shared
                // selection.
                if(DataSelect_pandit.subjectSelected.size() > 0){

                    Intent i = new Intent(Activity_register_search_pandit_history.this, Activity_register_select_pandit_first.class);
                    startActivity(i);
                }
            }
        });
        Log.d("TAG",String.format("At Search Page  year: %s, term: %s",DataSelect_pandit.getRegisterYear(),DataSelect_pandit.getRegisterTerm()));

        // The extras below are not used to build the list (except year, term and type); they are
        // kept so the add button can forward them under the same keys.
        regisOrdersID = getIntent().getStringExtra("Id");
        Type = getIntent().getStringExtra("IdRegister_selected");
        Year_selected= getIntent().getStringExtra("Year_selected");
        Term_selected = getIntent().getStringExtra("Term_selected");
        typeCode = getIntent().getStringExtra("TypeRegister_Code");
        checkFee = getIntent().getIntExtra("checkFee",0);
        checkAllFee = getIntent().getIntExtra("checkAllFee",0);
        checkEduFee = getIntent().getIntExtra("checkEduFee",0);
        checkLibFee = getIntent().getIntExtra("checkLibFee",0);
        checkMediaFee = getIntent().getIntExtra("checkMediaFee",0);
        checkQuaFee = getIntent().getIntExtra("checkQuaFee",0);
        checkDisFee = getIntent().getIntExtra("checkDisFee",0);
        checkEtcFee = getIntent().getIntExtra("checkEtcFee",0);
        detailEtcFee = getIntent().getStringExtra("detailEtcFee");
        orderStatus = getIntent().getStringExtra("status");
        confirmStatus = getIntent().getStringExtra("confirm");

        // An empty year is only logged; loading still goes ahead with it.
        if (Year_selected.isEmpty()){
            Log.d("TAG","Got problem not have year");
        }

        // Stores the type code in the shared DataSelect_pandit state so later screens read the
        // same value.
        DataSelect_pandit.setRegisterTypeCode(TypeRegister_Code);
        Log.d("TAG",String.format("Type from intent : %s(%s)",Type,TypeRegister_Code) );
        Log.d("TAG",String.format("Type from DataSelect_pandit : %s(%s)",DataSelect_pandit.getRegisterTypeId(),DataSelect_pandit.getRegisterTypeCode()) );

        Check_B=getIntent().getStringExtra("Check_B");
        Log.d("TAG", "onCreate: "+Check_B);

        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar); //set toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = (toolbar.getNavigationIcon());
        // Tints the toolbar's up arrow white with SRC_ATOP; it relies on setDisplayHomeAsUpEnabled
        // having created the navigation icon just before.
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        sharedPreferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);

        DATA_CODE = sharedPreferences.getString("DATA_CODE","not found!");
        DATA_ID = sharedPreferences.getString("DATA_ID","not found!");
        EDU_CODE=sharedPreferences.getString("EDU_CODE", "not found!");

        // Runs the three requests one after another on a background thread; each sends the same
        // bearer token from all_url_api, and a failure in one skips the ones after it.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // get course list
                    all_url_api urlApi = new all_url_api();
                    URL url;
                    // The path is built as year/term/DATA_CODE/type code appended to the
                    // register_search_pundit base.
                    strURL =urlApi.register_search_pundit+ Year_selected+"/"+Term_selected+"/"+ DATA_CODE +"/"+TypeRegister_Code;

                    String Token=urlApi.Token;

                    Log.d("TAG","strURL: "+strURL);
                    url = new URL(strURL);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type","application/json; charset=utf-8");
                    urlConnection.setRequestProperty("Authorization",String.format("Bearer %s",Token));
                    urlConnection.connect();

                    // On any status other than 200 the connection is closed and courseListResult
                    // stays empty, but the next request still runs.
                    if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = urlConnection.getInputStream();
                        String line1;
                        try {
                            // Only the first line is read, so the whole JSON array must come back
                            // on one line; the 8 is the reader's buffer size in characters.
                            BufferedReader bufReader = new BufferedReader(new InputStreamReader(in,"UTF-8"),8);
                            line1 = bufReader.readLine();
                        } finally {
                            in.close();
                            urlConnection.disconnect();
                        }

                        // If the body is empty, line1 is null and the concatenation yields the
                        // text "null", which JSONArray rejects; the JSONException catch then ends
                        // the task before the saved-list and news requests.
                        jsonArrayA = new JSONArray(""+line1); //อ่านเอาค่า json ของ sever

                        for(int i=0;i<jsonArrayA.length();i++) {
                            jsonObjectA = jsonArrayA.getJSONObject(i);
                            PanditCourse course=new PanditCourse();
                            course.setCourseCode(jsonObjectA.getString("SUBJ_CODE"));
                            course.setCourseName(jsonObjectA.getString("YEAR_SUBJ_THA_NAME"));
                            // org.json returns the text "null" for a JSON null, and such rows get
                            // level 0.
                            if(jsonObjectA.getString("LEVELS").equals("null")){
                                course.setLevels(0);
                            }else{
                                // Integer.decode parses the trimmed text, so a value of " 2 "
                                // becomes 2.
                                course.setLevels(Integer.decode(jsonObjectA.getString("LEVELS").trim()));
                            }
                            course.setExType(jsonObjectA.getString("EXAM_KIND"));
                            course.setExTimeCode(jsonObjectA.getString("EXAM_TIME_CODE"));
                            course.setExDate(jsonObjectA.getString("EXAM_DATE"));
                            // getInt also accepts numeric strings; a missing or non-numeric price
                            // throws JSONException and stops the parse.
                            course.setStdPrice(jsonObjectA.getInt("STD_PRICE"));
                            course.setServicePrice(jsonObjectA.getInt("SERVICE_PRICE"));
                            course.setTrainPrice(jsonObjectA.getInt("TRAIN_PRICE"));
                            course.setGoodsPrice(jsonObjectA.getInt("GOODS_PRICE"));

                            Log.d("TAG",String.format("no: %d course: %s",i,jsonObjectA.getString("SUBJ_CODE")));

                            // Courses keep the server's order, which is the order the list shows
                            // them.
                            courseListResult.add(course);
                        }
                    } else {
                        urlConnection.disconnect();
                    }

                    // retrieve course from student's saved list
                    String strURL3= all_url_api.base() + "registers/liststudents/"+DATA_ID;
                    Log.d("TAG",String.format("strURL3 : %s",strURL3));
                    URL url2 = new URL(strURL3);
                    HttpURLConnection urlConnection2 = (HttpURLConnection) url2.openConnection();
                    urlConnection2.setAllowUserInteraction(false);
                    urlConnection2.setInstanceFollowRedirects(true);
                    urlConnection2.setRequestMethod("GET");
                    urlConnection2.setRequestProperty("Content-Type","application/json; charset=utf-8");
                    urlConnection2.setRequestProperty("Authorization",String.format("Bearer %s",Token));
                    urlConnection2.connect();
                    if(urlConnection2.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = urlConnection2.getInputStream();
                        String Qres;
                        try {
                            BufferedReader Qreader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), 8);
                            Qres = Qreader.readLine();
                        } finally {
                            in.close();
                            urlConnection2.disconnect();
                        }

                        // Cleared only on a 200 response, just before refilling, so a failed
                        // request leaves whatever the shared list held before.
                        DataSelect_pandit.subjectSaved.clear();
                        JSONArray aAr = new JSONArray("" + Qres); //อ่านเอาค่า json ของ sever
                        Log.d("TAG", String.format("Save list : %s",aAr.toString()));
                        for (int i = 0; i < aAr.length(); i++) {
                            JSONObject aOb = aAr.getJSONObject(i);
                            PanditCourse saved = new PanditCourse();
                            // Only registrations matching the chosen year, term and type are kept;
                            // the type id is turned into a string for comparison, so Type "7"
                            // matches a regisType id of 7.
                            if (aOb.getString("year").equals(Year_selected) && aOb.getString("term").equals(Term_selected) && (Type.equals(String.valueOf(aOb.getJSONObject("regisType").getInt("id"))))) {
                                saved.setRegisterTypeId(aOb.getJSONObject("regisType").getInt("id"));
                                saved.setCourseCode(aOb.getJSONObject("course").getString("code"));
                                // levelId is stored as the level so the adapter's duplicate check
                                // can compare code and level with the courses from the first
                                // request.
                                saved.setLevels(aOb.getJSONObject("course").getInt("levelId"));
                                saved.setExDate(aOb.getJSONObject("course").getString("examDate"));
                                DataSelect_pandit.subjectSaved.add(saved);
                            }
                        }
                    } else {
                        urlConnection2.disconnect();
                    }

                    // News
                    String strURL_news = urlApi.news_register+Type+"/"+Year_selected+"/"+Term_selected;
                    URL urls2 = new URL(strURL_news);

                    HttpURLConnection ucon7 = (HttpURLConnection) urls2.openConnection();
                    ucon7.setAllowUserInteraction(false);
                    ucon7.setInstanceFollowRedirects(true);
                    ucon7.setRequestMethod("GET");
                    ucon7.setRequestProperty("Content-Type","application/json; charset=utf-8");
                    ucon7.setRequestProperty("Authorization",String.format("Bearer %s",Token));
                    ucon7.connect();

                    if(ucon7.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = ucon7.getInputStream();
                        String Qres;
                        try {
                            BufferedReader Qreader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), 8);
                            Qres = Qreader.readLine();
                        } finally {
                            in.close();
                            ucon7.disconnect();
                        }

                        jsonObject1 = new JSONObject("" + Qres); //อ่านเอาค่า json ของ sever

                        // A missing "link" key throws JSONException; a non-empty link is opened
                        // with an ACTION_VIEW intent.
                        if (!jsonObject1.getString("link").isEmpty()){
                            Uri webpage = Uri.parse(jsonObject1.getString("link"));
                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                            startActivity(intent);
                        }

                    } else {
                        ucon7.disconnect();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();

                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d("TAG",String.format("DataSelect_pandit.subjectSaved size : %d",DataSelect_pandit.subjectSaved.size()));
                Log.d("TAG",String.format("courseListResult size : %d",courseListResult.size()));
                // The adapter is given the list itself, so it shows the courses gathered by the
                // first request.
                listView.setAdapter(new CustomAdapter(Activity_register_search_pandit_history.this,courseListResult));
                // Visibility follows the raw JSON array: it is hidden when the first request
                // failed or returned an empty array.
                if(jsonArrayA == null || jsonArrayA.length()==0){
                    listView.setVisibility(View.GONE);
                }else{
                    listView.setVisibility(View.VISIBLE);

                }

                // With no courses, a centred "no data found" message is added in code to the
                // frameLayout container.
                if (courseListResult.size() == 0) {
                    ConstraintLayout constraintLayout = findViewById(R.id.frameLayout);
                    TextView textView = new TextView(Activity_register_search_pandit_history.this);
                    textView.setText("ไม่พบข้อมูล");
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(18);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    constraintLayout.addView(textView);
                }
                po.stopDown();

            }
        }.execute();
    }

    /**
     * Shows a dialog with the given message and a single button that only closes it.
     */
    public void myAlert(String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNegativeButton("ตกลง",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Adapter for courseListResult with two row kinds: PanditCourse rows get the course layout,
     * any other item counts as a divider.
     */
    public class CustomAdapter extends BaseAdapter {
        private ArrayList<Object> coursesArray;
        private static final int TYPE_CONTENT = 0;
        private static final int TYPE_DIVIDER = 1;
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
        public Object getItem(int position) {
            return coursesArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType can return, which are the
            // two constants above.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Anything that is not a PanditCourse is treated as a divider.
            if(getItem(position) instanceof PanditCourse) return TYPE_CONTENT;
            else return TYPE_DIVIDER;
        }

        @Override
        public boolean isEnabled(int position) {
            // Divider rows are disabled, so only course rows react to taps.
            return(getItemViewType(position)==TYPE_CONTENT);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            int rowType=getItemViewType(position);
            Log.d("TAG",String.format("List: %d, %s",position,rowType));
            if(rowView == null && rowType==TYPE_CONTENT) {
                rowView = inflater.inflate(R.layout.custom_listview_searchregister_pandit, parent, false);
            }

            // A fresh layout is inflated for every course row, so no recycled row keeps an earlier
            // course's text or checked radio.
            if(rowType==TYPE_CONTENT){
                rowView = inflater.inflate(R.layout.custom_listview_searchregister_pandit, parent, false);
                PanditCourse course=(PanditCourse) getItem(position);
                TextView textCourseCode = (TextView) rowView.findViewById(R.id.textCourseCode);
                TextView textCourseName = (TextView) rowView.findViewById(R.id.textCourseName);
                TextView textPlan = (TextView) rowView.findViewById(R.id.textPlan);
                TextView textDate = (TextView) rowView.findViewById(R.id.textView05);

                RadioGroup radiogroup1 = (RadioGroup) rowView.findViewById(R.id.radio_group);
                RadioButton radio_notbuy = (RadioButton) rowView.findViewById(R.id.radio_notbuy);
                RadioButton radio_buy = (RadioButton) rowView.findViewById(R.id.radio_buy);

                Button btn_buy = (Button) rowView.findViewById(R.id.btn_buy);

                Log.d("TAG", String.format("position: %d, course :%s",position, course.getCourseCode()));
                textCourseCode.setText(course.getCourseCode());
                textCourseName.setText(course.getCourseName());

                // An exam date of "-" hides both the exam type and date fields.
                if(course.getExDate().trim().equals("-")) {
                    textPlan.setText("");
                    textDate.setText("");
                    textPlan.setVisibility(View.GONE);
                    textDate.setVisibility(View.GONE);
                } else {
                    textPlan.setText(course.getExType());
                    textDate.setText(course.getExDate());
                }

                // Groups thousands and keeps at most two decimals, so 1500 prints as "1,500" and
                // 1234567 as "1,234,567".
                NumberFormat Formatter = new DecimalFormat("###,###,###.##");
                // When EDU_CODE is "4" the radio labels show no prices.
                if(EDU_CODE.equals("4")){
                    radio_buy.setText("ซื้อหนังสือ");
                    radio_notbuy.setText("ไม่ซื้อหนังสือ");
                }else{
                    radio_buy.setText("ซื้อหนังสือ : " + Formatter.format(course.getStdPrice())+" บาท");
                    // Training cost is added to the no-book price when present: a service price of
                    // 300 and a train price of 200 show as "500".
                    if (course.getTrainPrice() > 0){
                        radio_notbuy.setText("ไม่ซื้อหนังสือ : " +  Formatter.format(course.getServicePrice()+course.getTrainPrice())+" บาท รวมค่าชุดฝึกปฎิบัติ");
                    }else{
                        radio_notbuy.setText("ไม่ซื้อหนังสือ : " + Formatter.format(course.getServicePrice())+" บาท");
                    }
                }

                // The default choice: with EDU_CODE "3" a goods price of 0 selects no-book and any
                // other value selects buy; every other EDU_CODE selects buy.
                if(EDU_CODE.equals("3")){
                    if (course.getGoodsPrice() == 0) {
                        radiogroup1.check(R.id.radio_notbuy);
                    }else{
                        radiogroup1.check(R.id.radio_buy);
                    }
                }else {
                    radiogroup1.check(R.id.radio_buy);
                }
            }
            // ปุ่มเลือก วิชาเรียน ลงทะเบียน
            Button add = (Button) rowView.findViewById(R.id.btn_buy);
            // r1 and r2 are the buy and no-book radios of this row; r1's checked state decides the
            // book flag when the button is clicked.
            RadioButton r1 = (RadioButton) rowView.findViewById(R.id.radio_buy);
            RadioButton r2 = (RadioButton) rowView.findViewById(R.id.radio_notbuy);
            // The handler uses position to fetch its course when clicked, so each row adds its own
            // course.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PanditCourse courseSelected=(PanditCourse) getItem(position);

                    // Selected plus already-saved courses together may not exceed five; at five or
                    // more only a warning dialog is shown.
                    if((DataSelect_pandit.subjectSelected.size()+DataSelect_pandit.subjectSaved.size())>=5){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_register_search_pandit_history.this,R.style.AlertDialogTheme);
                        alertDialogBuilder.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 5 ชุดวิชาแล้ว");
                        alertDialogBuilder.setNegativeButton("ตกลง",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialogBuilder.show();

                    }else if(DataSelect_pandit.subjectSelected.size()>0){
                        Boolean found=false;
                        // check the course is not already selected or saved
                        for(int i=0;i<DataSelect_pandit.subjectSelected.size();i++){
                            PanditCourse courseTest=(PanditCourse)DataSelect_pandit.subjectSelected.get(i);
                            // A course counts as a duplicate only when both code and level match;
                            // the same code at another level is allowed.
                            if(courseSelected.getCourseCode().equals(courseTest.getCourseCode()) && courseSelected.getLevels() == courseTest.getLevels()){
                                found=true;
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_register_search_pandit_history.this,R.style.AlertDialogTheme);
                                alertDialogBuilder.setMessage("คุณได้เลือกวิชานี้ไปแล้ว กรุณาเลือกวิชาอื่น");
                                alertDialogBuilder.setNegativeButton("ตกลง",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialogBuilder.show();
                                break;
                            }
                        }

                        // Courses already saved on the server for this year, term and type also
                        // count as duplicates.
                        for(int i=0;i<DataSelect_pandit.subjectSaved.size();i++){
                            PanditCourse courseTest=(PanditCourse)DataSelect_pandit.subjectSaved.get(i);
                            if(courseSelected.getCourseCode().equals(courseTest.getCourseCode()) && courseSelected.getLevels() == courseTest.getLevels()){
                                found=true;
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_register_search_pandit_history.this,R.style.AlertDialogTheme);
                                alertDialogBuilder.setMessage("คุณได้เลือกวิชานี้ไปแล้ว กรุณาเลือกวิชาอื่น");
                                alertDialogBuilder.setNegativeButton("ตกลง",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialogBuilder.show();
                                break;
                            }
                        }

                        // The book choice is written onto the PanditCourse object itself, which
                        // then goes into the shared selection.
                        if(!found){
                            if(r1.isChecked()){
                                courseSelected.setSelectedBook("Y"); // ซื้อหนังสือ
                            }else{
                                courseSelected.setSelectedBook("N"); // ไม่ซื้อหนังสือ
                            }
                            DataSelect_pandit.subjectSelected.add(courseSelected);
                            // The year, term, type and fee extras received in onCreate are passed
                            // on under the same keys so the next screen keeps the same context.
                            Intent i = new Intent(Activity_register_search_pandit_history.this, Activity_pandit_register_selected_subj_history.class);
                            i.putExtra("IdRegister_selected",Type);
                            i.putExtra("TypeRegister_Code",typeCode);
                            i.putExtra("Year_selected",Year_selected);
                            i.putExtra("Term_selected",Term_selected);
                            i.putExtra("Id",regisOrdersID);

                            i.putExtra("checkFee",checkFee);
                            i.putExtra("checkAllFee",checkAllFee);
                            i.putExtra("checkEduFee",checkEduFee);
                            i.putExtra("checkLibFee",checkLibFee);
                            i.putExtra("checkMediaFee",checkMediaFee);
                            i.putExtra("checkQuaFee",checkQuaFee);
                            i.putExtra("checkDisFee",checkDisFee);
                            i.putExtra("checkEtcFee",checkEtcFee);
                            i.putExtra("detailEtcFee",detailEtcFee);
                            i.putExtra("status",orderStatus);
                            i.putExtra("confirm",confirmStatus);
                            startActivity(i);
                        }
                    }
                }
            });
            return rowView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
