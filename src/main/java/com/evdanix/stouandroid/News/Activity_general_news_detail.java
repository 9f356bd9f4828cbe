/*
 * Shows one news item, with a topic, detail text, date-time, picture and an optional PDF link. The
 * `Notification_click` extra picks the path. With the value `notification`, a background task
 * downloads the whole news list, keeps the entry whose `id` equals the `ID_INFO` extra, and fills
 * the views once it finishes. Otherwise all content comes from intent extras, and the item's id is
 * added to the comma-separated `newReadList` preference. Both paths load the picture with
 * `DownloadImageTask` from the server's `uploads/` folder. The last selected news tab is also
 * saved in the `UserLogin` preferences on each open.
 */
package com.evdanix.stouandroid.News;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_general_news_detail extends AppCompatActivity {

    ImageView imgView_news_picture;
    TextView txtView_news_detail;
    TextView txtView_news_topic;
    TextView data_time;
    TextView toolbar_title;
    Intent i;
    String x;
    progress po = new progress();
    JSONObject jsonObjectA;
    /**
     * These fields are written by the notification task's background thread and read in its
     * `onPostExecute`, which runs after `doInBackground` returns.
     */
    String IMAGE, DETAIL, HEAD, PDF, HEAD_DETAIL, TIME, Notification;
    JSONArray jsonArray1;
    ImageView imgView_pdf_file;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_news_detail);

        //get intent
        i = getIntent();
        // get Toolbar
        Toolbar toolbar = findViewById(R.id.gen_new_toolBar);
        // Installing the toolbar as the action bar is what makes the following
        // `getSupportActionBar` calls return it.
        setSupportActionBar(toolbar);
        // get CLick from notification
        Notification = getIntent().getStringExtra("Notification_click");
        // Toolbar Title
        getSupportActionBar().setTitle(HEAD_DETAIL);
        // Toolbar Back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon exists only after home-as-up is enabled above; it is then tinted
        // white with `SRC_ATOP`.
        Drawable arrow = toolbar.getNavigationIcon();
        arrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        // Findview
        imgView_news_picture = findViewById(R.id.imgView_news_picture);
        imgView_pdf_file = findViewById(R.id.imgView_pdf_file);
        txtView_news_detail = findViewById(R.id.txtView_news_detail);
        data_time = findViewById(R.id.txtView_date);
        txtView_news_topic = findViewById(R.id.txtView_news_topic);
        toolbar_title = findViewById(R.id.toolbar_title);
        // SharePreferences
        SharedPreferences sharedPreferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        // The tab index is read from a static holder and stored as `lastNewsTabClicked`; the value
        // read just before the write is the one saved on the previous visit.
        int lastTab = DataSelect.lastTabSelected;
        Log.d("TAG", String.format("Last Selected Tab : %d", lastTab));
        int lastLoginNewsTabSelected = sharedPreferences.getInt("lastNewsTabClicked", 0);
        // This editor is reused by the read-list bookkeeping further down.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("lastNewsTabClicked", lastTab);
        editor.apply();


        //////////////////////////////////////////// NOTIFICATION /////////////////////////////////////////////////////////
        if (Notification.equals("notification")) {
            // The notification path fetches the full list because only the item id arrives with
            // the intent.
            new AsyncTask<String, Integer, String>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected String doInBackground(String... voids) {
                    all_url_api all_url_api = new all_url_api();
                    // This request sends no authorization header, unlike the registration
                    // conditions request.
                    String strURL = all_url_api.url_news;
                    try {
                        URL url = null;
                        url = new URL(strURL);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        try {

                        urlConnection.setAllowUserInteraction(false);
                        urlConnection.setInstanceFollowRedirects(true);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.connect();

                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = urlConnection.getInputStream();
                            // Only the first line of the body is read, so the whole JSON array is
                            // expected on a single line; the 8 is the reader's buffer size in
                            // characters.
                            BufferedReader input = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
                            String x;
                            try {
                                x = input.readLine();
                            } finally {
                                inputStream.close();
                            }
                            // If the body is empty, `x` is null and the concatenation produces the
                            // text `null`, which is not an array and ends in the `JSONException`
                            // handler.
                            jsonArray1 = new JSONArray("" + x); // Convert x (String) to JSON

                            // Every entry is scanned with no early exit, so if several share the
                            // id the last one wins; with no match the fields stay null.
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObjectA = new JSONObject(jsonArray1.getString(i)); // Access that JSON by index i
                                if (jsonObjectA.getString("id").equals(getIntent().getStringExtra("ID_INFO"))) {
                                    // The group object arrives as a nested JSON string; its `name`
                                    // becomes the action bar title.
                                    JSONObject jsonObjectB = new JSONObject(jsonObjectA.getString("infoGrp")); // Nested JSON inside loop
                                    HEAD = jsonObjectB.getString("name");
                                    HEAD_DETAIL = jsonObjectA.getString("subject");
                                    IMAGE = jsonObjectA.getString("image");
                                    Log.d("name image", IMAGE);
                                    DETAIL = jsonObjectA.getString("detail");
                                    PDF = jsonObjectA.getString("file");

                                    // Only the clock time is taken from `createDate`. A value
                                    // ending in `T14:05:00` gives `14:05`, which is appended to
                                    // the Thai-formatted date from `createDateTH`.
                                    SimpleDateFormat oridf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    Date dDatetime = oridf.parse(jsonObjectA.getString("createDate"));
                                    DateFormat df = new SimpleDateFormat("HH:mm");
                                    String startTime = df.format(dDatetime);
                                    String CreateDateTH = jsonObjectA.getString("createDateTH");
                                    TIME = String.format("%s เวลา %s น.", CreateDateTH, startTime);

                                    Log.d("TAG", String.format("json : %s", jsonObjectB.toString()));

                                }
                            }
                        }
                        } finally {
                            // Disconnect runs in this inner `finally`, so the connection is
                            // released even when parsing throws.
                            urlConnection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Results travel through the fields, so the return value is always null.
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    getSupportActionBar().setTitle(HEAD);
                    // A null or empty `file` value hides the PDF icon; otherwise tapping it opens
                    // the reader with that file name.
                    if (PDF == null || PDF.equals("")) {
                        imgView_pdf_file.setVisibility(View.GONE);
                    } else {
                        imgView_pdf_file.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Activity_general_news_detail.this, Activity_general_news_read_pdf.class);
                                intent.putExtra("PDF", PDF);
                                startActivity(intent);
                            }
                        });
                    }
                    data_time.setText(TIME);
                    txtView_news_detail.setText(DETAIL);
                    txtView_news_topic.setText(HEAD_DETAIL);
                    // The picture URL is the server base plus `uploads/` plus the image name from
                    // the matched entry.
                    new DownloadImageTask((ImageView) findViewById(R.id.imgView_news_picture))
                            .execute(all_url_api.base() + "uploads/" + IMAGE);
                }
            }.execute();
        }
        //////////////////////////////////////////// END NOTIFICATION /////////////////////////////////////////////////////////

        if (!Notification.equals("notification")) {
            // On this path the caller supplies every value as an intent extra: `title`, `detail`,
            // `image`, `time`, `HEAD` and `PDF`.
            toolbar_title.setText(i.getStringExtra("title"));

            SharedPreferences loginPreference = getSharedPreferences("UserLogin",MODE_PRIVATE);
            // `newReadList` holds the ids of opened items as one comma-separated string; `not
            // found` marks that no list has been stored yet.
            String newReadList = loginPreference.getString("newReadList", "not found");
            if (!newReadList.equals("not found")){
                Log.d("TAG", String.format("newReadList in detail page before : %s", loginPreference.getString("newReadList", "not found")));
                // The `ArrayList` copy gives a list that can be searched by index for the current
                // id.
                List<String> list = new ArrayList<String>(Arrays.asList(newReadList.split(",")));

                boolean bool = true;
                for (int ii = 0; ii < list.size(); ii++) {
                    if (getIntent().getStringExtra("ID_INFO").equals(list.get(ii))) {
                        bool = false;
                        break;
                    }
                }
                // The id is appended only when absent, so ids `12,15` plus a new id `20` become
                // `12,15,20`, while reopening `15` leaves the list unchanged.
                if (bool) {
                    editor.putString("newReadList", newReadList + "," + getIntent().getStringExtra("ID_INFO"));
                    editor.apply();
                }
                // `apply` updates the in-memory preferences immediately, so this log already shows
                // the appended id even though the disk write is asynchronous.
                Log.d("TAG", String.format("newReadList in detail page after : %s", loginPreference.getString("newReadList", "not found")));

            } else {
                // The first opened item starts the list with its id alone, with no leading comma.
                editor.putString("newReadList",getIntent().getStringExtra("ID_INFO"));
                editor.apply();
                Log.d("TAG", String.format("newReadList in detail page (not found) : %s", loginPreference.getString("newReadList", "not found")));
            }


            // An empty `PDF` extra hides the icon; the click listener below is still attached but
            // cannot be reached while the icon is hidden.
            if (i.getStringExtra("PDF").equals("")) {
                imgView_pdf_file.setVisibility(View.GONE);
            }
            Log.d("TAG", String.format("PDF :%s", i.getStringExtra("PDF")));
            txtView_news_detail.setText(i.getStringExtra("detail"));
            new DownloadImageTask((ImageView) findViewById(R.id.imgView_news_picture))
                    .execute(all_url_api.base() + "uploads/" + i.getStringExtra("image"));
            data_time.setText(i.getStringExtra("time"));
            txtView_news_topic.setText(i.getStringExtra("HEAD"));
            imgView_pdf_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Activity_general_news_detail.this, Activity_general_news_read_pdf.class);
                    intent.putExtra("PDF", i.getStringExtra("PDF"));
                    i.getStringExtra("PDF");
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a network stream on the calling thread, so it must not run on the main thread. A
     * failure to open is printed rather than thrown, and the decode then runs without a stream.
     */
    public static Bitmap getImage(String imageName) {
        Bitmap mIcon11 = null;
        InputStream in = null;
        try {
            Log.d("TAG", String.format(all_url_api.base() + "uploads/%s", imageName));
            in = new java.net.URL(all_url_api.base() + "uploads/" + imageName).openStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mIcon11 = BitmapFactory.decodeStream(in);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mIcon11;


    }

    /**
     * Loads one bitmap in the background and puts it into the image view given at construction.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL passed to `execute` is used.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                try {
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Formats a `yyyy-MM-dd` date as day, Thai month abbreviation and Buddhist-era year. The
     * `Calendar` month is zero-based, so May selects the fifth abbreviation, and any Gregorian
     * year Y prints as Y + 543.
     */
    public String dateChangeThai(String strDateTime) {
        String thumonth[] = {"ม.ค", "ก.พ", "มี.ค", "เม.ย", "พ.ค", "มิ.ย", "ก.ค", "ส.ค", "ก.ย", "ต.ค", "พ.ย", "ธ.ค"};
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int year = 0;
        int month = 0;
        int day = 0;

        try {
            Date date = inputDateFormat.parse(strDateTime);
            Log.d("changethai", strDateTime);
            Calendar itemYear = Calendar.getInstance();
            itemYear.setTime(date);
            year = itemYear.get(Calendar.YEAR);
            month = itemYear.get(Calendar.MONTH);
            day = itemYear.get(Calendar.DATE);
        } catch (ParseException e) {
            // If parsing fails, day, month and year stay 0, so the result is day 0, the first
            // month abbreviation and year 543.
            e.printStackTrace();
        }

        // Buddhist era year is Gregorian year + 543
        return String.format("%s %s %s" , day ,thumonth[month] ,year+543);

    }
}
