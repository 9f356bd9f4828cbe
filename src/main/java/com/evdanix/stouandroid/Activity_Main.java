/*
 * Hosts the main screen by swapping one fragment at a time into main_container from five tab
 * buttons. It picks which register fragment or popup to open from the UserLogin preferences and
 * the extras of the intent that started it. The nested calendar fragment fetches the academic
 * calendar for the student's EDU_CODE in a background task and keeps the days in a static map
 * shared by every instance, then marks them on the widget. Its calendarScope holder is static
 * state shared with other screens: the scope picks month or week display and which detail screen a
 * tap opens, and the refresh flag makes the next view reload.
 */
package com.evdanix.stouandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evdanix.stouandroid.Calendar.Activity_calendar_detail;
import com.evdanix.stouandroid.Calendar.Activity_calendar_detail_week;
import com.evdanix.stouandroid.Calendar.model.Content;
import com.evdanix.stouandroid.Exam.Fragment_exam_location;
import com.evdanix.stouandroid.Login.Activity_register_popup;
import com.evdanix.stouandroid.More.Fragment_More;
import com.evdanix.stouandroid.News.Fragment_Home;
import com.evdanix.stouandroid.RegisPandit.Fragment_register_pandit;
import com.evdanix.stouandroid.RegisPandit.Fragment_register_pandit_sub_type;
import com.evdanix.stouandroid.RegisPandit.Fragment_register_pandit_type;
import com.evdanix.stouandroid.Registraion.Fragment_Register;
import com.evdanix.stouandroid.StudentInfo.Fragment_personal_info;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The main screen: the tabs home, register, exam sites, personal info and more. The register tab
 * is the bachelor one for EDU_CODE "1" and the graduate one otherwise; a student who has not yet
 * accepted the registration terms (UserLogin statusR, set true at login) goes through the privacy
 * popup and then the conditions popup first. Screens that come back here after a registration
 * step (extras regis, panditRegister, panditTypeRegister, popupAccepted, statusR) open on the
 * register tab.
 */
