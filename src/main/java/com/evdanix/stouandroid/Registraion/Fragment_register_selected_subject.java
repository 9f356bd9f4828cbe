/*
 * Shows the courses the student has picked, totals the fees and sends them to the registration
 * service as a save or a confirm. The picked courses live in the shared static list
 * DataSelect.subjectSelected, next to subjectSaved and subjectNormalSaved. onCreate reads the
 * login preferences and intent extras and wires the buttons, and onResume loads a remark in the
 * background and binds CustomAdapter to the selection. CustomAdapter refreshes the total through
 * getSum each time it binds a row. Save or confirm sets Btn_Check and postType and then runs
 * HTTPAsyncTask, which calls httpPost off the main thread; on success afterPosts clears the three
 * shared lists and opens the history screen, and confirm also starts confirmHTTPAsyncTask.
 */
package com.evdanix.stouandroid.Registraion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.Registraion.model.Course;
import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_register_selected_subject extends AppCompatActivity {

    private static final String TAG = Fragment_register_selected_subject.class.getCanonicalName();

    /**
     * Either "Y" or "N"; buidJsonObject sends it as each course's confirm field, and httpPost
     * rewrites it per course so that only the last posted course carries "Y".
     */
    String Btn_Check ;
    /**
     * Type is the registration type code from the intent and decides fee display, add limits, plan
     * row visibility and checkEduFee; postType is "save" or "confirm" and picks the branch in
     * afterPosts.
     */
    String Type,Item_id,Item_buybook,DATA_ID,DATA_CODE,Trem_selected,Year_selected,postType;
    Integer DATA_CODE_INT,Check_size = 0;


    private TextView text_remark;
    /**
     * Holds the last check-register response parsed in onResume.
     */
    JSONArray jsonArrayC;

    TextView textViewS ;
    TextView textViewSum ;
    Button btn_add;
    Button btn_cancel;
    Button btn_save;
    Button btn_confrim;
    ListView listView;
    /**
     * Education fee as a string from the intent extra "sum"; it is parsed for display and sent as
     * checkEduFee for every type except "2".
     */
    String sumS;
    int lastPost = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register_selected_subject);

        SharedPreferences sharedPreferences = getSharedPreferences("UserLogin",0);
        DATA_ID = sharedPreferences.getString("DATA_ID","not found!");
        DATA_CODE = sharedPreferences.getString("DATA_CODE","not found!");
        // Needs DATA_CODE to start with two digits; the missing-preference default "not found!"
        // makes parseInt throw a NumberFormatException inside onCreate.
        DATA_CODE_INT = Integer.parseInt(DATA_CODE.substring(0,2));

        textViewS = (TextView) findViewById(R.id.textEducationFee);
        textViewSum = (TextView) findViewById(R.id.textView3);
        btn_add = (Button) findViewById(R.id.add_regis_btn);
        btn_cancel = (Button) findViewById(R.id.cancel_regis_btn);
        btn_save = (Button)findViewById(R.id.save_resgis_btn);
        btn_confrim = (Button)findViewById(R.id.confrim_regis_btn);
        text_remark = (TextView) findViewById(R.id.text_remark);



        //findViewById button back
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation icon is tinted white while home-as-up is enabled; the next call then
        // turns the up arrow off again.
        toolbar.getNavigationIcon()
                .setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        all_url_api URI = new all_url_api();
        // Final so the save and confirm listeners below can capture it.
        final String strUrl = URI.Register_subject;

        // Type and, for fee-paying types, sumS must be present: Type.equals is called directly,
        // and Integer.valueOf(sumS) runs unless Type is 2, 4, 6 or 7.
        Type = getIntent().getStringExtra("Type");
        Year_selected = getIntent().getStringExtra("Year_selected");
        Trem_selected = getIntent().getStringExtra("term_selected");
        Item_id = getIntent().getStringExtra("id");
        Item_buybook = getIntent().getStringExtra("Buy_book");
        sumS = getIntent().getStringExtra("sum");


        // Used only for logging, but get(0) throws when the selection is empty, so the screen must
        // be opened with at least one picked course.
        Course c = (Course) DataSelect.subjectSelected.get(0);
        Log.i("TAG", String.format("DataSelect.subjectSelected.size = %d", DataSelect.subjectSelected.size()));
        Log.i("TAG", String.format("DataSelect courseCode = %s", c.getCourseCode()));
        Log.i("TAG", String.format("DataSelect selectedPlan = %s", c.getSelectedPlan()));
        Log.i("TAG", String.format("DataSelect selectedBook = %s", c.getSelectedBook()));

        // Check Sum
        if (Type.equals("2") || Type.equals("4") || Type.equals("6") || Type.equals("7") ){
            textViewS.setVisibility(View.GONE);

        }
        else{
            textViewS.setText(String.format("ค่าบำรุงการศึกษา %,d บาท", Integer.valueOf(sumS)));
        }


        // The positive button has a null listener, so it only dismisses the dialog; the negative
        // "OK" button empties all three shared lists and returns to Activity_Main with regis=1,
        // clearing the activities above it.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dialog
                AlertDialog.Builder dialog = new AlertDialog.Builder(Fragment_register_selected_subject.this, R.style.AlertDialogTheme);
                dialog.setMessage("ต้องการยกเลิกการลงทะเบียนใช่หรือไม่");
                dialog.setPositiveButton("ยกเลิก", null);
                dialog.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DataSelect.subjectSelected.clear();
                        DataSelect.subjectSaved.clear();
                        DataSelect.subjectNormalSaved.clear();

                        Intent intent = new Intent(Fragment_register_selected_subject.this, Activity_Main.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("regis", 1);
                        startActivity(intent);

                    }
                });
                dialog.show();

            }
        });

        // Confirm starts from "Y"; httpPost may turn it into "N" for every course but the last.
        btn_confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Btn_Check = "Y";
                postType = "confirm";
                new HTTPAsyncTask().execute(strUrl);

            }
        });

        // Save posts every course with confirm "N" and never starts the confirm request.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Btn_Check = "N";
                postType = "save";
                new HTTPAsyncTask().execute(strUrl);

            }
        });

        // finish() goes back to the previous screen so another course can be picked, and the limit
        // dialogs block that. Type 6 goes back only while nothing is picked, otherwise it shows
        // the one-course limit. Type 6 then matches neither branch below. Any type other than 1,
        // 2, 4, 6 or 7 does nothing on this click.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // check 1 course,2 course,3 course
                if (Type.equals("6")){
                    if (DataSelect.subjectSelected.size() < 1){
                        finish();
                    }
                    else {
                        // Dialog not Register
                        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(Fragment_register_selected_subject.this, R.style.AlertDialogTheme);
                        dialog.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 1 ชุดวิชาแล้ว");
                        dialog.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        dialog.show();
                    }

                }
                // Type 7 stops at 2 courses picked on this screen. Types 4 and 7 stop at 3 when
                // counting saved plus picked, e.g. 1 saved and 2 picked gives 3 and shows the
                // dialog.
                if (Type.equals("4") || Type.equals("7")){
                    Log.d("TAG", String.format("DataSelect.subjectSaved.size() = %d", DataSelect.subjectSaved.size()));
                    if (Type.equals("7") && DataSelect.subjectSelected.size() >= 2) {
                        // Dialog not Register
                        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(Fragment_register_selected_subject.this, R.style.AlertDialogTheme);
                        dialog.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 2 ชุดวิชาแล้ว");
                        dialog.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        dialog.show();
                    }
                    else if (DataSelect.subjectSaved.size() + DataSelect.subjectSelected.size() >= 3) {
                        // Dialog not Register
                        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(Fragment_register_selected_subject.this, R.style.AlertDialogTheme);
                        dialog.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 3 ชุดวิชาแล้ว");
                        dialog.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        dialog.show();
                    }
                    else {
                        finish();
                    }
                }
                else if (Type.equals("1")||Type.equals("2")) {
                    // Calling onResume reruns the remark fetch and rebinds the list; the counts
                    // below read the lists as they stand now, since the fetch runs asynchronously.
                    onResume();
                    // Types 1 and 2 also count normal-saved courses against the limit of 3, e.g.
                    // 1+1+1 shows the dialog. Type 2 is further capped at 2 counting saved plus
                    // picked, so 0 saved and 2 picked shows the second dialog.
                    if (DataSelect.subjectNormalSaved.size() + DataSelect.subjectSaved.size()
                            + DataSelect.subjectSelected.size() >= 3) {
                        Log.i("TAG",String.format("subjectNormalSaved(%d), subjectSaved(%d), subjectSelected(%d)",
                                DataSelect.subjectNormalSaved.size(),DataSelect.subjectSaved.size(),DataSelect.subjectSelected.size()));
                        // Dialog not Register
                        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(Fragment_register_selected_subject.this, R.style.AlertDialogTheme);
                        dialog.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 3 ชุดวิชาแล้ว");
                        dialog.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        dialog.show();
                    }else if (DataSelect.subjectSaved.size() + DataSelect.subjectSelected.size() >= 2 && Type.equals("2")) {
                        // Dialog not Register
                        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(Fragment_register_selected_subject.this, R.style.AlertDialogTheme);
                        dialog.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 2 ชุดวิชาแล้ว");
                        dialog.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        dialog.show();
                    }
                    else {
                        finish();
                    }
                }
            }
        });



    }

    // Courses this screen has posted, so a retry after a refusal does not post them again.
    private final ArrayList<Object> posted = new ArrayList<>();

    // When user push save or Confirm
    private String httpPost(String myUrl) throws IOException, JSONException {

        URL url = new URL(myUrl);

        all_url_api URI =new all_url_api();
        String strToken = URI.Token;

        Log.d("TAG", String.format("subjectSelected size =%d , confirm = %s", DataSelect.subjectSelected.size(), Btn_Check));

        // When confirming more than one course, every course but the last is sent with "N" and the
        // last with "Y". With 3 courses size_split becomes 2, so indexes 0 and 1 send "N" and
        // index 2 sends "Y"; a single course keeps "Y".
        int size_split = 0;
        for (int i = 0; i < DataSelect.subjectSelected.size(); i++) {

            if (Btn_Check.equals("Y") && DataSelect.subjectSelected.size() > 1) {
                Btn_Check = "N";
                size_split = DataSelect.subjectSelected.size() - 1;
            }
            if (size_split > 0 && i == size_split) {
                Btn_Check = "Y";
            }

            Log.d("TAG", String.format("confirm = %s", Btn_Check));
            // The flag update above runs before this skip, so the last index still gets "Y" when a
            // retry skips courses that earlier attempts posted.
            if (posted.contains(DataSelect.subjectSelected.get(i))) {
                continue;
            }

            // buidJsonObject reads Btn_Check, so it must run after the flag update for this index.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Authorization", String.format("Bearer %s", strToken));

            //CONVERT JSON OBJECT to STRING JSON
            JSONObject jsonObject = buidJsonObject(i);
            setPostRequestContent(conn, jsonObject);

            conn.connect();
            // A failing status stops the posts; the lists stay and the screen stays for a retry.
            int response_code = conn.getResponseCode();

            Log.i("TAG", String.format("HTTP POST [%d] response code = %d", i, response_code));
            conn.disconnect();
            if (response_code < 200 || response_code >= 300) {
                return "Error!";
            }
            // A course is recorded only after a 2xx status, so a retry resumes at the first course
            // the server has not taken.
            posted.add(DataSelect.subjectSelected.get(i));
        }
        return "Success";
    }

    // Runs on the UI thread once every post has been taken.
    private void afterPosts() {
        all_url_api URI =new all_url_api();
        // Both branches empty the three shared lists and replace this screen with the history
        // screen, clearing the activities above it.
        if (postType.equals("save")){

            DataSelect.subjectSelected.clear();
            DataSelect.subjectSaved.clear();
            DataSelect.subjectNormalSaved.clear();

            finish();

            Intent intent = new Intent(Fragment_register_selected_subject.this, Fragment_history_register.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (postType.equals("confirm")) {

            // confirmUrl is only logged; the confirm request builds its own URLs inside
            // confirmHTTPAsyncTask.
            String confirmUrl = String.format("%s/%s/%s/%s/%s",URI.Register_subject,DATA_ID,Type,Year_selected,Trem_selected);
            Log.d("TAG", String.format("confirmUrl : %s", confirmUrl));


            // The task reads DATA_ID, Type, Year_selected and Trem_selected from this instance and
            // not the shared lists, so clearing the lists right after starting it leaves its work
            // unchanged.
            new confirmHTTPAsyncTask().execute();
            DataSelect.subjectSelected.clear();
            DataSelect.subjectSaved.clear();
            DataSelect.subjectNormalSaved.clear();

            finish();

            Intent intent = new Intent(Fragment_register_selected_subject.this, Fragment_history_register.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Builds the body for the course at position: regisTypeId, courseId, studentId, year, term,
     * buyBook, confirm and checkEduFee. courseId comes from the id that matches the selected plan,
     * e.g. plan "ก2" sends getCourseId2(). A plan matching none of the three leaves courseId out.
     * On a new object, accumulate with one value per key acts like put.
     */
    private JSONObject buidJsonObject(int position) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        Log.d("TAG", "count from json before build json " + DataSelect.subjectSelected.size());
        Log.d("TAG", " build json " + position);

        Course c = (Course) DataSelect.subjectSelected.get(position);

        jsonObject.accumulate("regisTypeId", Type);

        if (c.getSelectedPlan().equals("ก1")){
            jsonObject.accumulate("courseId", c.getCourseId1());
            Log.d("TAG", "ก1 courseId " + c.getCourseId1());
        }
        if (c.getSelectedPlan().equals("ก2")){
            jsonObject.accumulate("courseId", c.getCourseId2());
            Log.d("TAG", "ก2 courseId " + c.getCourseId2());
        }
        if (c.getSelectedPlan().equals("ก3")){
            jsonObject.accumulate("courseId", c.getCourseId3());
            Log.d("TAG", "ก3 courseId " + c.getCourseId3());
        }
        jsonObject.accumulate("studentId", DATA_ID);
        jsonObject.accumulate("year", Year_selected);
        jsonObject.accumulate("term", Trem_selected);
        jsonObject.accumulate("buyBook", c.getSelectedBook());
        // Takes the current Btn_Check, which httpPost sets per course before calling here.
        jsonObject.accumulate("confirm", Btn_Check);


        Log.d("TAG", "studentId " + DATA_ID);
        if (c.getSelectedPlan().equals("ก1")){
            Log.d("TAG", "Id " + c.getCourseId1().toString());
        }
        if (c.getSelectedPlan().equals("ก2")){
            Log.d("TAG", "Id " + c.getCourseId2().toString());
        }
        if (c.getSelectedPlan().equals("ก3")){
            Log.d("TAG", "Id " + c.getCourseId3().toString());
        }
        Log.d("TAG", "Type " + Type);
        Log.d("TAG", "year " + Year_selected);
        Log.d("TAG", "term " + Trem_selected);
        Log.d("TAG", "confirm " + Btn_Check);

        Log.d("TAG", "buyBook " + c.getSelectedBook());



        // Type 2 sends the number 0; every other type sends sumS as a string.
        if (Type.equals("2")){
            jsonObject.accumulate("checkEduFee",0);
            Log.d("Tag checkEduFee","checkEduFee 0");
        }
        else {
            jsonObject.accumulate("checkEduFee",sumS);
            Log.d("Tag checkEduFee","checkEduFee "+sumS);

        }

        return jsonObject;
    }

    /**
     * Writes the JSON as a UTF-8 request body for both the POST and the PUT requests. Callers
     * invoke it before connect and before reading the response, because the body has to be written
     * before the request completes.
     */
    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();

    }


    // Remark
    @Override
    protected void onResume() {
        super.onResume();


        //check รายวิชาที่ลงทะเบียนแล้ว

     AsyncTask<String, Integer, String> DataBRegister = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {

                all_url_api all_url_api = new all_url_api();

                InputStream inputStream;
                int responseCode;
                try {
                    if (DataSelect.subjectSaved.isEmpty()) {

                        String strUrlC = all_url_api.Check_register + DATA_ID;
                        String strTokenC = all_url_api.Token;
                        HttpURLConnection urlConnectionC = (HttpURLConnection) new URL(strUrlC).openConnection();

                        urlConnectionC.setAllowUserInteraction(false);
                        urlConnectionC.setInstanceFollowRedirects(true);
                        urlConnectionC.setRequestMethod("GET");
                        urlConnectionC.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        urlConnectionC.setRequestProperty("Authorization", String.format("Bearer %s", strTokenC));
                        urlConnectionC.connect();
                        int responseCodeC = urlConnectionC.getResponseCode();

                        if (responseCodeC == 200) {

                            inputStream = urlConnectionC.getInputStream();
                            // Only the first line is read, so the whole JSON body must arrive on
                            // one line.
                            BufferedReader httpResultC = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                            String jsonStringC = httpResultC.readLine();
                            inputStream.close();

                            // Prefixing "" turns a null line into "null", which JSONArray rejects
                            // with a JSONException, so the task returns "".
                            jsonArrayC = new JSONArray("" + jsonStringC);

                            Log.d("Tag size check select", String.valueOf(jsonArrayC.length()));
                            for (int i = 0; i < jsonArrayC.length(); i++) {
                                JSONObject jsonObjC = (JSONObject) jsonArrayC.get(i);
                                int RegisTypeId = jsonObjC.getJSONObject("regisType").getInt("id");
                                String Year = jsonObjC.getString("year");
                                String Term = jsonObjC.getString("term");

                                Log.d("Tag size check select", String.valueOf(jsonArrayC.length()));
                            }
                        }


                        // The remark request uses the same token as the check request and runs
                        // whatever status the first one got.
                        String strUrl = all_url_api.annotations + "Bachelor/AnnotationRegis";

                        HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();

                        urlConnection.setAllowUserInteraction(false);
                        urlConnection.setInstanceFollowRedirects(true);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", strTokenC));
                        urlConnection.connect();
                        responseCode = urlConnection.getResponseCode();

                        if (responseCode == 200) {

                            inputStream = urlConnection.getInputStream();
                            BufferedReader httpResult = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                            String jsonString = httpResult.readLine();
                            inputStream.close();

                            JSONObject jsonObj = new JSONObject("" + jsonString);

                            String annoText = jsonObj.getString("annoText");
                            Log.w(TAG, "remark : " + annoText);

                            return annoText;

                        }
                        return  "";
                    }
                    return null;

                } catch (IOException e) {
                    e.printStackTrace();
                    return  "";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return  "";
                }
            }

            @Override
            protected void onPostExecute(String remark) {
                super.onPostExecute(remark);
                Log.d("TAG", "onResume Start ");
                text_remark.setText(String.format("หมายเหตุ : %s", remark));
            }
        };

        DataBRegister.execute();


        // The adapter wraps the shared list itself, so removals made through the row cancel button
        // change DataSelect.subjectSelected directly.
        if (DataSelect.subjectSelected.size() > 0) {
            listView = (ListView) findViewById(R.id.ListView_Save);
            listView.setAdapter(new CustomAdapter(getApplicationContext(), DataSelect.subjectSelected));
        }

    }

    /**
     * Adapter over a list of Objects: Course items get a course row and any other item gets the
     * section header layout. Only Course rows are enabled.
     */
    class CustomAdapter extends BaseAdapter {

        private ArrayList<Object> coursesArray;
        private LayoutInflater inflater;
        private static final int TYPE_CONTENT = 0;
        private static final int TYPE_DIVIDER = 1;

        public CustomAdapter (Context context,ArrayList<Object> coursesArray){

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
        public int getItemViewType(int position) {
            return getItem(position) instanceof Course ? TYPE_CONTENT : TYPE_DIVIDER;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == TYPE_CONTENT;
        }

        /**
         * If no view is recycled, it inflates the layout for the item type and then fills a Course
         * row from the selected plan. Prices go through Integer.valueOf, so they must be integer
         * strings, e.g. a buy-book price "1200" shows as "ซื้อหนังสือ : 1,200 บาท".
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){

            final int type = getItemViewType(position);
            ArrayList<Course>array_course_items = new ArrayList<Course>();

            if (convertView == null){
                switch (type) {
                    case TYPE_CONTENT:
                        convertView = inflater.inflate(R.layout.custom_listview_register_selected_activity, parent, false);
                        break;
                    case TYPE_DIVIDER:
                        convertView = inflater.inflate(R.layout.list_section_header, parent, false);

                        break;
                }
            }

            switch (type){
                case TYPE_CONTENT:

                    Course courseItem = (Course) getItem(position);

                    TextView textCoureCode = (TextView) convertView.findViewById(R.id.textCourseCode);
                    TextView textCoureName = (TextView) convertView.findViewById(R.id.textCourseName);
                    TextView textPlan = (TextView) convertView.findViewById(R.id.textPlan);
                    TextView textExDate1 = (TextView) convertView.findViewById(R.id.textExDate1);

                    TextView textExType1 = (TextView) convertView.findViewById(R.id.textExType01);

                    TextView textExDate2 = (TextView) convertView.findViewById(R.id.textExDate2);

                    TextView textExType2 = (TextView) convertView.findViewById(R.id.textExType2);

                    TextView textPrice = (TextView) convertView.findViewById(R.id.textPrice);


                    textCoureCode.setText(courseItem.getCourseCode());
                    textCoureName.setText(courseItem.getCourseName());

                    if (courseItem.getSelectedBook().equals("Y")){
                        textPrice.setText(String.format("ซื้อหนังสือ : %,d บาท", Integer.valueOf(courseItem.getBuyBookPrice())));
                    }else {
                        textPrice.setText(String.format("ไม่ซื้อหนังสือ : %,d บาท", Integer.valueOf(courseItem.getNotBuyBookPrice())));
                    }


                    // Plan ก1 has one exam, so the second date and type views are collapsed to
                    // height 0. Plans ก2 and ก3 fill both exam rows from their own getters.
                    if(courseItem.getSelectedPlan().equals("ก1")){
                        textPlan.setText(courseItem.getPlan1());
                        textExDate1.setText(courseItem.getExDate1());
                        textExType1.setText(courseItem.getExType1());
                        textExDate2.setHeight(0);
                        textExDate2.setMinimumHeight(0);
                        textExType2.setHeight(0);
                        textExType2.setMinimumHeight(0);

                    }else if (courseItem.getSelectedPlan().equals("ก2")){
                        textPlan.setText(courseItem.getPlan2());
                        textExDate1.setText(courseItem.getExDate21());
                        textExType1.setText(courseItem.getExType21());
                        textExDate2.setText(courseItem.getExDate22());
                        textExType2.setText(courseItem.getExType22());

                    }else if (courseItem.getSelectedPlan().equals("ก3")){
                        textPlan.setText(courseItem.getPlan3());
                        textExDate1.setText(courseItem.getExDate31());
                        textExType1.setText(courseItem.getExType31());
                        textExDate2.setText(courseItem.getExDate32());
                        textExType2.setText(courseItem.getExType32());
                    }

                    // Types 4, 6 and 7 collapse the plan text to height 0.
                    if (Type.equals("4")||Type.equals("6")||Type.equals("7")){
                        textPlan.setHeight(0);
                    }

                    break;

                case TYPE_DIVIDER:
                    break;
            }

            // position is captured for this binding. Removing a course shifts later ones down, so
            // a new adapter is set and every row is rebound with fresh positions.
            Button btnCancel = (Button) convertView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.i("TAG", String.format("Before remove subjectSelected = %d", DataSelect.subjectSelected.size()));
                    DataSelect.subjectSelected.remove(position);
                    Log.i("TAG", String.format("After remove subjectSelected = %d", DataSelect.subjectSelected.size()));
                    CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(), DataSelect.subjectSelected);
                    listView.setAdapter(customAdapter);
                }
            });

            // Every row bind recomputes the total from the whole list, so the total follows
            // additions and removals.
            getSum();
            return convertView;

        }
    }

    /**
     * Starts from the intent's fee, or from 0 for types 2, 4, 6 and 7, and adds each course's book
     * or no-book price. With a fee "3000", one course buying a 1200 book and one not buying at
     * 800, it shows "5,000 บาท".
     */
    public void getSum(){
        Integer sum = 0;
        if (Type.equals("2")||Type.equals("4")||Type.equals("6")||Type.equals("7")){

        }else {
            sum =Integer.parseInt( getIntent().getStringExtra("sum"));
        }

        for (int i = 0;i<DataSelect.subjectSelected.size();i++) {

            Course courseItem = (Course) DataSelect.subjectSelected.get(i);
            if (courseItem.getSelectedBook().equals("Y")){
                sum +=  Integer.valueOf(courseItem.getBuyBookPrice());
            }else {
                sum += Integer.valueOf(courseItem.getNotBuyBookPrice());
            }
        }

        textViewSum = (TextView) findViewById(R.id.textView3);
        textViewSum.setText(String.format("%,d บาท", Integer.valueOf(sum)));

    }


    /**
     * Runs httpPost off the main thread. A failure is shown and the screen stays; leaving the
     * screen happens only after every post has been taken.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            // strings[0] is the url passed to execute()
            try {
                // A JSON error returns "Error!" and an IO error returns a message; onPostExecute
                // shows either as a toast.
                return httpPost(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return "Error!";
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only the exact string "Success" moves on to afterPosts.
            if (!"Success".equals(result)) {
                Toast.makeText(Fragment_register_selected_subject.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            afterPosts();
        }
    }

    /**
     * Looks up the student's registration order whose type, year and term match this screen, then
     * sends a PUT with {"confirm":"Y"} to the confirm endpoint for that order id. The result
     * string is returned, but onPostExecute does nothing with it.
     */
    private class confirmHTTPAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                all_url_api URI =new all_url_api();

                InputStream is = null;

                String strUrl =String.format("%s%s",URI.regisOrders_student, DATA_ID);
                String strToken =URI.Token;
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();

                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", strToken));

                urlConnection.connect();

                String regisOrderId = "";
                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    is = urlConnection.getInputStream();
                    BufferedReader httpResult = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8), 8);
                    // Like the other reads, this expects the whole JSON array on the first line.
                    String jsonString = httpResult.readLine();
                    is.close();

                    // GET_regisOrderId from JSON Object
                    JSONArray jsonArray = new JSONArray("" + jsonString);
                    for (int j = 0; j < jsonArray.length(); j++) {

                        JSONObject jsonObject  = jsonArray.getJSONObject(j);
                        String regisTypeId = String.valueOf(jsonObject.getJSONObject("regisType").getInt("id"));
                        String regisTypeid =Type;

                        String year_1= jsonObject.getString("year");
                        String year_2 = Year_selected;

                        String term_1= jsonObject.getString("term");
                        String term_2 = Trem_selected;

                        // The type id is turned into a string so an intent value like "2" matches
                        // id 2. When several orders match, the last one in the array wins; with no
                        // match or a non-200 status, regisOrderId stays "".
                        if (regisTypeId.equals(regisTypeid)&&year_1.equals(year_2)&& term_1.equals(term_2)) {
                            regisOrderId = String.valueOf(jsonObject.getInt("id"));
                        }
                    }
                }


                String strConfirm =String.format("%s%s",URI.regisOrders_confirm, regisOrderId);
                Log.d("TAG", String.format("strConfirm = %s", strConfirm));

                HttpURLConnection urlConnection2 = (HttpURLConnection) new URL(strConfirm).openConnection();
                urlConnection2.setRequestMethod("PUT");
                urlConnection2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection2.setRequestProperty("Authorization", String.format("Bearer %s", strToken));

                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.accumulate("confirm", "Y");

                // The body is written before connect, and getResponseMessage below waits for the
                // server's reply.
                setPostRequestContent(urlConnection2, jsonObject2);

                urlConnection2.connect();
                return "" + urlConnection2.getResponseMessage();

            } catch (JSONException e) {
                e.printStackTrace();
                return "Error!";
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }



    /**
     * The toolbar home item closes only this screen and leaves the DataSelect lists untouched,
     * unlike the cancel button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
