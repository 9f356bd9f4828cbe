/*
 * Fetches the logged-in user's registration history from a web API, shows one row per record in a
 * swipe-to-refresh list, and opens a detail screen for the tapped row. onCreate reads DATA_ID and
 * EDU_CODE from the "UserLogin" preferences, clears the shared DataSelect_pandit selections and
 * starts WebApiTask. The task parses the response off the main thread into its own lists.
 * onPostExecute then copies them into the activity's parallel lists, installs a new
 * EfficientAdapter01 and sets the click listener. The adapter and the click routing both read
 * those lists by the same position, so every list must hold one entry per record in the same
 * order.
 */
package com.evdanix.stouandroid.Save;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.RegisLeave.Fragment_study_leave_view_pandit;
import com.evdanix.stouandroid.RegisLeave.Fragment_study_leave_view_pandit_master;
import com.evdanix.stouandroid.RegisLeave.Fragment_study_leave_view_pandit_phd;
import com.evdanix.stouandroid.RegisLeave.Leave_saved;
import com.evdanix.stouandroid.RegisPayMore.Activity_pay_more_history;
import com.evdanix.stouandroid.Save.Pandit.Activity_pandit_register_selected_subj_history;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect_pandit;
import com.evdanix.stouandroid.progress;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although named as a fragment, this is an activity. It owns all list state, and its inner task
 * and adapter read and write that state through the enclosing instance.
 */
public class Fragment_history_register extends AppCompatActivity  {

    /**
     * Shown in onCreate and stopped in onPostExecute, so the progress indicator covers the first
     * fetch.
     */
    progress po = new progress();
    ListView show_history_register;
    /**
     * Id_Subject through check_EduFee are parallel lists indexed by row position. Id_Subject holds
     * each record's "id" field, and payDesc holds its "status" field.
     */
    private ArrayList<String> Id_Subject = new ArrayList<>();
    private ArrayList<String> regisTypeName = new ArrayList<>();
    private ArrayList<String> regisTypeId = new ArrayList<>();
    private ArrayList<String> regisTypeCode = new ArrayList<>();
    private ArrayList<String> regisDate = new ArrayList<>();
    private ArrayList<String> regisYear = new ArrayList<>();
    private ArrayList<String> regisTerm = new ArrayList<>();
    private ArrayList<String> payDesc = new ArrayList<>();
    private ArrayList<String> Id_student = new ArrayList<>();
    private ArrayList<String> Confirm_status = new ArrayList<>();
    private ArrayList<String> DATE = new ArrayList<>();
    private ArrayList<String> check_EduFee = new ArrayList<>();
    public ArrayList<String> DATA_id_subj = new ArrayList<>();
    public ArrayList<String> DATA_name = new ArrayList<>();
    public ArrayList<String> DATA_round = new ArrayList<>();
    public ArrayList<String> DATA_date = new ArrayList<>();
    public ArrayList<String> DATA_buy = new ArrayList<>();
    public ArrayList<String> DATA_status_buy = new ArrayList<>();

