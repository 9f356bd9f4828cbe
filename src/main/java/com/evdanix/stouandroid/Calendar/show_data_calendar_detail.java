/*
 * Loads a calendar for the code stored under EDU_CODE and shows it as a list of month headings,
 * each followed by its activities. onCreateView reads the code and starts a background GET. The
 * task fills eventListTemp with month Strings and Content rows in display order, and its
 * onPostExecute hands that same list to CustomAdapter. The adapter tells the two kinds apart by
 * runtime type, drawing headings with one layout and activities with another, and opens the detail
 * screen only for activities.
 */
package com.evdanix.stouandroid.Calendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evdanix.stouandroid.Calendar.model.Content;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class show_data_calendar_detail extends Fragment {

    /**
     * Appended to the calendar URL; when the preference is missing this is the literal "not
     * found!", and that text is sent in the URL.
     */
    String EDU_ID;
    JSONArray jsonArray;
    int count;
    private Context context;
    ListView show_data_calendar_detail_2;
    JSONObject jsonObject;
    private CustomAdapter mAdapter;
    /**
     * Written by the background task and read by the adapter, which keeps this same reference
     * rather than a copy; holds month names as String and activities as Content.
     */
    ArrayList<Object> eventListTemp = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences EDU_PR = this.getActivity().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        EDU_ID = EDU_PR.getString("EDU_CODE","not found!");
        Log.i("TAG edu_id at calendar", EDU_ID);

        View view =  inflater.inflate(R.layout.fragment_show_data_calendar_detail, container, false);

        show_data_calendar_detail_2 = (ListView) view.findViewById(R.id.show_data_calendar_detail);
        // Kept for onPostExecute, which uses it for the toast and the adapter after the request
        // finishes.
        context = show_data_calendar_detail_2.getContext();

        new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {

            }
            @Override
            protected String doInBackground( String... strings) {
                all_url_api url = new all_url_api();

                // The code is appended straight onto the base URL with no separator or encoding
                // added here.
                String strUrl = url.calendar + EDU_ID;
                String Token  = url.Token;
                String line = "";
                Log.i("TAG subj2 at calendar", strUrl);

                HttpURLConnection con = null;
                try {
                    URL mUrl = new URL(strUrl);
                    con = (HttpURLConnection) mUrl.openConnection();
                    con.setAllowUserInteraction(false);
                    con.setInstanceFollowRedirects(true);
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    con.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    con.connect();

                    int HttpResult = con.getResponseCode();
                    InputStream inputStream = null;

                    // Any status other than 200 becomes an IOException, so the shared catch clears
                    // the list and reports "error".
                    if (HttpResult != 200){
                        throw new IOException("HTTP " + HttpResult);
                    }
                    inputStream = con.getInputStream();
                    try {
                        // Only the first line of the body is read, so the whole JSON array must
                        // arrive on one line. An empty body gives null, which turns into the text
                        // "null", fails to parse as an array and lands in the JSONException
                        // branch.
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"),8);
                        line = buffer.readLine();
                    } finally {
                        inputStream.close();
                    }
                    jsonArray = new JSONArray(line+"");

                    // Parses only while the list is empty, so a list that already holds rows is
                    // not appended to a second time.
                    if (eventListTemp.isEmpty()) {
                        for (int i = 0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            JSONArray tempArray2 = jsonObject.getJSONArray("activities");
                            Content content;
                            // A month whose activities array is empty adds no heading, so every
                            // heading has at least one row under it.
                            if (tempArray2.length() > 0) {

                                Log.i("TAG month",jsonObject.getString("month"));
                                eventListTemp.add(jsonObject.getString("month"));

                                for (int j = 0; j < jsonObject.getJSONArray("activities").length(); j++) {
                                    Log.i("TAG activities "+ j, jsonObject.getJSONArray("activities").getJSONObject(j).getString("title"));

                                    // The date format in JSON file
                                    DateTimeFormatter dtFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                                    DateTimeFormatter dtFormatter2 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                                    DateTimeFormatter dtFormatterOut = DateTimeFormatter.ofPattern("dd MMM y", new Locale("th", "TH"));

                                    // The pattern includes the time, but LocalDate.parse keeps
                                    // only the date, e.g. 2021-03-05T08:30:00 becomes 2021-03-05.
                                    LocalDate ld = LocalDate.parse(jsonObject.getJSONArray("activities").getJSONObject(j).getString("beginDate"),dtFormatter);
                                    LocalDate ld2 = LocalDate.parse(jsonObject.getJSONArray("activities").getJSONObject(j).getString("endDate"),dtFormatter2);

                                    // Shift to the Buddhist era year
                                    LocalDate ldB = ld.plusYears(543);
                                    LocalDate ld2B = ld2.plusYears(543);


                                    // The Thai locale only changes month names and leaves the
                                    // formatter on the ISO calendar, which is why 543 years are
                                    // added by hand. For example, 2021-03-05 to 2021-03-10 prints
                                    // as "05 <month> 2564 - 10 <month> 2564".
                                    String date_start = dtFormatterOut.format(ldB) + " - " + dtFormatterOut.format(ld2B);

                                    Log.i("TAG date start "+ j,date_start);

                                    // The formatted range is stored as the date, with title and
                                    // detail taken from the same activity object.
                                    content = new Content(jsonObject.getJSONArray("activities").getJSONObject(j).getString("title"), date_start, jsonObject.getJSONArray("activities").getJSONObject(j).getString("detail"));
                                    eventListTemp.add(content);
                                }
                            }

                        }
                    }


                } catch (IOException e) {
                    // Clearing on failure keeps a half-filled list off screen, and it lets a later
                    // run pass the isEmpty check.
                    eventListTemp.clear();
                    e.printStackTrace();
                    return "error";
                } catch (JSONException e) {
                    eventListTemp.clear();
                    e.printStackTrace();
                    return "error";
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                // null means success; onPostExecute treats any non-null result as a failure.
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.i("TAG  eventList ", eventListTemp.toString());
                // On failure a toast is shown, but the adapter is still set below, over the now
                // empty list.
                if (result != null) {
                    Toast.makeText(context, "โหลดข้อมูลไม่สำเร็จ", Toast.LENGTH_LONG).show();
                }

                show_data_calendar_detail_2.setAdapter(new CustomAdapter(context.getApplicationContext().getApplicationContext(), eventListTemp));


            }

        }.execute();

        return view;
    }

    /**
     * Adapter over the mixed list: Content entries become clickable activity rows, and every other
     * item is drawn as a month heading.
     */
    class CustomAdapter extends BaseAdapter {

        private static final int TYPE_CONTENT = 0;
        private static final int TYPE_DIVIDER = 1;

        private ArrayList<Object> activitiesArray;

        private LayoutInflater inflater;

        public CustomAdapter(Context context, ArrayList<Object> newsDataArray) {
            activitiesArray = newsDataArray;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return activitiesArray.size();
        }

        @Override
        public Object getItem(int position) {
            return activitiesArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // With two view types, ListView hands back a convertView only for a row of the same
            // type, so getView can reuse it without checking which layout it holds.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof Content ? TYPE_CONTENT
                    : TYPE_DIVIDER;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headings report disabled so they cannot be selected or highlighted.
            return getItemViewType(position) == TYPE_CONTENT;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            int type = getItemViewType(position);
            // Inflates a layout only when there is no recycled view to reuse.
            if (v == null) {
                if (type == TYPE_CONTENT) {
                    v = inflater.inflate(R.layout.list_section_item, parent, false);
                } else if (type == TYPE_DIVIDER) {
                    v = inflater.inflate(R.layout.list_section_header, parent, false);
                }

            }
            if (type == TYPE_CONTENT) {
                Content newsData = (Content) getItem(position);
                TextView titleTV = (TextView) v.findViewById(R.id.text1);
                TextView infoTV = (TextView) v.findViewById(R.id.text2);
                titleTV.setText(newsData.getTitle());
                infoTV.setText(newsData.getOnDate());
            } else if (type == TYPE_DIVIDER) {
                TextView headerText = (TextView) v.findViewById(R.id.textSeparator);
                // Any item that is not a Content must be a String here, or this cast throws.
                headerText.setText((String) getItem(position));
            }
            // The listener is replaced on every call because a recycled view may now show a
            // different position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Month headers have no detail to open
                    if (!(getItem(position) instanceof Content)) {
                        return;
                    }
                    Content content = (Content) getItem(position);
                    // Sends the formatted date range as createDate, along with title and detail.
                    // startActivity here is the enclosing fragment's method.
                    Intent intent = new Intent(context.getApplicationContext(), Activity_calendar_detail.class);
                    intent.putExtra("createDate", content.getOnDate());
                    intent.putExtra("subject", content.getTitle());
                    intent.putExtra("detail", content.getDetail());
                    startActivity(intent);
                }
            });
            return v;
        }

    }
}