public class Activity_Main extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each tab press builds a fresh fragment and replaces whatever is shown, so a tab keeps no
        // state between visits.
        findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new Fragment_Home());
            }
        });
        findViewById(R.id.tab_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegister();
            }
        });
        findViewById(R.id.tab_exam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new Fragment_exam_location());
            }
        });
        findViewById(R.id.tab_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new Fragment_personal_info());
            }
        });
        findViewById(R.id.tab_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new Fragment_More());
            }
        });

        // Only on first creation; after a configuration change the fragment manager restores the
        // shown fragment itself, and a second replace here would throw that state away.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // The register tab opens at start when regis is the int 1, when panditRegister is
            // true, or when statusR is present with any value; any other intent opens the home
            // tab.
            if (intent.getIntExtra("regis", 0) == 1 || intent.getBooleanExtra("panditRegister", false)
                    || intent.hasExtra("statusR")) {
                showRegister();
            } else {
                show(new Fragment_Home());
            }
        }
    }

    /**
     * The transaction is not added to the back stack, so Back leaves the activity instead of
     * stepping through earlier tabs.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    /**
     * The checks run in a fixed order and the first match wins, so the order itself is the rule. A
     * true statusR preference sends the student to the privacy popup. Next, a statusR extra
     * without popupAccepted leads to the conditions popup. After that, EDU_CODE "1" shows the
     * bachelor form whatever other extras are set, and only then do the graduate extras choose a
     * screen.
     */
    private void showRegister() {
        SharedPreferences userLogin = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        if (userLogin.getBoolean("statusR", false)) {
            // While the stored statusR stays true, every press of the register tab reopens this
            // popup and no register fragment is shown.
            startActivity(new Intent(this, Fragment_register_privacy_popup.class));
        } else if (intent.hasExtra("statusR") && !intent.getBooleanExtra("popupAccepted", false)) {
            // The privacy terms were just accepted; the registration conditions come next.
            intent.removeExtra("statusR");
            // CallFrom tells the popup which screen started it.
            Intent popup = new Intent(this, Activity_register_popup.class);
            popup.putExtra("CallFrom", "MainToRegister");
            startActivity(popup);
        } else if (userLogin.getString("EDU_CODE", "").equals("1")) {
            show(new Fragment_Register());
        } else if (intent.getBooleanExtra("panditTypeRegister", false)) {
            show(new Fragment_register_pandit_sub_type());
        } else if (intent.getBooleanExtra("panditRegister", false)) {
            show(new Fragment_register_pandit_type());
        } else {
            // With no graduate extra set, the graduate flow starts from its first screen.
            show(new Fragment_register_pandit());
        }
    }

    /**
     * The academic calendar in month or week scope: a dot under each day that has an activity,
     * today marked, and a tap on such a day opens its activity. The scope and the refresh request
     * are shared with the calendar screens through calendarScope.
     */
    public static class main_calendar extends Fragment {
        /**
         * Activity days keyed by CalendarDay and shared by every instance of this fragment, so a
         * recreated view can mark days without another request. A tap looks up the picked day here
         * through CalendarDay equality.
         */
        private static final Map<CalendarDay, Content> loaded = new HashMap<>();
        /**
         * The EDU_CODE the cached days belong to; it starts null, so the first view always treats
         * the cache as belonging to another level.
         */
        private static String loadedLevel;

        public static class calendarScope {
            /**
             * Any value other than "WEEKS" means month display and the month detail screen.
             */
            private static String scope = "MONTHS";
            /**
             * Starts true so the first calendar view in the process always fetches, even if days
             * are cached.
             */
            private static boolean refresh = true;

            public static void setScope(String newScope) {
                scope = newScope;
            }

            public static String getScope() {
                return scope;
            }

            public static void setRefresh(boolean newRefresh) {
                refresh = newRefresh;
            }
        }

        private MaterialCalendarView calendarView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.main_calendar, container, false);
            calendarView = view.findViewById(R.id.main_calendar_view);
            // The scope is read each time a view is created, so a change through setScope takes
            // effect on the next view, not on one already showing.
            calendarView.state().edit()
                    .setCalendarDisplayMode(calendarScope.getScope().equals("WEEKS") ? CalendarMode.WEEKS : CalendarMode.MONTHS)
                    .commit();
            calendarView.addDecorator(new CurrentDayDecatator(getContext()));
            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                    // Days with no activity have no entry, so a tap on them does nothing.
                    Content content = loaded.get(date);
                    if (content == null) return;
                    // The detail screen is chosen by the scope at tap time, not the scope the view
                    // was built with.
                    Intent intent = new Intent(getActivity(), calendarScope.getScope().equals("WEEKS")
                            ? Activity_calendar_detail_week.class : Activity_calendar_detail.class);
                    intent.putExtra("subject", content.getTitle());
                    intent.putExtra("detail", content.getDetail());
                    intent.putExtra("createDate", content.getOnDate());
                    startActivity(intent);
                }
            });
            // If the student's level differs from the cached one, the cache is emptied so days
            // from another level are never marked.
            String eduCode = getActivity().getSharedPreferences("UserLogin", Context.MODE_PRIVATE).getString("EDU_CODE", "");
            if (!eduCode.equals(loadedLevel)) {
                loaded.clear();
                loadedLevel = eduCode;
            }
            // The fetch runs when a refresh was asked for or nothing is cached. A load that
            // succeeds with no activities leaves the map empty, so each later view fetches again.
            if (calendarScope.refresh || loaded.isEmpty()) {
                // The address is the calendar base with the EDU_CODE appended right after its
                // trailing slash; an empty code asks for the bare calendar address.
                new LoadTask().execute(new all_url_api().calendar + eduCode);
            } else {
                decorate();
            }
            return view;
        }

        private void decorate() {
            // The dot colour comes from colorGreen and the dotted days are the current keys of the
            // shared map.
            calendarView.addDecorator(new EventDecorator(getResources().getColor(R.color.colorGreen), loaded.keySet()));
        }

        /**
         * Runs the request off the main thread and returns null on any failure; the result is
         * applied in onPostExecute on the main thread.
         */
        private class LoadTask extends AsyncTask<String, Void, Map<CalendarDay, Content>> {
            @Override
            protected Map<CalendarDay, Content> doInBackground(String... urls) {
                Map<CalendarDay, Content> days = new HashMap<>();
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(urls[0]).openConnection();
                    con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    con.setRequestProperty("Authorization", String.format("Bearer %s", new all_url_api().Token));
                    // On a non-200 reply the task returns null, so the cache and the refresh flag
                    // stay as they were.
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
                    // Only the first line of the body is parsed, so the whole JSON array must
                    // arrive on one line. The array holds one object per month, each with an
                    // activities array.
                    JSONArray months = new JSONArray(reader.readLine());
                    reader.close();
                    for (int m = 0; m < months.length(); m++) {
                        JSONArray activities = months.getJSONObject(m).getJSONArray("activities");
                        for (int a = 0; a < activities.length(); a++) {
                            JSONObject activity = activities.getJSONObject(a);
                            String begin = activity.getString("beginDate");
                            // beginDate must start as yyyy-MM-dd: characters 0–3 give the year,
                            // 5–6 the month and 8–9 the day, and one is taken off the month before
                            // it goes to CalendarDay.from. A shorter or non-numeric value throws,
                            // and the catch below then discards the whole load.
                            CalendarDay day = CalendarDay.from(Integer.parseInt(begin.substring(0, 4)),
                                    Integer.parseInt(begin.substring(5, 7)) - 1, Integer.parseInt(begin.substring(8, 10)));
                            // The Content keeps the first ten characters of beginDate as its date.
                            // Two activities that begin on the same day share one key, so the
                            // later one in the reply replaces the earlier one.
                            days.put(day, new Content(activity.getString("title"), begin.substring(0, 10), activity.getString("detail")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (con != null) con.disconnect();
                }
                return days;
            }

            @Override
            protected void onPostExecute(Map<CalendarDay, Content> days) {
                // A failed load changes nothing. A fragment no longer attached is skipped, because
                // decorate needs its resources and view.
                if (days == null || !isAdded()) return;
                loaded.clear();
                loaded.putAll(days);
                // From here on, views reuse the cache until some screen calls setRefresh(true).
                calendarScope.setRefresh(false);
                decorate();
            }
        }
    }
}
