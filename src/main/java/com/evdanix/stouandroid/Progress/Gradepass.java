/*
 * Lists the subjects a student has passed. It loads DATA_CODE from the UserLogin preferences,
 * fetches the subject_pass response for it in a background task, and flattens the nested
 * registration and subject entries into five parallel lists. When the task ends, onPostExecute
 * attaches EfficientAdapter01, which turns each list index into one row showing code and name,
 * year and semester, and grade. The loading indicator started before the task is stopped in
 * onPostExecute, and again each time a row is bound. The toolbar's up arrow closes the screen.
 */
package com.evdanix.stouandroid.Progress;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gradepass extends AppCompatActivity {
    ListView listView;
    JSONArray jsonArray;
    progress po = new progress();
    /**
     * The five lists are parallel: index i in each describes the same subject, so they must be
     * filled together and in the same order.
     */
    private ArrayList <String> Subject_id = new ArrayList<>();
    private ArrayList <String> Subject_name = new ArrayList<>();
    private ArrayList <String> Subject_year = new ArrayList<>();
    private ArrayList <String> Subject_term = new ArrayList<>();
    private ArrayList <String> Subject_grade = new ArrayList<>();
    String DATA_CODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gradepass);
      //*** set object ***
        listView = (ListView)findViewById(R.id.listViewT);
       //*** ตั้งค่า Toolbar //กำหนดลูกศร Back
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(mainToolbar);
        // getClass() makes a missing action bar throw NullPointerException here, before the next
        // line uses it.
        getSupportActionBar().getClass();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //สร้าง Back arw บน  toolbar 2
        Drawable upArrow = mainToolbar.getNavigationIcon();
        upArrow.getClass();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        SharedPreferences prefs = getSharedPreferences("UserLogin", MODE_PRIVATE);
        // A missing DATA_CODE falls back to "not found!", which is appended unchanged to the
        // request URL.
        DATA_CODE = prefs.getString("DATA_CODE", "not found!");
        po.download(Gradepass.this);
        new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected String doInBackground(String... params) {
                all_url_api all_url_api = new all_url_api();
                String URL1 = all_url_api.subject_pass+DATA_CODE;//หน้าตรวจสอบเกรด
                String auth = all_url_api.Token;
                try {
                    URL url = new URL(URL1);
                    HttpURLConnection HttpResponse = (HttpURLConnection) url.openConnection();
                    HttpResponse.setAllowUserInteraction(false);
                    HttpResponse.setInstanceFollowRedirects(true);
                    HttpResponse.setRequestMethod("GET");

                    HttpResponse.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    HttpResponse.setRequestProperty("Authorization", String.format("Bearer %s", auth));
                    HttpResponse.connect();

                    if (HttpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = HttpResponse.getInputStream();
                        // The "\\A" delimiter matches only at the start of input, so next()
                        // returns the whole body as one token rather than a single line. An empty
                        // body gives "", which JSONArray rejects with JSONException.
                        Scanner scanner = new Scanner(inputStream,"utf-8").useDelimiter("\\A");
                        String responseBody = scanner.hasNext() ? scanner.next() : "";
                        scanner.close();
                        HttpResponse.disconnect();
                        jsonArray =new JSONArray(responseBody);
                        // Clearing before filling keeps entries from an earlier run out of the
                        // result.
                        Subject_id.clear();
                        Subject_name.clear();
                        Subject_year.clear();
                        Subject_term.clear();
                        Subject_grade.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            // This local array shadows the jsonArray field inside the loop body,
                            // while the outer loop's condition still reads the field.
                            JSONArray jsonArray = new JSONArray(jsonObj.getString("subject"));
                            for (int ii = 0; ii < jsonArray.length(); ii++) {
                                JSONObject jsonObj1 = jsonArray.getJSONObject(ii);
                                Subject_id.add(jsonObj1.getString("subj_code"));
                                Subject_name.add(jsonObj1.getString("subj_tha_name"));
                                // Year and semester come from the outer registration entry, so
                                // every subject in one entry repeats the same pair; an entry with
                                // 3 subjects adds 3 rows that share them.
                                Subject_year.add(jsonObj.getString("register_year"));
                                Subject_term.add(jsonObj.getString("register_semester"));
                                Subject_grade.add(jsonObj1.getString("grade"));
                            }
                        }
                        // onPostExecute does not use the returned string; the adapter reads the
                        // lists directly.
                        return responseBody;
                    } else {
                        return "Not Success - code : " ;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return "Error - " + e.getMessage();
                }
            }
            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                // The adapter is set even after an error or a non-200 answer, and the list then
                // shows whatever the five lists hold, which is nothing when no entries were added.
                listView.setAdapter(new EfficientAdapter01(getApplicationContext().getApplicationContext()));
                po.stopDown();
            }}.execute();
    }
    /**
     * Only the up arrow is handled: it finishes the activity and returns true; other items go to
     * the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public class EfficientAdapter01 extends BaseAdapter {
        /**
         * The row count follows Subject_id alone and relies on the other four lists having the
         * same size.
         */
        public int getCount() {
            return Subject_id.size();
        }
        /**
         * getItem and getItemId return fixed placeholders; getView draws rows from the lists by
         * position only.
         */
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }
        LayoutInflater mLayoutInflater;Context mContext;
        @SuppressWarnings("deprecation")
        EfficientAdapter01(Context context) {
            mContext= context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }
        public View getView(int position, View convertView, ViewGroup parent2) {
            final ViewHolder holder;
            // A row is inflated only when no recycled view is offered. Its TextViews are looked up
            // once and kept in the tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.row, null);
                holder = new ViewHolder();
                holder.Subject_id_txt = (TextView) convertView.findViewById(R.id.txt1);
                holder.Subject_detail_txt = (TextView) convertView.findViewById(R.id.txt2);
                holder.Subject_grade_txt = (TextView) convertView.findViewById(R.id.txt3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first line joins code and Thai name with a space. The second puts register_year
            // and register_semester after the labels ปีการศึกษา and ภาค.
            holder.Subject_id_txt.setText(Subject_id.get(position)+" " + Subject_name.get(position));
            holder.Subject_detail_txt.setText("ปีการศึกษา " +Subject_year.get(position)+ " ภาค "+ Subject_term.get(position));
            holder.Subject_grade_txt.setText(Subject_grade.get(position));
            // stopDown is also called every time a row is bound; onPostExecute has already
            // closed the indicator once per load, and a second dismiss does nothing.
            po.stopDown();
            return convertView;
        }
        public class ViewHolder {
            TextView Subject_id_txt;
            TextView Subject_detail_txt;
            TextView Subject_grade_txt;
        }
    }
}
