/*
 * Shows the personal news for the DATA_CODE stored in the "UserLogin" preferences. onCreate sets
 * up the toolbar and reads DATA_CODE. A WebApiTask is then started from onCreate and again from
 * every onResume. Each task sends a GET with a bearer token, parses the response in the background
 * into parallel id, subject, date-label and detail lists, and in onPostExecute swaps those lists
 * into the activity's fields and attaches a fresh EfficientAdapter01. The adapter and the click
 * handler both read the activity's lists by position. Read markers come from the comma-separated
 * ids under "personalNewsReadList".
 */
package com.evdanix.stouandroid.News;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class feed_new_person extends AppCompatActivity {

    ListView dataNewfeedPerson;
    /**
     * headerFeedNew, createDateFeedNew, FeedNewDetail and newsId are parallel lists, so one list
     * position refers to the same news item in each of them.
     */
    private ArrayList<String> headerFeedNew = new ArrayList<String>();
    private ArrayList<String> pdfFeednew;
    private ArrayList<String>  createDateFeedNew = new ArrayList<String>();
    private ArrayList<String> FeedNewDetail = new ArrayList<String>();
    private ArrayList<String> newsId = new ArrayList<String>();
    String DATA_CODE ;
    private ArrayList<Bitmap> imgFeedNew;
    /**
     * Assigned from the background thread in doInBackground.
     */
    public JSONArray jsonArray;
    progress po = new progress();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        pdfFeednew = new ArrayList<String>();
        imgFeedNew = new ArrayList<Bitmap>();

        po.download(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_news);
        dataNewfeedPerson = (ListView) findViewById(R.id.dataNewfeedperson);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Drawable upArrow = toolbar.getNavigationIcon();
        // setDisplayHomeAsUpEnabled above is what gives the toolbar a navigation icon to tint
        // white here.
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        SharedPreferences sharedPreferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        // When no code is stored, the default "not found!" is what gets appended to the request
        // URL.
        DATA_CODE = sharedPreferences.getString("DATA_CODE", "not found!");
        new WebApiTask().execute();

    }

    @SuppressLint("StaticFieldLeak")
    private class WebApiTask extends AsyncTask<String, Integer, String> {

        /**
         * These lists stay null unless a 200 response is parsed into a JSONArray; onPostExecute
         * uses that null to keep the previous lists.
         */
        private ArrayList<String> fetchedHeader;
        private ArrayList<String> fetchedCreateDate;
        private ArrayList<String> fetchedDetail;
        private ArrayList<String> fetchedNewsId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            all_url_api news = new all_url_api();

            String strUrl = news.new_person+DATA_CODE ;
            String getToken = news.Token ;
            StringBuilder resultJsonText = new StringBuilder();
            // This text is returned only for a non-200 response, and onPostExecute does not read
            // the returned string.
            resultJsonText.append("Not Success - code : ");

            HttpURLConnection httpConnect = null;
            try {
                URL url = new URL(strUrl);
                httpConnect = (HttpURLConnection) url.openConnection();
                httpConnect.setAllowUserInteraction(false);
                httpConnect.setInstanceFollowRedirects(true);
                httpConnect.setRequestMethod("GET");
                httpConnect.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                httpConnect.setRequestProperty("Authorization", String.format("Bearer %s", getToken));
                httpConnect.connect();

                if (httpConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpConnect.getInputStream();
                    Scanner scanner = new Scanner(inputStream, "utf-8");
                    // The "\A" delimiter makes the whole body a single token. An empty body gives
                    // "", which JSONArray rejects with a JSONException, so the method returns
                    // "Error - ..." and the fetched lists stay null.
                    String call_jsonText = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                    resultJsonText = new StringBuilder(call_jsonText);

                    jsonArray = new JSONArray(call_jsonText);

                    // Fresh lists are filled here and swapped in by onPostExecute, because each
                    // resume fetches again and would otherwise append duplicates.
                    fetchedHeader = new ArrayList<String>();
                    fetchedCreateDate = new ArrayList<String>();
                    imgFeedNew.clear();
                    fetchedNewsId = new ArrayList<String>();
                    fetchedDetail = new ArrayList<String>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element must be a JSON object for this cast to succeed.
                        JSONObject newsItem = (JSONObject) jsonArray.get(i);

                        // Every value of this item is read before any list is added to, so a
                        // failure partway through an item leaves the lists at equal length.
                        String id = newsItem.getString("id");
                        String subject = newsItem.getString("subject");

                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                        String time_th = sdf2.format(sdf1.parse(newsItem.getString("createDate")));
                        // substring(0,10) keeps the yyyy-MM-dd part of createDate for
                        // Fragment_Home.dateThai. For a createDate ending in "T08:30:00", the
                        // label ends with that result and the time 08:30.
                        String dateTH = String.format("%s เวลา %s น.", Fragment_Home.dateThai(newsItem.getString("createDate").substring(0,10)),
                                time_th);
                        String detail = newsItem.getString("detail");
                        fetchedNewsId.add(id);
                        fetchedHeader.add(subject);
                        fetchedCreateDate.add( (dateTH) );
                        fetchedDetail.add(detail);
                    }

                }
            } catch (IOException | JSONException | ParseException e) {
                e.printStackTrace();
                return "Error - " + e.getMessage();
            } finally {
                if (httpConnect != null) {
                    httpConnect.disconnect();
                }
            }

            return resultJsonText.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The swap replaces the field references instead of appending to them, so repeated
            // fetches from onResume never pile up duplicate rows.
            if (fetchedHeader != null) {
                headerFeedNew = fetchedHeader;
                createDateFeedNew = fetchedCreateDate;
                FeedNewDetail = fetchedDetail;
                newsId = fetchedNewsId;
            }
            Log.e("pdfaaa",String.valueOf(headerFeedNew.size()));


            SharedPreferences sharedPreferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
            String newsReadList = sharedPreferences.getString("personalNewsReadList", "not found");
            if(!newsReadList.equals("not found")) {
                Log.d("TAG", String.format("personalNewsReadList Loop : newsId.size = %d", newsId.size()));
                List<String> newsReadArray = Arrays.asList(newsReadList.split(","));
                ArrayList<String> newsReadArrayList = new ArrayList<String>(newsReadArray);
                int newsReadCounter = 0;

                // Counts, for each news id, every stored entry equal to it, so an id stored twice
                // counts twice. The total is only logged.
                for (int i=0; i<newsId.size(); i++) {
                    for (int j=0; j<newsReadArrayList.size(); j++) {
                        if (newsId.get(i).equals(newsReadArrayList.get(j))) {
                            newsReadCounter++;
                        }
                    }
                }
                Log.d("TAG", String.format("personalNewsReadList Loop : newsId.newsReadCounter = %d", newsReadCounter));
            }


            // A new adapter is attached after every fetch; it reads the activity's list fields
            // when it is called, so it sees the lists just swapped in.
            dataNewfeedPerson.setAdapter(new EfficientAdapter01(getApplicationContext().getApplicationContext()));
            po.stopDown();

            dataNewfeedPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(feed_new_person.this, Activity_person_news_detail.class);
                    // The row position indexes all four parallel lists, which line up because each
                    // item is added to all four together.
                    intent.putExtra("subject", headerFeedNew.get(position));
                    intent.putExtra("Personal_News_Id", newsId.get(position));
                    intent.putExtra("detail", FeedNewDetail.get(position));
                    intent.putExtra("createDate", createDateFeedNew.get(position));
                    startActivity(intent);
                }
            });

            dataNewfeedPerson.setDivider(null);
        }
    }

    public class EfficientAdapter01 extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        Context mContext;

        EfficientAdapter01(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return headerFeedNew.size();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, without reusing convertView.
            convertView  = mLayoutInflater.inflate(R.layout.custom_listview_newsperson_fragment, null);
            TextView txtv_Subject = (TextView) convertView.findViewById(R.id.customNews1_textView01);
            TextView txtv_Date = (TextView) convertView.findViewById(R.id.customNews1_textView02);
            ImageView customNews1_imageView02 = (ImageView) convertView.findViewById(R.id.customNews1_imageView02);
            // Every row starts unread and is switched to the read icon only when its id matches an
            // entry in the stored list.
            customNews1_imageView02.setImageResource(R.drawable.unread);

            txtv_Subject.setText(headerFeedNew.get(i));
            txtv_Date.setText(createDateFeedNew.get(i));

            SharedPreferences sharedPreferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
            String personalNewsReadList = sharedPreferences.getString("personalNewsReadList", "not found");
            if(!personalNewsReadList.equals("not found")) {
                Log.d("TAG", String.format("personalNewsReadList feed news person: %s", sharedPreferences.getString("personalNewsReadList", "not found")));
                ArrayList<String> personalNewsReadListArrayList = new ArrayList<String>(Arrays.asList(personalNewsReadList.split(",")));
                for (int j=0; j<personalNewsReadListArrayList.size(); j++) {
                    // Uses newsId at the same index as headerFeedNew, which relies on the two
                    // lists having equal length.
                    if (newsId.get(i).equals(personalNewsReadListArrayList.get(j))) {
                        customNews1_imageView02.setImageResource(R.drawable.read);
                    }
                }
            }
            return convertView;
        }

        @Override
        public Object getItem(int i) {
            // The adapter supplies no item objects or ids; the click handler works from the row
            // position alone.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    }

    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    @Override
    public void onResume()
    {  // After a pause OR at startup
        super.onResume();
        // The fresh task replaces the lists and the adapter, so read markers changed while the
        // detail screen was open are shown on return.
        new WebApiTask().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button, leaving this activity and returning
        // to the previous screen.
        onBackPressed();
        return true;
    }
}
