/*
 * Shows one training's details and its list of sessions. onCreate reads DATA_ID and EDU_CODE from
 * the "UserLogin" preferences and starts a background task. The task makes three bearer-token GET
 * requests in order: the sessions for the intent's trainingId, the confirm records for DATA_ID
 * (which fill the header strings), and the stored entries for that trainingId and DATA_ID (which
 * fill C_id, C_place and C_order). The parallel lists are filled on the background thread and then
 * read on the main thread by onPostExecute, the list adapter and the row click handler, all
 * indexing them by the same row position. Tapping a row opens Semina_intense_subj2_select_detail
 * with that row's values.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Semina_intense_subj2_seleect extends AppCompatActivity {

    /**
     * jsonArray first holds the sessions response and is then reassigned to the confirm response,
     * so jsonArray2 keeps a second parse of the sessions response for the fallback branch that
     * builds C_id, C_place and C_order.
     */
    JSONArray jsonArray,jsonArray2;
    JSONObject jsonObject;
    /**
     * These header strings stay null unless a confirm record's id matches the intent's trainingId,
     * and onPostExecute binds them as they are.
     */
    String strMajorName,strProgramName,strTitle,strActivityName,strSubjectCode,strSubjectName,strFacultyName;
    String strEduName,strGroup,strNote;
    String EDU_CODE;
    String DATA_ID;
    ListView listview_subj2;
    /**
     * order through extraTrainingId are parallel lists with one entry per session, in response
     * order, so index i in each list describes the same session. They are only appended to and
     * never cleared.
     */
    private ArrayList<String> order=new ArrayList<String>();
    private ArrayList<String> unit=new ArrayList<String>();
    private ArrayList<String> place=new ArrayList<String>();
    private ArrayList<String> trainer=new ArrayList<String>();
    private ArrayList<String> startDate=new ArrayList<String>();
    private ArrayList<String> endDate=new ArrayList<String>();
    private ArrayList<String> startTime=new ArrayList<String>();
    private ArrayList<String> endTime=new ArrayList<String>();
    private ArrayList<String> file=new ArrayList<String>();
    /**
     * C_id, C_order and C_place are filled by exactly one of the two branches after the third
     * request, and the size of C_id sets the adapter's row count.
     */
    private ArrayList<String> C_id= new ArrayList<>();
    private ArrayList<String> C_order= new ArrayList<>();
    private ArrayList<String> C_place= new ArrayList<>();
    private ArrayList<String> extraTrainingId= new ArrayList<>();
    progress po = new progress();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_semina_intense_subj2_seleect);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = toolbar.getNavigationIcon();
        // Tints the up arrow that setDisplayHomeAsUpEnabled shows to colorWhite; the tap on it is
        // handled in onOptionsItemSelected.
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        // These views are final locals so the WebApiTask class declared below can use them in
        // onPostExecute.
        final TextView subject = (TextView)findViewById(R.id.subject);
        final TextView edu_name = (TextView)findViewById(R.id.edu_name);
        final TextView groupid = (TextView)findViewById(R.id.group);
        final TextView typeText = (TextView)findViewById(R.id.Fragment_More_Activity_Training_Read_textView02);
        final TextView subjectNameText = (TextView)findViewById(R.id.course_name);
        final TextView subjectCodeText = (TextView)findViewById(R.id.Fragment_More_Activity_Training_Read_textView03) ;
        final TextView note = (TextView)findViewById(R.id.note);
        final TextView activity = (TextView)findViewById(R.id.activity_txt);
        final TextView programTextView = (TextView)findViewById(R.id.programTextView);
        final TextView separatorTitle8 = (TextView)findViewById(R.id.i8);
        final TextView majorTextView = (TextView)findViewById(R.id.Fragment_More_Activity_Training_Read_textView53);
        final TextView separatorTitle6 = (TextView)findViewById(R.id.i6);
        final TextView programName = (TextView)findViewById(R.id.programName);
        final TextView majorName = (TextView)findViewById(R.id.major_name);
        po.download(this);

        listview_subj2 =(ListView)findViewById(R.id.listview_subj2);

        // Missing keys fall back to "not found!". That text is then appended to the request URLs,
        // and because it is not "1", the major and program rows are shown.
        SharedPreferences shared = getApplication().getSharedPreferences("UserLogin", getApplication().MODE_PRIVATE);
        DATA_ID = shared.getString("DATA_ID", "not found!");
        EDU_CODE = shared.getString("EDU_CODE", "not found!");
        // The class is declared inside onCreate so it can capture the view locals. doInBackground
        // runs off the main thread and fills the fields, and onPostExecute runs on the main thread
        // afterwards to bind them.
        class WebApiTask extends AsyncTask<String, Integer, String> {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {
                all_url_api url_api = new all_url_api();
                // The trainingId extra is appended directly to the endpoint, and later steps read
                // the same extra again for matching and for the third URL.
                String strURL = url_api.Semina_subj2_seleect + getIntent().getStringExtra("trainingId");
                final String token = url_api.Token;
                HttpURLConnection con = null, con2 = null, con3 = null;
                try {
                    URL url = new URL(strURL);


                    con = (HttpURLConnection) url.openConnection();
                    con.setAllowUserInteraction(false);
                    con.setInstanceFollowRedirects(true);
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    con.setRequestProperty("Authorization", String.format("Bearer %s", token));
                    con.connect();


                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Read InputStream
                        InputStream in = con.getInputStream();
                        // Only the first line of the body is read, so the JSON is expected on one
                        // line. If the stream is empty, readLine gives null, sb becomes the text
                        // "null", and the JSONArray parse throws into the catch below.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                        StringBuilder sb = new StringBuilder();
                        sb.append(reader.readLine());
                        in.close();
                        jsonArray = new JSONArray(sb.toString());
                        // A second parse of the same text is kept because jsonArray is overwritten
                        // by the confirm response further down.
                        jsonArray2 = new JSONArray(sb.toString());

                        // For example, a body with two session objects adds two entries to each
                        // list, with both dates passed through dateChangeThai.
                        for(int i=0;i<jsonArray.length();i++) {
                            JSONObject Json = (JSONObject) jsonArray.get(i);
                            Log.d("Before strURL :%s",strURL);
                            Log.d("Before startDate :%s",Json.getString("startDate"));
                            Log.d("Before endDate : %s",Json.getString("endDate"));
                            // getString throws JSONException when a key is missing, which ends the
                            // whole task through the catch with an "Error - " result and leaves
                            // the lists partly filled.
                            order.add(Json.getString("order"));
                            unit.add(Json.getString("unit"));
                            place.add(Json.getString("place"));
                            trainer.add(Json.getString("trainer"));
                            startDate.add(dateChangeThai(Json.getString("startDate")));
                            endDate.add(dateChangeThai(Json.getString("endDate")));
                            startTime.add(Json.getString("startTime"));
                            endTime.add(Json.getString("endTime"));
                            file.add(Json.getString("file"));
                            extraTrainingId.add(Json.getString("extraTrainingId"));

                        }
                        // get data from Extra training confirm (DATA_ID)
                        String strURL2 = url_api.extra_training_confirms + DATA_ID;
                        URL url2 = new URL(strURL2);


                        con2 = (HttpURLConnection) url2.openConnection();
                        con2.setAllowUserInteraction(false);
                        con2.setInstanceFollowRedirects(true);
                        con2.setRequestMethod("GET");
                        con2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        con2.setRequestProperty("Authorization", String.format("Bearer %s", token));
                        con2.connect();


                        // If this call does not return 200, the header strings stay null, but
                        // control still goes on to the third request.
                        if (con2.getResponseCode() == HttpURLConnection.HTTP_OK) {


                            // Read InputStream
                            InputStream in2 = con2.getInputStream();
                            BufferedReader reader2 = new BufferedReader(new InputStreamReader(in2, "UTF-8"), 8);
                            String str2 = reader2.readLine();
                            in2.close();
                            // Change string to JSONArray
                            jsonArray = new JSONArray(str2 + "");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Skips entries that are JSON null, because org.json's
                                // JSONObject.NULL reports itself equal to null.
                                if (!jsonArray.get(i).equals(null)) {
                                    JSONObject json = (JSONObject) jsonArray.get(i);
                                    Log.d("", "ExTrainingConfirm ID (" + (i) + ") : " + json.getInt("id") + ", majorname: " + json.getJSONObject("extraTrainingSubject").getString("major_tha_name"));
                                    // The ids are compared as text, so a numeric id 12 matches the
                                    // extra "12". If several records match, the last one's values
                                    // are the ones kept.
                                    if (getIntent().getStringExtra("trainingId").equals(json.getString("id"))) {
                                        strMajorName = json.getJSONObject("extraTrainingSubject").getString("major_tha_name");
                                        strProgramName = json.getJSONObject("extraTrainingSubject").getString("program_tha_name");
                                        strTitle = json.getJSONObject("trainingType").getString("name");
                                        strActivityName = json.getString("activity");
                                        strSubjectCode = json.getJSONObject("extraTrainingSubject").getString("subj_code");
                                        strSubjectName = json.getJSONObject("extraTrainingSubject").getString("year_subj_tha_name");
                                        strFacultyName = json.getJSONObject("extraTrainingSubject").getString("fac_tha_name");
                                        strEduName = json.getJSONObject("edu").getString("name");
                                        strGroup = json.getString("group");
                                        strNote = json.getString("note");

                                    }
                                }
                            }

                        }
                        //Get Data stored by DATA_ID


                        String strURL3 = url_api.Semina_intense_subj2_seleect +getIntent().getStringExtra("trainingId")+"/"+DATA_ID;
                        // The URL path here is the trainingId followed by "/" and DATA_ID.
                        Log.d("TAG", String.format("strURL2 : %s", strURL3));
                        URL url3 = new URL(strURL3);

                        //open connection and set the get method
                        con3 =(HttpURLConnection) url3.openConnection();
                        con3.setAllowUserInteraction(false);
                        con3.setInstanceFollowRedirects(true);
                        con3.setRequestMethod("GET");
                        con3.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        con3.setRequestProperty("Authorization",String.format("Bearer %s",token));
                        con3.connect();

                        //check response code
                        if (con3.getResponseCode() == HttpURLConnection.HTTP_OK) {

                            // Read InputStream
                            InputStream in3 = con3.getInputStream();
                            BufferedReader reader3 = new BufferedReader(new InputStreamReader(in3, StandardCharsets.UTF_8), 8);
                            String str3 = reader3.readLine();
                            in3.close();

                            //change string to JSONObject
                            jsonObject = new JSONObject(str3+"");

                            // The "confirm" value is read as text and parsed as its own array of
                            // stored entries.
                            JSONArray jsonArray3 = new JSONArray(jsonObject.getString("confirm"));
                            Log.d("TAG", String.format("size1 : %s", jsonArray.length()));
                            Log.d("TAG", String.format("size2 : %s", jsonArray3.length()));

                            // use the confirmed entries when their count matches the sessions, otherwise the training entries
                            if(jsonArray3.length()==jsonArray2.length()){
                                Log.d("TAG", String.format("size2 : %s", jsonArray3.length()));
                                for(int i = 0 ; i < jsonArray3.length() ; i++ ){

                                    JSONObject C_json = jsonArray3.getJSONObject(i);
                                    Log.d("TAG", String.format("testt : %s",C_json.getString("id")));
                                    C_id.add(C_json.getString("id"));
                                    C_place.add(C_json.getString("place"));
                                    C_order.add(C_json.getString("order"));
                                }
                            }
                            else{
                                for(int i = 0 ; i < jsonArray2.length() ; i++ ){
                                    Log.d("TAG", String.format("size1 : %s", jsonArray2.length()));
                                    JSONObject CJson = (JSONObject) jsonArray2.get(i);
                                    Log.d("TAG", String.format("testt : %s",CJson.getString("id")));
                                    Log.d("TAG", String.format("testt2 : %s",CJson.getString("place")));
                                    Log.d("TAG", String.format("testt3 : %s",CJson.getString("order")));
                                    C_id.add(CJson.getString("id"));
                                    C_place.add(CJson.getString("place"));
                                    C_order.add(CJson.getString("order"));
                                }
                            }
                            // null marks success and the other paths return message strings.
                            // onPostExecute does not read the result, so it binds whatever was
                            // gathered before any failure.
                            return null;

                        } else {
                            return "Not Success - code : ";
                        }

                    } else {

                        return "Not Success - code : ";

                    }


                } catch (IOException | JSONException ex) {
                    ex.printStackTrace();
                    return "Error - " + ex.getMessage();

                } finally {
                    // Each connection that was opened is closed, whether the task returned or
                    // threw.
                    if (con != null) con.disconnect();
                    if (con2 != null) con2.disconnect();
                    if (con3 != null) con3.disconnect();
                }


            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // An EDU_CODE of exactly "1" hides the program and major rows together with their
                // separators; any other value shows the two names.
                if(!EDU_CODE.equals("1")){
                    majorName.setText(strMajorName);
                    programName.setText(strProgramName);
                }
                else{
                    programTextView.setVisibility(View.GONE);
                    separatorTitle8.setVisibility(View.GONE);
                    majorTextView.setVisibility(View.GONE);
                    separatorTitle6.setVisibility(View.GONE);
                    majorName.setVisibility(View.GONE);
                    programName.setVisibility(View.GONE);
                }
                typeText.setText(strTitle);
                activity.setText(strActivityName);
                subjectCodeText.setText(strSubjectCode);
                subjectNameText.setText(strSubjectName);
                groupid.setText(strGroup);
                edu_name.setText(strEduName);
                subject.setText(strFacultyName);
                note.setText(strNote);

                // The adapter is attached only after the background work, so getCount sees the
                // lists in their final state.
                listview_subj2.setAdapter(new EfficientAdapter01(getApplicationContext()));
                listview_subj2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The same position indexes order, C_id, C_place and extraTrainingId,
                        // while titleName is the header title shared by every row.
                        Intent intent = new Intent(Semina_intense_subj2_seleect.this, Semina_intense_subj2_select_detail.class);
                        intent.putExtra("order",order.get(position));
                        intent.putExtra("C_ID",C_id.get(position));
                        intent.putExtra("C_place",C_place.get(position));
                        intent.putExtra("titleName",strTitle);
                        intent.putExtra("extraTrainingId",extraTrainingId.get(position));
                        Log.d("TAG", String.format("extraTrainingId: %s", extraTrainingId.get(position)));
                        startActivity(intent);
                    }
                });
                // Removes the row dividers from the list.
                listview_subj2.setDivider(null);
                po.stopDown();
            }
        }

        new WebApiTask().execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow closes this activity, which returns to the previous screen.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
    // Listview Adapter Extend
    public class EfficientAdapter01 extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        Context mContext;
        EfficientAdapter01(Context context){
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return C_id.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row layout is inflated only when no recycled view is passed in. The holder is
            // stored in the view's tag so that recycled rows reuse their TextViews without calling
            // findViewById again.
            if(convertView == null){
                holder  = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.activity_semina_intense_subj2_select_customlistview,null);
                holder.txt_1 = (TextView)convertView.findViewById(R.id.textView2);
                holder.txt_date = (TextView)convertView.findViewById(R.id.Text_date);
                convertView.setTag(holder);
            } else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.txt_1.setText(order.get(position));
            if(C_order.get(position).equals(order.get(position))){
                startDate.get(position);
                endDate.get(position);
            }
            // Shows the already converted start and end dates of the session joined by " - ".
            holder.txt_date.setText(startDate.get(position)+" - "+endDate.get(position));

            return convertView;
        }

    }
    /**
     * Caches the two TextViews of one row layout, and is kept in that row's tag.
     */
    public class ViewHolder{
        TextView txt_1,txt_date;
    }
    /**
     * Parses a yyyy-MM-dd text and returns "day month year" using the monthName entry and the year
     * plus 543. For example, "2023-05-07" gives day 7, month index 4 (the fifth entry) and 2566.
     * The day is not zero-padded. On a parse failure all three values stay 0, which gives day 0,
     * the first entry and 543.
     */
    public String dateChangeThai(String date){
        Log.d("Before changethai", date);
        String[] monthName = {"ม.ค","ก.พ","มี.ค","เม.ย","พ.ค","มิ.ย","ก.ค","ส.ค","ก.ย","ต.ค","พ.ย","ธ.ค"};
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        int day=0;
        int month=0;
        int year=0;
        try {
            date1 = df.parse(date);
            Log.d("changethai", date);
            Calendar c=Calendar.getInstance();
            c.setTime(date1);
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based (0 to 11), so it indexes monthName directly.
            month=c.get(Calendar.MONTH);
            day=c.get(Calendar.DAY_OF_MONTH);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.format("%s %s %s",day,monthName[month],year+543);
    }

}
