/*
 * Shows one personal news item and records its id in a comma-separated read list. Without a
 * "Notification_click" extra, the subject, detail and date come straight from intent extras and
 * the id from "Personal_News_Id". With the value "notification", the id comes from "ID_INFO" and
 * an anonymous AsyncTask fetches the item as JSON with a bearer token, then fills the same three
 * TextViews. In both cases the id is written to the read list in onCreate, before any fetch has
 * finished.
 */
package com.evdanix.stouandroid.News;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_person_news_detail extends AppCompatActivity {

    /**
     * Holds the "Notification_click" extra. Null means the screen was opened with the item's text
     * already in the intent.
     */
    String Notification;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_news_detail);

        Intent data = getIntent();
        Notification = data.getStringExtra("Notification_click");

        // set Bar
        Toolbar myToolBar = findViewById(R.id.gen_new_toolBar);
        setSupportActionBar(myToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Drawable drawable = myToolBar.getNavigationIcon();
        drawable.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        // This is the id used when opened from a notification. The branch without the extra
        // replaces it with "Personal_News_Id".
        String Get_Common_ID = getIntent().getStringExtra("ID_INFO");


        if (Objects.isNull(Notification)){
            Get_Common_ID = getIntent().getStringExtra("Personal_News_Id");
            TextView txtView_news_topic = findViewById(R.id.txtView_news_topic);
            TextView txtView_news_detail = findViewById(R.id.txtView_news_detail);
            TextView txtView_date = findViewById(R.id.txtView_date);
            txtView_news_topic.setText(getIntent().getStringExtra("subject"));
            txtView_news_detail.setText(getIntent().getStringExtra("detail"));
            txtView_date.setText(getIntent().getStringExtra("createDate")) ;
        } else {
            // Any other non-null value fetches nothing, so the TextViews keep their layout text
            // while the "ID_INFO" id is still recorded as read.
            if (Notification.equals("notification")){
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        String GetId = getIntent().getStringExtra("ID_INFO");
                        String post_url  = "";

                        all_url_api all_url_api= new all_url_api();
                        // The request URL is infosSpecific with the id appended, and
                        // all_url_api.Token is sent as the bearer token.
                        post_url = all_url_api.infosSpecific + GetId;
                        String post_token = all_url_api.Token;

                        HttpURLConnection conn;
                        URL url = null;

                        String MessageText = "";
                        try {
                            url = new URL(post_url);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setAllowUserInteraction(false);
                            conn.setInstanceFollowRedirects(true);
                            conn.setRequestMethod("GET");
                            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                            conn.setRequestProperty("Authorization", String.format("Bearer %s",post_token));
                            conn.connect();

                            // Any status other than 200 leaves MessageText empty, so "" is
                            // returned and onPostExecute changes nothing.
                            int Status = conn.getResponseCode();

                            if (Status == 200){
                                InputStream is = conn.getInputStream();
                                try {
                                    // Only the first line of the body is read, so the JSON is
                                    // expected on a single line.
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                                    MessageText = reader.readLine();
                                } finally {
                                    is.close();
                                    conn.disconnect();
                                }
                            }
                            return ""+MessageText;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The "Error - " text is not JSON, so onPostExecute's parse throws,
                            // the exception is printed and the views stay unchanged.
                            return "Error - " + e.getMessage();
                        }
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // An empty string marks a non-200 response.
                        if (!s.equals("")){
                            try {
                                JSONObject json = new JSONObject(s);

                                String subject = json.getString("subject");
                                String detail =json.getString("detail");
                                String createDate = json.getString("createDate");

                                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                                // createDate is read as a "T"-separated local timestamp with no
                                // zone, and text after the seconds is ignored by parse. A time
                                // part of "14:05:00" gives CreateTime "14:05".
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                                Date Time = format.parse(createDate);
                                String CreateTime = timeFormat.format(Time);

                                // The first ten characters, the yyyy-MM-dd part, go to
                                // Fragment_Home.dateThai, and the result is joined with the HH:mm
                                // time in this fixed pattern.
                                String newDate = String.format("%s เวลา %s น.",Fragment_Home.dateThai(createDate.substring(0,10)),CreateTime);

                                TextView txtView_news_topic = findViewById(R.id.txtView_news_topic);
                                TextView txtView_news_detail = findViewById(R.id.txtView_news_detail);
                                TextView txtView_date = findViewById(R.id.txtView_date);
                                txtView_news_topic.setText(subject);
                                txtView_news_detail.setText(detail);
                                txtView_date.setText(newDate) ;

                            } catch (JSONException | ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.execute();
            }
        }
        String Get_Personal_News_ID = Get_Common_ID;

        SharedPreferences userDetails = getSharedPreferences("UserLogin", MODE_PRIVATE);
        // "not found" is returned when the read list has never been saved.
        String readPreviousList = userDetails.getString("personalNewsReadList","not found");

        // A stored value "3,7" splits into ["3", "7"]. The default "not found" splits into the
        // single entry ["not found"].
        ArrayList<String> readList = new ArrayList<>(Arrays.asList(readPreviousList.split(",")));
        // notYetRead stays true only when the id is not yet in the list, and that is the case that
        // appends it.
        boolean notYetRead = true;
        for ( int i = 0; i < readList.size(); i++){
            if (Get_Personal_News_ID.equals(readList.get(i))){
                notYetRead = false;
                break;
            }
        }
        // With a stored list "3,7", id "7" leaves it unchanged and id "9" saves "3,7,9". With no
        // stored list the id alone is saved, so the list never starts with the "not found"
        // placeholder.
        if(notYetRead || readPreviousList.equals("not found")){
            //If currently id not in the read list (notYetRead = true)
            //OR readList is not in Shared Preference yet
            String newList;
            if (readPreviousList.equals("not found")){
                newList =  Get_Personal_News_ID;
            }
            else {
                newList = readPreviousList + "," + Get_Personal_News_ID;
            }
            SharedPreferences.Editor personalNewsData = userDetails.edit();
            personalNewsData.putString("personalNewsReadList",newList);
            // apply() updates the in-memory preferences at once, so the log line below already
            // shows the new list while the disk write finishes in the background.
            personalNewsData.apply();
        }

        Log.d("TAG", String.format("Personal_News_Id: %s", Get_Personal_News_ID));
        Log.d("TAG", String.format("personalNewsReadList in detail page after : %s", userDetails.getString("personalNewsReadList","not found")));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled here. Other items fall through to the
        // superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
