/*
 * Shows a course-structure screen: a background task fetches three JSON resources with a bearer
 * token, flattens them into one mixed list of row objects, and a multi-type list adapter renders
 * that list. The course code and education level come from the "UserLogin" shared preferences,
 * which onCreate reads before the task starts. The task fills the shared courseSumList in order:
 * credit summary rows, then detail rows grouped under headers. onPostExecute then appends one
 * remark row and attaches the adapter. The adapter picks a row layout from the runtime class of
 * each list element, so the order and kinds of objects the task adds decide what appears on
 * screen.
 */
package com.evdanix.stouandroid.Progress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields are written by the background task and read once it finishes, in
 * onPostExecute on the UI thread.
 */
public class course_structure extends AppCompatActivity {
    /**
     * download is called in onCreate before the network task, and stopDown at the end of
     * onPostExecute. onPostExecute runs on success and failure alike, so the two calls stay
     * paired.
     */
    progress po = new progress();

    /**
     * Single backing list for the adapter. Its elements are CourseGroup, GroupHeader, plain String
     * sub-group lines, CourseSubj and one final OtherText, and their order is the on-screen order.
     */
    private final ArrayList<Object> courseSumList = new ArrayList<>();
    private final ArrayList<Object> courseSubjList = new ArrayList<>();
    private final ArrayList<String> annotationStructure = new ArrayList<>();

    /**
     * Read from preferences. A missing key gives "not found!", which DATA_CODE then carries into
     * the request URLs and which sends EDU_CODE to the level-1 annotations branch.
     */
    String EDU_CODE, DATA_CODE;
    ListView course_structure_summary;
    JSONArray jsonArray, jsonArray1;
    JSONObject jsonAnnotations;

