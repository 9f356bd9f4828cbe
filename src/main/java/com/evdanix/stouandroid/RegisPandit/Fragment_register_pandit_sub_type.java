/*
 * Lets a student pick a registration sub-type from a spinner and opens the subject search screen
 * with that choice. When the view is created, a progress dialog is shown and a background task
 * loads the sub-types for the stored EDU_CODE. The same task counts the student's orders that
 * match the year and term held in DataSelect_pandit, and the spinner is filled once it finishes.
 * The spinner listener stores the chosen code and id, which the button then passes on as Intent
 * extras. Each resume starts a separate fetch of the student's registration rows into parallel
 * lists.
 */
package com.evdanix.stouandroid.RegisPandit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect_pandit;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ----------------- ประเภทการลงทะเบียน(ภาคบรรยาย/สอบ)-----------------

public class Fragment_register_pandit_sub_type extends Fragment {

    Button btn_view_subject;
    //progress dialog download data
    progress po = new progress();
    /**
     * jsonArray holds the registration rows from onResume, jsonArray1 the sub-type items, and
     * jsonArraySaveOrders the student's orders.
     */
    JSONArray jsonArray,jsonArray1,jsonArraySaveOrders;
    JSONObject jsonObjectA,jsonObjectFees;

    // รหัสนักศึกษา
    String DATA_ID;
    //รหัสตรวจสอบระดับการศึกษา
    String EDU_CODE;
    // url
    String strURL1;
    private Spinner TypeRegisterChoice;
    /**
     * Type code and id as a decimal string of the current spinner choice; both stay null until
     * onItemSelected first fires.
     */
    String TypeRegister_Code_Select;
    String Type;
    /**
     * These lists are filled in onResume with one entry per registration row, so the same index in
     * each list describes the same row.
     */
    private ArrayList<String> Id_Subject = new ArrayList<>();;     // รหัสข้อมูลการลงทะเบียนเรียน
    private ArrayList<String> regisTypeName = new ArrayList<>();;  // ชื่อการลงทะเบียนเรียน
    private ArrayList<String> regisTypeId = new ArrayList<>();;    // รหัสการลงทะเบียนเรียน
    private ArrayList<String> regisDate = new ArrayList<>();;           // วันที่ลงทะเบียนเรียน
    private ArrayList<String> yearTerm = new ArrayList<>();;             // ปีการศึกษาที่ลงทะเบียนเรียน
    private ArrayList<String> yearTerm2 = new ArrayList<>();;
    private ArrayList<String> payDesc = new ArrayList<>();;           // สถานะการลงทะเบียนเรียน
    private ArrayList<String> Id_student = new ArrayList<>();
    private ArrayList<String> Confirm_status = new ArrayList<>();;     // status ชำระ
    private ArrayList<String> check_EduFee = new ArrayList<>();;         //แสดง menu ชำระค่าเทอม

    /**
     * Number of orders whose year and term equal DataSelect_pandit's; it is only increased, and
     * its value is logged after the type task.
     */
    int saveOrders = 0;
    String yearSelected,termSelected;
    /**
     * Parallel to the spinner: index 0 is the placeholder, and index n+1 holds server item n's
     * name, typeCode and id.
     */
    ArrayList<String> TypeRegister = new ArrayList<>();
    ArrayList<String> TypeRegister_Code = new ArrayList<>();
    ArrayList<Integer> TypeRegister_Id = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v;
        v = inflater.inflate(R.layout.fragment_register_bundit_view_subject,container,false);

        // Opened before the background load; stopDown in onPostExecute closes it even when a
        // request failed, because every exception is caught.
        po.download(getActivity());
        //รหัสนักศึกษา และ รหัสตรวจสอบระดับการศึกษา
        SharedPreferences UserLogin = getContext().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        // The default "not found!" keeps the equals calls below from failing on null, but that
        // text then ends up in the request URLs.
        EDU_CODE = UserLogin.getString("EDU_CODE","not found!");
        DATA_ID = UserLogin.getString("DATA_ID","not found!");

        TypeRegisterChoice = (Spinner)v.findViewById(R.id.spinner_register_type);
        btn_view_subject    = (Button)v.findViewById(R.id.btn_view_subject);

        Log.d("TAG", String.format("At Subtype Page  year: %s, term: %s",
                DataSelect_pandit.getRegisterYear(), DataSelect_pandit.getRegisterTerm()));

