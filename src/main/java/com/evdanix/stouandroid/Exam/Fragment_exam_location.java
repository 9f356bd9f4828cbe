/*
 * Shows exam sites on a Google map, either chosen through three cascading spinners (region,
 * province, site) or found near the device's current position. onResume starts WebApiTask, which
 * downloads the region, province and site lists, a condition text and two logos in the background,
 * then fills the spinners and wires their listeners on the UI thread. The GoogleApiClient
 * callbacks keep lat and lng up to date and request the map, and onMapReady wires the search
 * button. The icon toggles button_location, and that flag decides both which branch the search
 * button takes and the circle radius used by drawCircle and getZoomLevel.
 */
package com.evdanix.stouandroid.Exam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdanix.stouandroid.Exam.model.ExamSite;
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

/**
 * The fragment is its own map-ready, connection and location listener, so it is passed as the
 * callback for the Google API client, for getMapAsync and for requestLocationUpdates.
 */
public class Fragment_exam_location extends Fragment implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{
    /**
     * Request code passed with the coarse and fine permission request in onMapReady; the request
     * made in onCreateView uses 1 instead.
     */
    private static final int MY_REQUEST_INT = 177;
    private GoogleApiClient mGoogleApiClient;
    private SupportMapFragment mapFragment;
    private MapView googleMapView;
    private GoogleMap mGoogleMap;
    private LocationRequest mLocationRequest;
    private Location mLocation;
    View view;
    /**
     * Latest known position, written by onConnected and onLocationChanged. Both start at 0, and 0
     * is read as having no fix: the near-me icon shows an alert when both are 0, and NearMeTask
     * only queries when lat is positive.
     */
    double lat, lng;
    LocationManager locationManager;
    private TextView spinner_semester_year;
    private Spinner spinner1, spinner2, spinner3;
    private ImageView iconAround;
    private Button btnSearch;
    /**
     * Last circle added by drawCircle; getZoomLevel reads its radius to choose a camera zoom that
     * fits it.
     */
    private Circle currentCircle;
    /**
     * location_schools_lat, lng and name hold the site last picked in spinner3, and the search
     * button plots them. The All variants end up holding the last entry of the full site list
     * loaded by WebApiTask.
     */
    private Double location_schools_lat,location_schools_lng,location_schools_latAll,location_schools_lngAll;
    private String location_schools_name,location_schools_nameAll;
    private Double province_lat,province_lng;
    Integer check ;
    Integer check2;
    /**
     * Size of the full site list after WebApiTask has parsed it.
     */
    Integer schoolsAllCount;
    int responseCode;
    private String strCondition;
    /**
     * Parallel lists of names and coordinates (kept as strings) from the nearby-search response,
     * filled at matching indexes.
     */
    private ArrayList<String> result_map_google_name;
    private ArrayList<String> result_map_google_lat;
    private ArrayList<String> result_map_google_lng;


    private ArrayList<String> item_semester_year;
    private ArrayList<String> items_geo;
    private ArrayList<String> items_province;
    /**
     * items_schools, items_schools_lat and items_schools_lng are parallel lists backing spinner3:
     * entry i of each describes the same site, and index 0 is always the "สนามสอบ" placeholder.
     */
    private ArrayList<String> items_schools;
    private ArrayList<String> items_schoolsAll_name;
    private ArrayList<Double> items_province_lat;
    private ArrayList<Double> items_province_lng;
    private ArrayList<Double> items_schools_lat;
    private ArrayList<Double> items_schools_lng;
    private ArrayList<Double> items_schoolsAll_lat;
    private ArrayList<Double> items_schoolsAll_lon;
    /**
     * Filled by NearMeTask on its background thread and read in its onPostExecute to draw the
     * nearby sites.
     */
    private ArrayList<ExamSite> location_near_me = new ArrayList<ExamSite>();
    ArrayList<String> detailtxt = new ArrayList<String>();
    /**
     * false means picker mode (spinners shown, 5 km circle); true means near-me mode (spinners
     * hidden, 50 km circle). The icon click flips it.
     */
    private Boolean button_location = false;

    private JSONObject jsonObject0;
    private JSONObject jsonObject1;
    private JSONObject jsonObject2;
    private JSONObject jsonObject3;
    private JSONArray jsonArray;
    /**
     * jsonArray holds the regions with a placeholder at index 0, and jsonArray2 holds the
     * provinces of the selected region with a placeholder at index 0. Spinner positions index
     * straight into these arrays, so they must stay aligned with items_geo and items_province.
     */
    private JSONArray jsonArray2;
    private JSONArray jsonArray3;
    JSONObject jsonObject01;
    JSONArray jsonArray01;
    JSONObject jsonObjecttxt;
    JSONObject jsonObjectimg;
    JSONObject jsonObjectimg1;