    /**
     * Both are set by the background task. strCourseRemark stays null if the task returns before
     * the annotations request completes.
     */
    String strURL3, strCourseRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_structure);
        course_structure_summary = findViewById(R.id.course_summary);

        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Tints the up arrow white with SRC_ATOP, so it keeps its shape but takes the colour.
        Drawable drawable = toolbar.getNavigationIcon();
        assert drawable != null;
        drawable.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        SharedPreferences spf = getSharedPreferences("UserLogin", MODE_PRIVATE);
        EDU_CODE = spf.getString("EDU_CODE", "not found!");
        DATA_CODE = spf.getString("DATA_CODE", "not found!");

        po.download(course_structure.this);

        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Integer, String> AsyncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {
                all_url_api all = new all_url_api();
                // The summary endpoint is the base URL plus the course code; the detail endpoint
                // appends "/detail" to the same path.
                String strURL = all.course_structure + DATA_CODE;
                String strURL2 = all.course_structure + DATA_CODE + "/detail";

                String mToken = all.Token;
                String strJson = "";
                HttpURLConnection conn = null, con1 = null, con3 = null;
                try {
                    URL url = new URL(strURL);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setAllowUserInteraction(false);
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    conn.setRequestProperty("Authorization", String.format("Bearer %s", mToken));

                    conn.connect();
                    int status = conn.getResponseCode();
                    // Any status other than 200 on the summary request skips the other two
                    // requests and returns a failure string.
                    if (status == 200) {
                        String line;
                        InputStream inputStream = conn.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
                        // Only the first line of the body is read, so the whole JSON array must
                        // arrive on one line.
                        line = bufferedReader.readLine();
                        strJson = strJson + line;
                        inputStream.close();
                        jsonArray = new JSONArray(strJson);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each summary element becomes one CourseGroup whose second text joins
                            // qty and credit with Thai unit words. For example, qty 10 and credit
                            // 60 give "10 ชุดวิชา 60 หน่วยกิต".
                            CourseGroup courseGroup = new CourseGroup(jsonArray.getJSONObject(i).getString("subjGroupName"),
                                    jsonArray.getJSONObject(i).getString("qty") + " ชุดวิชา " + jsonArray.getJSONObject(i).getString("credit") + " หน่วยกิต");
                            courseSumList.add(courseGroup);
                        }

                        String strjsonArray1 = "";

                        URL url1 = new URL(strURL2);
                        con1 = (HttpURLConnection) url1.openConnection();
                        con1.setAllowUserInteraction(false);
                        con1.setInstanceFollowRedirects(true);
                        con1.setRequestMethod("GET");
                        con1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        con1.setRequestProperty("Authorization", String.format("Bearer %s", mToken));

                        con1.connect();
                        int status1 = con1.getResponseCode();
                        if (status1 == 200) {
                            String line1;
                            InputStream inputStream1 = con1.getInputStream();
                            BufferedReader bufferedReader1 = new BufferedReader(new InputStreamReader(inputStream1, StandardCharsets.UTF_8), 8);
                            line1 = bufferedReader1.readLine();
                            strjsonArray1 = strjsonArray1 + line1;
                            inputStream1.close();
                            jsonArray1 = new JSONArray(strjsonArray1);
                            Log.i("TAG jsonArray1 ", "" + jsonArray1.length());
                            Log.i("TAG jsonArray1 ", "" + jsonArray1.toString());
                            String strGroupNamePreviousLoop = "";
                            // Consecutive entries sharing a groupName get one GroupHeader. For
                            // example, names A, A, B yield header A, sub-group line, subjects,
                            // sub-group line, subjects, then header B, sub-group line, subjects.
                            // Only the first subjectGroup element of each entry is read.
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                //condition for set groupHeader
                                if (strGroupNamePreviousLoop == "") {
                                    // On the first entry there is no previous name yet, so a
                                    // header is added before its sub-group line.
                                    GroupHeader groupHeader = new GroupHeader(jsonArray1.getJSONObject(i).getString("groupName"));
                                    courseSumList.add(groupHeader);
                                    // Sub-group rows are added as plain Strings of name, qty and
                                    // the unit word, e.g. "X 5 ชุดวิชา". The adapter maps them to
                                    // its sub-group view type.
                                    courseSumList.add(jsonArray1.getJSONObject(i).getJSONArray("subjectGroup").getJSONObject(0).getString("subGroupName") + " " + jsonArray1.getJSONObject(i).getJSONArray("subjectGroup").getJSONObject(0).getString("qty") + " ชุดวิชา");
                                    strGroupNamePreviousLoop = jsonArray1.getJSONObject(i).getString("groupName");
                                } else {
                                    // When the name matches the previous entry, only the sub-group
                                    // line is added and the existing header is kept.
                                    if (jsonArray1.getJSONObject(i).getString("groupName").equals(strGroupNamePreviousLoop)) {
                                        courseSumList.add(jsonArray1.getJSONObject(i).getJSONArray("subjectGroup").getJSONObject(0).getString("subGroupName") + " " + jsonArray1.getJSONObject(i).getJSONArray("subjectGroup").getJSONObject(0).getString("qty") + " ชุดวิชา");
                                        Log.i("TAG subgroupname", jsonArray1.getJSONObject(i).getJSONArray("subjectGroup").getJSONObject(0).getString("subGroupName"));
                                    } else {
                                        // The new name is remembered first, so following entries
                                        // with this name reuse this header.
                                        strGroupNamePreviousLoop = jsonArray1.getJSONObject(i).getString("groupName");
                                        GroupHeader groupHeader = new GroupHeader(jsonArray1.getJSONObject(i).getString("groupName"));
                                        courseSumList.add(groupHeader);
                                        courseSumList.add(jsonArray1.getJSONObject(i).getJSONArray("subjectGroup").getJSONObject(0).getString("subGroupName") + " " + jsonArray1.getJSONObject(i).getJSONArray("subjectGroup").getJSONObject(0).getString("qty") + " ชุดวิชา");
                                        Log.i("TAG groupname", jsonArray1.getJSONObject(i).getString("groupName"));
                                        Log.i("TAG subgroupname", jsonArray1.getJSONObject(i).getJSONArray("subjectGroup").getJSONObject(0).getString("subGroupName"));
                                    }
                                }
                                //end condition for set groupHeader

                                Log.i("TAG i", String.valueOf(i));
                                // Subjects are added straight after their sub-group line, one
                                // CourseSubj per element, so they render beneath it.
                                JSONArray SubjArray1 = jsonArray1.getJSONObject(i).getJSONArray("subjectGroup").getJSONObject(0).getJSONArray("subject");
                                for (int j = 0; j < SubjArray1.length(); j++) {
                                    Log.i("TAG subj", SubjArray1.getJSONObject(j).getString("SubjectCode") + " " + SubjArray1.getJSONObject(j).getString("SubjectName"));
                                    CourseSubj courseSubj = new CourseSubj(SubjArray1.getJSONObject(j).getString("SubjectCode"), SubjArray1.getJSONObject(j).getString("SubjectName"));
                                    courseSumList.add(courseSubj);
                                }
                            }
                        } else {
                            return "Not Success - code : ";
                        }
                        // EDU_CODE 2, 3 or 4 selects that annotations id. Any other value,
                        // including the "not found!" default, uses 1.
                        if(EDU_CODE.equals("2")) {
                            strURL3 = all.annotations + "2";
                        } else if(EDU_CODE.equals("3")) {
                            strURL3 = all.annotations + "3";
                        } else if(EDU_CODE.equals("4")) {
                            strURL3 = all.annotations + "4";
                        } else {
                            strURL3 = all.annotations + "1";
                        }

                        String strJsonAnnotations= "";

                        URL url3 = new URL(strURL3);
                        con3 = (HttpURLConnection) url3.openConnection();
                        con3.setAllowUserInteraction(false);
                        con3.setInstanceFollowRedirects(true);
                        con3.setRequestMethod("GET");
                        con3.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        con3.setRequestProperty("Authorization", String.format("Bearer %s", mToken));

                        con3.connect();
                        int status3 = con3.getResponseCode();
                        if (status3 == 200) {
                            String line3;
                            InputStream inputStream3 = con3.getInputStream();
                            BufferedReader bufferedReader3 = new BufferedReader(new InputStreamReader(inputStream3, StandardCharsets.UTF_8), 8);
                            line3 = bufferedReader3.readLine();
                            strJsonAnnotations = strJsonAnnotations + line3;
                            inputStream3.close();
                            jsonAnnotations = new JSONObject(strJsonAnnotations);
                            // A missing or JSON-null annotationStructure leaves the bare prefix,
                            // which the adapter treats as no remark and hides.
                            if(jsonAnnotations.isNull("annotationStructure")){
                                Log.i("TAG ", "strCourseRemark is null");
                                strCourseRemark = "หมายเหตุ : ";
                            }else{
                                Log.i("TAG ", "strCourseRemark is not null");
                                strCourseRemark = "หมายเหตุ : " + jsonAnnotations.getString("annotationStructure");
                            }
                        } else {
                            return "Not Success - code : ";
                        }
                    } else {
                        return "Not Success - code : ";
                    }
                } catch (IOException | JSONException e) {
                    // On an I/O or parse error, the rows already added stay in courseSumList and
                    // are still shown by onPostExecute.
                    e.printStackTrace();
                    return "Error - " + e.getMessage();
                } finally {
                    // Each connection that was opened is released here, whichever return path was
                    // taken; connections never opened are still null and are skipped.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (con1 != null) {
                        con1.disconnect();
                    }
                    if (con3 != null) {
                        con3.disconnect();
                    }
                }
                Log.i("TAG ", String.valueOf(courseSumList.size()));
                Log.i("TAG ", courseSumList.toString());
                Log.i("TAG ", courseSubjList.toString());
                // Null marks success, but onPostExecute does not inspect the result on any path.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Without a loaded remark, fall back to the empty remark, which stays hidden
                if (strCourseRemark == null) {
                    strCourseRemark = "หมายเหตุ : ";
                }
                // The remark row is appended last, after whatever rows the task managed to add,
                // including after a failed request.
                OtherText otherText = new OtherText(strCourseRemark,"remark");
                courseSumList.add(otherText);
                // The adapter is set only after the background work has finished, so it never sees
                // the list while it is still being filled.
                course_structure_summary.setAdapter(new CustomAdapter(getApplicationContext(), courseSumList));
                course_structure_summary.setDivider(null);
                Log.i("TAG remark", strCourseRemark);
                // Reached on every path, since onPostExecute runs whatever doInBackground
                // returned.
                po.stopDown();
            }
        };
        // Started from onCreate on the main thread, so all three requests are made again each time
        // the activity is created.
        AsyncTask.execute();
    }

    /**
     * The toolbar up arrow arrives as android.R.id.home and is handled like the back key; every id
     * is then also passed to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true without inflating anything, so the toolbar gets an empty options menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Immutable subject row holding a code and a name, drawn with the subject detail layout.
     */
    public class CourseSubj{
        private final String subjCode;
        private final String subjName;
        public CourseSubj(String subjCode, String subjName) {
            this.subjCode = subjCode;
            this.subjName = subjName;
        }
        public String getSubjCode() {
            return this.subjCode;
        }
        public String getSubjName() {
            return this.subjName;
        }
    }
    /**
     * Summary row holding a group name and a preformatted quantity-and-credit text built in
     * doInBackground.
     */
    public class CourseGroup{
        private final String groupName;
        private final String groupCredit;
        public CourseGroup(String groupName_, String groupCredit_) {
            this.groupName = groupName_;
            this.groupCredit = groupCredit_;
        }
        public String getGroupName() {
            return this.groupName;
        }
        public String getGroupCredit() {
            return this.groupCredit;
        }
    }
    /**
     * Detail header shown once for a run of consecutive entries that share one groupName.
     */
    public class GroupHeader{
        private final String groupName;
        public GroupHeader(String groupName_) {
            this.groupName = groupName_;
        }
        public String getGroupName() {
            return this.groupName;
        }
    }
    /**
     * Free-text row. The adapter fills its text only when type is "remark".
     */
    public class OtherText{
        private final String title;
        private final String type;
        public OtherText(String title, String type) {
            this.title = title;
            this.type = type;
        }
        public String getTitle() {
            return this.title;
        }
        public String getType() {
            return this.type;
        }

    }

    /**
     * Adapter over the mixed list that chooses a row layout for each element from that element's
     * runtime class.
     */
    class CustomAdapter extends BaseAdapter {

        private Context mContext;
        private final ArrayList<Object> activitiesArray;
        private final LayoutInflater inflater;

        public CustomAdapter(Context context, ArrayList<Object> arrayList) {
            mContext = context;
            activitiesArray = arrayList;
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

        /**
         * The list does not change after the adapter is attached, so positions can serve as ids.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One view type for each of the five row kinds.
            return 5;
        }

        /**
         * The type numbers must be distinct and below getViewTypeCount's 5, so that ListView keeps
         * a separate recycle pool for each type.
         */
        private static final int TYPE_CourseGroup = 0;
        private static final int TYPE_GroupHeader = 2;
        private static final int TYPE_CourseSubj = 1;
        private static final int TYPE_SubGroupHeader = 3;
        private static final int TYPE_OtherText = 4;
        @Override
        public int getItemViewType(int position_) {
            // The classes are unrelated, so the order of the checks does not matter. Anything
            // unmatched, here the sub-group Strings, falls through to TYPE_SubGroupHeader.
            if(getItem(position_) instanceof CourseGroup) {
                return TYPE_CourseGroup;
            }else if(getItem(position_) instanceof GroupHeader) {
                return TYPE_GroupHeader;
            }else if(getItem(position_) instanceof CourseSubj) {
                return TYPE_CourseSubj;
            }else if(getItem(position_) instanceof OtherText) {
                return TYPE_OtherText;
            }else {
                return TYPE_SubGroupHeader;
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // ListView only hands back a recycled view of the same type, so inflation happens only
            // when none is available. Three of the types share the group layout.
            if (convertView == null) {
                switch (type) {
                    case TYPE_CourseGroup:
                        convertView = inflater.inflate(R.layout.course_structure_summary, parent, false);
                        break;
                    case TYPE_CourseSubj:
                        convertView = inflater.inflate(R.layout.course_structure_subject_detail, parent, false);
                        break;
                    case TYPE_GroupHeader:
                    case TYPE_SubGroupHeader:
                    case TYPE_OtherText:
                        convertView = inflater.inflate(R.layout.course_structure_group, parent, false);
                        break;
                }
            }
            switch (type) {
                case TYPE_CourseGroup:
                    // The cast holds because getItemViewType chose this case from the class of the
                    // same element.
                    CourseGroup courseGroup = (CourseGroup) getItem(position);
                    TextView textCourseGroup = convertView.findViewById(R.id.txt_groupName);
                    TextView textCourseGroupCredit = convertView.findViewById(R.id.txt_groupCredit);
                    textCourseGroup.setText(courseGroup.getGroupName());
                    textCourseGroupCredit.setText(courseGroup.getGroupCredit());
                    if (textCourseGroup.getText().equals("รวมตลอดหลักสูตรต้องศึกษาไม่น้อยกว่า")){
                        TextView label = new TextView(mContext);
                    }
                    break;
                case TYPE_GroupHeader:
                    GroupHeader groupHeader = (GroupHeader) getItem(position);
                    TextView textGroupName = convertView.findViewById(R.id.textCourseGroup);
                    View viewLine = convertView.findViewById(R.id.viewLineHeader);
                    // The first row gets -1, which matches no type, so the line is hidden there.
                    int type1 = position > 0 ? getItemViewType(position-1) : -1;
                    // A separator line is shown only when the previous row is a CourseGroup. That
                    // is the first detail header after the summary rows.
                    if (type1 == TYPE_CourseGroup) {
                        viewLine.setVisibility(View.VISIBLE);
                        Log.i("TAG", "groupHeader before is TYPE_CourseGroup " + String.valueOf(position));
                    } else {
                        viewLine.setVisibility(View.GONE);
                    }
                    textGroupName.setText(groupHeader.getGroupName());
                    textGroupName.setTypeface(textGroupName.getTypeface(), Typeface.BOLD);
                    break;
                case TYPE_CourseSubj:
                    CourseSubj courseSubj = (CourseSubj) getItem(position);
                    TextView subj_code = convertView.findViewById(R.id.subj_code_detail);
                    TextView subj_name = convertView.findViewById(R.id.subj_name_detail);
                    subj_code.setText(courseSubj.getSubjCode());
                    subj_name.setText(courseSubj.getSubjName());
                    break;
                case TYPE_OtherText:
                    OtherText otherText = (OtherText) getItem(position);
                    TextView textCourseGroup2 = convertView.findViewById(R.id.textCourseGroup);
                    if (otherText.getType().equals("remark")){
                        // The remark cell is given a fixed height of eight text lines, whatever
                        // its content.
                        textCourseGroup2.setHeight(textCourseGroup2.getLineHeight() * 8);
                        // The bare prefix means no remark text was loaded. INVISIBLE hides the
                        // text but keeps the eight-line space.
                        if (otherText.getTitle().equals("หมายเหตุ : ")){
                            textCourseGroup2.setVisibility(View.INVISIBLE);
                        }else {
                            textCourseGroup2.setText(otherText.getTitle());
                        }

                    }
                    break;
                case TYPE_SubGroupHeader:
                    // Sub-group rows are the plain Strings built in doInBackground, so this cast
                    // holds.
                    String subGroupHeader = (String) getItem(position);
                    TextView textSubGroupName = convertView.findViewById(R.id.textCourseGroup);
                    textSubGroupName.setText(subGroupHeader);
                    break;
            }

            return convertView;
        }
    }

}
