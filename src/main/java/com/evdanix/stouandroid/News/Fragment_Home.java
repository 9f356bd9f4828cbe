/*
 * Lists the general news in a RecyclerView. A background task fetches url_news and sets a new
 * ListNewsAdapter on every resume, so returning from a news item rebuilds the list from the
 * server. The adapter calls back here when an item is tapped, and this fragment redraws the rows.
 * dateThai is a static helper that turns a yyyy-MM-dd text into a day, a month name from MONTHS
 * and a Buddhist-era year.
 */
package com.evdanix.stouandroid.News;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The home tab: the general news from url_news, listed through ListNewsAdapter (a tap opens the
 * detail screen), reloaded on every resume so that read marks follow; and the way to the student's
 * own notices.
 */
public class Fragment_Home extends Fragment implements ListNewsAdapter.ListNewsAdapterCallback {
    /**
     * Twelve month names in calendar order; dateThai reads index month − 1.
     */
    private static final String[] MONTHS = {"มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม",
            "มิถุนายน", "กรกฎาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม"};

    private RecyclerView newsList;

    /** "yyyy-MM-dd" as a Thai date: day, Thai month name and Buddhist-era year. */
    public static String dateThai(String yyyyMMdd) {
        // The text must start as yyyy-MM-dd; anything after the tenth character is ignored. A
        // month part outside 01–12 gives an index outside MONTHS and throws.
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(5, 7));
        int day = Integer.parseInt(yyyyMMdd.substring(8, 10));
        // For example, a year part of 2000 with month "03" and day "05" gives 5, then MONTHS[2],
        // then 2543. parseInt drops the leading zero of the day, and 543 is added to turn the year
        // into the Buddhist era.
        return day + " " + MONTHS[month - 1] + " " + (year + 543);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        newsList = view.findViewById(R.id.home_news_list);
        newsList.setLayoutManager(new LinearLayoutManager(getContext()));
        view.findViewById(R.id.home_personal_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), feed_new_person.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh fetch, and the new adapter replaces the old one only when the
        // fetch succeeds.
        new NewsTask().execute(new all_url_api().url_news);
    }

    @Override
    public void onClickListNewsAdapter(JSONObject _json) {
        // Redraws all rows of the current adapter so a tapped item's new state shows at once.
        newsList.getAdapter().notifyDataSetChanged();
    }

    private class NewsTask extends AsyncTask<String, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... urls) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(urls[0]).openConnection();
                try {
                    // Any reply other than 200 gives null, and the list then keeps its previous
                    // adapter.
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
                    try {
                        // Only the first line of the body is parsed, so the news array must be on
                        // one line. The finally blocks close the reader and then disconnect, after
                        // the value to return has already been built.
                        return new JSONArray(reader.readLine());
                    } finally {
                        reader.close();
                    }
                } finally {
                    con.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray news) {
            // A failed fetch, or a fragment already detached, leaves the list as it was.
            if (news != null && isAdded()) newsList.setAdapter(new ListNewsAdapter(news, Fragment_Home.this));
        }
    }
}
