/*
 * Hosts the monthly calendar screen. onCreate sets the static
 * Activity_Main.main_calendar.calendarScope to "MONTHS" and places a new main_calendar fragment in
 * the showCalenFrag container. The list button swaps between that fragment and a
 * show_data_calendar_detail fragment, tracked by flag. The scope button switches the shared scope
 * to "WEEKS" and starts activities_calendar_main_week. Pulling down to refresh raises
 * calendarScope's refresh flag and rebuilds the calendar fragment's view. Both fragments are
 * created once in onCreate and reused on every swap.
 */
package com.evdanix.stouandroid.Calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.R;

public class activities_calendar_main_fragment extends AppCompatActivity {
    private ListView showdataActivity;
    Activity_Main.main_calendar MainCalen;
    show_data_calendar_detail ShowDedailCalen;
    ImageButton btn_list, btn_mode;
    SharedPreferences shared2;
    /**
     * 0 while MainCalen fills showCalenFrag, 1 while ShowDedailCalen does; only the list button
     * reads and flips it.
     */
    Integer flag;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more_activities_calendar);
        // Mode 0 is Context.MODE_PRIVATE. The stored DATA_NAME and DATA_CODE are only logged here,
        // with "not found!" as the fallback text.
        shared2 = getBaseContext().getSharedPreferences("UserLogin", 0);
        Log.d("TAG", ""+ shared2.getString("DATA_NAME", "not found!") + " " + shared2.getString("DATA_CODE", "not found!"));
        MainCalen = new Activity_Main.main_calendar();
        ShowDedailCalen = new show_data_calendar_detail();
        Toolbar tool = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(tool);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = tool.getNavigationIcon();
        drawable.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        showdataActivity = (ListView) findViewById(R.id.showdataActivity);
        btn_list = (ImageButton) findViewById(R.id.imageButton);
        btn_mode = (ImageButton) findViewById(R.id.scopeButton);
        flag = 0;
        // The scope is static and shared with the weekly screen, so onCreate resets it before the
        // first fragment is shown, and this screen opens in month mode.
        Activity_Main.main_calendar.calendarScope.setScope("MONTHS");
        setFragment(MainCalen);

        btn_list.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Example: a first tap with flag 0 shows ShowDedailCalen, hides the scope button
                // and sets flag 1. A second tap restores MainCalen, the list icon and the scope
                // button, and sets flag 0.
                if(flag == 0){
                    setFragment(ShowDedailCalen);
                    // The list icon depends on the shared scope: weekly24 for "MONTHS",
                    // bg_btn_calendar for any other value.
                    if(Activity_Main.main_calendar.calendarScope.getScope().equals("MONTHS")){
                        btn_list.setImageResource(R.drawable.weekly24);
                    }
                    else{
                        btn_list.setImageResource(R.drawable.bg_btn_calendar);
                    }
                    btn_mode.setVisibility(View.INVISIBLE);
                    flag = 1;
                }
                else if(flag == 1){
                    setFragment(MainCalen);
                    btn_list.setImageResource(R.drawable.bg_btn_list);
                    btn_mode.setVisibility(View.VISIBLE);
                    flag = 0;
                }

            }
        });



        btn_mode.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                    Log.d("TAG", "Clicked at iCon");
                    // The scope changes before the weekly activity starts; that activity's scope
                    // button acts only while the scope equals "WEEKS".
                    Activity_Main.main_calendar.calendarScope.setScope("WEEKS");
                    Intent intent = new Intent(getApplicationContext(), activities_calendar_main_week.class);
                    btn_mode.setImageResource(R.drawable.bg_btn_calendar);
                    startActivity(intent);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the transaction runs, so the flag is already true when MainCalen's
                // view is recreated.
                Activity_Main.main_calendar.calendarScope.setRefresh(true);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Detaching and re-attaching in one transaction destroys and recreates the
                // fragment's view without creating a new fragment instance.
                ft.detach(MainCalen);
                ft.attach(MainCalen);
                ft.commit();
                // The spinner stops right away because commit() only schedules the transaction,
                // and nothing here waits for reloaded data.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Replaces whatever fragment occupies showCalenFrag. commit() schedules the change on the main
     * thread, so the new fragment is not yet attached when this method returns.
     */
    public void setFragment( Fragment fragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.showCalenFrag, fragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts a new Activity_Main instead of finishing, so this screen stays beneath
                // it on the back stack.
                Intent intent = new Intent(getApplicationContext() , Activity_Main.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
