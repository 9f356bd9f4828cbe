/*
 * Shows the courses the student has picked for registration, totals their prices and lists any
 * chosen fees, all read from the static lists in DataSelect_pandit. onCreate reads EDU_CODE from
 * the UserLogin preferences and starts WebApiTask to fetch a remark text for that code. It also
 * wires three buttons: cancel clears both lists and goes to Activity_Main, add closes this screen,
 * and next clears the fees and opens a condition screen picked by EDU_CODE. onResume rebuilds the
 * list and the total each time the screen returns. Each row's cancel button removes its course and
 * calls onResume again to refresh.
 */
package com.evdanix.stouandroid.RegisPandit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.RegisPandit.model.PanditCourse;
import com.evdanix.stouandroid.RegisPandit.model.PanditFee;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect_pandit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_register_select_pandit_first extends AppCompatActivity {

    Button btn_cancel;
    Button btn_add;
    Button btn_next;
    TextView textViewSum;
    ListView listView;
    TextView remarkText;

    /**
     * Education level code from the UserLogin preferences, or "not found!" when none is stored; it
     * picks the remark endpoint, the next screen and, in the adapter, whether prices are shown.
     */
    String EDU_CODE;
    /**
     * Remark text written by WebApiTask on its background thread and read in onPostExecute on the
     * UI thread; it stays null if the request fails or the status is not 200.
     */
    String annoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_select_pandit_first);

        remarkText = (TextView)findViewById(R.id.textView5);

        Toolbar toolbarOtpSelected = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbarOtpSelected);
        // Turning the up button on makes the toolbar create its navigation icon, so
        // getNavigationIcon below returns a drawable that can be tinted white; the up button is
        // then turned off again.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Drawable upArrow = toolbarOtpSelected.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        SharedPreferences sharedpreferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        EDU_CODE = sharedpreferences.getString("EDU_CODE","not found!");

        btn_add = (Button)findViewById(R.id.add_regis_btn);
        btn_next = (Button)findViewById(R.id.save_resgis_btn);
        btn_cancel = (Button)findViewById(R.id.cancel_regis_btn);

        TextView textEducationFee = (TextView)findViewById(R.id.textEducationFee);

        // The request runs off the UI thread; the remark view is filled later in onPostExecute,
        // after the rest of onCreate has finished.
        WebApiTask webApiTask = new WebApiTask();
        webApiTask.execute();

        // Fee names are joined with newlines, with none before the first, so fees A and B give A,
        // newline, B; with no fees the view is removed from the layout.
        if(DataSelect_pandit.feeSelected.size() > 0) {
            String feeText = "";
            for (int i = 0; i < DataSelect_pandit.feeSelected.size(); i++) {
                PanditFee item = (PanditFee) DataSelect_pandit.feeSelected.get(i);
                if(i == 0){
                    feeText = item.getFeeName();
                }
                else {
                    feeText += "\n" + item.getFeeName();
                }
            }
            textEducationFee.setText(feeText);
        }
        else {
            textEducationFee.setVisibility(View.GONE);
        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both shared selection lists are emptied so a later registration starts fresh,
                // then Activity_Main is opened and this screen closed.
                DataSelect_pandit.feeSelected.clear();
                DataSelect_pandit.subjectSelected.clear();
                Intent intent = new Intent(Activity_register_select_pandit_first.this, Activity_Main.class);
                finish();
                startActivity(intent);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the fee list is cleared here; the chosen courses stay in subjectSelected
                // for the next screen. Codes 2 and 3 pick their own screens, and every other
                // value, including 4 and the "not found!" default, goes to the PhD condition
                // screen.
                DataSelect_pandit.feeSelected.clear();
                if (EDU_CODE.equals("2")){
                    Intent intent = new Intent(Activity_register_select_pandit_first.this, Activity_register_pandit_condition.class);
                    finish();
                    startActivity(intent);
                }
                else if (EDU_CODE.equals("3")) {
                    Intent intent = new Intent(Activity_register_select_pandit_first.this, Activity_register_pandit_condition_master.class);
                    finish();
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(Activity_register_select_pandit_first.this, Activity_register_pandit_condition_phd.class);
                    finish();
                    startActivity(intent);
                }

            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this screen returns to the one below it in the back stack with both
                // selection lists kept, so more courses can be added.
                finish();
            }
        });
    }
    @Override
    protected void onResume(){
        super.onResume();

        // Built in onResume instead of onCreate so the list and total reflect any change to
        // subjectSelected made while this screen was away, and so a row cancel can refresh by
        // calling this method.
        listView = (ListView) findViewById(R.id.ListView_Save);
        listView.setAdapter(
                new CustomAdapter(getApplicationContext(), DataSelect_pandit.subjectSelected)
        );

        // Each course adds its stdPrice when its book flag is Y and its servicePrice otherwise;
        // for example, a course with a book at 1500 and one without at a service price of 300 give
        // 1800.
        Integer Summary = 0;
        for (int i = 0; i < DataSelect_pandit.subjectSelected.size(); i++) {
            PanditCourse item = (PanditCourse) DataSelect_pandit.subjectSelected.get(i);

            if(item.getSelectedBook().equals("Y")) {
                Summary += item.getStdPrice();
            }
            else {
                Summary += item.getServicePrice();
            }
            Log.i("TAG", String.format("Summary(%d) : %d", i, Summary));
        }

        textViewSum = (TextView)findViewById(R.id.textView3);

        // The pattern groups thousands with commas and allows at most two decimals, so the 1800
        // above shows as 1,800.
        DecimalFormat formatter = new DecimalFormat("###,###,###.##");
        textViewSum.setText(formatter.format(Summary));
    }

    // Adapter for the selected courses
    public class CustomAdapter extends BaseAdapter{
        /**
         * The same list object held in DataSelect_pandit is passed in, so removing from it in a
         * row's cancel handler changes the shared selection.
         */
        ArrayList<Object> coursesArray;
        LayoutInflater inflater;

        public CustomAdapter(Context context, ArrayList<Object> coursesArray) {
            this.coursesArray = coursesArray;
            inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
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
        public View getView(final int position, View v, ViewGroup parent) {
            final PanditCourse item = (PanditCourse) getItem(position);
            // A new row is inflated on every call; the recycled view passed in as v is not reused.
            v = inflater.inflate(R.layout.custom_listview_register_selected_activity, null);

            TextView textCourseCode = (TextView) v.findViewById(R.id.textCourseCode);
            TextView textCourseName = (TextView) v.findViewById(R.id.textCourseName);

            TextView textPrice = (TextView) v.findViewById(R.id.textPrice);
            TextView textPlan = (TextView) v.findViewById(R.id.textPlan);
            TextView textExType01 = (TextView) v.findViewById(R.id.textExType01);
            TextView textExType2 = (TextView) v.findViewById(R.id.textExType2);
            TextView textExDate1 = (TextView) v.findViewById(R.id.textExDate1);
            TextView textExDate2 = (TextView) v.findViewById(R.id.textExDate2);
            Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);

            // Only the code, name, first exam date, price label and cancel button stay visible in
            // these rows; the first exam type keeps its space while hidden.
            textPlan.setVisibility(View.GONE);
            textExType01.setVisibility(View.INVISIBLE);
            textExType2.setVisibility(View.GONE);
            textExDate2.setVisibility(View.GONE);

            textCourseCode.setText(item.getCourseCode());
            textCourseName.setText(item.getCourseName());
            textExDate1.setText(item.getExDate());
            DecimalFormat formatter = new DecimalFormat("###,###,###.##");

            // The book flag picks the label; with EDU_CODE 4 it is shown without an amount,
            // otherwise with stdPrice or servicePrice, the same price that onResume adds to the
            // total.
            if(item.getSelectedBook().equals("Y")) {
                if(EDU_CODE.equals("4")) {
                    textPrice.setText("\u0e0b\u0e37\u0e49\u0e2d\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d");
                }
                else {
                    textPrice.setText(String.format("\u0e0b\u0e37\u0e49\u0e2d\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d : %s \u0e1a\u0e32\u0e17",
                            formatter.format(item.getStdPrice()).toString()));
                }
            } else {
                if(EDU_CODE.equals("4")) {
                    textPrice.setText("\u0e44\u0e21\u0e48\u0e0b\u0e37\u0e49\u0e2d\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d");
                }
                else {
                    textPrice.setText(String.format("\u0e44\u0e21\u0e48\u0e0b\u0e37\u0e49\u0e2d\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d : %s \u0e1a\u0e32\u0e17",
                            formatter.format(item.getServicePrice()).toString()));
                }
            }


            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position was captured when this row was built; calling onResume afterwards
                    // sets a new adapter and recomputes the total, so the remaining rows get fresh
                    // positions.
                    DataSelect_pandit.subjectSelected.remove(position);
                    onResume();
                }
            });
            return v;
        }
    }

    private class WebApiTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            HttpURLConnection urlConnection = null;
            try {
                all_url_api constant = new all_url_api();
                String token = constant.Token;
                String urlString = null;
                // Codes 2, 3 and 4 each map to their own annotation path under
                // constant.annotations; any other code leaves urlString null.
                if(EDU_CODE.equals("2"))
                    urlString = constant.annotations + "Pandit/AnnotationRegis";
                else if(EDU_CODE.equals("3"))
                    urlString = constant.annotations + "Master/AnnotationRegis";
                else if(EDU_CODE.equals("4"))
                    urlString = constant.annotations + "Doctor/AnnotationRegis";

                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");

                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The request carries the token from all_url_api as a Bearer authorization header.
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                urlConnection.connect();

                if (urlConnection.getResponseCode() == 200)
                {
                    InputStream is = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    // Only the first line of the body is read, so the JSON object must arrive on a
                    // single line.
                    String response = reader.readLine();

                    is.close();

                    JSONObject jObject = new JSONObject(response + "");

                    // A response without an annoText key throws JSONException, which is caught
                    // below and leaves annoText unchanged.
                    annoText = jObject.getString("annoText");
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            finally {
                // The connection is closed on success and after either caught exception;
                // urlConnection is still null if the failure came before openConnection.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after doInBackground; the fixed prefix is followed by
            // annoText, which String.format prints as null when the fetch did not set it.
            remarkText.setText(String.format("\u0e2b\u0e21\u0e32\u0e22\u0e40\u0e2b\u0e15\u0e38 : %s", annoText));
        }
    }
}