    String DATA_ID;
    String EDU_CODE;
    String Check_Y,checkEduFee;
    String ID_SUBJ_Y;
    public JSONArray jsonArray;
    JSONObject jsonObject10;
    TextView text_empty;
    TextView name;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_history_register);

        text_empty = (TextView)findViewById(R.id.text_empty);
        show_history_register = (ListView) findViewById(R.id.show_history_register);
        Check_Y = "N";
        po.download(Fragment_history_register.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        // Both values come from the private "UserLogin" preferences, which must already hold them.
        // Otherwise the "not found!" defaults are used.
        SharedPreferences prefs = this.getSharedPreferences(
                "UserLogin", this.MODE_PRIVATE);

        // With the default, DATA_ID becomes part of the request URL as is. The default EDU_CODE
        // matches none of "1" to "4", so in the click routing type "5" rows open nothing, and
        // other types take the non-"1" branch.
        DATA_ID = prefs.getString("DATA_ID", "not found!");
        EDU_CODE = prefs.getString("EDU_CODE","not found!");
        Log.d("TAG", String.format("ON EDU_CODE  : %s", EDU_CODE));
        Log.d("TAG", String.format("ON EDU_CODEss  : %s", EDU_CODE));
        // The static selection lists in DataSelect_pandit are shared with other screens, so they
        // are emptied here before any history row can open a detail screen that fills them.
        if (DataSelect_pandit.subjectSelected.size() > 0) {
            DataSelect_pandit.subjectSelected.clear();
        }
        if (DataSelect_pandit.subjectSaved.size() > 0) {
            DataSelect_pandit.subjectSaved.clear();
        }

        // The first fetch starts after the preferences are read, because doInBackground builds its
        // URL from DATA_ID.
        new WebApiTask().execute();
        /** Swipe Refresh */
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task, and the spinner is hidden at once instead of when
                // the task ends. The task's onPostExecute replaces the rows when it finishes.
                isRefresh = true;
                new WebApiTask().execute();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }//End OnCreate

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Converts a "yyyy-MM-dd" string into day, a short month label and a Buddhist-era year. For
     * example, "2020-03-15" gives MONTH 2, so the third label in Month_thai is used, and 2020 +
     * 543 gives "15 <label> 2563".
     */
    public String dateChangeThai(String olddate) {
        String date = olddate;
        //month 1,2,3,4,5,6,7,8,9,10,11,12
        String Month_thai[] = {"ม.ค", "ก.พ", "มี.ค", "เม.ย", "พ.ค", "มิ.ย","ก.ค","ส.ค","ก.ย","ต.ค","พ.ย","ธ.ค"};

        DateFormat dateFormat10 = new SimpleDateFormat("yyyy-MM-dd");
        int mount_int = 0,day= 0,year = 0;
        try {

            Date mDate = dateFormat10.parse(date);

            Log.d("changethai","" + date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);

            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based (January is 0), which matches the array's order
            // directly.
            mount_int = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Thai Buddhist year is Gregorian year + 543
        date = String.format("%s %s %s",day, Month_thai[mount_int],year+543);
        return date;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always opens Activity_Main with FLAG_ACTIVITY_CLEAR_TOP instead of calling super. The
     * back-stack count is only logged, and the toolbar's up arrow and home item both route here.
     */
    @Override
    public void onBackPressed() {
        int pos = getSupportFragmentManager().getBackStackEntryCount();


        Log.d("TAG", String.format("page count = %d ",pos));

        Intent intent_main = new Intent(Fragment_history_register.this, Activity_Main.class);
        intent_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_main);
    }

    /**
     * Keeps the same target list object and swaps its contents. The adapter reads the activity's
     * fields directly, so it sees the new rows.
     */
    private void replaceAll(ArrayList<String> target, ArrayList<String> source) {
        target.clear();
        target.addAll(source);
    }

    /**
     * Does one GET of the history. The new* lists are owned by this task instance and filled only
     * in doInBackground. They are read only in onPostExecute, which runs after doInBackground, so
     * the two threads never touch them at the same time.
     */
    private class WebApiTask extends AsyncTask<String, Integer, String> {

        // Filled off the main thread, then copied into the adapter's lists in onPostExecute.
        private final ArrayList<String> newId = new ArrayList<>();
        private final ArrayList<String> newConfirm = new ArrayList<>();
        private final ArrayList<String> newTypeName = new ArrayList<>();
        private final ArrayList<String> newTypeId = new ArrayList<>();
        private final ArrayList<String> newTypeCode = new ArrayList<>();
        private final ArrayList<String> newRegisDate = new ArrayList<>();
        private final ArrayList<String> newTerm = new ArrayList<>();
        private final ArrayList<String> newYear = new ArrayList<>();
        private final ArrayList<String> newPayDesc = new ArrayList<>();
        private final ArrayList<String> newEduFee = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Resets the shared jsonArray on the main thread, so that after a failed request
            // onPostExecute sees null and shows the empty text.
            jsonArray = null;
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuffer buffer = new StringBuffer();
            all_url_api all_ = new all_url_api();
            // The user's DATA_ID is appended straight to the register_study base, and the token
            // from all_url_api is sent as a Bearer Authorization header.
            String url_Data = all_.register_study+DATA_ID;
            String Token = all_.Token;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(url_Data);
                conn = (HttpURLConnection) url.openConnection();
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("Authorization", String.format("Bearer %s",Token));
                conn.connect();
                int resCode = conn.getResponseCode();
                // Only HTTP 200 is parsed. Any other code leaves jsonArray null and the new lists
                // empty.
                if (resCode == HttpURLConnection.HTTP_OK) {

                    InputStream in = conn.getInputStream();
                    // The "\A" delimiter makes next() return the whole stream as one token. An
                    // empty body gives "", and new JSONArray("") then throws a JSONException,
                    // which is caught below.
                    Scanner scanner = new Scanner(in,"utf-8").useDelimiter("\\A");
                    String json = scanner.hasNext() ? scanner.next() : "";
                    jsonArray = new JSONArray(json);

                    // newest entries first
                    for(int i = jsonArray.length() -1 ;i>=0 ;i--)
                    {

                        // Walking from the end reverses the server order. With three elements,
                        // rows 0, 1 and 2 come from array indexes 2, 1 and 0.
                        JSONObject jsonObject_SO = (JSONObject) jsonArray.get(i);
                        // getString on a nested value returns its JSON text, which is then parsed
                        // again as an object, so "regisType" must be a JSON object. It supplies
                        // the name shown, the id used for routing, and the typeCode passed to the
                        // pandit screen.
                        JSONObject jsonObject_regisType = new JSONObject(jsonObject_SO.getString("regisType"));
                        newId.add(jsonObject_SO.getString("id"));
                        newConfirm.add(jsonObject_SO.getString("confirm"));
                        newTypeName.add(jsonObject_regisType.getString("name"));
                        newTypeId.add(jsonObject_regisType.getString("id"));
                        newTypeCode.add(jsonObject_regisType.getString("typeCode"));
                        newRegisDate.add(jsonObject_SO.getString("regisDate"));
                        newTerm.add(jsonObject_SO.getString("term"));
                        newYear.add(jsonObject_SO.getString("year"));
                        // The record's "status" text is stored in payDesc. The adapter shows it in
                        // the status column and colours it.
                        newPayDesc.add(jsonObject_SO.getString("status"));
                        newEduFee.add(jsonObject_SO.getString("checkEduFee"));
                        Log.i("TAG", String.format(" orderID : %s", jsonObject_SO.getString("id")));
                    }
                    buffer.append(json);
                } else {
                    // On a non-200 response the new lists stay empty, so onPostExecute empties the
                    // shown rows. The returned text is not read by onPostExecute.
                    buffer.append("Not Success - code : ");
                }

            } catch (IOException | JSONException e) {
                // A JSONException (for example, a record missing a key) stops the loop part way.
                // jsonArray is already set at that point, so the list is shown with only the
                // records parsed before the failure.
                e.printStackTrace();
                buffer.append("Error - " + e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // The returned text is only passed to onPostExecute, which ignores it.
            return buffer.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Replaces the lists each fetch so a swipe refresh replaces the rows instead of
            // appending duplicates.
            replaceAll(Id_Subject, newId);
            replaceAll(Confirm_status, newConfirm);
            replaceAll(regisTypeName, newTypeName);
            replaceAll(regisTypeId, newTypeId);
            replaceAll(regisTypeCode, newTypeCode);
            replaceAll(regisDate, newRegisDate);
            replaceAll(regisTerm, newTerm);
            replaceAll(regisYear, newYear);
            replaceAll(payDesc, newPayDesc);
            replaceAll(check_EduFee, newEduFee);

            // Chooses between the empty message and the list. It checks jsonArray and not the
            // copied lists.
            if (jsonArray == null || jsonArray.length() == 0){
                text_empty.setVisibility(View.VISIBLE);
                show_history_register.setVisibility(View.GONE);
            }else{
                text_empty.setVisibility(View.GONE);
                show_history_register.setVisibility(View.VISIBLE);
            }
            // A new adapter is created on every fetch. It uses the application context to inflate
            // rows, and its getCount reads regisDate.size().
            show_history_register.setAdapter(new Fragment_history_register.EfficientAdapter01(getApplicationContext()));
            po.stopDown();

            // Routes a tap by regisTypeId, then by EDU_CODE. The position i indexes the parallel
            // lists filled above.
            show_history_register.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    Log.d("TAG", String.format("show_history_register ioiiiii : %d", i));
                    Log.d("TAG", String.format("EDU_CODE  : %s", EDU_CODE));
                    Log.d("TAG", String.format("EDU_CODEaa  : %s", EDU_CODE));
                    // Type "3" always opens the pay-more history with the record id. Type "5"
                    // opens a leave screen chosen by EDU_CODE.
                    if (regisTypeId.get(i).equals("3") || regisTypeId.get(i).equals("5")) {
                        if (regisTypeId.get(i).equals("3")) {
                            Intent intent;
                            intent = new Intent(Fragment_history_register.this, Activity_pay_more_history.class);
                            intent.putExtra("ID", Id_Subject.get(i));
                            startActivity(intent);
                        } else if (regisTypeId.get(i).equals("5")) {
                            // EDU_CODE "1" sends type "5" records to Leave_saved. Other codes pick
                            // one of the three pandit leave views below.
                            if (EDU_CODE.equals("1")) {
                                Intent intent;
                                intent = new Intent(Fragment_history_register.this, Leave_saved.class);
                                intent.putExtra("ID", Id_Subject.get(i));
                                Log.d("TAG", String.format("show_history_register iii regisTypeID 5 : %d (orderID=%s)", i, Id_Subject.get(i)));
                                startActivity(intent);
                            } else {
                                Log.d("TAG", String.format("show_history_register ii regisTypeID 5 : %d (orderID=%s)", i, Id_Subject.get(i)));
                                Intent intent = null;
                                // "2", "3" and "4" map to the pandit, pandit_master and pandit_phd
                                // leave views. With any other code, intent stays null and the tap
                                // does nothing.
                                if(EDU_CODE.equals("2")){
                                    intent = new Intent(Fragment_history_register.this, Fragment_study_leave_view_pandit.class);
                                    intent.putExtra("ID", Id_Subject.get(i));

                                }else if(EDU_CODE.equals("3")){
                                    intent = new Intent(Fragment_history_register.this, Fragment_study_leave_view_pandit_master.class);
                                    intent.putExtra("ID", Id_Subject.get(i));

                                }else if(EDU_CODE.equals("4")){
                                    intent = new Intent(Fragment_history_register.this, Fragment_study_leave_view_pandit_phd.class);
                                    intent.putExtra("ID", Id_Subject.get(i));

                                }

                                if(intent != null){
                                    startActivity(intent);
                                }
                            }
                        }
                    } else if(!regisTypeId.get(i).equals("3") && !regisTypeId.get(i).equals("5")) {
                        Log.d("TAG", String.format("regisTypeId1  : %s", regisTypeId.get(i).toString()));
                        // For all other types, EDU_CODE "1" opens the subject history with the
                        // record id and its confirm status.
                        if (EDU_CODE.equals("1")) {
                            Log.d("TAG", String.format("regisTypeId1.1  : %s", regisTypeId.get(i).toString()));
                            Intent intent = new Intent(Fragment_history_register.this, Activity_register_selected_subj_history.class);
                            intent.putExtra("Id_Subject", Id_Subject.get(i));
                            intent.putExtra("Confirm_status", Confirm_status.get(i));
                            startActivity(intent);
                        } else {
                            Log.d("TAG", String.format("regisTypeId1.2  : %s", regisTypeId.get(i).toString()));
                            // The three shared static lists are cleared before the pandit history
                            // screen opens, so it does not start with selections left from an
                            // earlier record.
                            DataSelect_pandit.subjectSelected.clear();
                            DataSelect_pandit.subjectSaved.clear();
                            DataSelect_pandit.subjectNew.clear();
                            Intent intent = new Intent(Fragment_history_register.this, Activity_pandit_register_selected_subj_history.class);
                            intent.putExtra("Id", Id_Subject.get(i));
                            // The record id is sent under both "Id" and "Id_Subject", together
                            // with the type code from the nested regisType object.
                            intent.putExtra("TypeRegister_Code", regisTypeCode.get(i));
                            intent.putExtra("Id_Subject", Id_Subject.get(i));
                            intent.putExtra("Confirm_status", Confirm_status.get(i));
                            startActivity(intent);
                        }
                    } else{

                        if (!Confirm_status.get(i).equals("Y")) {
                                Log.d("TAG", String.format("Test Condition  fail: %s", EDU_CODE));
                                Intent intent = new Intent(Fragment_history_register.this, Activity_register_selected_subj_history.class);
                                intent.putExtra("Id_Subject", Id_Subject.get(i));
                                intent.putExtra("IdRegister_selected", regisTypeId.get(i));
                                intent.putExtra("term_selected", regisTerm.get(i));
                                intent.putExtra("Year_selected", regisYear.get(i));
                                intent.putExtra("Confirm_status", Confirm_status.get(i));
                                intent.putExtra("From", "saveList");
                                Log.i("TAG", String.format("Id_Subject : %s , Confirm Status : %s",  Id_Subject.get(i),Confirm_status.get(i)));
                                startActivity(intent);

                            } else {
                                ID_SUBJ_Y = Id_Subject.get(i);
                                Log.d("Check Id subject",Id_Subject.get(i));
                                onResume();
                                Log.d("TAG", String.format("show_history_register iiiii regisTypeID %s : %d (orderID=%s)",regisTypeId.toString() ,i, Id_Subject.get(i)));
                                Intent intent;

                                    intent = new Intent(Fragment_history_register.this, Activity_register_selected_subj_history.class);
                                    intent.putExtra("Id_Subject", Id_Subject.get(i));
                                    intent.putExtra("IdRegister_selected", regisTypeId.get(i));
                                    intent.putExtra("checkEduFee", check_EduFee.get(i));
                                    intent.putExtra("Confirm_status", Confirm_status.get(i));
                                    Log.i("TAG", String.format("Id_Subject : %s , Confirm Status : %s",  Id_Subject.get(i),Confirm_status.get(i)));
                                    startActivity(intent);
                            }
                        }
                }

            });
            // Runs after each fetch, removing the ListView's divider between rows.
            show_history_register.setDivider(null);

        }
    }

    /**
     * Binds row views to the activity's parallel lists by position. It keeps no data of its own,
     * so it shows whatever those lists hold when the list asks for views.
     */
    public class EfficientAdapter01 extends BaseAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        EfficientAdapter01(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // The row count comes from regisDate alone. The other lists are indexed by the same
            // position, so they must be at least as long.
            return regisDate.size();
        }

        /**
         * getItem returns null and getItemId returns 0. The click listener uses the position, not
         * these values.
         */
        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Fragment_history_register.ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Its TextViews are
            // cached in a ViewHolder stored as the tag, and a recycled row reuses them through
            // getTag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.custom_listview_registerstudy_fragment, null);
                holder = new Fragment_history_register.ViewHolder();
                holder.type_register = (TextView) convertView.findViewById(R.id.course_code);
                holder.date_registered = (TextView) convertView.findViewById(R.id.date_registered);
                holder.input_data_year_trem = (TextView) convertView.findViewById(R.id.group_id);
                holder.input_data_status_register = (TextView) convertView.findViewById(R.id.confirm_status);
                convertView.setTag(holder);
            } else {
                holder = (Fragment_history_register.ViewHolder) convertView.getTag();
            }
            holder.type_register.setText(regisTypeName.get(position));
            holder.date_registered.setText(regisDate.get(position));
            // Builds the year-and-term line from regisYear and regisTerm for this position.
            holder.input_data_year_trem.setText(String.format("ปีการศึกษา %s ภาคการศึกษา %s",regisYear.get(position),regisTerm.get(position)));
            holder.input_data_status_register.setText(payDesc.get(position));
            // The colour is chosen after the text is set. Status text equal to this literal is
            // shown red, and any other value, including an empty one, is shown green.
            if (holder.input_data_status_register.getText().toString().equals("ยังไม่ชำระ")) {
                holder.input_data_status_register.setTextColor(Color.RED);
            } else {
                holder.input_data_status_register.setTextColor(Color.GREEN);
            }
            return convertView;
        }

    }
    /**
     * Caches the four TextViews of one inflated row, so that rebinding a recycled row skips
     * findViewById.
     */
    public class ViewHolder {
        TextView type_register;
        TextView date_registered;
        TextView input_data_year_trem;
        TextView input_data_status_register;
    }
}
