/*
 * Builds the registration screen and decides where each registration attempt goes. In
 * onCreateView, one background task fetches data in a fixed order: the registration types, the
 * year and term lists, a preset year and term for three registration kinds, two logo names, and
 * the student's registrations and orders. onPostExecute then fills the type spinner and loads the
 * logos. Selection listeners copy the chosen type, year and term into fields, and the register
 * button checks them before opening another screen or calling registerCheck, which counts matching
 * entries in the fetched lists. Fields are written on the background thread and read later by
 * listeners on the main thread, so what a listener sees depends on whether that fetch has
 * finished.
 */
package com.evdanix.stouandroid.Registraion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.evdanix.stouandroid.Login.Activity_register_popup;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.RegisLeave.Fragment_study_leave_view;
import com.evdanix.stouandroid.RegisPayMore.Activity_pay_more;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Register extends Fragment {
    /**
     * Parsed response bodies from the first background task. jsonObjectA is the type list, and
     * json1, json1fix and json1spacial are the preset year and term answers. They are kept as
     * fields, but the lists built from them are what the rest of the code reads.
     */
    public JSONObject jsonObjectA,json1,json1fix,json1spacial;
    /**
     * jsonArrayC holds the student's registrations from Check_register, and jsonArrayOrderStudent
     * holds the student's orders from regisOrders_student. Each stays null if its request fails,
     * returns a status other than 200, or is never reached because an earlier step threw.
     * registerCheck tests for that null before it counts anything. jsonArrayCheck is filled by the
     * request started in onResume.
     */
    public JSONArray jsonArray3, jsonArray2,jsonArrayC,jsonArrayOrderStudent,jsonArrayCheck;
    public String Typeleave,Year_selected;
    /**
     * TypeRegister (display names) and IdRegister (type ids) are parallel lists. Index i of one
     * belongs with index i of the other, and index 0 is the placeholder paired with id "0". The
     * type listener reads both lists at the same spinner position, so they must always grow and
     * shrink together.
     */
    public ArrayList<String> TypeRegister = new ArrayList<String>();
    public ArrayList<String> IdRegister = new ArrayList<String>();
    /**
     * Year and trem each start with a placeholder label followed by the names from the server. The
     * button handler rejects the year placeholder, and rejects the term placeholder unless the
     * selected type is the one named exception.
     */
    public ArrayList<String> Year = new ArrayList<String>();
    public ArrayList<String> trem = new ArrayList<String>();
    public ArrayList<String> trem_id = new ArrayList<String>();
    public JSONObject jsonObjectimg,jsonObjectimg1,jsonObjectEvaluate;
    /**
     * Progress indicator. It is shown just before the first background task starts and stopped at
     * the end of that task's onPostExecute.
     */
    progress po = new progress();
    public Spinner TypeTerm, TypeYear;
    /**
     * One-element holders for the logo file names. The background task writes them and
     * onPostExecute reads them. A null or empty name means that logo is not loaded.
     */
    final String[] img1 = new String[1];
    final String[] img = new String[1];
    private Spinner TypeRegisterChoice;
    /**
     * Preset year and term lists: the auto pair is used for type ids 1 and 2, the fix pair for 4
     * and 7, and the spacial pair for 6. Each list is cleared before its request and gets exactly
     * one entry when the request answers 200, so a failed request leaves the matching spinner
     * empty.
     */
    public ArrayList<String> yearauto = new ArrayList<String>();
    public ArrayList<String> termauto = new ArrayList<String>();
    public ArrayList<String> yearautofix = new ArrayList<String>();
    public ArrayList<String> termautofix = new ArrayList<String>();
    public ArrayList<String> yearautospacial = new ArrayList<String>();
    public ArrayList<String> termautospacial = new ArrayList<String>();
    /**
     * Year choices for type id 3. The list is rebuilt from the device calendar every time that
     * type is selected.
     */
    public ArrayList<String> yearpaymore = new ArrayList<String>();

    /**
     * Term_selected is set by the term listener for every type. TypeRegister_selected and
     * IdRegister_selected are set by the type listener. Until the first type selection they are
     * null, which the register button tests for through TypeRegister_selected.
     */
    String Term_selected;
    public String TypeRegister_selected, IdRegister_selected;

    /**
     * Student id taken from the "UserLogin" preferences and appended to the registration, order,
     * leave-check and news URLs. If no id is stored, the literal default string is appended
     * instead.
     */
    String DATA_ID;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated root view is captured by the task's onPostExecute, which looks up the two
        // logo ImageViews inside it.
        final View view = inflater.inflate(R.layout.fragment_register, container, false);
        TypeRegisterChoice = (Spinner) view.findViewById(R.id.Fragment_Register_TypeRegisterChoice);
        TypeYear = (Spinner) view.findViewById(R.id.Fragment_Register_TypeYear);
        TypeTerm = (Spinner) view.findViewById(R.id.Fragment_Register_TypeTerm);
        final Button button = (Button) view.findViewById(R.id.Fragment_Register_btn_regis);
        final Button button1 = (Button) view.findViewById(R.id.Fragment_Register_button01);

        // Read before the task starts, because doInBackground builds two of its URLs from DATA_ID.
        SharedPreferences prefs = getContext().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        DATA_ID = prefs.getString("DATA_ID", "not found!");

        // The matching stopDown is at the end of onPostExecute. If the fragment goes away before
        // the task ends, the indicator is still stopped there, because that call comes after the
        // adapter block.
        po.download(getActivity());
        // Runs nine GET requests one after another on a single connection variable. The first
        // three do not check the status code, so an error status makes getInputStream throw and
        // skips every later request. Each of the last six continues past a non-200 answer. A JSON
        // or IO failure ends the whole sequence, so every field after the failing step keeps its
        // earlier value.
        new AsyncTask<String, Integer, String>() {
            String url, url2, logo1, logo2;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... strings) {
                // all_url_api supplies every endpoint, the two logo URLs and the bearer token used
                // in each Authorization header.
                all_url_api aut = new all_url_api();
                logo1 = aut.logo1;
                logo2 = aut.logo2;
                String Token = aut.Token;
                String S;
                HttpURLConnection urlConnection1 = null;
                try {

                    // register_F is concatenated with the int 1, so the literal digit "1" is
                    // appended to that URL.
                    url = aut.register_F+1;
                    URL urlToRequest = new URL(url);
                    urlConnection1 = (HttpURLConnection) urlToRequest.openConnection();
                    urlConnection1.setAllowUserInteraction(false);
                    urlConnection1.setInstanceFollowRedirects(true);
                    urlConnection1.setRequestMethod("GET");
                    urlConnection1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection1.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection1.connect();

                    // Only the first line of the body is read, so each endpoint must answer with
                    // its JSON on one line. A body with no lines gives null, which the "" + S
                    // concatenation turns into the text null, and that fails to parse.
                    InputStream in1 = urlConnection1.getInputStream();
                    BufferedReader reader1 = new BufferedReader(new InputStreamReader(in1, StandardCharsets.UTF_8), 8);
                    S = reader1.readLine();
                    in1.close();
                    jsonObjectA = new JSONObject("" + S);

                    // Both lists are cleared and given their placeholder together, so index 0
                    // stays the pair of placeholder name and id "0" on every reload.
                    TypeRegister.clear();
                    IdRegister.clear();
                    TypeRegister.add("ประเภทการลงทะเบียนเรียน");
                    IdRegister.add("0");
                    final JSONArray SingleArray = new JSONArray(jsonObjectA.getString("items"));
                    for (int i = 0; i < SingleArray.length(); i++) {

                        JSONObject jsonObject = new JSONObject(SingleArray.getString(i));
                        String State = jsonObject.getString("status");
                        // The status is compared as text, so only items whose status reads exactly
                        // "true" are offered. For example, items {status true, name A, id 1} and
                        // {status false, name B, id 2} give TypeRegister = [placeholder, A] and
                        // IdRegister = ["0", "1"].
                        if (State.equals("true")) {

                            TypeRegister.add(jsonObject.getString("name"));
                            IdRegister.add(jsonObject.getString("id"));
                        }

                    }

                    // ------------- get student register (for get year) ------------- //
                    url = aut.register_yearlist;

                    urlToRequest = new URL(url);
                    // Each earlier connection is closed before the variable is reassigned, so the
                    // finally block only has to close the last one opened.
                    urlConnection1.disconnect();
                    urlConnection1 = (HttpURLConnection) urlToRequest.openConnection();
                    urlConnection1.setAllowUserInteraction(false);
                    urlConnection1.setInstanceFollowRedirects(true);
                    urlConnection1.setRequestMethod("GET");
                    urlConnection1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection1.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection1.connect();

                    in1 = urlConnection1.getInputStream();
                    reader1 = new BufferedReader(new InputStreamReader(in1, StandardCharsets.UTF_8), 8);
                    S = reader1.readLine();
                    in1.close();
                    // The year endpoint answers with a top-level array, unlike the type endpoint,
                    // which wraps its items in an object.
                    jsonArray2 = new JSONArray("" + S);
                    Year.clear();
                    Year.add("ปีการศึกษา");
                    for (int i = 0; i < jsonArray2.length(); i++) {

                        JSONObject jsonObject = new JSONObject(jsonArray2.getString(i));
                        Year.add(jsonObject.getString("name"));

                    }

                    // ------------- get student register (for get term) ------------- //
                    url = aut.register_termslist_new;

                    urlToRequest = new URL(url);
                    urlConnection1.disconnect();
                    urlConnection1 = (HttpURLConnection) urlToRequest.openConnection();
                    urlConnection1.setAllowUserInteraction(false);
                    urlConnection1.setInstanceFollowRedirects(true);
                    urlConnection1.setRequestMethod("GET");
                    urlConnection1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection1.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection1.connect();

                    in1 = urlConnection1.getInputStream();
                    reader1 = new BufferedReader(new InputStreamReader(in1, StandardCharsets.UTF_8), 8);
                    S = reader1.readLine();
                    in1.close();
                    jsonArray3 = new JSONArray("" + S);

                    trem.clear();
                    // The term list gets its placeholder first, so server term names start at
                    // index 1, matching the layout of the year list.
                    trem.add("ภาคการศึกษา");
                    trem_id.add("0");
                    for (int i = 0; i < jsonArray3.length(); i++) {

                        JSONObject jsonObject = new JSONObject(jsonArray3.getString(i));
                        trem.add(jsonObject.getString("name"));
                    }

                    url = aut.register_type;
                    // All six preset lists are emptied before the three preset requests. If one of
                    // those requests fails, its spinner shows nothing instead of last time's
                    // values.
                    yearauto.clear();
                    termauto.clear();
                    yearautofix.clear();
                    termautofix.clear();
                    yearautospacial.clear();
                    termautospacial.clear();

                    URL urlToRequest1 = new URL(url);
                    urlConnection1.disconnect();
                    HttpURLConnection urlConnection11 = (HttpURLConnection) urlToRequest1.openConnection();
                    urlConnection1 = urlConnection11;
                    urlConnection11.setAllowUserInteraction(false);
                    urlConnection11.setInstanceFollowRedirects(true);
                    urlConnection11.setRequestMethod("GET");
                    urlConnection11.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection11.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection11.connect();
                    // Only a 200 answer is parsed. Its top-level "year" and termCourse.name become
                    // the single entry of yearauto and termauto.
                    if (urlConnection11.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream iS = urlConnection11.getInputStream();
                        BufferedReader rR = new BufferedReader(new InputStreamReader(iS, "UTF-8"), 8);

                        S = rR.readLine();
                        iS.close();
                        json1 = new JSONObject("" + S);

                        yearauto.add(json1.getString("year"));

                        JSONObject obj = json1.getJSONObject("termCourse");
                        String term = obj.getString("name");
                        termauto.add(term);

                    }

                    url = aut.register_type_fix;

                    URL urlfix = new URL(url);
                    urlConnection1.disconnect();
                    HttpURLConnection urlConnectionfix = (HttpURLConnection) urlfix.openConnection();
                    urlConnection1 = urlConnectionfix;
                    urlConnectionfix.setAllowUserInteraction(false);
                    urlConnectionfix.setInstanceFollowRedirects(true);
                    urlConnectionfix.setRequestMethod("GET");
                    urlConnectionfix.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnectionfix.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnectionfix.connect();
                    // Same pattern as the previous request, but it fills the lists used for type
                    // ids 4 and 7.
                    if (urlConnectionfix.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream iSfix = urlConnectionfix.getInputStream();
                        BufferedReader rRfix = new BufferedReader(new InputStreamReader(iSfix, "UTF-8"), 8);

                        S = rRfix.readLine();
                        iSfix.close();
                        json1fix = new JSONObject("" + S);

                        yearautofix.add(json1fix.getString("year"));

                        JSONObject objfix = json1fix.getJSONObject("termCourse");
                        String termMFix = objfix.getString("name");
                        termautofix.add(termMFix);

                    }

                    url = aut.register_type_spacial;

                    URL urlspacial = new URL(url);
                    urlConnection1.disconnect();
                    HttpURLConnection urlConnectionspacial = (HttpURLConnection) urlspacial.openConnection();
                    urlConnection1 = urlConnectionspacial;
                    urlConnectionspacial.setAllowUserInteraction(false);
                    urlConnectionspacial.setInstanceFollowRedirects(true);
                    urlConnectionspacial.setRequestMethod("GET");
                    urlConnectionspacial.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnectionspacial.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnectionspacial.connect();
                    // Same pattern again, filling the lists used for type id 6.
                    if (urlConnectionspacial.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream iSspacial = urlConnectionspacial.getInputStream();
                        BufferedReader rRspacial = new BufferedReader(new InputStreamReader(iSspacial, "UTF-8"), 8);

                        S = rRspacial.readLine();
                        iSspacial.close();
                        json1spacial = new JSONObject("" + S);

                        yearautospacial.add(json1spacial.getString("year"));

                        JSONObject objspacial = json1spacial.getJSONObject("termCourse");
                        String termMspacial = objspacial.getString("name");
                        termautospacial.add(termMspacial);

                    }

                    //========================= get logo ====================================
                    URL urlToRequest11 = new URL(logo1);
                    urlConnection1.disconnect();
                    HttpURLConnection urlConnection111 = (HttpURLConnection) urlToRequest11.openConnection();
                    urlConnection1 = urlConnection111;
                    urlConnection111.setAllowUserInteraction(false);
                    urlConnection111.setInstanceFollowRedirects(true);
                    urlConnection111.setRequestMethod("GET");
                    urlConnection111.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection111.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection111.connect();
                    if (urlConnection111.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream iS = urlConnection111.getInputStream();
                        BufferedReader rR = new BufferedReader(new InputStreamReader(iS, "UTF-8"), 8);

                        S = rR.readLine();
                        iS.close();
                        jsonObjectimg1 = new JSONObject("" + S);

                        img1[0] = jsonObjectimg1.getString("name");
                    }
                    //========================== get logo ===================================
                    URL urlToRequest2 = new URL(logo2);
                    urlConnection1.disconnect();
                    HttpURLConnection urlConnection12 = (HttpURLConnection) urlToRequest2.openConnection();
                    urlConnection1 = urlConnection12;
                    urlConnection12.setAllowUserInteraction(false);
                    urlConnection12.setInstanceFollowRedirects(true);
                    urlConnection12.setRequestMethod("GET");
                    urlConnection12.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection12.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection12.connect();
                    if (urlConnection12.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream iS1 = urlConnection12.getInputStream();
                        BufferedReader rR1 = new BufferedReader(new InputStreamReader(iS1, "UTF-8"), 8);

                        S = rR1.readLine();
                        iS1.close();
                        jsonObjectimg = new JSONObject("" + S);

                        img[0] = jsonObjectimg.getString("name");
                    }


                    //========================= get check_ status  ===================================

                    url2 = aut.Check_register + DATA_ID;
                    URL urlRequest = new URL(url2);
                    urlConnection1.disconnect();
                    HttpURLConnection urlConnection2 = (HttpURLConnection) urlRequest.openConnection();
                    urlConnection1 = urlConnection2;
                    urlConnection2.setAllowUserInteraction(false);
                    urlConnection2.setInstanceFollowRedirects(true);
                    urlConnection2.setRequestMethod("GET");
                    urlConnection2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection2.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection2.connect();
                    if (urlConnection2.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream in = urlConnection2.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);

                        S = reader.readLine();
                        in.close();

                        jsonArrayC = new JSONArray("" + S);

                        // The loop only writes the array length to the log, once per element.
                        for (int i = 0; i < jsonArrayC.length(); i++) {
                            Log.d("Tag size check", String.valueOf(jsonArrayC.length()));
                        }
                    }

                    //========================= get Order_student ===================================
                    String url2Order;
                    // Fetches the student's orders. registerCheck uses their "confirm" flag and
                    // the type 5 entries to block types 1 and 2.
                    url2Order = aut.regisOrders_student + DATA_ID;
                    URL url_Order_student = new URL(url2Order);
                    urlConnection1.disconnect();
                    HttpURLConnection connection_Order_student = (HttpURLConnection) url_Order_student.openConnection();
                    urlConnection1 = connection_Order_student;
                    connection_Order_student.setAllowUserInteraction(false);
                    connection_Order_student.setInstanceFollowRedirects(true);
                    connection_Order_student.setRequestMethod("GET");
                    connection_Order_student.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection_Order_student.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    connection_Order_student.connect();
                    if (connection_Order_student.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream in_Order_student = connection_Order_student.getInputStream();
                        BufferedReader reader_Order_student = new BufferedReader(new InputStreamReader(in_Order_student, "UTF-8"), 8);

                        S = reader_Order_student.readLine();
                        in_Order_student.close();

                        jsonArrayOrderStudent = new JSONArray("" + S);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closes whichever connection was assigned last, which after an early failure
                    // is the one that threw.
                    if (urlConnection1 != null) {
                        urlConnection1.disconnect();
                    }
                }
                // The result is unused; every outcome is passed through the fragment's fields.
                return null;
            }

            @Override
            protected void onPostExecute(String aVoid) {
                super.onPostExecute(aVoid);
                Log.d("TAG", String.format("TypeRegister: %d , %s", TypeRegister.size(), TypeRegister));

                // A logo is loaded only when its name was fetched. The URL is base() plus
                // "uploads/" plus the file name.
                if (img1[0] != null && !img1[0].isEmpty()) {

                    Picasso.get()
                            .load(all_url_api.base() + "uploads/" + img1[0])
                            .into((ImageView) view.findViewById(R.id.mainActivity_logo));
                }
                if (img[0] != null && !img[0].isEmpty()) {

                    Picasso.get()
                            .load(all_url_api.base() + "uploads/" + img[0])
                            .into((ImageView) view.findViewById(R.id.Fragment_Register_imageView5));
                }
                // getActivity() is checked because the fragment may be detached by the time the
                // network work finishes, and the adapters need a context.
                if (!TypeRegister.isEmpty() && getActivity() != null) {

                    // The adapter wraps the TypeRegister list itself. Setting it lets the spinner
                    // report a selection, which runs the type listener set up below.
                    final ArrayAdapter<String> TypeRegisterAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, TypeRegister);
                    TypeRegisterChoice.setAdapter(TypeRegisterAdapter);
                    TypeRegisterAdapter.notifyDataSetChanged();

                    if (TypeRegisterChoice.getSelectedItem().toString().equals("ลงทะเบียนเรียน")){

                        final ArrayAdapter<String> YearAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, yearauto);
                        TypeYear.setAdapter(YearAdapter);

                        final ArrayAdapter<String> TermAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, termauto);
                        TypeTerm.setAdapter(TermAdapter);

                    }else if (TypeRegisterChoice.getSelectedItem().toString().equals("ชำระเพิ่มเติม")){

                        final ArrayAdapter<String> YearAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, Year);
                        TypeYear.setAdapter(YearAdapter);


                        final ArrayAdapter<String> TermAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, trem);
                        TypeTerm.setAdapter(TermAdapter);
                    }
                }
                // Stopped after the UI work, so the indicator covers both the downloads and the
                // spinner setup.
                po.stopDown();
            }
        }.execute();


            // The spinner position indexes TypeRegister and IdRegister at once, so the placeholder
            // row gives id "0". Each branch sets spinner visibility and enabled state, and most
            // also swap the year and term adapters to the list that matches that type.
            TypeRegisterChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    TypeRegister_selected = TypeRegister.get(position);
                    IdRegister_selected = IdRegister.get(position);

                    // Id 5 hides both spinners and the popup button. The register button sends
                    // this id straight to the leave screen without checking a year or term.
                    if (IdRegister_selected.equals("5")) {  //ลา

                        TypeYear.setVisibility(View.GONE);
                        TypeTerm.setVisibility(View.GONE);
                        button1.setVisibility(View.GONE);

                    }else if (IdRegister_selected.equals("0")){     // ประเภท


                        TypeYear.setVisibility(View.VISIBLE);
                        TypeTerm.setVisibility(View.VISIBLE);

                        button1.setVisibility(View.VISIBLE);

                        TypeYear.setEnabled(false);
                        TypeTerm.setEnabled(false);

                    }else if (IdRegister_selected.equals("3")){    // ชำระเพิ่ม

                        TypeYear.setVisibility(View.VISIBLE);
                        TypeTerm.setVisibility(View.VISIBLE);

                        button1.setVisibility(View.VISIBLE);

                        TypeYear.setEnabled(true);
                        TypeTerm.setEnabled(true);

                        // With G as the device's current year, the list becomes [placeholder,
                        // G+542, G+543, G+544]. The placeholder stays first, so the year check in
                        // the button handler still works.
                        Calendar now = Calendar.getInstance();
                        int year, year1, year2;
                        year = now.get(Calendar.YEAR);
                        year = year + 543;
                        year1 = now.get(Calendar.YEAR);
                        year1 = year1 + 542;
                        year2 = now.get(Calendar.YEAR);
                        year2 = year2 + 544;

                        String sYear = Integer.toString(year);
                        String sYear1 = Integer.toString(year1);
                        String sYear2 = Integer.toString(year2);
                        yearpaymore.clear();
                        yearpaymore.add("ปีการศึกษา");
                        yearpaymore.add(sYear1);
                        yearpaymore.add(sYear);
                        yearpaymore.add(sYear2);

                        final ArrayAdapter<String> YearAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, yearpaymore);
                        TypeYear.setAdapter(YearAdapter);
                        final ArrayAdapter<String> TermAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, trem);
                        TypeTerm.setAdapter(TermAdapter);

                    }else if (IdRegister_selected.equals("1")){     //ภาคปกติ

                        TypeYear.setVisibility(View.VISIBLE);
                        TypeTerm.setVisibility(View.VISIBLE);

                        button1.setVisibility(View.VISIBLE);

                        TypeYear.setEnabled(false);
                        TypeTerm.setEnabled(false);

                        final ArrayAdapter<String> YearAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, yearauto);
                        TypeYear.setAdapter(YearAdapter);

                        final ArrayAdapter<String> TermAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, termauto);
                        TypeTerm.setAdapter(TermAdapter);

                    }else if(IdRegister_selected.equals("2")){

                        TypeYear.setVisibility(View.VISIBLE);
                        TypeTerm.setVisibility(View.VISIBLE);

                        button1.setVisibility(View.VISIBLE);

                        TypeYear.setEnabled(false);
                        TypeTerm.setEnabled(false);

                        final ArrayAdapter<String> YearAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, yearauto);
                        TypeYear.setAdapter(YearAdapter);

                        final ArrayAdapter<String> TermAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, termauto);
                        TypeTerm.setAdapter(TermAdapter);

                    } else if(IdRegister_selected.equals("4") || IdRegister_selected.equals("7") ){

                        TypeYear.setVisibility(View.VISIBLE);
                        TypeTerm.setVisibility(View.VISIBLE);

                        button1.setVisibility(View.VISIBLE);

                        TypeYear.setEnabled(false);
                        TypeTerm.setEnabled(false);

                        final ArrayAdapter<String> YearAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, yearautofix);
                        TypeYear.setAdapter(YearAdapter);
                        final ArrayAdapter<String> TermAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, termautofix);
                        TypeTerm.setAdapter(TermAdapter);

                        onResume();
                    }else if(IdRegister_selected.equals("6")){      // ลงทะเบียนเรียน(พิเศษ)

                        TypeYear.setVisibility(View.VISIBLE);
                        TypeTerm.setVisibility(View.VISIBLE);

                        button1.setVisibility(View.VISIBLE);

                        TypeYear.setEnabled(false);
                        TypeTerm.setEnabled(false);

                        final ArrayAdapter<String> YearAdapterspacial = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, yearautospacial);
                        TypeYear.setAdapter(YearAdapterspacial);

                        final ArrayAdapter<String> TermAdapterspacial = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, termautospacial);
                        TypeTerm.setAdapter(TermAdapterspacial);
                    }
                    else {

                        TypeYear.setVisibility(View.VISIBLE);
                        TypeTerm.setVisibility(View.VISIBLE);
                        button1.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });



            // The year is copied into Year_selected and DataSelect.year only for ids 1, 2 and 3.
            // For other types Year_selected keeps its previous value, which onResume's URL and the
            // pay-more screen then use.
            TypeYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                    if(IdRegister_selected.equals("1") || IdRegister_selected.equals("3") || IdRegister_selected.equals("2"))
                    {
                        Year_selected = TypeYear.getSelectedItem().toString();

                        DataSelect.year.clear();
                        DataSelect.year.add(Year_selected);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            // The term is recorded for every type. The pay-more screen and the leave-check URL in
            // onResume read Term_selected.
            TypeTerm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    Log.d("TAG", String.format("IdRegister_selected: %s", IdRegister_selected));

                    Term_selected = TypeTerm.getSelectedItem().toString();

                    Log.d("TAG", String.format("Before Term_selected: %s", TypeTerm.getSelectedItem().toString()));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Checks run in order: type chosen, then year (skipped for id 5), then term, then
            // dispatch by id. Any failed check shows a dialog and goes no further.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The shared DataSelect lists are emptied on every press, so the next screen
                    // starts without entries from an earlier attempt.
                    DataSelect.Id_subject.clear();
                    DataSelect.id.clear();
                    DataSelect.name.clear();
                    DataSelect.round.clear();
                    DataSelect.date.clear();
                    DataSelect.Buy_subject.clear();
                    DataSelect.trem.clear();
                    DataSelect.year.clear();
                    DataSelect.status_buy.clear();
                    DataSelect.buy_bundit_con.clear();
                    DataSelect.buy.clear();


                    Log.d("TAG", String.format("Type Name : %s, Type Code : %s", TypeRegister_selected, IdRegister_selected));

                    // Null covers a press before any type was selected; the placeholder text
                    // covers the placeholder row.
                    if(TypeRegister_selected == null || TypeRegister_selected.equals("ประเภทการลงทะเบียนเรียน")) {

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Fragment_Register.this.getContext(), R.style.AlertDialogTheme);
                        builder.setTitle("กรุณาลองอีกครั้ง");
                        builder.setMessage("กรุณาเลือกประเภทการลงทะเบียนเรียน");
                        builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();


                    }else if(!IdRegister_selected.equals("5")) {

                        // A null item means the year spinner has no entries, for example when the
                        // preset request failed and left its list empty.
                        if(TypeYear.getSelectedItem() == null || TypeYear.getSelectedItem().toString().equals("ปีการศึกษา")){

                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Fragment_Register.this.getContext(), R.style.AlertDialogTheme);
                            builder.setTitle("กรุณาลองอีกครั้ง");
                            builder.setMessage("กรุณาเลือกปีการศึกษา");
                            builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();

                        }else {

                            // The term check applies to every type except the one whose display
                            // name equals the label compared here.
                            if((TypeTerm.getSelectedItem() == null || TypeTerm.getSelectedItem().toString().equals("ภาคการศึกษา")) && !TypeRegister_selected.equals("ลาพักการศึกษา")) {

                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Fragment_Register.this.getContext(), R.style.AlertDialogTheme);
                                builder.setTitle("กรุณาลองอีกครั้ง");
                                builder.setMessage("กรุณาเลือกภาคการศึกษา");
                                builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();

                            }else {
                                // Id 3 goes to the pay-more screen with the year and term from the
                                // listener fields rather than straight from the spinners.
                                if(IdRegister_selected.equals("3")){      //ชำระเพิ่มเติม

                                    Intent i = new Intent(getActivity(), Activity_pay_more.class);
                                    i.putExtra("IdRegister_selected", IdRegister_selected);
                                    i.putExtra("Year_selected", Year_selected);
                                    i.putExtra("Term_selected", Term_selected);
                                    startActivity(i);

                                }else if(IdRegister_selected.equals("6")) {     // ลงทะเบียนพิเศษ

                                    // Every other id except 5 is passed to registerCheck as an
                                    // int. An id that matches no branch here does nothing.
                                    registerCheck(6);

                                }else if(IdRegister_selected.equals("4")) {      //ลงทะเบียนแก้ตัว

                                    registerCheck(4);

                                }else if(IdRegister_selected.equals("1")) {      //ลงทะเบียนปกติ

                                    registerCheck(1);

                                }else if(IdRegister_selected.equals("2")) {      //ลงทะเบียนเพิ่มเติม

                                    registerCheck(2);

                                }else if(IdRegister_selected.equals("7")) {

                                    registerCheck(7);

                                }
                            }
                        }
                    }else if(IdRegister_selected.equals("5")){

                        // Id 5 opens the leave screen with only the type id.
                        Intent i = new Intent(getActivity(), Fragment_study_leave_view.class);
                        i.putExtra("IdRegister_selected", IdRegister_selected);
                        startActivity(i);

                    }
                }
            });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup screen and tells it which screen called it through the CallFrom
                // extra.
                Intent popUpLevelRegister = new Intent(getContext(), Activity_register_popup.class);
                popUpLevelRegister.putExtra("CallFrom", "BachelorRegister");
                startActivity(popUpLevelRegister);
            }
        });

        return view;
    }

    // ตรวจสอบว่านิสิตสามารถลงทะเบียนได้ไหม ?
    private void registerCheck(int currentRegisterType) {

        // Reads the spinner text directly. It is compared with the year and term strings in the
        // fetched JSON, so the two must match exactly.
        String currentYear = TypeYear.getSelectedItem().toString();
        String currentTerm = TypeTerm.getSelectedItem().toString();

        // Per-type counters filled from the fetched lists. Only some of them decide the outcome
        // for a given type.
        int normalCount = 0;
        int addCount = 0;
        int retestCount = 0;
        int specialCount = 0;
        int checkCount = 0;
        int leave = 0;

        // Types 1 and 2 need both lists and type 6 the registrations; without them the check
        // cannot be made. Types 4 and 7 go on to the search in any case.
        if ((jsonArrayC == null && currentRegisterType != 4 && currentRegisterType != 7)
                || (jsonArrayOrderStudent == null && (currentRegisterType == 1 || currentRegisterType == 2))) {
            // Shows a retry dialog and stops, so no screen is opened without the data the check
            // depends on.
            alert("กรุณาลองอีกครั้ง");
            return;
        }

        Log.i("TAG", String.format("jsonArrayOrderStudent : %s", jsonArrayOrderStudent));

        // Type 1: a type 1 entry in the registrations for the same year and term counts as a
        // duplicate, and a type 5 entry counts as leave. Among the orders, a confirmed type 1
        // order counts toward checkCount, and a type 5 order counts as leave.
        if (currentRegisterType == 1) {         // currentRegisterType == 1 - normal
            try {
                for (int i = 0; i < jsonArrayC.length(); i++) {
                    JSONObject jsonObject = jsonArrayC.getJSONObject(i);
                    int resultType = jsonObject.getJSONObject("regisType").getInt("id");
                    String resultYear = jsonObject.getString("year");
                    String resultTerm = jsonObject.getString("term");
                    if (resultYear.equals(currentYear) && resultTerm.equals(currentTerm)) {
                        if (resultType == 1) {
                            normalCount += 1;   // increase normal student
                        }
                        if(resultType == 5)
                        {
                            leave += 1;
                        }
                    }
                }

                for (int i = 0; i < jsonArrayOrderStudent.length(); i++) {
                    JSONObject jsonObject = jsonArrayOrderStudent.getJSONObject(i);
                    int resultType = jsonObject.getJSONObject("regisType").getInt("id");
                    String leaveTerm = "";
                    String resultYear = jsonObject.getString("year");
                    String resultTerm = jsonObject.getString("term");
                    String resultConfirm = jsonObject.getString("confirm");

                    if (resultType == 1
                            && resultYear.equals(currentYear)
                            && resultTerm.equals(currentTerm)
                            && resultConfirm.equals("Y")) {

                        checkCount += 1;
                    }
                    // When the selected term is one of the two labels compared here, it is mapped
                    // to "1" or "2" before matching type 5 orders. For any other term leaveTerm
                    // stays empty, so a type 5 order counts only if its term text is empty.
                    if (currentTerm.equals("ไล่ 1"))
                    {
                        leaveTerm = "1";
                    }
                    else if (currentTerm.equals("ไล่ 2")){
                        leaveTerm = "2";
                    }
                    if(resultType == 5 && resultYear.equals(currentYear) && resultTerm.equals(leaveTerm))
                    {
                        leave += 1;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            Log.i("TAG", String.format("leave : %d", leave));

            // The conditions are tested in priority order: duplicate normal registration, then
            // confirmed order, then leave. Only when all three are zero does registration go
            // ahead.
            if (normalCount >= 1) {
                alert(String.format("ข้อมูลการลงทะเบียนเรียนประเภทปกติ ใน %s/%s ซ้ำ กรุณาตรวจสอบในรายการลงทะเบียนก่อนดำเนินการต่อไป", currentTerm, currentYear));
            }else if(checkCount >= 1) {
                alert("ไม่สามารถลงทะเบียนเรียนได้ เนื่องจากการลงทะเบียนได้รับการยืนยันสถานะแล้ว กรุณาเลือกประเภทการลงทะเบียนอื่น");
            }else if(leave >= 1)
            {
                alert("ไม่สามารถลงทะเบียนเรียนได้ เนื่องจากมีการลาพักการศึกษา กรุณาเลือกประเภทการลงทะเบียนอื่น");
            }
            else {
                // The news link task and the search screen start together. The link task opens a
                // browser afterwards only if the server returns a non-empty link.
                new goToLink().execute();

                Intent i = new Intent(getActivity(), Fragment_register_search.class);
                i.putExtra("IdRegister_selected", IdRegister_selected);
                i.putExtra("Year_selected", TypeYear.getSelectedItem().toString());
                i.putExtra("term_selected", TypeTerm.getSelectedItem().toString());
                startActivity(i);
            }

        } else if (currentRegisterType == 2) {  // currentRegisterType == 2 - add

            // Type 2: both normal and add entries for the selected year and term are counted, and
            // type 5 orders are matched on the raw term text without the mapping used for type 1.
            try {
                for (int i = 0; i < jsonArrayC.length(); i++) {
                    JSONObject jsonObject = jsonArrayC.getJSONObject(i);
                    int resultType = jsonObject.getJSONObject("regisType").getInt("id");
                    String resultYear = jsonObject.getString("year");
                    String resultTerm = jsonObject.getString("term");
                    if (resultYear.equals(currentYear) && resultTerm.equals(currentTerm)) {
                        if (resultType == 1) {
                            normalCount += 1;   // increase normal student
                        }
                        if (resultType == 2) {
                            addCount += 1;      // in increase add student
                        }
                    }
                }

                for (int i = 0; i < jsonArrayOrderStudent.length(); i++) {

                    JSONObject jsonObject = jsonArrayOrderStudent.getJSONObject(i);
                    int resultType = jsonObject.getJSONObject("regisType").getInt("id");
                    String resultYear = jsonObject.getString("year");
                    String resultTerm = jsonObject.getString("term");
                    String resultConfirm = jsonObject.getString("confirm");

                    if (resultType == 2
                            && resultYear.equals(currentYear)
                            && resultTerm.equals(currentTerm)
                            && resultConfirm.equals("Y")) {

                        checkCount += 1;
                    }
                    if(resultType == 5 && resultYear.equals(currentYear) && resultTerm.equals(currentTerm))
                    {
                        leave += 1;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // At most three sets in total and at most two added. For example, normal 1 and add 1
            // make a total of 2 and pass; normal 2 and add 1 make 3 and fail; normal 0 and add 2
            // fail because addCount is not below 2.
            if ( normalCount < 3 && addCount < 2 && (normalCount + addCount) < 3) {

                if (checkCount >= 1) {
                    alert("ไม่สามารถเพิ่มชุดวิชาได้ เนื่องจากการลงทะเบียนได้รับการยืนยันสถานะแล้ว กรุณาเลือกประเภทการลงทะเบียนอื่น");
                }else if (leave >= 1) {
                    alert("ไม่สามารถเพิ่มชุดวิชาได้ เนื่องจากมีการลาพักการศึกษา กรุณาเลือกประเภทการลงทะเบียนอื่น");
                }
                else {
                    new goToLink().execute();

                    Intent i = new Intent(getActivity(), Fragment_register_search.class);
                    // The id is sent as the literal "2", which equals IdRegister_selected in this
                    // branch.
                    i.putExtra("IdRegister_selected", "2");
                    i.putExtra("Year_selected", TypeYear.getSelectedItem().toString());
                    i.putExtra("term_selected", TypeTerm.getSelectedItem().toString());
                    startActivity(i);
                }
            } else {
                alert("ไม่สามารถเพิ่มชุดวิชาได้ เนื่องจากมีการลงทะเบียนเรียนครบ 3 ชุดวิชา กรุณาเลือกประเภทการลงทะเบียนอื่น");
            }

        }
        // currentRegisterType == 4 - fix
        else if (currentRegisterType == 4 || currentRegisterType == 7) {    //Type id 4 = สอบแก้ตัว

            try {
                // The null test sits in the loop condition because types 4 and 7 are not stopped
                // by the early null guard.
                for (int i = 0; jsonArrayC != null && i < jsonArrayC.length(); i++) {
                    JSONObject jsonObject = jsonArrayC.getJSONObject(i);
                    int resultType = jsonObject.getJSONObject("regisType").getInt("id");
                    String resultYear = jsonObject.getString("year");
                    String resultTerm = jsonObject.getString("term");

                    // only the first entry of the selected year and term is looked at
                    if (resultYear.equals(currentYear) && resultTerm.equals(currentTerm)) {

                        if ((resultType == 4)) {

                            retestCount = 1;
                        }
                        break;

                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Types 4 and 7 continue to the news link and the search screen with no alert path.
            new goToLink().execute();

            Intent i = new Intent(getActivity(), Fragment_register_search.class);
            i.putExtra("IdRegister_selected", IdRegister_selected);
            i.putExtra("Year_selected", TypeYear.getSelectedItem().toString());
            i.putExtra("term_selected", TypeTerm.getSelectedItem().toString());
            startActivity(i);

        }       // currentRegisterType == 6 - spacial

        else if (currentRegisterType == 6) {

            try {
                // Type 6 is blocked as soon as one type 6 registration exists for the selected
                // year and term. The loop stops at the first match.
                for (int i = 0; i < jsonArrayC.length(); i++) {
                    JSONObject jsonObject = jsonArrayC.getJSONObject(i);
                    int resultType = jsonObject.getJSONObject("regisType").getInt("id");
                    String resultYear = jsonObject.getString("year");
                    String resultTerm = jsonObject.getString("term");

                    if (resultType == 6 && resultYear.equals(currentYear) && resultTerm.equals(currentTerm)) {
                        specialCount = 1;
                        break;
                    }

                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            if (specialCount >= 1) {
                alert("ไม่สามารถลงทะเบียนเรียนได้ เนื่องจากมีการลงทะเบียนเรียนครบแล้ว กรุณาเลือกประเภทการลงทะเบียนอื่น");
            } else {

                new goToLink().execute();

                Intent i = new Intent(getActivity(), Fragment_register_search.class);
                i.putExtra("IdRegister_selected", IdRegister_selected);
                i.putExtra("Year_selected", TypeYear.getSelectedItem().toString());
                i.putExtra("term_selected", TypeTerm.getSelectedItem().toString());
                startActivity(i);

            }
        }

        // These logs run after every branch, including the ones that only showed an alert.
        Log.i("TAG", String.format("Year = %s , Term = %s", currentYear, currentTerm));
        Log.i("TAG", String.format("registerType = %d , normal = %d, add = %d, retest = %d, special = %d", currentRegisterType, normalCount, addCount, retestCount, specialCount));
    }

    /**
     * A one-button dialog whose button only closes it. registerCheck uses it for every refusal.
     */
    private void alert(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        builder.setMessage(message);
        builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Runs on every resume, and also when the type listener calls it for ids 4 and 7. It empties
     * the same DataSelect lists as the register button, then requests the leave check in the
     * background.
     */
    @Override
    public void onResume() {
        super.onResume();

        DataSelect.Id_subject.clear();
        DataSelect.id.clear();
        DataSelect.name.clear();
        DataSelect.round.clear();
        DataSelect.date.clear();
        DataSelect.Buy_subject.clear();
        DataSelect.trem.clear();
        DataSelect.year.clear();
        DataSelect.status_buy.clear();
        DataSelect.buy_bundit_con.clear();
        DataSelect.buy.clear();

        new AsyncTask<String, Integer, String>() {

            String S, url;
            @Override
            protected String doInBackground(String... strings) {

                HttpURLConnection urlConnection1 = null;
                try {
                    all_url_api aut = new all_url_api();
                    // The URL is built from the listener fields. Before any selection they are
                    // null, and string concatenation inserts the text null into the path.
                    url = aut.Check_register_leave + Year_selected+"/"+Term_selected +"/"+ DATA_ID;
                    String Token = aut.Token;

                    URL urlRequest = new URL(url);
                    urlConnection1 = (HttpURLConnection) urlRequest.openConnection();
                    urlConnection1.setAllowUserInteraction(false);
                    urlConnection1.setInstanceFollowRedirects(true);
                    urlConnection1.setRequestMethod("GET");
                    urlConnection1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection1.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection1.connect();
                    // Only a 200 answer is parsed. Otherwise jsonArrayCheck keeps its previous
                    // value, null at first.
                    if (urlConnection1.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream in = urlConnection1.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);

                        S = reader.readLine();
                        in.close();

                        jsonArrayCheck = new JSONArray("" + S);

                        Log.d("TAG",String.valueOf(jsonArrayCheck.length()));
                        Log.d("TAG", url);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection1 != null) {
                        urlConnection1.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        }.execute();
    }


    /**
     * Fetches the news entry for the current type, year and term, and opens its link in a viewer
     * app. doInBackground returns the first line of the body, an "Error - " message after a URL or
     * IO failure, or an empty string for a non-200 answer.
     */
    private class goToLink extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {

            String url, S, Token;

            all_url_api aut = new all_url_api();
            Token = aut.Token;

            if (IdRegister_selected.equals("5")) {

                url = String.format("%s%s/%s", aut.news_register, IdRegister_selected);

            }
            else
            {

                // With id "1", year text Y and term text T, the URL is news_register followed by
                // "1/Y/T". The spinner values are read from the background thread at the moment
                // the task runs.
                url = String.format("%s%s/%s/%s", aut.news_register, IdRegister_selected, TypeYear.getSelectedItem().toString(), TypeTerm.getSelectedItem().toString());

            }

            Log.d("TAG", String.format("uri : %s", url));

            HttpURLConnection connection = null;
            try
            {
                URL urlRequest = new URL(url);
                connection = (HttpURLConnection) urlRequest.openConnection();
                connection.setAllowUserInteraction(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);

                    S = reader.readLine();

                    in.close();

                    // "" + S turns a body with no lines into the text null, which then fails to
                    // parse in onPostExecute.
                    return "" + S;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "Error - " + e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                return "Error - " + e.getMessage();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached only when the status is not 200. An empty string is not valid JSON, so
            // onPostExecute logs the failure and opens nothing.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            JSONObject jsonNews;

            try {
                // Error messages and empty results fail to parse here, as does an answer with no
                // "link" key. In each case the catch only prints the trace.
                jsonNews = new JSONObject(s);

                if (!jsonNews.getString("link").isEmpty()) {
                    // ACTION_VIEW hands the URI to whichever installed app handles it, usually a
                    // browser for web links.
                    Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(  jsonNews.getString("link")));
                    startActivity(openURL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
