/*
 * Shows the logged-in student's most recent exam-site move, and a map marker for the new site when
 * its coordinates are known. onCreate reads the student code, shows progress, opens the terms
 * popup on top, sizes the map container, requests the map and starts WebApiTask. WebApiTask
 * fetches the site list and the move list on a background thread, picks this student's latest move
 * and looks up the new site's coordinates into the activity's fields. Its post-step fills the text
 * views and either shows a no-data message or requests the map again. onMapReady places the marker
 * only when lat and lon are set, so a first call that runs before the data arrives hides the map.
 */
package com.evdanix.stouandroid.TransferMap;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_more_move_examlocation extends AppCompatActivity implements OnMapReadyCallback {

    private LocationRequest mLocationRequest;
    private GoogleMap mMap;
    /**
     * Request code passed with the location permission request made in onMapReady.
     */
    private static final int MY_REQUEST_INT = 177;
    progress po;
    SupportMapFragment mapFragment;
    JSONArray jsonArray,jsonArray01,jsonArray2,jsonArray3,getDeatailJA;
    JSONObject jsonObject,jsonObject01,jsonObject2,jsonObject3;
    /**
     * These hold the chosen move record's values and are read in onPostExecute. They stay null
     * when no record for this student is found, and setText(null) then shows an empty text.
     */
    String DATA_CODE,oldSiteCode,oldSiteName,newSiteCode,newSiteName,moveType,docNumber,askYear,confirmDate;
    /**
     * Parallel lists filled in record order: index i in each list comes from move record i. This
     * is why TimeUpdate.get(i) in the loop refers to the current record.
     */
    ArrayList<String> id = new ArrayList<>();
    ArrayList<String> studentCode = new ArrayList<>();
    ArrayList<String> examsiteCode = new ArrayList<>();
    ArrayList<String> newSiteNames = new ArrayList<>();
    ArrayList<String> moveTypes = new ArrayList<>();
    ArrayList<String> docNumbers = new ArrayList<>();
    ArrayList<String> terms = new ArrayList<>();
    ArrayList<String> years = new ArrayList<>();
    ArrayList<String> askYears = new ArrayList<>();
    ArrayList<String> confirmDates = new ArrayList<>();
    ArrayList<String> place_field = new ArrayList<>();
    ArrayList<String> condition_test = new ArrayList<>();
    ArrayList<String> newSiteCodes = new ArrayList<>();
    ArrayList<String> oldSiteNames = new ArrayList<>();
    ArrayList<String> TimeUpdate = new ArrayList<>();
    /**
     * Receives one site name for every site-list entry whose code matches a selected move's new
     * site code.
     */
    ArrayList<String> schoolname = new ArrayList<>();
    /**
     * Boxed so that null can mean "no coordinates". onMapReady checks this before adding a marker.
     */
    Double lat,lon;
    /**
     * Stays null unless a selected move's new site code is found in the site list. onPostExecute
     * uses it to choose between the no-data message and the map.
     */
    String matchedSiteName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more_move_examlocation);

        final SharedPreferences share = this.getSharedPreferences("UserLogin", MODE_PRIVATE);
        // If no code is stored, the default string is compared against each record's studentCode,
        // so normally no record is selected.
        DATA_CODE = share.getString("DATA_CODE" , "not found!");
        po = new progress();
        // Stopped at the end of WebApiTask.onPostExecute.
        po.download(this); // เอา po ไปเช็คที่ onPostExecute เพื่อแสดง progressdialog
        // The popup opens above this activity while the data for this screen keeps loading
        // underneath.
        startActivity(new Intent(this,Fragment_more_change_exam_location_privacy_popup.class));

        mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.mapView);

        // map
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Log.d("TAG", String.format("width:%d, height: %d", width, height));

        ConstraintLayout map = findViewById(R.id.mapView);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) map.getLayoutParams();
        // The map area is the display height minus 800 pixels. For example, a 1920-pixel-tall
        // display gives a map 1120 pixels high.
        params.height = height -800;
        map.setLayoutParams(params);

        // This is needed only when the layout holds no map fragment in mapView. A new one is then
        // created and placed there.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace( R.id.mapView, mapFragment).commit();
        }
        // The first map request. It usually completes before WebApiTask has set lat and lon, and
        // in that case onMapReady hides the map.
        mapFragment.getMapAsync(this);

        Toolbar toolbar = findViewById(R.id.toolbar9);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        final ScrollView mainScrollView = findViewById(R.id.ScollView_more_move_examlocation);
        ImageView transparentImageView = findViewById(R.id.transparent_image2);

        transparentImageView.setOnTouchListener(new ImageView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every branch returns false, so the overlay never consumes the touch and the
                // event still reaches the views under it. The calls only decide whether the
                // ScrollView may take over the gesture.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        // Repeated on every move event, so the ScrollView stays blocked for the
                        // whole drag until ACTION_UP.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return false;
                }
            }
        });

        new Fragment_more_move_examlocation.WebApiTask().execute();

    }

    /**
     * The request is built only if at least one location permission is already granted. Otherwise
     * mLocationRequest stays null.
     */
    protected void createLocationRequest() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(5000);                 //Set the desired interval for active location updates
            mLocationRequest.setFastestInterval(1000);          //Explicitly set the fastest interval for location updates,
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);// set the priority level based on your application needs
            Log.d("TAG",String.format("createLocationRequest is current"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // With neither permission granted, both are requested (API 23+ only) and the my-location
        // layer stays off; the site marker and map visibility are still handled below.
        if (ActivityCompat.checkSelfPermission(Fragment_more_move_examlocation.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(Fragment_more_move_examlocation.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Fragment_more_move_examlocation.this.requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, MY_REQUEST_INT);
            }
        } else {
            // Reached only when at least one location permission is granted, which the my-location
            // layer requires.
            mMap.setMyLocationEnabled(true);
        }
        Log.d("TAG", "onMapReady : Yes");

        // WebApiTask sets lat and lon one after the other on its own thread, so both are checked.
        if (lat != null && lon != null){
            Log.d("TAG",String.format("Site Name : %s",matchedSiteName));
            LatLng link = new LatLng(lat, lon);
            Marker schoolLoca = mMap.addMarker(new MarkerOptions()
                    .position(link)
                    .title(matchedSiteName)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(link));
            // This immediately replaces the plain move above, so the camera ends centred on the
            // site at zoom level 16.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(link,16));
            // Shows the marker's title, the matched site name, without a tap.
            schoolLoca.showInfoWindow();
            ConstraintLayout map = findViewById(R.id.mapView);
            // Made visible again because an earlier onMapReady call without coordinates may have
            // hidden it.
            map.setVisibility(View.VISIBLE);
        }else {
            ConstraintLayout map = findViewById(R.id.mapView);
            map.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole scrolling detail view, including the map and all move fields.
     */
    public void setLayout(){
        ScrollView fragment_more_withdraw_main = findViewById(R.id.ScollView_more_move_examlocation);
        fragment_more_withdraw_main.setVisibility(View.GONE);
    }

    /**
     * Makes two GET requests in sequence on one background thread and writes the results into the
     * activity's fields, which onPostExecute reads once the task finishes.
     */
    private class WebApiTask extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            all_url_api all_url_api = new all_url_api();
            String exammoveexams = all_url_api.exam_site_moves;
            String examschedulesite = all_url_api.exam_schedule_site;
            String Token = all_url_api.Token;

            HttpURLConnection urlConnection = null;
            HttpURLConnection urlConnPost = null;
            try {
                // The site list is fetched first so its array is ready for coordinate lookups
                // while the moves are scanned.
                urlConnection = (HttpURLConnection) new URL(examschedulesite).openConnection();
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                urlConnection.connect();

                // Stays null if the site request is not 200. Moves are still read, but no
                // coordinates or matchedSiteName are set.
                JSONArray jsonExamSiteArray = null;
                //ข้อมูล JSON Array จาก all_url
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    try (Scanner scanner = new Scanner(inputStream, "utf-8")) {
                        result = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    }
                    // A body that is not a JSON array throws JSONException, and that ends the
                    // whole task, so the move list is not read either.
                    jsonExamSiteArray = new JSONArray(result);
                }
                urlConnPost = (HttpURLConnection) new URL(exammoveexams).openConnection();
                urlConnPost.setAllowUserInteraction(false);
                urlConnPost.setInstanceFollowRedirects(true);
                urlConnPost.setRequestMethod("GET");
                urlConnPost.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnPost.setRequestProperty("Authorization", String.format("Bearer %s", Token));

                urlConnPost.connect();

                //ข้อมูล JSON Array จาก all_url
                if (urlConnPost.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    InputStream inputStream = urlConnPost.getInputStream();
                    try (Scanner scanner = new Scanner(inputStream, "utf-8")) {
                        result = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    }
                    // Kept in a field. The loop below reads each element as a JSON object.
                    jsonArray = new JSONArray(result);
                    Log.d("TAG",String.format("jsonArray: %d",jsonArray.length()));

                    String latestOwnUpdate = null;
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws JSONException when a key is missing. That aborts the
                        // loop, and any fields set from earlier records are kept.
                        id.add(jsonObject.getString("id"));
                        examsiteCode.add(jsonObject.getString("oldSiteCode"));
                        oldSiteNames.add(jsonObject.getString("oldSiteName"));
                        newSiteCodes.add(jsonObject.getString("newSiteCode"));
                        newSiteNames.add(jsonObject.getString("newSiteName"));
                        moveTypes.add(jsonObject.getString("moveType"));
                        docNumbers.add(jsonObject.getString("docNumber"));
                        terms.add(jsonObject.getString("term"));
                        years.add(jsonObject.getString("year"));
                        confirmDates.add(jsonObject.getString("confirmDate"));
                        TimeUpdate.add(jsonObject.getString("lastUpdate")); //เอาไว้เช็คอันให้อัพเดททีหลัง
                        askYears.add(jsonObject.getString("askYear")); // เอามาใส่
                        if(DATA_CODE.equals(jsonObject.getString("studentCode"))){ //เช็ค scode ของ sid ว่าตรงไหม
                                // Only this student's records 0..i are compared, as strings,
                                // so it matches time order only for fixed-width,
                                // most-significant-first timestamps. A later matching record that
                                // passes overwrites all fields set here.
                                if (latestOwnUpdate == null || TimeUpdate.get( i ).compareTo( latestOwnUpdate ) >= 0){ //เช็คว่าอันล่าสุด ตรงกัน จ้า!
                                    // Because of >=, a later record with an equal time string
                                    // replaces an earlier one. In a string comparison "10:05"
                                    // ranks after "09:50", but "9:50" would rank after "10:05".
                                    latestOwnUpdate = TimeUpdate.get( i );

                                    oldSiteCode = jsonObject.getString("oldSiteCode");
                                    oldSiteName = jsonObject.getString("oldSiteName");
                                    newSiteCode = jsonObject.getString("newSiteCode");
                                    newSiteName = jsonObject.getString("newSiteName");
                                    moveType = jsonObject.getString("moveType");
                                    docNumber = jsonObject.getString("docNumber");
                                    askYear = jsonObject.getString("askYear");
                                    confirmDate = jsonObject.getString("confirmDate");

                                    // School in array ExamSite to get lat, lon
                                    if (jsonExamSiteArray != null) {
                                        Log.d("TAG",String.format("jsonExamSiteArray: %d",jsonExamSiteArray.length()));
                                        // All site entries are scanned without stopping. If
                                        // several share the code, the last one's coordinates win
                                        // and each one adds a name to schoolname.
                                        for (int ii = 0; ii< jsonExamSiteArray.length(); ii++){
                                            JSONObject InExamSiteObject = jsonExamSiteArray.getJSONObject(ii);
                                            if (jsonObject.getString("newSiteCode").equals(InExamSiteObject.getString("code"))){
                                                schoolname.add(InExamSiteObject.getString("name"));
                                                // The title comes from the move record's
                                                // newSiteName, not from the site entry's own name.
                                                matchedSiteName = jsonObject.getString("newSiteName");
                                                // A non-numeric lat or lon leaves the site
                                                // without a marker.
                                                try {
                                                    lat = Double.parseDouble(InExamSiteObject.getString("lat"));
                                                    lon = Double.parseDouble(InExamSiteObject.getString("lon"));
                                                } catch (NumberFormatException e) {
                                                    lat = null;
                                                    lon = null;
                                                }
                                                // If parsing failed, both values are null and the
                                                // format prints "null" for each.
                                                Log.d("TAG",String.format("lat :%.6f, lon :%.6f",lat,lon));
                                            }
                                        }
                                    }
                                }
                        }
                    }
                    // onPostExecute does not use the returned body. Only the fields set above
                    // matter.
                    return result;
                }
                // On a non-200 move response, the fields keep their prior values, which are null
                // on a first run.
                return "Not Success - code : ";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return "Error - " + e.getMessage();
            } finally {
                // Both connections are released on every path, whichever of them was opened.
                if (urlConnection != null) urlConnection.disconnect();
                if (urlConnPost != null) urlConnPost.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            TextView oldExamCodeCC = findViewById( R.id.txtView_more_move_examlocation_old_location_code_number );
            TextView oldExamNameCC = findViewById( R.id.txtView_more_move_examlocation_old_location_name_string );
            TextView newExamCodeCC = findViewById( R.id.txtView_more_move_examlocation_new_location_code_number );
            TextView newExamNameCC = findViewById( R.id.txtView_more_move_examlocation_new_location_name_string );
            TextView changeTypeCC = findViewById( R.id.txtView_more_move_examlocation_change_type_string );
            TextView docNumberCC = findViewById( R.id.txtView_more_move_examlocation_number_doc_change_num );
            TextView semesterYearCC = findViewById( R.id.txtView_more_move_examlocation_semester_year_change_number );
            TextView confirmDateCC = findViewById( R.id.txtView_more_move_examlocation_confirm_date_string );

            // Runs before the branch below, so the text views are filled even when the detail view
            // is then hidden.
            oldExamCodeCC.setText(oldSiteCode);
            oldExamNameCC.setText(oldSiteName);
            newExamCodeCC.setText(newSiteCode);
            newExamNameCC.setText(newSiteName);
            changeTypeCC.setText(moveType);
            docNumberCC.setText(docNumber);
            semesterYearCC.setText(askYear);
            confirmDateCC.setText(confirmDate);

            // matchedSiteName is set only when the move's new site is found in the site list. Without that,
            // even a found move is hidden and the no-data message is shown.
            if (matchedSiteName == null){
                setLayout();
                ConstraintLayout checkExamSchedule = findViewById(R.id.frameLayout5);
                TextView examScheduleM = new TextView(Fragment_more_move_examlocation.this);
                LinearLayout.LayoutParams sActionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                examScheduleM.setText("ไม่ปรากฎข้อมูลการย้ายสนามสอบ");
                examScheduleM.setGravity(Gravity.CENTER);
                examScheduleM.setTextSize(18);
                examScheduleM.setLayoutParams(sActionParams);
                checkExamSchedule.addView(examScheduleM);
            }else {
                // The second map request. onMapReady now sees the coordinates set by the task.
                // When lat or lon could not be parsed, the map is still hidden even though a site
                // was matched.
                mapFragment.getMapAsync(Fragment_more_move_examlocation.this);
            }
            // Closes the indicator opened in onCreate once the results are shown.
            po.stopDown(); //ปิด progress
        }
    }

}