        btn_view_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        Fragment_register_pandit_sub_type.this.getActivity(),
                        Fragment_register_search_pandit.class);
                // Type is the numeric id as text, for example id 7 gives "7"; the placeholder
                // gives "0".
                intent.putExtra("IdRegister_selected",Type);
                intent.putExtra("TypeRegister_Code", TypeRegister_Code_Select);
                startActivity(intent);
            }
        });

        TypeRegisterChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the parallel lists directly. For example, with two server items
                // the spinner has three rows, and position 2 reads the second item's typeCode and
                // id.
                TypeRegister_Code_Select = TypeRegister_Code.get(position).toString();
                Type = String.valueOf(TypeRegister_Id.get(position));
                // The id is also stored as an int in DataSelect_pandit, next to the year and term
                // it already holds.
                DataSelect_pandit.setRegisterTypeId(TypeRegister_Id.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //สำหรับ ดึง data มาใส่ spinner เลือก ประเภทการลงทะเบียน
        AsyncTask<String,Integer,String> task =  new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                all_url_api api = new all_url_api();
                // Declared outside the try so finally can disconnect whichever connection was
                // opened last.
                HttpURLConnection httpConn1 = null;

                try {

                    if (EDU_CODE.equals("2")) {
                        strURL1 = api.regisTypes + "5";
                    } else if (EDU_CODE.equals("3")) {
                        strURL1 = api.regisTypes + "2";
                    } else if (EDU_CODE.equals("4")) {
                        strURL1 = api.regisTypes + "3";
                    }

                    // The request URL is regisTypes followed by EDU_CODE exactly as read from
                    // preferences.
                    strURL1 = api.regisTypes + EDU_CODE;

                    String Tokens = api.Token;

                    Log.d("TAG", String.format("Pandit Select type EDU_CODE: %s", EDU_CODE));
                    Log.d("TAG", String.format("strURL1: %s", strURL1));

                    URL url = new URL(strURL1);
                    httpConn1 = (HttpURLConnection) url.openConnection();
                    httpConn1.setAllowUserInteraction(false);
                    httpConn1.setInstanceFollowRedirects(true);
                    httpConn1.setRequestMethod("GET");
                    httpConn1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    httpConn1.setRequestProperty("Authorization", String.format("Bearer %s", Tokens));
                    httpConn1.connect();
                    InputStream inputStream = httpConn1.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
                    // Only the first line of the body is read, so the response must be a
                    // single-line JSON object.
                    String result_sub = reader.readLine();
                    inputStream.close();
                    // Prefixing "" turns a null line into the text "null", which makes JSONObject
                    // throw JSONException instead of a NullPointerException.
                    jsonObjectA = new JSONObject("" + result_sub);
                    // getString returns the items array as text, which is parsed again into a
                    // JSONArray.
                    jsonArray1 = new JSONArray(jsonObjectA.getString("items"));
                    // The lists are cleared only after the response has parsed, so a failed
                    // request leaves the spinner data from the previous run.
                    TypeRegister.clear();
                    TypeRegister_Code.clear();
                    TypeRegister_Id.clear();

                    // The placeholder row uses code "0" and id 0, so selecting it sends those
                    // values on.
                    TypeRegister.add("โปรดเลือกประเภทย่อยการลงทะเบียน");
                    TypeRegister_Code.add("0");
                    TypeRegister_Id.add(0);
                    for(int type = 0;type<jsonArray1.length();type++){
                        // Each element must be a JSON object with name, typeCode and an integer
                        // id, or the loop stops with a JSONException.
                        JSONObject jsonObject_type = new JSONObject(jsonArray1.getString(type));
                        TypeRegister.add(jsonObject_type.getString("name"));
                        TypeRegister_Code.add(jsonObject_type.getString("typeCode"));
                        TypeRegister_Id.add(jsonObject_type.getInt("id"));
                    }

                    // -------------------- สำหรับอ่าน order ทั้งหมดของ นศ. ------------------------------
                    httpConn1.disconnect();
                    String strURLSaveOrders = api.regisOrders_student+DATA_ID;

                    url = new URL(strURLSaveOrders);
                    httpConn1 = (HttpURLConnection) url.openConnection();
                    httpConn1.setAllowUserInteraction(false);
                    httpConn1.setInstanceFollowRedirects(true);
                    httpConn1.setRequestMethod("GET");
                    httpConn1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    httpConn1.setRequestProperty("Authorization", String.format("Bearer %s", Tokens));
                    httpConn1.connect();
                    int ordersStatusCode = httpConn1.getResponseCode();
                    // Here getResponseCode is checked, so a non-200 reply just skips counting. In
                    // the first request getInputStream throws IOException on an error status,
                    // which jumps past this block.
                    if(ordersStatusCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = httpConn1.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                        String result = reader.readLine();
                        in.close();
                        jsonArraySaveOrders = new JSONArray("" + result);
                        for (int save = 0; save < jsonArraySaveOrders.length(); save++) {
                            JSONObject jsonObjA = new JSONObject(jsonArraySaveOrders.getString(save));
                            // Year and term are compared with equals, using the string form of the
                            // JSON values against DataSelect_pandit's register year and term.
                            if (jsonObjA.getString("year").equals(DataSelect_pandit.getRegisterYear()) && jsonObjA.getString("term").equals(DataSelect_pandit.getRegisterTerm())) {
                                saveOrders++;
                            }
                        }
                    }
                    // ----------------------------------------------------------------------------
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (httpConn1 != null) {
                        httpConn1.disconnect();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // If the fragment is detached by the time the task ends, the adapter is not set,
                // but the dialog is still stopped below.
                if (getActivity() != null) {
                    // The adapter wraps TypeRegister directly, so spinner positions match the
                    // indexes of TypeRegister_Code and TypeRegister_Id.
                    ArrayAdapter<String> TypeRegisterAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_layout,R.id.txt, TypeRegister);
                    TypeRegisterChoice.setAdapter(TypeRegisterAdapter);
                }

                Log.d("TAG", String.format("saveOrders : %d ", saveOrders));
                po.stopDown();
            }
        };
        // Runs with no parameters; doInBackground reads everything it needs from fields.
        task.execute();
        return v;
    }

    @Override
    public void onResume() {
        // Runs on every resume, on its own and without the progress dialog, alongside the task
        // started in onCreateView.
        super.onResume();

        AsyncTask<String,Integer,String> task_regisStudent = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... strings) {

                BufferedReader reader = null;
                HttpURLConnection httpConn = null;
                try {
                    all_url_api api = new all_url_api();
                    // Registration rows are fetched for DATA_ID; a non-200 reply only logs "no
                    // connect".
                    String strURL = api.register_study+ DATA_ID;
                    String Tokens = api.Token;

                    URL url = new URL(strURL);
                    httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setAllowUserInteraction(false);
                    httpConn.setInstanceFollowRedirects(true);
                    httpConn.setRequestMethod("GET");
                    httpConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    httpConn.setRequestProperty("Authorization", String.format("Bearer %s", Tokens));
                    httpConn.connect();

                    int sr = httpConn.getResponseCode();
                    if(sr == HttpURLConnection.HTTP_OK) {
                        InputStream in = httpConn.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                        String result = reader.readLine();
                        in.close();
                        // As in the type request, only the first line is parsed, and every element
                        // must be a JSON object, because it is cast directly.
                        jsonArray = new JSONArray("" + result);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            // This local jsonObjectA shadows the field, so the field keeps the
                            // sub-type response. regisType is read as text and parsed again into
                            // an object.
                            JSONObject jsonObjectA = new JSONObject(jsonObject.getString("regisType"));


                            Id_Subject.add(jsonObject.getString("id"));
                            Confirm_status.add(jsonObject.getString("confirm"));
                            regisTypeName.add(jsonObjectA.getString("name"));
                            regisTypeId.add(jsonObjectA.getString("id"));
                            regisDate.add(jsonObject.getString("regisDate"));
                            // yearTerm2 receives the term and yearTerm the year of the same row.
                            yearTerm2.add(jsonObject.getString("term"));
                            yearTerm.add(jsonObject.getString("year"));
                            payDesc.add(jsonObject.getString("status"));
                            check_EduFee.add(jsonObject.getString("checkEduFee"));
                        }
                        Log.i("Check_connect", "connect");
                    } else {
                        Log.i("Check_connect", "no connect");
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // No UI work follows the fetch; the results stay only in the fields.
                super.onPostExecute(s);
            }
        };
        task_regisStudent.execute();
    }
    
}
