/*
 * Screen that lists a student's homework submissions. On creation it reads the student code from
 * the "UserLogin" preferences and shows a loading dialog. It then runs a background GET, sending a
 * bearer token, to the homework endpoint with that code appended. The nested JSON reply (terms,
 * each with a subject array) is flattened into parallel lists held by the activity. Back on the UI
 * thread, it shows either a "not found" message when no term was parsed, or a list whose adapter
 * reads those same lists by position. The loading dialog is closed at the end of either path.
 */
package com.evdanix.stouandroid.Homework;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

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

public class Fragment_more_homework_assignment extends AppCompatActivity {
    /**
     * Year and Semester get one entry per term. The four subject lists get one entry per subject
     * across all terms, in reply order. YearSemesterCount holds each term's subject count. All are
     * written in doInBackground and read only after onPostExecute.
     */
    ArrayList<String> Year = new ArrayList<>();
    ArrayList<String> Semester = new ArrayList<>();
    ArrayList<Integer> YearSemesterCount = new ArrayList<>();
    ArrayList<String> subj_code = new ArrayList<>();
    ArrayList<String> year_subj_tha_name = new ArrayList<>();
    ArrayList<String> send_act_date = new ArrayList<>();
    ArrayList<String> receive_date = new ArrayList<>();
    String DATA_CODE;
    progress po = new progress();
    JSONObject jsonObject1;
    JSONArray jsonArray1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more_homework_assignment);
        Toolbar toolbar_otp = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar_otp);
        this.getSupportActionBar().getClass();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = toolbar_otp.getNavigationIcon();
        upArrow.getClass();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        final SharedPreferences sharedPref_username = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        // Falls back to "not found!" when the key is missing, and that text is then appended to
        // the request URL as is.
        DATA_CODE = sharedPref_username.getString("DATA_CODE", "not found!");

        // Must start before the task runs; po.stopDown() in onPostExecute closes it.
        po.download(Fragment_more_homework_assignment.this); // start หน้าจอ load ขอ api

        final ListView show_subj2 = (ListView) findViewById(R.id.show_subj2);

        AsyncTask<String, Integer, String> mAsyncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {

            }

            protected String doInBackground(String... args) {
                HttpURLConnection urlConnection = null;
                all_url_api urlApi = new all_url_api();
                String url_ = urlApi.receiveHomework + DATA_CODE;
                String token = urlApi.Token;
                try {
                    URL url = new URL(url_);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token)); //send with token

                    urlConnection.connect();
                    int responseCode = urlConnection.getResponseCode();

                    // Only an HTTP 200 reply is parsed. Any other code leaves every list empty, so
                    // onPostExecute shows the "not found" text.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = urlConnection.getInputStream();
                        String line;
                        try {
                            // Only the first line of the body is read, so the whole JSON array
                            // must arrive on one line.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                            line = reader.readLine();
                        } finally {
                            in.close();
                        }

                        // Prefixing "" turns a null line (empty body) into the text "null", which
                        // JSONArray rejects with a JSONException that is caught below.
                        jsonArray1 = new JSONArray("" + line);

                        for (int i = 0; i < jsonArray1.length(); i++) {
                            jsonObject1 = jsonArray1.getJSONObject(i);
                            // The "subject" value is read as text and parsed again, so it may
                            // arrive as a nested array or as a string holding an array.
                            JSONArray jsonArrayA = new JSONArray(jsonObject1.getString("subject"));
                            // The term is recorded before its subjects. If a subject lacks a key,
                            // the JSONException stops parsing, so Year and Semester can then hold
                            // one more entry than YearSemesterCount.
                            Year.add(jsonObject1.getString("register_year"));
                            Semester.add(jsonObject1.getString("semester"));
                            String t = String.format(" jsonArray1 = %d,jsonArrayA : %d", i, jsonArrayA.length());
                            Log.d("TAG",t);

                            for (int j = 0; j < jsonArrayA.length(); j++) {
                                JSONObject subjectObject = new JSONObject(jsonArrayA.getString(j));
                                subj_code.add(subjectObject.getString("subj_code"));
                                year_subj_tha_name.add(subjectObject.getString("year_subj_tha_name"));
                                send_act_date.add(subjectObject.getString("send_act_date"));
                                receive_date.add(subjectObject.getString("receive_date"));
                            }
                            // Added after the inner loop. For terms with 3 and 2 subjects this
                            // gives [3, 2], while subj_code holds 5 entries with the first term's
                            // 3 at the front.
                            YearSemesterCount.add(jsonArrayA.length());
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return null;
            }


            protected void onPostExecute(String result) {
                super.onPostExecute(result);


                //Update the adapter

                if (Semester.size() == 0 && Year.size() == 0) {
                    ConstraintLayout con_listview = (ConstraintLayout) findViewById(R.id.frameLayout);
                    TextView text_not = new TextView(Fragment_more_homework_assignment.this);  // Instancia para o TextView
                    text_not.setText("ไม่พบข้อมูล");
                    text_not.setGravity(Gravity.CENTER);
                    text_not.setTextSize(18);
                    text_not.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); // Usando Params...
                    con_listview.addView(text_not); // Adiciona aq
                } else {
                    // The adapter has no copy of the data; it reads the activity's lists directly.
                    show_subj2.setAdapter(new EfficientAdapter01(getApplicationContext().getApplicationContext()));
                    show_subj2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                        }
                    });

                }
                po.stopDown();
            }

        };
        mAsyncTask.execute();


    }

    /**
     * The toolbar's up arrow closes this screen.
     */
    public boolean onOptionsItemSelected(MenuItem item_up) {
        switch (item_up.getItemId()) {


            case android.R.id.home:
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item_up);
    }

    /**
     * Caches a row's text views so a recycled row skips the findViewById lookups. It is stored as
     * the row's tag.
     */
    public class ViewHolder {

        TextView texthead;
        TextView textsubj_code;
        TextView textyear_subj_tha_name;
        TextView textsend_act_date;
        TextView textreceive_date;
    }

    public class EfficientAdapter01 extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        Context mContext;

        EfficientAdapter01(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {

            // Returns the first term's subject count, or 0 when there is none. With counts [3, 2]
            // only 3 rows appear, and positions 0 to 2 match the first term's subjects because
            // those lead the flat lists.
            return Integer.valueOf(YearSemesterCount.size() > 0 ? YearSemesterCount.get(0) : 0);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final Fragment_more_homework_assignment.ViewHolder holder;

            // A new row is inflated only when there is no recycled view; otherwise the holder is
            // taken back from the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.custom_listview_receive_activities_fragment, null);

                holder = new Fragment_more_homework_assignment.ViewHolder();
                holder.texthead = (TextView) convertView.findViewById(R.id.textViewHead);
                holder.textsubj_code = (TextView) convertView.findViewById(R.id.textCourseCode);
                holder.textyear_subj_tha_name = (TextView) convertView.findViewById(R.id.name_subject);
                holder.textsend_act_date = (TextView) convertView.findViewById(R.id.date_send);
                holder.textreceive_date = (TextView) convertView.findViewById(R.id.date_give);
                convertView.setTag(holder);
            } else {
                holder = (Fragment_more_homework_assignment.ViewHolder) convertView.getTag();
            }
            //set the data to be displayed

            if (position == 0) {
                holder.texthead.setText("  ภาคการศึกษาที่ " + Semester.get(position) + " ปีการศึกษาที่ " + Year.get(position));
                holder.texthead.setVisibility(View.VISIBLE);

            } else {

                holder.texthead.setVisibility(View.GONE);

            }
            // The position indexes the flat subject lists directly, which lines up with the first
            // term because getCount never goes past its count.
            holder.textsubj_code.setText(subj_code.get(position));
            holder.textyear_subj_tha_name.setText(year_subj_tha_name.get(position));
            holder.textsend_act_date.setText(send_act_date.get(position));
            holder.textreceive_date.setText(receive_date.get(position));


            return convertView;

        }
    }
}
