/*
 * Shows the courses of one existing registration order. The student can delete courses, add more,
 * or save or confirm the order, and can pay once the order is confirmed. onCreate starts a
 * background load that fills the order fields and the static lists in DataSelect_pandit: from the
 * server on a fresh entry, or from intent extras when subjectSelected already holds courses. The
 * load's onPostExecute builds the fee text and binds CustomAdapter to subjectSelected.
 * CustomAdapter.getView calls getSum and setButton for each row it draws, so the total and the
 * button handlers depend on the load having set Type, confirmStatus and the fees first. The three
 * shared lists are also used by other screens; the cancel, save/confirm and leave paths empty them
 * so a later visit loads the order again.
 */
package com.evdanix.stouandroid.Save.Pandit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.Payment;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.RegisPandit.model.PanditCourse;
import com.evdanix.stouandroid.Registraion.model.Course;
import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect_pandit;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order fields are written by the load task's doInBackground and read afterwards on the UI thread.
 * AsyncTask makes those writes visible to onPostExecute and to every later callback.
 */
public class Activity_pandit_register_selected_subj_history extends AppCompatActivity {

    ListView listView;
    /**
     * Endpoint to which addHTTPAsyncTask POSTs each new course; set in onCreate from
     * Register_subject_Graduate.
     */
    String strUrl;
    /**
     * Order confirm address, regisOrders_confirm plus the order id, used by the PUT in
     * confirmHTTPAsyncTask.
     */
    String strUrlOrderConfirm;
    /**
     * Select_Subj_History plus the order id. The load task GETs the order from this same address,
     * and the cancel button sends a DELETE to it.
     */
    String strUrlDelete;
    TextView centerMark;
    /**
     * btn_save and btn_confrim change role in setButton. For an unconfirmed order they are save
     * and confirm; for a confirmed one they are counter-service and online payment.
     */
    Button btn_add,btn_cancel, btn_save ,btn_confrim;
    /**
     * DATA_ID and EDU_CODE come from the UserLogin preferences and are later parsed with
     * Integer.decode. Type is the registration type id kept as text and compared with "1", "2",
     * "4" and "6" for course limits and pricing.
     */
    String DATA_ID, EDU_CODE, ID_SUBJ, Type, regTerm, regYear;
    /**
     * textViewSum shows the grand total from getSum, textViewSumShow lists the fees from
     * setLabelFee, and text_remark shows the note returned by the load task.
     */
    TextView textViewSum, textViewSumShow,text_remark;
    /**
     * Grand total in whole units, rebuilt by getSum on each row draw. It is sent to Payment as
     * text and to the server as Price.
     */
    int sum;
    /**
     * Fee amounts of the order, set by the load task from the order JSON or from intent extras
     * that default to 0. setLabelFee and getSum test and add them as plain ints.
     */
    Integer checkEduFee,checkFee,checkDisFee,checkQuaFee,checkMediaFee,checkLibFee,checkEtcFee,checkAllFee;
    ArrayList<Object> courseListResult = new ArrayList<>();
    JSONObject jsonOrder;
    /**
     * confirmStatus "Y" marks a confirmed order, which switches the screen to payment mode. The
     * confirm and save buttons set confirmSelect to "Y" or "N" just before addHTTPAsyncTask runs,
     * and the task's onPostExecute reads it. regisOrdersID is the order id from the "Id" extra.
     */
    String orderID,confirmStatus,regisOrdersID,orderStatus,confirmSelect,typeCode, detailEtcFee;
    /**
     * Progress indicator, started in onCreate and stopped on both paths of the load task's
     * onPostExecute.
     */
    progress po = new progress();
    /**
     * Groups thousands and keeps up to two decimals with the default locale symbols, so 12500 is
     * shown as "12,500" and 1500.5 as "1,500.5".
     */
    NumberFormat formatter = new DecimalFormat("###,###,###.##");
    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.activity_pandit_register_selected_subj_history);
        po.download(this);


        // DATA_ID and EDU_CODE must hold decimal numbers for the later Integer.decode calls in the
        // load task and in addHTTPAsyncTask.
        SharedPreferences sharedPreferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        DATA_ID = sharedPreferences.getString("DATA_ID", "not found!");
        EDU_CODE = sharedPreferences.getString("EDU_CODE", "not found!");
        listView = findViewById(R.id.ListView_Save);
        centerMark = findViewById(R.id.textView6);
        btn_add = findViewById(R.id.add_regis_btn);
        btn_cancel = findViewById(R.id.cancel_regis_btn);
        btn_save = findViewById(R.id.save_resgis_btn);
        btn_confrim = findViewById(R.id.confrim_regis_btn);
        textViewSumShow = findViewById(R.id.textEducationFee);
        text_remark = findViewById(R.id.textView5);

        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = toolbar.getNavigationIcon();
        // Tints the toolbar's up arrow white. The arrow exists only because
        // setDisplayHomeAsUpEnabled ran just before.
        upArrow.setColorFilter(this.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);


        //ลงทะเบียน
            all_url_api allUrlApi = new all_url_api();
            String token = allUrlApi.Token;
            Intent intent = getIntent();
            // regisOrdersID keys every server call on this screen: the order GET and DELETE
            // address, the confirm address and the Id passed to Payment.
            regisOrdersID = intent.getStringExtra("Id");
            orderID = intent.getStringExtra("Id_Subject");
            // This confirmStatus is provisional; the load task overwrites it from the order JSON
            // or from the "confirm" extra.
            confirmStatus = intent.getStringExtra("Confirm_status");
            intent.getStringExtra("IdRegister_selected");
            typeCode = intent.getStringExtra("TypeRegister_Code");
            textViewSum = findViewById(R.id.textView3);
            // The total stays hidden until getSum first runs from CustomAdapter.getView.
            textViewSum.setVisibility(View.GONE);
            Log.d("TAG",String.format("order : %s ,confirmStatus : %s",regisOrdersID,confirmStatus));

            strUrl = allUrlApi.Register_subject_Graduate;
            strUrlOrderConfirm = allUrlApi.regisOrders_confirm + regisOrdersID;
            strUrlDelete = allUrlApi.Select_Subj_History + regisOrdersID;

        // Loads the order, then fetches the note text for the user's education level. The result
        // is annoText on HTTP 200, an empty string for any other status of the note request, and
        // null if the order request is not answered with 200 or an exception is thrown.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                try {
                    // An empty shared list means a fresh entry, so the order is fetched from the
                    // server. A non-empty list means this screen was reopened from the course
                    // search, so the order fields are read back from the extras the add button
                    // stored under the same keys.
                    if(DataSelect_pandit.subjectSelected.isEmpty()) {
                        Log.d("TAG", "subjectSelected is Empty");
                        all_url_api allUrlApi = new all_url_api();
                        String token = allUrlApi.Token;

                        URL url = new URL(String.format("%s%s",allUrlApi.Select_Subj_History,
                                regisOrdersID));
                        Log.d("TAG",String.format("%s%s",allUrlApi.Select_Subj_History,
                                regisOrdersID));
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setAllowUserInteraction(false);
                        urlConnection.setInstanceFollowRedirects(true);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        // Every request on this screen carries the shared token from all_url_api
                        // as a Bearer header.
                        urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                        urlConnection.connect();

                        int response = urlConnection.getResponseCode();
                        // Any status other than 200 ends the task with null. orderStatus then
                        // stays unset, so onPostExecute only stops the progress indicator.
                        if (response == 200){
                            InputStream inputStream = urlConnection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
                            // Only the first line of the body is read, so the order JSON must
                            // arrive on a single line. For an empty body, result is null and "" +
                            // result becomes the text "null". The JSONObject constructor then
                            // throws a JSONException, and the catch below turns it into a null
                            // result.
                            String result = reader.readLine();
                            inputStream.close();
                            jsonOrder = new JSONObject("" + result);

                            Log.d("TAG", String.format("jsonOrder : %s", jsonOrder.toString()));
                        } else {
                            return null;
                        }
                            // Each getInt and getString throws a JSONException when its key is
                            // missing, which aborts the load with null. orderStatus is read near
                            // the end, so in that case it stays null and onPostExecute draws
                            // nothing.
                            JSONArray jsonArray = jsonOrder.getJSONArray("register");
                            // year and term are kept as text and sent back unchanged in each
                            // course POST and in the add button's extras.
                            regYear = jsonOrder.getString("year");
                            regTerm = jsonOrder.getString("term");
                            // Type and typeCode come from the nested regisType object; typeCode
                            // replaces the value taken from the intent in onCreate.
                            Type = jsonOrder.getJSONObject("regisType").getString("id");
                            typeCode = jsonOrder.getJSONObject("regisType").getString("typeCode");
                            checkFee = jsonOrder.getInt("checkFee");
                            checkAllFee = jsonOrder.getInt("checkAllFee");
                            checkEduFee = jsonOrder.getInt("checkEduFee");
                            checkLibFee = jsonOrder.getInt("checkLibFee");
                            checkMediaFee = jsonOrder.getInt("checkMediaFee");
                            checkQuaFee = jsonOrder.getInt("checkQuaFee");
                            checkDisFee = jsonOrder.getInt("checkDisFee");
                            checkEtcFee = jsonOrder.getInt("checkEtcFee");
                            detailEtcFee = jsonOrder.getString("detailEtcFee");
                            orderStatus = jsonOrder.getString("status");
                            confirmStatus = jsonOrder.getString("confirm");

                        Log.d("TAG",String.format("confirmStatus : %s",confirmStatus));
                        Log.d("TAG",String.format("year : %s",regYear));
                        Log.d("TAG",String.format("term : %s",regTerm));
                            // Each register entry becomes one PanditCourse added to both lists. In
                            // subjectNew it marks the course as already stored on the server, so
                            // addHTTPAsyncTask will not post it again; subjectSelected feeds the
                            // list view.
                            for(int k=0;k<jsonArray.length();k++){
                                JSONObject jObjRegis = jsonArray.getJSONObject(k);
                                JSONObject jObjcourse = jObjRegis.getJSONObject("course");
                                jObjcourse.getString("code");
                                PanditCourse panditCourse = new PanditCourse();
                                // The register entry's own id, not the course code, is what a
                                // row's delete button appends to Register_subject.
                                panditCourse.setRegisterId(jsonArray.getJSONObject(k).getInt("id"));
                                panditCourse.setCourseCode(jObjRegis.getJSONObject("course").getString("code"));
                                panditCourse.setCourseName(jObjRegis.getJSONObject("course").getString("name"));
                                panditCourse.setExDate(jObjRegis.getJSONObject("course").getString("examDate"));
                                panditCourse.setLevels(jObjRegis.getJSONObject("course").getInt("levelId"));
                                // A buyBook of "Y" makes getSum and the row price use
                                // priceWithBook (StdPrice); any other value uses priceWithoutBook
                                // (ServicePrice).
                                panditCourse.setSelectedBook(jObjRegis.getString("buyBook"));
                                panditCourse.setStdPrice(jObjRegis.getJSONObject("course").getInt("priceWithBook"));
                                panditCourse.setServicePrice(jObjRegis.getJSONObject("course").getInt("priceWithoutBook"));
                                DataSelect_pandit.subjectNew.add(panditCourse);
                                DataSelect_pandit.subjectSelected.add(panditCourse);
                        }
                            Log.i("TAG", String.format("1 Type : %s, checkEduFee : %d",Type,checkEduFee));
                            Log.i("TAG", String.format("1 subjectNew size : %d", DataSelect_pandit.subjectNew.size()));
                            Log.i("TAG", String.format("1 subjectNew : %s",  DataSelect_pandit.subjectNew.toString()));
                            Log.i("TAG", String.format("1 subjectSelected size : %d", DataSelect_pandit.subjectSelected.size()));
                            Log.i("TAG", String.format("1 subjectSelected : %s", DataSelect_pandit.subjectSelected.toString()));
                    }else {
                        Intent intent = getIntent();
                        // The add button stores the current Type under this key before opening the
                        // search screen, so the type survives the round trip.
                        Type = intent.getStringExtra("IdRegister_selected");//รับ id ของ type กลับมา
                        typeCode = intent.getStringExtra("TypeRegister_Code");
                        regYear = intent.getStringExtra("Year_selected");
                        regTerm = intent.getStringExtra("Term_selected");
                        // Fees missing from the extras count as 0 in both the fee text and the
                        // total.
                        checkFee = intent.getIntExtra("checkFee",0);
                        checkAllFee = intent.getIntExtra("checkAllFee",0);
                        checkEduFee = intent.getIntExtra("checkEduFee",0);
                        checkLibFee = intent.getIntExtra("checkLibFee",0);
                        checkMediaFee = intent.getIntExtra("checkMediaFee",0);
                        checkQuaFee = intent.getIntExtra("checkQuaFee",0);
                        checkDisFee = intent.getIntExtra("checkDisFee",0);
                        checkEtcFee = intent.getIntExtra("checkEtcFee",0);
                        detailEtcFee = intent.getStringExtra("detailEtcFee");
                        orderStatus = intent.getStringExtra("status");
                        confirmStatus = intent.getStringExtra("confirm");
                        Log.i("TAG", String.format("2 Type : %s, checkEduFee : %d",Type,checkEduFee));
                        Log.i("TAG", String.format("2 subjectNew size : %d", DataSelect_pandit.subjectNew.size()));
                        Log.i("TAG", String.format("2 subjectNew : %s",  DataSelect_pandit.subjectNew.toString()));
                        Log.i("TAG", String.format("2 subjectSelected size : %d", DataSelect_pandit.subjectSelected.size()));
                        Log.i("TAG", String.format("2 subjectSelected : %s", DataSelect_pandit.subjectSelected.toString()));
                    }
                            String educodeName = "";

                            // Codes 1 to 4 choose the path segment of the note endpoint; any other
                            // code adds no segment.
                            switch(Integer.decode(EDU_CODE)) {
                                case 1:
                                    educodeName = "Bachelor";
                                    break;
                                case 2:
                                    educodeName = "Pandit";
                                    break;
                                case 3:
                                    educodeName = "Master";
                                    break;
                                case 4:
                                    educodeName = "Doctor";
                                    break;
                            }

                            all_url_api allUrlApi = new all_url_api();
                            // For EDU_CODE 2 this builds annotations + "Pandit/AnnotationRegis".
                            String strUrlAnnotation = allUrlApi.annotations + educodeName + "/AnnotationRegis" ;
                            Log.d("TAG",String.format("remark: %s",strUrlAnnotation));

                            String token = allUrlApi.Token;
                            URL url = new URL(strUrlAnnotation);

                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setAllowUserInteraction(false);
                            urlConnection.setInstanceFollowRedirects(true);
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                            urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                            urlConnection.connect();
                            int response = urlConnection.getResponseCode();
                            if (response == 200) {
                                InputStream inputStream = urlConnection.getInputStream();

                                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);

                                // The note is the annoText field of the reply, which is also read
                                // from its first line only.
                                String result = reader.readLine();
                                inputStream.close();
                                JSONObject jObject = new JSONObject("" + result);
                                return jObject.getString("annoText");
                            }
                            return "";

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The second branch also leaves orderStatus null when the "status" extra is
                // absent. In either case nothing is drawn and no button is wired, because
                // setButton only runs from getView.
                if (orderStatus == null || confirmStatus == null) {
                    po.stopDown();
                    return;
                }
                // setLabelFee unboxes the fee Integers, so it needs the fees this task just set.
                setLabelFee();
                text_remark.setText(String.format("หมายเหตุ : %s", result));

                // For the fixed status text compared here, the three action buttons are hidden.
                // When confirmStatus is "Y", setButton, which runs afterwards from getView, sets
                // the visibility of btn_save and btn_confrim again.
                if(orderStatus.equals("ชำระเสร็จสมบูรณ์")){
                    btn_cancel.setVisibility(View.GONE);
                    btn_save.setVisibility(View.GONE);
                    btn_confrim.setVisibility(View.GONE);
                }
                // The adapter wraps the shared list itself, so removals made by the row delete
                // button show once a new adapter is set.
                listView.setAdapter(new CustomAdapter(getApplicationContext(), DataSelect_pandit.subjectSelected));
                po.stopDown();
            }
        }.execute();
    }

    /**
     * Wires the cancel, confirm, save and add buttons according to confirmStatus and Type, so both
     * must be set first. It is called from CustomAdapter.getView for every drawn row, and each
     * call replaces the earlier listeners with equal ones. While the list has no rows, no handler
     * is attached.
     */
    public void setButton(){

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Deletes the whole order in the background and leaves at once, without waiting
                // for the reply. subjectSelected, subjectSaved and subjectNew are cleared so the
                // next visit loads the order again.
                HTTPAsyncTaskDelete httpDelete = new HTTPAsyncTaskDelete();
                httpDelete.execute(strUrlDelete);

                Intent intent = new Intent(Activity_pandit_register_selected_subj_history.this, Fragment_history_register.class);
                Activity_pandit_register_selected_subj_history.this.finish();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("regis",1);
                DataSelect_pandit.subjectSelected.clear();
                DataSelect_pandit.subjectSaved.clear();
                DataSelect_pandit.subjectNew.clear();
                startActivity(intent);
            }
        });

        // A confirmed order turns the confirm button into online payment and the save button into
        // counter-service payment. An unconfirmed one keeps them as confirm and save.
        if(confirmStatus.equals("Y")){

            // The third option has no branch, so choosing it only closes the dialog and writes the
            // log line.
            final String[] Pay = {"QR Code", "เดบิต/เครดิต", "ยกเลิก"};
            btn_confrim.setText("ชำระออนไลน์");
            btn_confrim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_pandit_register_selected_subj_history.this);
                    builder.setTitle("เลือกรูปแบบการชำระ");
                    builder.setItems(Pay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index into Pay: 0 opens Payment for QR and 1 for card.
                            if (which == 0) {
                                Intent intent = new Intent(Activity_pandit_register_selected_subj_history.this, Payment.class);
                                // Price is the plain integer text of sum, so 12500 is sent as
                                // "12500" without grouping. Payment also gets the order id, the
                                // type id and the payment kind.
                                intent.putExtra("price",String.valueOf(sum));
                                intent.putExtra("Id",regisOrdersID);
                                intent.putExtra("RegisType",Type);
                                intent.putExtra("PayType","QR");
                                startActivity(intent);

                            } else if (which == 1) {

                                Intent intent = new Intent(Activity_pandit_register_selected_subj_history.this, Payment.class);
                                intent.putExtra("price",String.valueOf(sum));
                                intent.putExtra("Id",regisOrdersID);
                                intent.putExtra("RegisType",Type);
                                intent.putExtra("PayType","Visa");
                                startActivity(intent);

                            }

                            Log.i("TAG", String.format("Price : %s, ID: %s, RegisType : %s", String.valueOf(sum), regisOrdersID, Type));
                        }
                    });
                    builder.show();
                }

            });

            Log.d("TAG",String.format("Sum on load : %d",sum));
            // Totals above 49000 hide counter-service payment: 49000 keeps the button, while 49001
            // hides it along with centerMark.
            if(sum > 49000){
                btn_save.setVisibility(View.GONE);
                centerMark.setVisibility(View.GONE);
                ConstraintLayout constraintLayout = findViewById(R.id.constraintLayout5);
            }

            btn_save.setText("เคาน์เตอร์เซอร์วิส");
            // Counter-service payment sends the same three values as online payment, with PayType
            // "CounterService".
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Activity_pandit_register_selected_subj_history.this, Payment.class);
                    intent.putExtra("price",String.valueOf(sum));
                    intent.putExtra("Id",regisOrdersID);
                    intent.putExtra("RegisType",Type);
                    intent.putExtra("PayType","CounterService");
                    startActivity(intent);
                }
            });
            // The same 49000 rule is applied again after the listener is set, so the button's
            // visibility follows the current sum on every call.
            btn_save.setVisibility(sum > 49000 ? View.GONE : View.VISIBLE);
            btn_confrim.setVisibility(View.VISIBLE);
        }else
        {

        // Both buttons post the new courses through addHTTPAsyncTask. confirmSelect is set first
        // because the task's onPostExecute reads it to decide whether to send the confirm PUT.
        btn_confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmSelect = "Y";
                new Activity_pandit_register_selected_subj_history.addHTTPAsyncTask().execute(strUrl);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelect = "N";
                new Activity_pandit_register_selected_subj_history.addHTTPAsyncTask().execute(strUrl);
            }
        });

        }
        // A confirmed order cannot take more courses, so the add button is hidden.
        if(confirmStatus.equals("Y")){
            btn_add.setVisibility(View.GONE);
        }else {
            btn_add.setVisibility(View.VISIBLE);
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.i("TAG", String.format("1 subjectSaved(%d), subjectSelected(%d)", DataSelect_pandit.subjectSaved.size(), DataSelect_pandit.subjectSelected.size()));
                    // Course limits depend on Type: "6" allows one course, "4" five, "1" five and
                    // "2" two. Types "1" and "2" count subjectNormalSaved together with
                    // subjectSelected, and any other type allows five.
                    if (Type.equals("6")) {
                        if (DataSelect_pandit.subjectSelected.size() >= 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_pandit_register_selected_subj_history.this, R.style.AlertDialogTheme);
                            builder.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 1 ชุดวิชาแล้ว");
                            builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } else {
                            // Under its limit, type "6" only closes this screen instead of opening
                            // the search screen.
                            Activity_pandit_register_selected_subj_history.this.finish();
                        }

                    } else if (Type.equals("4")) {
                        if (DataSelect_pandit.subjectSelected.size() >= 5) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_pandit_register_selected_subj_history.this, R.style.AlertDialogTheme);
                            builder.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 5 ชุดวิชาแล้ว");
                            builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } else {
                            // The order state travels in extras whose keys match the ones the load
                            // task's second branch reads, so this screen can be rebuilt from
                            // subjectSelected without another GET.
                            Intent intent = new Intent(Activity_pandit_register_selected_subj_history.this, Activity_register_search_pandit_history.class);
                            intent.putExtra("IdRegister_selected", Type);
                            intent.putExtra("TypeRegister_Code", typeCode);
                            intent.putExtra("Year_selected", regYear);
                            intent.putExtra("Term_selected", regTerm);
                            intent.putExtra("Id", regisOrdersID);
                            intent.putExtra("checkFee", checkFee);
                            intent.putExtra("checkAllFee", checkAllFee);
                            intent.putExtra("checkEduFee", checkEduFee);
                            intent.putExtra("checkLibFee", checkLibFee);
                            intent.putExtra("checkMediaFee", checkMediaFee);
                            intent.putExtra("checkQuaFee", checkQuaFee);
                            intent.putExtra("checkDisFee", checkDisFee);
                            intent.putExtra("checkEtcFee", checkEtcFee);
                            intent.putExtra("detailEtcFee", detailEtcFee);
                            intent.putExtra("status", orderStatus);
                            intent.putExtra("confirm", confirmStatus);
                            startActivity(intent);
                        }

                    } else if (Type.equals("1") || Type.equals("2")) {
                        Activity_pandit_register_selected_subj_history.this.onResume();

                        // Both checks add subjectNormalSaved to subjectSelected. With one saved
                        // and one selected course the count is 2, which blocks type "2" in the
                        // next branch but lets type "1" through until it reaches 5.
                        if (DataSelect_pandit.subjectNormalSaved.size() + DataSelect_pandit.subjectSelected.size() >= 5) {
                            Log.i("TAG", String.format("subjectSaved(%d), subjectSelected(%d)", DataSelect_pandit.subjectSaved.size(), DataSelect_pandit.subjectSelected.size()));
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_pandit_register_selected_subj_history.this, R.style.AlertDialogTheme);
                            builder.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 3 ชุดวิชาแล้ว");
                            builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } else if (DataSelect_pandit.subjectNormalSaved.size() + DataSelect_pandit.subjectSelected.size() >= 2 && Type.equals("2")) {
                            Log.i("TAG", String.format("subjectSaved(%d), subjectSelected(%d)", DataSelect_pandit.subjectSaved.size(), DataSelect_pandit.subjectSelected.size()));
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_pandit_register_selected_subj_history.this, R.style.AlertDialogTheme);
                            builder.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 2 ชุดวิชาแล้ว");
                            builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } else {
                            Intent intent = new Intent(Activity_pandit_register_selected_subj_history.this, Activity_register_search_pandit_history.class);
                            intent.putExtra("IdRegister_selected", Type);
                            intent.putExtra("TypeRegister_Code", typeCode);
                            intent.putExtra("Year_selected", regYear);
                            intent.putExtra("Term_selected", regTerm);
                            intent.putExtra("Id", regisOrdersID);
                            intent.putExtra("checkFee", checkFee);
                            intent.putExtra("checkAllFee", checkAllFee);
                            intent.putExtra("checkEduFee", checkEduFee);
                            intent.putExtra("checkLibFee", checkLibFee);
                            intent.putExtra("checkMediaFee", checkMediaFee);
                            intent.putExtra("checkQuaFee", checkQuaFee);
                            intent.putExtra("checkDisFee", checkDisFee);
                            intent.putExtra("checkEtcFee", checkEtcFee);
                            intent.putExtra("detailEtcFee", detailEtcFee);
                            intent.putExtra("status", orderStatus);
                            intent.putExtra("confirm", confirmStatus);
                            startActivity(intent);

                        }
                    } else {
                        Log.i("TAG", String.format("Type: %s, subjectSaved(%d), subjectSelected(%d)", Type, DataSelect_pandit.subjectSaved.size(), DataSelect_pandit.subjectSelected.size()));
                        // Other types are capped on subjectSelected alone.
                        if (DataSelect_pandit.subjectSelected.size() >= 5) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_pandit_register_selected_subj_history.this, R.style.AlertDialogTheme);
                            builder.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 5 ชุดวิชาแล้ว");
                            builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } else {
                            Intent intent = new Intent(Activity_pandit_register_selected_subj_history.this, Activity_register_search_pandit_history.class);
                            intent.putExtra("IdRegister_selected", Type);
                            intent.putExtra("TypeRegister_Code", typeCode);
                            intent.putExtra("Year_selected", regYear);
                            intent.putExtra("Term_selected", regTerm);
                            intent.putExtra("Id", regisOrdersID);
                            intent.putExtra("checkFee", checkFee);
                            intent.putExtra("checkAllFee", checkAllFee);
                            intent.putExtra("checkEduFee", checkEduFee);
                            intent.putExtra("checkLibFee", checkLibFee);
                            intent.putExtra("checkMediaFee", checkMediaFee);
                            intent.putExtra("checkQuaFee", checkQuaFee);
                            intent.putExtra("checkDisFee", checkDisFee);
                            intent.putExtra("checkEtcFee", checkEtcFee);
                            intent.putExtra("detailEtcFee", detailEtcFee);
                            intent.putExtra("status", orderStatus);
                            intent.putExtra("confirm", confirmStatus);
                            startActivity(intent);
                        }
                    }

                }
            });
        }

    }
    /**
     * Builds one line per positive fee in a fixed order, checkAllFee first and checkEtcFee last,
     * and adds "\n" only before lines after the first. With checkAllFee 0, checkFee 500 and
     * checkEduFee 1000 the text has two lines, the second showing 1,000 through formatter. All
     * eight fee fields must be non-null because each test unboxes them.
     */
    public void setLabelFee(){
        String stringFee = "";

        if(checkAllFee > 0){
            stringFee = String.format("เหมาจ่าย %s บาท",formatter.format(checkAllFee));
        }
        if(checkFee > 0){

            if(stringFee.equals("")){
                stringFee = String.format("ค่าธรรมเนียมแรกเข้า %s บาท",formatter.format(checkFee));}
            else{
                stringFee+="\n"+String.format("ค่าธรรมเนียมแรกเข้า %s บาท",formatter.format(checkFee));
            }
        }
        if(checkEduFee > 0){
            if(stringFee.equals("")){
                stringFee = String.format("ค่าบำรุงการศึกษา %s บาท",formatter.format(checkEduFee));
            }
            else{
                stringFee+="\n"+String.format("ค่าบำรุงการศึกษา %s บาท",formatter.format(checkEduFee));
            }

        }
        if(checkLibFee > 0){
            if(stringFee.equals("")) {
                stringFee = String.format("ค่าบำรุงห้องสมุด %s บาท", formatter.format(checkLibFee));
            }
            else{
                stringFee+="\n"+String.format("ค่าบำรุงห้องสมุด %s บาท",formatter.format(checkLibFee));
            }
        }
        if(checkMediaFee > 0){
            if(stringFee.equals("")){
                stringFee = String.format("ค่าธรรมเนียมเพื่อพัฒนาสื่อการศึกษาตลอดหลักสูตร %s บาท",formatter.format(checkMediaFee));
            }
            else{
                stringFee+="\n"+String.format("ค่าธรรมเนียมเพื่อพัฒนาสื่อการศึกษาตลอดหลักสูตร %s บาท",formatter.format(checkMediaFee));
            }
        }
        if(checkQuaFee> 0){
            if(stringFee.equals("")){
                stringFee = String.format("ค่าลงทะเบียนสอบวัดคุณสมบัติ %s บาท",formatter.format(checkQuaFee));
            }
            else{
                stringFee+="\n"+String.format("ค่าลงทะเบียนสอบวัดคุณสมบัติ %s บาท",formatter.format(checkQuaFee));
            }
        }
        if(checkDisFee > 0){
            if(stringFee.equals("")){
                stringFee = String.format("ค่าธรรมเนียมการสอบปกป้องดุษฎีนิพนธ์ %s บาท",formatter.format(checkDisFee));
            }
            else{
                stringFee+="\n"+String.format("ค่าธรรมเนียมการสอบปกป้องดุษฎีนิพนธ์ %s บาท",formatter.format(checkDisFee));
            }
        }
        if(checkEtcFee > 0){
            if(stringFee.equals("")){
                stringFee = String.format("ค่าใช้จ่ายอื่นๆ %s บาท",formatter.format(checkEtcFee));
            }
            else{
                stringFee+="\n"+String.format("ค่าใช้จ่ายอื่นๆ %s บาท",formatter.format(checkEtcFee));
            }
            // The extra description is appended only when checkEtcFee is positive and the text is
            // not "null", which is what org.json's getString yields for a JSON null.
            if(!detailEtcFee.equals("null")){
                stringFee+="\n"+String.format("%s",detailEtcFee);
            }
        }
        // With no positive fee, the whole fee view is hidden rather than left blank.
        if(stringFee.equals("")){textViewSumShow.setVisibility(View.GONE);}
        else{
            textViewSumShow.setText(stringFee);
            textViewSumShow.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Types "2" and "4" start from 0 and so leave out the order fees; other types start from the
     * sum of the eight fees. Each selected course then adds StdPrice when its book flag is "Y" and
     * ServicePrice otherwise. For type "1" with checkFee 500, checkEduFee 1000 and two courses,
     * one with the book at 3000 and one without at 2000, sum is 6500; for type "2" the same
     * courses give 5000.
     */
    public void getSum(){
        if(Type.equals("2") || Type.equals("4")){
            sum = 0;
        }
        else{
            sum = checkAllFee + checkFee + checkEduFee + checkLibFee +
                    checkMediaFee + checkQuaFee + checkDisFee + checkEtcFee;
        }


        for(int k=0;k<DataSelect_pandit.subjectSelected.size();k++){
            PanditCourse panditCourse = (PanditCourse) DataSelect_pandit.subjectSelected.get(k);
            if(panditCourse.getSelectedBook().equals("Y")){
                sum += panditCourse.getStdPrice();
            }else{
                sum += panditCourse.getServicePrice().intValue();
            }
        }

        // %,d groups digits with the default locale separator, so 6500 is shown as "6,500".
        String textSum = String.format("%,d บาท", sum);
        textViewSum.setText(textSum);
        textViewSum.setVisibility(View.VISIBLE);
        Log.d("TAG",String.format("subjectNew : %d, subjectSelected: %d, subjectSaved: %d",DataSelect_pandit.subjectNew.size(),
                DataSelect_pandit.subjectSelected.size(),DataSelect_pandit.subjectSaved.size()));
    }

    /**
     * Adapts a list that may mix PanditCourse items with other objects. PanditCourse items use the
     * course row layout, and anything else uses a section header that cannot be clicked. Each
     * getView also refreshes the activity's total and button handlers.
     */
    class CustomAdapter extends BaseAdapter {

        private static final int TYPE_CONTENT = 0;
        private static final int TYPE_DIVIDER = 1;
        /**
         * Holds the caller's list itself, not a copy, so it sees later changes to
         * DataSelect_pandit.subjectSelected.
         */
        private  ArrayList<Object> coursesArray;
        private LayoutInflater inflater;


        public CustomAdapter(Context context, ArrayList<Object> records) {
            coursesArray = records;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return coursesArray.size();
        }

        @Override
        public Object getItem(int position) {
            return coursesArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
            public int getViewTypeCount() {
            // Two view types keep recycled rows on the right layout, because ListView only hands
            // getView a convertView inflated for the same type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof PanditCourse ? TYPE_CONTENT : TYPE_DIVIDER;
        }

        @Override
        public boolean isEnabled(int position) {
            // Section headers are disabled, so only course rows react to clicks.
            return getItemViewType(position) == TYPE_CONTENT;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // A recycled convertView is reused as is; only a fresh one is inflated.
            if (convertView == null) {
                switch (type) {
                    case TYPE_CONTENT:
                        convertView = inflater.inflate(R.layout.custom_listview_register_selected_activity, parent, false);
                        break;
                    case TYPE_DIVIDER:
                        convertView = inflater.inflate(R.layout.list_section_header, parent, false);
                        break;
                }
            }

            if (type == TYPE_CONTENT){
                final PanditCourse panditCourse = (PanditCourse) getItem(position);

                    //findView
                    TextView textViewCode = convertView.findViewById(R.id.textCourseCode);
                    TextView textViewName = convertView.findViewById(R.id.textCourseName);
                    TextView textViewPlan = convertView.findViewById(R.id.textPlan);
                    TextView textViewDate = convertView.findViewById(R.id.textExDate1);
                    TextView textViewExType01 = convertView.findViewById(R.id.textExType01);
                    TextView textViewDate2 = convertView.findViewById(R.id.textExDate2);
                    TextView textViewExType2 = convertView.findViewById(R.id.textExType2);
                    TextView textViewPrice = convertView.findViewById(R.id.textPrice);
                    Button btnDelete = convertView.findViewById(R.id.btn_cancel);

                    // The plan, the second exam date and both exam-type labels are collapsed to
                    // zero height, so a row shows only the code, name, one exam date and price.
                    textViewPlan.setHeight(0);
                    textViewPlan.setMinimumHeight(0);
                    textViewDate2.setHeight(0);
                    textViewDate2.setMinimumHeight(0);
                    textViewExType01.setHeight(0);
                    textViewExType01.setMinimumHeight(0);
                    textViewExType2.setHeight(0);
                    textViewExType2.setMinimumHeight(0);
                    textViewDate.setText(panditCourse.getExDate());

                // Delete is hidden for confirmed orders.
                if(confirmStatus.equals("Y")){
                    btnDelete.setVisibility(View.GONE);
                }
                    textViewCode.setText(panditCourse.getCourseCode());
                    textViewName.setText(panditCourse.getCourseName());

                    if(panditCourse.getSelectedBook().equals("Y")){
                            // EDU_CODE "4" shows only whether the book is bought. Other levels add
                            // the price, where %,d turns 3000 into 3,000.
                            if(EDU_CODE.equals("4")){
                                textViewPrice.setText("ซื้อหนังสือ");
                            }
                            else {
                                textViewPrice.setText(String.format("ซื้อหนังสือ : %,d บาท ", panditCourse.getStdPrice().intValue()));
                            }
                    }else{

                            if(EDU_CODE.equals("4")){
                                textViewPrice.setText("ไม่ซื้อหนังสือ");
                            }
                            else {
                                textViewPrice.setText(String.format("ไม่ซื้อหนังสือ : %,d บาท ", panditCourse.getServicePrice().intValue()));
                            }


                    }
            }

            Button btn_delete = convertView.findViewById(R.id.btn_cancel);

            // Sends a DELETE to Register_subject plus "/" and the row's registerId, so 37 gives
            // ".../37". It then updates the shared lists at once, without waiting for the reply:
            // the first entry with the same course code is removed from subjectSaved and from
            // subjectNew, and the row itself from subjectSelected.
            btn_delete.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    Log.d("TAG", "CANCEL Clicked ");

                    all_url_api allUrlApi = new all_url_api();
                    PanditCourse panditCourse = (PanditCourse) getItem(position);

                    Log.i("TAG", String.format("CourseDelete : %d", position));

                    String urlSubjectDelete = String.format("%s/%d", allUrlApi.Register_subject, panditCourse.getRegisterId());
                    Log.i("TAG", String.format("urlSubjectDelete : %s", urlSubjectDelete));

                    HTTPAsyncTaskDelete httpReq = new Activity_pandit_register_selected_subj_history.HTTPAsyncTaskDelete();
                    httpReq.execute(urlSubjectDelete);


                    for(int i=0;i<DataSelect_pandit.subjectSaved.size();i++) {
                        PanditCourse course = (PanditCourse) DataSelect_pandit.subjectSaved.get(i);

                        if(panditCourse.getCourseCode().equals(course.getCourseCode())){
                            Log.i("TAG", String.format("subjectSaved.remove : %s", course.getCourseCode()));
                            DataSelect_pandit.subjectSaved.remove(i);
                            break;
                        }
                    }
                    for(int i=0;i<DataSelect_pandit.subjectNew.size();i++) {
                        PanditCourse course = (PanditCourse) DataSelect_pandit.subjectNew.get(i);

                        if(panditCourse.getCourseCode().equals(course.getCourseCode())){
                            Log.i("TAG", String.format("subjectSaved.remove : %s", course.getCourseCode()));
                            DataSelect_pandit.subjectNew.remove(i);
                            break;
                        }
                    }


                    // position is an int, so this is ArrayList.remove(int), which drops the
                    // element at that index.
                    DataSelect_pandit.subjectSelected.remove(position);

                    // Removing the last course leaves the screen for the main activity, with
                    // CLEAR_TOP and the "regis" extra.
                    if(DataSelect_pandit.subjectSelected.size() == 0){
                        Intent intent = new Intent(Activity_pandit_register_selected_subj_history.this, Activity_Main.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("regis",1);
                        startActivity(intent);
                    }

                    // A new adapter redraws the list, and its getView calls recompute the total
                    // and rewire the buttons.
                    listView.setAdapter(new Activity_pandit_register_selected_subj_history.CustomAdapter(getApplicationContext(), DataSelect_pandit.subjectSelected));

                }

            });


            // Every drawn row recomputes sum and rewires the buttons, so both follow
            // subjectSelected after any change.
            getSum();
            setButton();

            Log.i("TAG", String.format("0 subjectSaved(%d), subjectSelected(%d)", DataSelect_pandit.subjectSaved.size(), DataSelect_pandit.subjectSelected.size()));

            return convertView;
        }

    }

    /**
     * Sends a DELETE in the background and returns the server's response message or a fixed error
     * text. A failure is shown as a toast.
     */
    private class HTTPAsyncTaskDelete extends AsyncTask<String, Void, String> {
        /**
         * Set only after httpdelete returns normally; onPostExecute shows the toast while it is
         * still false.
         */
        private boolean success;
        @Override
        protected String doInBackground(String... urls) {
            try {
                String response = httpdelete(urls[0]);
                success = true;
                return response;
            }  catch (IOException e) {
                // A non-2xx status also lands here, because httpdelete raises it as an
                // IOException.
                return "Unable to retrieve web page. URL may be invalid.";
            }  catch (JSONException e) {
                e.printStackTrace();
            }

            return "Error!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!success) {
                Toast.makeText(getApplicationContext(), "ทำรายการไม่สำเร็จ กรุณาลองใหม่อีกครั้ง", Toast.LENGTH_LONG).show();
            }
            }

        }

    /**
     * Sends a DELETE with an empty JSON object "{}" as its body and returns the response message.
     * A status outside 2xx throws an IOException.
     */
    private String httpdelete(String strUrl) throws IOException, JSONException {
        URL url = new URL(strUrl);

        all_url_api allUrlApi = new all_url_api();
        String token = allUrlApi.Token;

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("DELETE");
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
        JSONObject json = buidJsonObjectdelete();
        // The body must be written before connect and the response calls, since the output stream
        // can only be opened before the request is sent.
        setDeleteRequestContent(urlConnection, json);

        urlConnection.connect();
        // getResponseCode sends the request and waits for the reply if that has not happened yet.
        Log.i("TAG", String.format("Deleted URL : %s , response (%s) = %s ",strUrl, urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
        // For example, 204 passes and 404 throws IOException("HTTP 404").
        if (urlConnection.getResponseCode() < 200 || urlConnection.getResponseCode() >= 300) {
            throw new IOException("HTTP " + urlConnection.getResponseCode());
        }
        return "" + urlConnection.getResponseMessage();
    }



    private JSONObject buidJsonObjectdelete() throws JSONException {
        return new JSONObject();
    }


    /**
     * Writes the JSON text as UTF-8 and closes the stream. Opening the output stream makes the
     * connection send a body, and it has to happen before the response is read.
     */
    private void setDeleteRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

        writer.write(jsonObject.toString());

        writer.flush();
        writer.close();
        os.close();
    }


    /**
     * Sends PUT {"confirm":"Y"} to the order confirm address given as the first argument and
     * returns the response message or an error text. The result is not shown, and addHTTPAsyncTask
     * starts this task while the activity is finishing.
     */
    private class confirmHTTPAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);

                all_url_api allUrlApi = new all_url_api();
                String token = allUrlApi.Token;

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("PUT");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                JSONObject json = new JSONObject();
                json.accumulate("confirm","Y");

                setPostRequestContent(urlConnection, json);
                urlConnection.connect();

                // The getResponseCode call here is what sends the request and its body.
                Log.i("TAG", String.format("Confirm URL : %s , response (%s) = %s ",urls[0], urlConnection.getResponseCode(), urlConnection.getResponseMessage()));

                return "" + urlConnection.getResponseMessage();
            }  catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }  catch (JSONException e) {
                e.printStackTrace();
            }

            return "Error!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Posts every course in subjectSelected that is not already in subjectNew, one POST per
     * course, to Register_subject_Graduate. When confirmSelect is "Y" it then confirms the order.
     * Once every post succeeds, it clears all three shared lists and opens the history screen. If
     * a post is rejected or an exception is thrown, an error is shown, the courses already posted
     * are added to subjectNew and the other lists stay as they are.
     */
    private class addHTTPAsyncTask extends AsyncTask<String, Void, String> {
        // Copies taken on the UI thread when the task is created, read by the background loop.
        private final ArrayList<Object> selectedCopy = new ArrayList<Object>(DataSelect_pandit.subjectSelected);
        private final ArrayList<Object> newCopy = new ArrayList<Object>(DataSelect_pandit.subjectNew);
        private final ArrayList<PanditCourse> posted = new ArrayList<>();
        @Override
        protected String doInBackground(String... urls) {
            try {

                URL url = new URL(urls[0]);

                // add to db
                for(int k=0;k<selectedCopy.size();k++){
                    // A course counts as new unless some entry in newCopy has the same course
                    // code.
                    boolean notRegistered = true;
                    PanditCourse panditCourse = (PanditCourse) selectedCopy.get(k);

                    Log.d("TAG",String.format("i:%d",k));

                    for(int j=0;j<newCopy.size();j++){
                        PanditCourse panditCourse2 = (PanditCourse) newCopy.get(j);

                        if(panditCourse2.getCourseCode().equals(panditCourse.getCourseCode())){
                            notRegistered = false;
                        }

                    }

                    if(notRegistered){
                        JSONObject json = new JSONObject();
                        // Type, DATA_ID and EDU_CODE are decoded to numbers, and RegisTypeCode
                        // comes from DataSelect_pandit rather than from typeCode. Price carries
                        // the whole order sum, the same value for every course posted in this run.
                        json.accumulate("RegisTypeId",Integer.decode(Type));
                        json.accumulate("courseId",panditCourse.getCourseCode());
                        json.accumulate("LevelId",panditCourse.getLevels());
                        json.accumulate("RegisTypeCode",DataSelect_pandit.getRegisterTypeCode());
                        json.accumulate("name",panditCourse.getCourseName());
                        json.accumulate("examdate",panditCourse.getExDate());
                        json.accumulate("examtimecode",panditCourse.getExTimeCode());
                        json.accumulate("studentId",Integer.decode(DATA_ID));
                        json.accumulate("year",regYear);
                        json.accumulate("term",regTerm);
                        json.accumulate("BuyBook",panditCourse.getSelectedBook());
                        json.accumulate("Price",sum);
                        json.accumulate("EduId",Integer.decode(EDU_CODE));
                        json.accumulate("Pay","N");
                        json.accumulate("pricewithbook",panditCourse.getStdPrice());
                        json.accumulate("pricewithoutbook",panditCourse.getServicePrice());
                        json.accumulate("Confirm","N");


                        // A fresh connection is opened for each course, since one
                        // HttpURLConnection carries one request.
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                        all_url_api allUrlApi = new all_url_api();
                        String token = allUrlApi.Token;

                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));

                        setPostRequestContent(urlConnection, json);

                        urlConnection.connect();

                        int responseCode = urlConnection.getResponseCode();

                        Log.i("TAG", String.format("URL = %s", urls[0]));
                        Log.i("TAG", String.format("HTTP POST response code = %d", responseCode));
                        Log.i("TAG", String.format("HTTP POST json : %s", json.toString()));

                        urlConnection.disconnect();
                        // The first rejected course stops the loop, so later courses in
                        // selectedCopy are not posted in this run.
                        if (responseCode < 200 || responseCode >= 300) {
                            return "Error!";
                        }
                        // Recorded so onPostExecute can mark the course as stored if a later
                        // course fails.
                        posted.add(panditCourse);
                    }
                }


                // The text "test" is the success marker that onPostExecute checks; every other
                // return value is an error message shown as a toast.
                return "test";

            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "Error!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!"test".equals(result)) {
                // With three new courses where the second is rejected, only the first joins
                // subjectNew. Pressing save again then posts the second and third and skips the
                // first.
                DataSelect_pandit.subjectNew.addAll(posted);
                Toast.makeText(Activity_pandit_register_selected_subj_history.this, result, Toast.LENGTH_LONG).show();
                return;
            }

            // The confirm PUT runs on its own and is not awaited; the shared lists are cleared and
            // the history screen is opened right after.
            if(confirmSelect.equals("Y")){
                new confirmHTTPAsyncTask().execute(strUrlOrderConfirm);
            }

            finish();

            DataSelect_pandit.subjectSaved.clear();
            DataSelect_pandit.subjectSelected.clear();
            DataSelect_pandit.subjectNew.clear();
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

            Intent intent = new Intent(Activity_pandit_register_selected_subj_history.this, Fragment_history_register.class);
            intent.putExtra("regised",1);
            // NEW_TASK together with CLEAR_TOP starts the history screen and drops any activities
            // above it in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            }
    }

    private String httpPost(String strUrl) throws IOException, JSONException {
        URL url = new URL(strUrl);

        all_url_api allUrlApi = new all_url_api();
        String token = allUrlApi.Token;
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
        JSONObject json = buidJsonObject();

        if (json == null) {
            Log.d("TAG", "json is null ");
            return "Nothing";
        }

        setPostRequestContent(urlConnection, json);
        urlConnection.connect();

        return "" + urlConnection.getResponseMessage();
    }

    private JSONObject buidJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for(int i=0;i<DataSelect_pandit.subjectSelected.size();i++) {
            Course course = (Course) DataSelect_pandit.subjectSelected.get(i);
            for(int j=0;j<DataSelect_pandit.subjectSaved.size();j++){
                Course course2 = (Course) DataSelect_pandit.subjectSaved.get(j);
                Log.d("TAG",String.format("subjectSaved type %s : %s",course2.getRegisterType(),course2.getCourseCode()));
                Log.d("TAG",String.format("subjectSelected type %s : %s",course.getRegisterType(),course.getCourseCode()));
                if(course2.getCourseCode().equals(course.getCourseCode())){
                    break;
                }else if(EDU_CODE.equals("1")) {
                    jsonObject.accumulate("regisTypeId", Type);

                        if(course.getSelectedPlan().equals("ก1")){
                            jsonObject.accumulate("courseId", course.getCourseId1());
                            Log.d("TAG","ก1 courseId " + course.getCourseId1());
                        }
                        if(course.getSelectedPlan().equals("ก2")){
                            jsonObject.accumulate("courseId", course.getCourseId2());
                            Log.d("TAG","ก2 courseId " + course.getCourseId2());
                        }
                        if(course.getSelectedPlan().equals("ก3")){
                            jsonObject.accumulate("courseId", course.getCourseId3());
                        }

                    jsonObject.accumulate("studentId", DATA_ID);
                    jsonObject.accumulate("year", regYear);
                    jsonObject.accumulate("term", regTerm);
                    jsonObject.accumulate("buyBook", course.getSelectedBook());
                    jsonObject.accumulate("confirm", "N");
                }
            }
        }
        Log.d("TAG",String.format("json for add new : %s", jsonObject.toString()));
        return jsonObject;
    }


    /**
     * Writes the JSON text as the UTF-8 request body for the PUT in confirmHTTPAsyncTask and for
     * each POST in addHTTPAsyncTask. It must be called before connect and getResponseCode.
     */
    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmLeave();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void showAlertDialogLeave() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Activity_pandit_register_selected_subj_history.this, R.style.AlertDialogTheme);
        builder.setMessage("คุณต้องการออกจากหน้านี้ใช่หรือไม่");
        // The positive button has no listener, so it only closes the dialog and keeps the user on
        // this screen; the negative button below leaves.
        builder.setPositiveButton("ยกเลิก", null);
        builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // subjectSaved, subjectSelected and subjectNew are cleared before going to the
                // history screen with CLEAR_TOP.
                DataSelect_pandit.subjectSaved.clear();
                DataSelect_pandit.subjectSelected.clear();
                DataSelect_pandit.subjectNew.clear();

                Intent intent = new Intent(Activity_pandit_register_selected_subj_history.this, Fragment_history_register.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Activity_pandit_register_selected_subj_history.this.startActivity(intent);
            }
        });
        builder.show();
    }
    /**
     * Called by the up arrow to show the leave dialog.
     */
    private void confirmLeave() {
            showAlertDialogLeave();
    }


}