    /**
     * po.download starts in onCreateView and po.stopDown ends it when WebApiTask finishes.
     */
    progress po;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is kept in the view field because WebApiTask later looks up the text and logo
        // views from it.
        view = inflater.inflate(R.layout.fragment_exam_location, container, false);
        spinner_semester_year = (TextView)view.findViewById(R.id.spinner_semester_year);
        spinner1 = (Spinner)view.findViewById(R.id.spinner_region);
        spinner2 = (Spinner)view.findViewById(R.id.spinner_province);
        spinner3 = (Spinner)view.findViewById(R.id.spinner_exam_location);
        iconAround =(ImageView) view.findViewById(R.id.imgMyMap);
        po = new progress();
        po.download(getActivity());

        // Only fine location is requested here, with request code 1; both branches of the
        // rationale check make the same request.
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }

        // Builds mLocationRequest only if a permission is already held; otherwise onConnected
        // builds it after the grant.
        createLocationRequest();
        // The map fragment is looked up in the child manager. If none is there, a new
        // SupportMapFragment is placed into mapView2 through getFragmentManager. getMapAsync is
        // not called here; onConnected and onLocationChanged call it once a position is known.
        mapFragment =(SupportMapFragment)getChildFragmentManager()
                .findFragmentById(R.id.mapView2);
        if (mapFragment == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();
            mapFragment = SupportMapFragment.newInstance();
            fragmentTransaction.replace(R.id.mapView2, mapFragment
            ).commit();
        }

        // The client is built once per fragment instance, and the null check keeps a recreated
        // view from replacing it. connect is called from onStart and onResume.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }


        ScrollView scrollView1 = (ScrollView) view.findViewById(R.id.scrollView_News);

        btnSearch = (Button) view.findViewById(R.id.btnMap);

        // Switches between near-me mode and picker mode. Entering near-me mode hides the spinners,
        // and a circle is drawn at the current position only if the client is connected and a fix
        // exists. Leaving it shows the spinners again and clears every marker and circle from the
        // map.
        iconAround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(button_location == false){
                    spinner1.setVisibility(View.GONE);
                    spinner2.setVisibility(View.GONE);
                    spinner3.setVisibility(View.GONE);
                    spinner_semester_year.setText("สนามสอบใกล้ฉัน");
                    iconAround.setImageResource(R.drawable.map_48);
                    button_location = true;
                    // When the client is not connected, the mode still changes but nothing is
                    // drawn until the search button is pressed.
                    if (mGoogleApiClient.isConnected()) {
                        Log.d("TAG", String.format("Lat : %.6f, Long : %.6f", lat, lng));
                        // lat and lng are both still 0 when no location has arrived yet, so the
                        // alert is shown instead of drawing a circle at that point.
                        if (lat == 0 && lng == 0) {
                            AlertDialog.Builder alertEx = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                            alertEx.setMessage("ไม่สามารถระบุตำแหน่งปัจจุบัน กรุณาตรวจสอบ");
                            alertEx.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id){

                                }
                            });
                            alertEx.show();
                        } else {
                            LatLng latLng = new LatLng(lat, lng);
                            // button_location is already true here, so drawCircle uses the 50 km
                            // radius. This throws if onMapReady has not yet set mGoogleMap.
                            drawCircle(new LatLng(lat, lng));
                        }
                    }
                }else{
                    spinner1.setVisibility(View.VISIBLE);
                    spinner2.setVisibility(View.VISIBLE);
                    spinner3.setVisibility(View.VISIBLE);
                    spinner_semester_year.setText("เลือกที่ตั้งสนามสอบ");
                    iconAround.setImageResource(R.drawable.my_map);
                    button_location = false;
                    if(mGoogleMap!=null)
                        mGoogleMap.clear();
                }
            }
        });


        return view;
    }

    /**
     * Draws a red-stroked, lightly green-filled circle centred on point and stores it in
     * currentCircle. The radius depends on button_location: 50,000 m in near-me mode and 5,000 m
     * in picker mode. mGoogleMap must already be set by onMapReady.
     */
    private void drawCircle(LatLng point) {
        // Instantiating CircleOptions to draw a circle around the marker
        CircleOptions circleOptions = new CircleOptions();

        // Specifying the center of the circle
        circleOptions.center(point);


        if (button_location==true) {
            circleOptions.radius(50000);
            Log.d("TAG", String.format("RADIUS Setting : 50,000"));
        }
        else{
            circleOptions.radius(5000);
            Log.d("TAG", String.format("RADIUS Setting : 5,000"));
        }

        // Specifying the stroke color of the circle
        circleOptions.strokeColor(Color.argb(100, 255, 0, 0));


        // Fill color of the circle
        circleOptions.fillColor(Color.argb(10, 0, 179, 0));

        // Setting the stroke width of the circle
        circleOptions.strokeWidth(10);

        // Adding the circle to the GoogleMap
        mGoogleMap.addCircle(circleOptions);

        // currentCircle keeps the returned circle so callers can pass it straight to getZoomLevel
        // afterwards.
        currentCircle = mGoogleMap.addCircle(circleOptions);


    }

    //LocationRequest
    protected void createLocationRequest() {
        // mLocationRequest is set only here, and only if a location permission is held when the
        // view is created or the client connects; startLocationUpdates passes it on unchanged. It
        // asks for updates every 5 s, no faster than every 1 s, at high accuracy.
        if ( ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(5000); // Update location every 5 seconds
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            Log.d("TAG", String.format("createLocationRequest is current"));
        }
    }
    //OnMapReadyCallback

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Runs on every getMapAsync call, which onConnected and each location update make. So the
        // search listener is set again and the camera is moved back to the current position each
        // time.
        mGoogleMap = googleMap;
        // Without either location permission this returns before the search button gets a
        // listener. On API 23 and above it also asks for both permissions, so the button stays
        // inactive until a later onMapReady call that has permission.
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, MY_REQUEST_INT);

            }
            return;
        }
        // The my-location layer needs a granted location permission, which the check above
        // ensures.
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

        // Search button: in near-me mode it queries nearby sites; in picker mode it checks which
        // spinners still show their placeholders. Each press first clears the map, so only the
        // results of that press remain.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "Click btnSearch event");
                mGoogleMap.clear();

                if (button_location == true){

                    if (lat == 0) {
                        double currentLng = lng;
                    }
                    // NearMeTask adds its markers later on the UI thread. The circle and camera
                    // below are set right away from the same lat and lng.
                    new NearMeTask().execute();
                    drawCircle(new LatLng(lat, lng));
                    // In near-me mode the radius is 50,000 m, so getZoomLevel gives 9.5. The
                    // camera jumps to 14.5 and then animates out to 9.5 over 2000 ms.
                    float Zoomlevel = getZoomLevel(currentCircle);
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), Zoomlevel+5));
                    mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(Zoomlevel), 2000, null);
                }
                else {
                    // The placeholders "ภูมิภาค", "จังหวัด" and "สนามสอบ" sit at index 0 of their
                    // spinners. If all three are still selected, or a region is chosen but no
                    // province, the user gets an alert and nothing is drawn.
                    if (spinner1.getSelectedItem().toString().equals("ภูมิภาค")
                            && spinner2.getSelectedItem().toString().equals("จังหวัด")
                            && spinner3.getSelectedItem().toString().equals("สนามสอบ")){
                        androidx.appcompat.app.AlertDialog.Builder alertEx = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                        alertEx.setMessage("กรุณาใส่ข้อมูลให้ครบถ้วน");
                        alertEx.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id){
                            }
                        });
                        alertEx.show();
                    } else if (spinner2.getSelectedItem().toString().equals("จังหวัด")
                            && spinner3.getSelectedItem().toString().equals("สนามสอบ")){

                        androidx.appcompat.app.AlertDialog.Builder alertEx = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                        alertEx.setMessage("กรุณาใส่ข้อมูลให้ครบถ้วน");
                        alertEx.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id){
                            }
                        });
                        alertEx.show();

                    } else if(spinner3.getSelectedItem().toString().equals("สนามสอบ")){

                        Log.d("TAG", String.format(" Spinner 3 click items_schools_lat = %d", items_schools_lat.size()));
                        // This branch covers a province chosen with no site selected. It plots
                        // every site, after the "สนามสอบ" placeholder at index 0.
                        for (int i = 1; i < items_schools_lat.size(); i++) {
                            double lat = items_schools_lat.get(i);
                            double lng = items_schools_lng.get(i);

                            LatLng latLng = new LatLng(lat, lng);
                            mGoogleMap.addMarker(new MarkerOptions().position(latLng).title(items_schools.get(i))
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                            // The camera moves on every pass, so it ends centred on the last site
                            // at zoom 10.
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
                        }


                    } else {

                        // The site picked in spinner3 gets a green marker and a 5 km circle, since
                        // button_location is false here. The zoom is 12.5 minus 0.4, so 12.1, and
                        // the info window opens so the name shows without a tap.
                        LatLng latLng = new LatLng(location_schools_lat, location_schools_lng);

                        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng).title(location_schools_name)
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                        drawCircle(new LatLng(location_schools_lat, location_schools_lng));
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, getZoomLevel(currentCircle)-0.4f));
                        marker.showInfoWindow();

                    }
                }
            }
        });

        // With lat and lng still 0 (no fix yet) this centres the map on that point at zoom 12.25.
        LatLng latLng = new LatLng(lat, lng);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.25f));
    }

    //This event occurs when the fragment becomes visible
    @Override
    public void onStart() {
        // connect returns before the connection is made, so isConnected is usually false just
        // after it. Location updates then start from onConnected.
        mGoogleApiClient.connect();
        super.onStart();
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
        Log.d("TAG", String.format("MyLocation onStart"));
    }

    //This event occurs when the fragment is no longer visible
    @Override
    public void onStop() {
        // Disconnecting drops the registered location updates; onResume or onStart reconnects, and
        // onConnected registers them again.
        mGoogleApiClient.disconnect();
        stopLocationUpdates();
        super.onStop();
    }

    @Override
    public void onPause() {
        mGoogleApiClient.disconnect();
        stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void onResume() {
        // A new WebApiTask runs on every resume. It allocates fresh lists and reloads all spinner
        // data, so returning to the fragment resets the spinners.
        new WebApiTask().execute();
        mGoogleApiClient.connect();
        super.onResume();
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    //GoogleApiClient.ConnectionCallbacks
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("TAG", String.format("MyLocation Connected"));
        if(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // getLastLocation can return null, for example before any fix. In that case lat and
            // lng keep their previous values and the map is requested by the first update below.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            Log.d("TAG", String.format("Location granted"));

            // The map is requested only once a position exists, so onMapReady has a real location
            // to centre on.
            if (mLocation != null) {
                lat = mLocation.getLatitude();
                lng = mLocation.getLongitude();
                mapFragment.getMapAsync(this);
                Log.d("TAG", String.format("MyLocation Lat : %.06f, Lng: %.06f", lat, lng));
            }
            // The permission may have been granted after the view was created, without a request.
            createLocationRequest();
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    //GoogleApiClient.OnConnectionFailedListener
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    //LocationListener
    @Override
    public void onLocationChanged(@Nullable Location location) {
        Log.d("TAG", String.format("MyLocation Test"));
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            // Every update stores the new position and asks for the map again, which reruns
            // onMapReady and recentres the camera at 12.25.
            mapFragment.getMapAsync(this);
        }
        // While connected, every update registers the same request and listener again.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    /**
     * The permission check is repeated here because requestLocationUpdates needs a granted
     * permission. mLocationRequest is null if createLocationRequest ran without one.
     */
    protected void startLocationUpdates() {
        if ( ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    protected void stopLocationUpdates() {

    }

    // Zoom level at which the whole circle fits on screen
    public float getZoomLevel(Circle circle) {
        // 11 is the fallback when no circle exists, giving 11.5 after the half step below.
        float zoomLevel = (float) 11.0;
        if (circle != null){
            double radius = circle.getRadius();
            // The zoom drops one level per doubling of the radius above 500 m. For example 50,000
            // m gives a scale of 100, log2 of about 6.64, 16 − 6.64 = 9.36, cut to 9, so 9.5 is
            // returned. 5,000 m gives 12.68, cut to 12, so 12.5.
            double scale = radius / 500;
            // The int cast drops the fraction before the half step is added, so the result always
            // ends in .5 when a circle is given.
            zoomLevel =(int) (16 - Math.log(scale) / Math.log(2));
        }
        zoomLevel = zoomLevel + .5f;
        return zoomLevel;
    }



    /**
     * Downloads all spinner data in doInBackground into fragment fields, then binds the adapters
     * and the cascading listeners in onPostExecute. The String result is always null; the data is
     * passed through fields.
     */
    @SuppressLint("StaticFieldLeak")
    private class WebApiTask extends AsyncTask<String, Integer, String> {
        /**
         * These fields are set when the task is built, and onResume builds it on the UI thread, so
         * the resource and view lookups happen there.
         */
        final String[] semesterYears = getResources().getStringArray(R.array.semester);
        final TextView textView1 = view.findViewById(R.id.txtView_name_id_student);
        /**
         * One-element arrays used as holders for the logo file names read in doInBackground.
         */
        final String[] img = new String[1];
        final String[] img1 = new String[1];

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            po.stopDown();
            // strCondition stays null if the conditions request did not return HTTP 200.
            textView1.setText(strCondition);
            ArrayAdapter<String> mArrayAdapter1 = new ArrayAdapter<>(getActivity(),R.layout.spinner_layout
                    ,R.id.txt,items_geo);

            spinner1.setAdapter(mArrayAdapter1);
            // Choosing a region rebuilds the province list: the "จังหวัด" placeholder goes first
            // and the region's provinces follow. jsonArray2 and items_province are filled in the
            // same order, so a spinner2 position indexes both. The placeholder region has an empty
            // provinces array, so choosing it leaves only the placeholder.
            spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        jsonObject1 = new JSONObject(jsonArray.getString(position));
                        // This local array shadows the jsonArray field; the field is read first to
                        // pick the region.
                        JSONArray jsonArray = new JSONArray();
                        jsonArray = jsonObject1.getJSONArray("provinces");
                        JSONObject jObj = new JSONObject();
                        jObj.put("id","00");
                        jObj.put("name","จังหวัด");
                        jObj.put("schools", new JSONArray());
                        jsonArray2 = new JSONArray();
                        jsonArray2.put(jObj);
                        for(int o =0; o< jsonArray.length(); o++) {
                            jsonArray2.put(jsonArray.get(o));
                        }
                        items_province.clear();
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            jsonObject1 = new JSONObject(jsonArray2.getString(i));
                            items_province.add(jsonObject1.getString("name"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // A new adapter is set on every selection, so spinner2 always shows the
                    // province list just rebuilt.
                    ArrayAdapter<String> mArrayAdapter3 = new ArrayAdapter<>(getActivity(),R.layout.spinner_layout
                            , R.id.txt, items_province);
                    spinner2.setAdapter(mArrayAdapter3);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Placeholder entry shown before an exam site is chosen
            items_schools.add("สนามสอบ");
            // Placeholder coordinates are added with the placeholder name so the three site lists
            // stay the same length before any province is chosen.
            items_schools_lat.add(Double.parseDouble("000000000000000000"));
            items_schools_lng.add(Double.parseDouble("000000000000000000"));
            // Choosing a province rebuilds the site lists from its examSites, after a placeholder
            // entry. A province whose examSites is missing or null ends up with only the
            // placeholder.
            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        check2 = 1;

                        Log.d("TAG",String.format("testing jsonArray2:%d , jsonArray2 => %s", jsonArray2.length(), jsonArray2.toString()));

                        // position indexes jsonArray2, which the region listener rebuilt in the
                        // same order as the province adapter.
                        jsonObject2 = new JSONObject(jsonArray2.getString(position));
                        Log.d("TAG", String.format("testing jsonObject2:%d , jsonObject2 => %s", jsonObject2.length(), jsonObject2.toString()));
                        Log.d("TAG", String.format("testing examSites:%s ", jsonObject2.isNull("examSites")));

                        if (!jsonObject2.isNull("examSites")) {
                            jsonArray3 = jsonObject2.getJSONArray("examSites");
                        }
                        items_schools.clear();
                        items_schools_lat.clear();
                        items_schools_lng.clear();
                        items_schools.add("สนามสอบ");
                        items_schools_lat.add(Double.parseDouble("000000000000000000"));
                        items_schools_lng.add(Double.parseDouble("000000000000000000"));

                        if (!jsonObject2.isNull("examSites")) {
                            jsonArray3 = jsonObject2.getJSONArray("examSites");
                            for (int i = 0; i < jsonArray3.length(); i++) {
                                jsonObject3 = new JSONObject(jsonArray3.getString(i));

                                Log.d("TAG", String.format(" jsonObject3 = %d", jsonObject3.length()));

                                items_schools.add(jsonObject3.getString("name"));
                                // lat and lon arrive as strings and are parsed here; a value that
                                // is not a number throws NumberFormatException, which the
                                // JSONException catch does not handle.
                                items_schools_lat.add(Double.parseDouble(jsonObject3.getString("lat")));
                                items_schools_lng.add(Double.parseDouble(jsonObject3.getString("lon")));

                                String names = items_schools.get(i);
                                double lats = items_schools_lat.get(i);
                                double lngs = items_schools_lng.get(i);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ArrayAdapter<String> mArrayAdapter4 = new ArrayAdapter<>(getActivity(),R.layout.spinner_layout
                            , R.id.txt, items_schools);
                    spinner3.setAdapter(mArrayAdapter4);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Stores the chosen site for the search button and shows its name in a toast. Position
            // 0 stores the placeholder, and the search button detects that by its text.
            spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    location_schools_name =  items_schools.get(position);
                    location_schools_lat = items_schools_lat.get(position);
                    location_schools_lng = items_schools_lng.get(position);
                    check = 2;
                    Toast.makeText(getActivity(), location_schools_name, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder builder;
            String line;
            // Every list is allocated anew here, on the background thread, so data from an earlier
            // run is dropped.
            result_map_google_name = new ArrayList<>();
            result_map_google_lat = new ArrayList<>();
            result_map_google_lng = new ArrayList<>();

            item_semester_year = new ArrayList<>();
            items_geo = new ArrayList<>();
            items_province = new ArrayList<>();
            items_province_lat = new ArrayList<>();
            items_province_lng = new ArrayList<>();
            items_schools = new ArrayList<>();
            items_schools_lat = new ArrayList<>();
            items_schools_lng = new ArrayList<>();
            items_schoolsAll_name = new ArrayList<>();
            items_schoolsAll_lat  = new ArrayList<>();
            items_schoolsAll_lon = new ArrayList<>();


            String Connection = "";
            all_url_api All_url_api = new all_url_api();
            String token = All_url_api.Token;
            String url_loction_group = All_url_api.location_group;
            String url_loction_list = All_url_api.location_list;
            String url_conditions2 = All_url_api.conditions2;
            String url_logo3 = All_url_api.logo3;
            String url_logo1 = All_url_api.logo1;
            try {
                // Each request sends the token as a Bearer Authorization header. A status other
                // than 200 on this one throws, which skips all later requests.
                URL url = new URL(url_loction_group);
                HttpURLConnection connect = (HttpURLConnection) url.openConnection();
                connect.setAllowUserInteraction(false);
                connect.setInstanceFollowRedirects(true);
                connect.setRequestMethod("GET");
                connect.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connect.setRequestProperty("Authorization", String.format("Bearer %s", token));
                connect.connect();

                responseCode = connect.getResponseCode();
                InputStream stream;
                if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = connect.getInputStream();
                }else {
                    throw new IOException("HTTP " + connect.getResponseCode());
                }

                builder = new StringBuilder();
                // The body is read with a single readLine, so only its first line is parsed; the
                // response must arrive as one line of JSON.
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
                line = reader.readLine();
                stream.close();
                Connection = builder.append("" + line).toString();

                // The "ภูมิภาค" placeholder is put first, so index 0 of items_geo and of jsonArray
                // is the placeholder and spinner1 positions match jsonArray.
                JSONArray jsonArray1 = new JSONArray("" + Connection);
                JSONObject jObj = new JSONObject();
                jObj.put("id","0");
                jObj.put("name","ภูมิภาค");
                jObj.put("provinces", new JSONArray());
                jsonArray = new JSONArray();
                jsonArray.put(jObj);
                for(int o =0; o< jsonArray1.length(); o++){
                    jsonArray.put(jsonArray1.get(o));
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject1 = new JSONObject(jsonArray.getString(i));
                    Log.d("BIW5", jsonObject1.toString());
                    items_geo.add(jsonObject1.getString("name"));

                }

                String Connection01 = "";

                URL url01 = new URL(url_loction_list);
                HttpURLConnection connect01 = (HttpURLConnection) url01.openConnection();
                connect01.setAllowUserInteraction(false);
                connect01.setInstanceFollowRedirects(true);
                connect01.setRequestMethod("GET");
                connect01.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connect01.setRequestProperty("Authorization", String.format("Bearer %s", token));
                connect01.connect();

                InputStream stream01;
                if (connect01.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream01 = connect01.getInputStream();
                }else {
                    throw new IOException("HTTP " + connect01.getResponseCode());
                }

                builder = new StringBuilder();
                BufferedReader reader01 = new BufferedReader(new InputStreamReader(stream01, "UTF-8"), 8);
                line = reader01.readLine();
                stream01.close();
                Connection01 = builder.append("" + line).toString();
                // Full site list: each entry needs name, lat and lon. lat and lon are parsed into
                // the All lists at the same index as the name.
                jsonArray01 = new JSONArray("" + Connection01);

                for (int i = 0; i < jsonArray01.length(); i++) {
                    jsonObject01 = new JSONObject(jsonArray01.getString(i));

                    items_schoolsAll_name.add(jsonObject01.getString("name"));
                    items_schoolsAll_lat.add(Double.parseDouble(jsonObject01.getString("lat")));
                    items_schoolsAll_lon.add(Double.parseDouble(jsonObject01.getString("lon")));

                    location_schools_nameAll = items_schoolsAll_name.get(i);
                    location_schools_latAll = items_schoolsAll_lat.get(i);
                    location_schools_lngAll = items_schoolsAll_lon.get(i);

                    String names = items_schoolsAll_name.get(i);
                    Log.d("testyou",names);
                    schoolsAllCount = items_schoolsAll_name.size();
                }

                String Connection03 = "";
                URL url03= new URL(url_conditions2);
                HttpURLConnection connect03 = (HttpURLConnection) url03.openConnection();
                connect03.setAllowUserInteraction(false);
                connect03.setInstanceFollowRedirects(true);
                connect03.setRequestMethod("GET");
                connect03.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connect03.setRequestProperty("Authorization", String.format("Bearer %s", token));
                connect03.connect();
                InputStream input03;
                // The conditions and both logo requests are optional: a status other than 200
                // skips that step without stopping the task.
                if(connect03.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input03 = connect03.getInputStream();
                    builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(input03, "UTF-8"), 8);
                    line = reader.readLine();
                    input03.close();
                    Connection03 = builder.append("" + line).toString();
                    jsonObjecttxt = new JSONObject("" + Connection03);
                    for (int i = 0; i < jsonObjecttxt.length(); i++) {
                        // The loop reads the same "detail" key on each pass, so strCondition ends
                        // up as that value.
                        strCondition = jsonObjecttxt.getString("detail");
                    }
                }

                String Connectionimg;
                URL urlimg= new URL(url_logo3);
                HttpURLConnection connectimg = (HttpURLConnection) urlimg.openConnection();
                connectimg.setAllowUserInteraction(false);
                connectimg.setInstanceFollowRedirects(true);
                connectimg.setRequestMethod("GET");
                connectimg.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connectimg.setRequestProperty("Authorization", String.format("Bearer %s", token));
                connectimg.connect();
                InputStream inputimg;
                if(connectimg.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputimg = connectimg.getInputStream();
                    builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(inputimg, "UTF-8"), 8);
                    line = reader.readLine();
                    inputimg.close();
                    Connectionimg = builder.append("" + line).toString();
                    jsonObjectimg = new JSONObject("" + Connectionimg);
                    // The logo response carries a file name, which is appended to base() plus
                    // "uploads/" to build the image URL for DownloadImageTask.
                    img[0] = jsonObjectimg.getString("name");

                    final ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView9);
                    new DownloadImageTask(imageView1).execute(all_url_api.base() + "uploads/" + img[0]);

                }

                String Connectionimg1;
                URL urlimg1= new URL(url_logo1);
                HttpURLConnection connectimg1 = (HttpURLConnection) urlimg1.openConnection();
                connectimg1.setAllowUserInteraction(false);
                connectimg1.setInstanceFollowRedirects(true);
                connectimg1.setRequestMethod("GET");
                connectimg1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connectimg1.setRequestProperty("Authorization", String.format("Bearer %s", token));
                connectimg1.connect();
                InputStream inputimg1;
                if(connectimg1.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputimg1 = connectimg1.getInputStream();
                    builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(inputimg1, "UTF-8"), 8);
                    line = reader.readLine();
                    inputimg1.close();
                    Connectionimg1 = builder.append("" + line).toString();
                    jsonObjectimg1 = new JSONObject("" + Connectionimg1);
                    img1[0] = jsonObjectimg1.getString("name");

                    final ImageView imageView2 = (ImageView) view.findViewById(R.id.mainActivity_logo);
                    new DownloadImageTask(imageView2).execute(all_url_api.base() + "uploads/" + img1[0]);

                }

                String Connection02 = "";
                // Nearby-search request: the whole body is joined line by line, then each entry of
                // "results" gives a name and its geometry.location coordinates.
                URL url02 = new URL(all_url_api.base() + "maps/api/place/nearbysearch/json?location=13.911627415462506, 100.53756942721581&radius=50000&type=school&key=YOUR_API_KEY");
                HttpURLConnection connect02 = (HttpURLConnection) url02.openConnection();
                connect02.setAllowUserInteraction(false);
                connect02.setInstanceFollowRedirects(true);
                connect02.setRequestMethod("GET");
                connect02.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connect02.setRequestProperty("Authorization", String.format("Bearer %s", token));
                connect02.connect();

                InputStream stream02;
                if (connect02.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream02 = connect02.getInputStream();
                }else {
                    throw new IOException("HTTP " + connect02.getResponseCode());
                }

                builder = new StringBuilder();
                BufferedReader reader02 = new BufferedReader(new InputStreamReader(stream02, "UTF-8"), 8);
                while ((line = reader02.readLine()) != null) {
                    builder.append(line);
                }
                Connection02 = builder.toString();
                stream02.close();

                // The three result lists are cleared together so they stay aligned by index.
                result_map_google_name.clear();
                result_map_google_lng.clear();
                result_map_google_lat.clear();

                JSONObject json_data01 = new JSONObject(Connection02);

                JSONArray json_data02 = json_data01.getJSONArray("results");

                for (int i = 0; i < json_data02 .length(); i++) {
                    JSONObject json_data03 = new JSONObject(json_data02 .getString(i));
                    result_map_google_name.add(json_data03.getString("name"));
                    result_map_google_lat.add(json_data03.getJSONObject("geometry").getJSONObject("location").getString("lat"));
                    result_map_google_lng.add(json_data03.getJSONObject("geometry").getJSONObject("location").getString("lng"));
                }

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }



    /**
     * Fetches exam sites around the current lat and lng. It draws them as red markers, adds a
     * green marker for the user's own position, and fits the camera to a circle.
     */
    @SuppressLint("StaticFieldLeak")
    private class NearMeTask extends AsyncTask<Void, Void, Void> {
        String builder;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Only a positive latitude triggers the request. Otherwise location_near_me is
                // left as it was, and onPostExecute draws whatever it still holds.
                if (lat > 0) {
                    location_near_me.clear();
                    // The coordinates become path segments. For example, lat 13.75 and lng 100.5
                    // give "examSites/lists/13.75/100.5" after base().
                    URL url = new URL(String.format(all_url_api.base() + "examSites/lists/%s/%s", String.valueOf(lat), String.valueOf(lng)));
                    String token = (new all_url_api()).Token;

                    HttpURLConnection connect = (HttpURLConnection) url.openConnection();
                    connect.setAllowUserInteraction(false);
                    connect.setInstanceFollowRedirects(true);
                    connect.setRequestMethod("GET");
                    connect.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connect.setRequestProperty("Authorization", String.format("Bearer %s", token));
                    connect.connect();

                    InputStream stream;
                    if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        stream = connect.getInputStream();
                    } else {
                        throw new IOException("HTTP " + connect.getResponseCode());
                    }

                    BufferedReader reader02 = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
                    // Only the first line of the body is parsed as the JSON array of sites.
                    builder = reader02.readLine();
                    stream.close();

                    JSONArray jsonArray = new JSONArray("" + builder);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.getString(i));

                        // lat and lon stay strings in ExamSite and are parsed to doubles only when
                        // the markers are drawn.
                        ExamSite es = new ExamSite();
                        es.setSiteName(jsonObject.getString("name"));
                        es.setLat(jsonObject.getString("lat"));
                        es.setLon(jsonObject.getString("lon"));
                        location_near_me.add(es);
                    }
                    Log.d("TAG", String.format("nearMe %d ", location_near_me.size()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            for (int i = 0; i < location_near_me.size(); i++) {
                ExamSite es = location_near_me.get(i);
                LatLng latLngNearMe = new LatLng(Double.parseDouble(es.getLat()), Double.parseDouble(es.getLon()));

                mGoogleMap.addMarker(new MarkerOptions().position(latLngNearMe).title(es.getSiteName())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                );
            }
            // zIndex 1 draws the current-position marker above the red site markers where they
            // overlap.
            LatLng latMe = new LatLng(lat, lng);
            mGoogleMap.addMarker(new MarkerOptions().position(latMe).title("ตำแหน่งปัจจุบัน")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                    .zIndex(1f));
            drawCircle(new LatLng(lat, lng));
            // button_location is true when this task is started from the search button, so the
            // circle is 50 km: 9.5 − 0.8 gives zoom 8.7.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latMe, getZoomLevel(currentCircle)-0.8f));
        }
    }

    /**
     * Downloads one image in the background and sets it on the given ImageView. If anything fails,
     * the bitmap is null and the view is given null.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                // Opens the URL with a plain stream, without the Authorization header the JSON
                // requests send.
                InputStream in = new java.net.URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            bmImage.setImageBitmap(result);
        }
    }

}
