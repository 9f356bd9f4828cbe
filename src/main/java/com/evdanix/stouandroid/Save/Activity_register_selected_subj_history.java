/*
 * Shows one course-registration order, lets the student add or remove courses and save or confirm
 * the order, and once it is confirmed lets them pick a payment method. onCreate reads the order id
 * and flags from the launching intent and starts WebApiAsyncTask. That task fills the static
 * DataSelect lists from the server on first entry, or reuses them when the user returns with
 * selections, and fetches a remark text. Its onPostExecute then calls setButton and installs
 * CustomAdapter, whose getView recomputes the total through getSum. DataSelect.subjectSelected is
 * what the list shows and what gets posted, while subjectSaved marks courses the server already
 * holds, so addHTTPAsyncTask posts only the difference, one request at a time, and can then start
 * confirmHTTPAsyncTask. Every request sends a bearer token taken from all_url_api.
 */
package com.evdanix.stouandroid.Save;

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

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.Payment;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.Registraion.model.Course;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button handlers exist only after WebApiAsyncTask's onPostExecute calls setButton, so every click
 * runs with the fields the load has already filled.
 */
public class Activity_register_selected_subj_history extends AppCompatActivity {

    /**
     * Type is the registration type id as a string; "1", "2", "4", "6" and "7" are checked below.
     * It is set from the intent, from the order JSON and from the extra read in onResume.
     * confirmStatus "Y" switches the screen into payment mode, and confirmSelect is set by the
     * save or confirm button just before addHTTPAsyncTask runs.
     */
    String Type, DATA_ID, orderID, confirmStatus, confirmSelect, paymentStatus;
    /**
     * strUrl is the POST target for single course rows; strUrlDelete and strUrlOrderConfirm
     * already have orderID appended and are built once in onCreate.
     */
    String strUrl,strUrlDelete,typeCode,strUrlOrderConfirm;
    /**
     * Course fields go into a JSON body only when EDU_CODE equals "1". regYear and regTerm come
     * from the order JSON or the intent and also filter catalogue entries during the load.
     */
    String EDU_CODE, regYear,regTerm;
    /**
     * Education fee that starts the total for types other than 2, 4 and 7. It is null until
     * WebApiAsyncTask sets it, and getSum unboxes it for those types, so it must be loaded before
     * any row is drawn.
     */
    Integer checkEduFee;
    /**
     * Running total in baht written by getSum. The payment buttons pass it to Payment as a string,
     * so it holds the value from the last time a list row was drawn.
     */
    int sum;
    Button btn_add, btn_cancel, btn_save, btn_confrim;
    TextView textViewSum,textViewSumShow;
    ListView listView;
    Intent intent;
    /**
     * Collects the Course objects built from the order JSON; it is only logged.
     */
    ArrayList<Object> courseListResult = new ArrayList<>();
    /**
     * Progress helper: download is called in onCreate and stopDown on both exits of
     * WebApiAsyncTask.onPostExecute.
     */
    progress po = new progress();
    private TextView text_remark;
    /**
     * Order JSON from the first load; year, term, regisType.id, checkEduFee, confirm, status and
     * the register array are read from it.
     */
    JSONObject jsonOrder;
    /**
     * Reads the student and education codes saved at login, binds the views, and takes the order
     * id, confirm status, registration type and type code from the launching intent before
     * starting the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_selected_subj_history);
        po.download(this);

        // Both values fall back to "not found!" when no login was stored. DATA_ID is sent as
        // studentId, and EDU_CODE must equal "1" for course fields to be posted.
        SharedPreferences mPreferences = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        DATA_ID = mPreferences.getString("DATA_ID", "not found!");
        EDU_CODE = mPreferences.getString("EDU_CODE", "not found!");

        listView = findViewById(R.id.ListView_Save);
        btn_add = (Button)findViewById(R.id.add_regis_btn);
        btn_cancel = (Button)findViewById(R.id.cancel_regis_btn);
        btn_save = (Button)findViewById(R.id.save_resgis_btn);
        btn_confrim = (Button)findViewById(R.id.confrim_regis_btn);
        textViewSumShow = (TextView)findViewById(R.id.textEducationFee);
        text_remark = (TextView) findViewById(R.id.text_remark);

        Log.i("TAG CC1","cccccaaaaa");

        final Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = toolbar.getNavigationIcon();
        // Tints the up arrow white, reading the navigation icon only after the up button has been
        // enabled on the line above.
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        all_url_api urli = new all_url_api();

        // Id_Subject is the order id used in every order URL. Confirm_status and
        // IdRegister_selected may be replaced later by the values in the order JSON.
        orderID = getIntent().getStringExtra("Id_Subject");
        confirmStatus = getIntent().getStringExtra("Confirm_status");
        Type = getIntent().getStringExtra("IdRegister_selected");
        typeCode=getIntent().getStringExtra("TypeRegister_Code");
        // Both total views start hidden; getSum shows textView3 and onPostExecute shows the fee
        // view for types 1 and 6.
        textViewSumShow.setVisibility(View.GONE);
        textViewSum = findViewById(R.id.textView3);
        textViewSum.setVisibility(View.GONE);

        Log.d("TAG", String.format("order : %s ,confirmStatus : %s" , orderID,confirmStatus));
        Log.d("TAG", String.format("typeCode : %s " ,typeCode));

        // The three URLs are fixed here from the current orderID.
        strUrl = urli.Register_subject;
        strUrlOrderConfirm = urli.regisOrders_confirm + orderID;
        strUrlDelete = urli.Select_Subj_History+orderID;

        // Loads the order, or reuses the lists, plus the remark on a background thread; setButton
        // and the adapter wait for its onPostExecute.
        new WebApiAsyncTask().execute();
    }

    /**
     * Lets a paymentStatus or IdRegister_selected extra replace the field, and keeps the old value
     * when the extra is absent. The add button for types 1 and 2 also calls it directly, and it
     * then re-reads the same extras.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAG",String.format("Before paymentStatus : %s, %s",paymentStatus,getIntent().getStringExtra("paymentStatus")));
        if (getIntent().getStringExtra("paymentStatus") == null) {
            Log.d("TAG",String.format("paymentStatus : null"));
        } else {
            paymentStatus = getIntent().getStringExtra("paymentStatus");
        }
        Log.d("TAG",String.format("paymentStatus : %s", paymentStatus));
        Log.d("TAG",String.format("Before Type : %s, %s",Type,getIntent().getStringExtra("IdRegister_selected")));
        if (getIntent().getStringExtra("IdRegister_selected") == null) {
            Log.d("TAG",String.format("IdRegister_selected : null"));
        } else {
            Type = getIntent().getStringExtra("IdRegister_selected");
        }
        Log.d("TAG",String.format("Type : %s",Type));
    }

    /**
     * Wires the cancel, confirm, save and add buttons from confirmStatus, paymentStatus and Type.
     * It is called from WebApiAsyncTask.onPostExecute only after both statuses are known to be
     * non-null. With confirmStatus "Y" the confirm and save buttons launch payment and add is
     * hidden; otherwise they post the selection with confirmSelect "Y" or "N".
     */
    public void setButton()
    {
        // Hides confirm, save and cancel when the order's status string equals the
        // completed-payment text returned by the server.
        if(paymentStatus.equals("ชำระเสร็จสมบูรณ์")){
            btn_confrim.setVisibility(View.GONE);
            btn_save.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
        }
        // Cancel removes the whole order: it sends DELETE to strUrlDelete, closes this screen,
        // empties the saved and selected lists and opens the history screen with CLEAR_TOP and
        // regis=1.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request runs in the background while this screen finishes; a failure
                // is shown as a toast.
                new HTTPAsyncTaskDelete().execute(strUrlDelete);
                // finish only schedules the close, so startActivity below still runs from this
                // context. The lists are emptied before the next screen starts, so it sees no
                // leftover selection.
                Intent change = new Intent(Activity_register_selected_subj_history.this, Fragment_history_register.class);
                finish();
                change.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                change.putExtra("regis",1);
                DataSelect.subjectSelected.clear();
                DataSelect.subjectSaved.clear();
                startActivity(change);
            }
        });
        // A confirmed order can only be paid. Both buttons open Payment with the price, order id,
        // registration type and a PayType.
        if (confirmStatus.equals("Y")) {
            // The dialog has three items, but only indexes 0 and 1 are handled, so picking the
            // third just closes the dialog.
            final String[] Pay = {"QR Code","เดบิต/เครดิต", "ยกเลิก"};
            btn_confrim.setText("ชำระออนไลน์");
            btn_confrim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_register_selected_subj_history.this);
                    builder.setTitle("เลือกรูปแบบการชำระ");
                    builder.setItems(Pay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int witch) {
                            // Index 0 sends PayType "QR" and index 1 sends "Visa". Both pass sum
                            // through String.valueOf, so 2100 goes out as "2100" with no grouping.
                            if (witch == 0) {
                                Intent intent = new Intent(Activity_register_selected_subj_history.this, Payment.class);
                                intent.putExtra("price", String.valueOf(sum));
                                intent.putExtra("Id", orderID);
                                intent.putExtra("RegisType",Type);
                                intent.putExtra("PayType","QR");
                                startActivity(intent);
                            } else if (witch == 1) {
                                Intent intent = new Intent(Activity_register_selected_subj_history.this, Payment.class);
                                intent.putExtra("price", String.valueOf(sum));
                                intent.putExtra("Id", orderID);
                                intent.putExtra("RegisType",Type);
                                intent.putExtra("PayType","Visa");
                                startActivity(intent);
                            }
                        }
                    });
                    builder.show();
                }
            });
            // In payment mode the save button becomes the counter-service option and sends PayType
            // "CounterService".
            btn_save.setText("เคาน์เตอร์เซอร์วิส");
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Activity_register_selected_subj_history.this, Payment.class);
                    intent.putExtra("price", String.valueOf(sum));
                    intent.putExtra("Id", orderID);
                    intent.putExtra("RegisType",Type);
                    intent.putExtra("PayType","CounterService");
                    startActivity(intent);
                }
            });
            btn_save.setVisibility(View.VISIBLE);
            btn_confrim.setVisibility(View.VISIBLE);
        } else {
            // For an unconfirmed order, confirm posts the new courses and then asks for
            // confirmation, while save only posts. confirmSelect is set before the task starts
            // because doInBackground reads it after the posts.
            btn_confrim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelect = "Y";
                    new addHTTPAsyncTask().execute(strUrl);
                }
            });
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelect = "N";
                    new addHTTPAsyncTask().execute(strUrl);
                }
            });
        }
        // Adding courses is offered only while the order is unconfirmed.
        if (confirmStatus.equals("Y")) {
            btn_add.setVisibility(View.GONE);
        }
        else {

            btn_add.setVisibility(View.VISIBLE);
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 6 allows one course: with any course selected an alert shows, otherwise
                    // the screen closes. The checks below still run for type 6 but do nothing,
                    // since it is neither 1, 2, 4 nor 7.
                    if (Type.equals("6")) {
                        if (DataSelect.subjectSelected.size() >= 1) {
                            //Alert Dialog
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_register_selected_subj_history.this, R.style.AlertDialogTheme);
                            alertDialogBuilder.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 1 ชุดวิชาแล้ว");
                            alertDialogBuilder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialogBuilder.show();
                        } else {
                            finish();
                        }
                    }
                    // Types other than 4 and 7 reach the search screen only when they are 1 or 2;
                    // types 4 and 7 fall through to the else-if chain below.
                    if (!Type.equals("4") && !Type.equals("7")) {
                        if (Type.equals("1") || Type.equals("2")) {
                            onResume();
                            // Types 1 and 2 count subjectNormalSaved plus the current selection.
                            // At 3 or more, both types are refused; at 2, only type 2 is refused.
                            // Example: type 2 with one normal saved course and one selected gives
                            // 2, so the second alert shows, while type 1 with the same counts
                            // opens the search screen.
                            if ((DataSelect.subjectNormalSaved.size() + DataSelect.subjectSelected.size()) >= 3) {
                                Log.i("TAG",
                                    String.format(
                                        "subjectSaved(%d), subjectSelected(%d)",
                                        DataSelect.subjectSaved.size(),
                                        DataSelect.subjectSelected.size()));
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_register_selected_subj_history.this, R.style.AlertDialogTheme);
                                alertDialogBuilder.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 3 ชุดวิชาแล้ว");
                                alertDialogBuilder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertDialogBuilder.show();
                            } else if ((DataSelect.subjectNormalSaved.size() + DataSelect.subjectSelected.size()) >= 2 && Type.equals("2")) {
                                Log.i("TAG",
                                    String.format(
                                        "subjectSaved(%d), subjectSelected(%d)",
                                        DataSelect.subjectSaved.size(),
                                        DataSelect.subjectSelected.size()));
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_register_selected_subj_history.this, R.style.AlertDialogTheme);
                                alertDialogBuilder.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 2 ชุดวิชาแล้ว");
                                alertDialogBuilder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertDialogBuilder.show();
                            } else {
                                // Opens the search screen with what it needs to come back here:
                                // type, fee, year, term, order id and both statuses. This path
                                // does not pass TypeRegister_Code.
                                intent = new Intent(Activity_register_selected_subj_history.this, Activity_register_search_history.class);
                                intent.putExtra("IdRegister_selected", Type);
                                intent.putExtra("checkEduFee",checkEduFee);
                                intent.putExtra("Year_selected", regYear);
                                intent.putExtra("term_selected",regTerm);
                                intent.putExtra("Id_Subject",orderID);
                                intent.putExtra("Confirm_status",confirmStatus);
                                intent.putExtra("paymentStatus",paymentStatus);
                                startActivity(intent);
                            }
                        }
                    }
                    else if (Type.equals("7") && DataSelect.subjectSelected.size() >= 2) {
                        //Alert Dialog
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_register_selected_subj_history.this, R.style.AlertDialogTheme);
                        // Type 7 is capped at 2 selected courses. A type 7 order reaching the
                        // 3-course check below has fewer than 2, so that check never fires for it.
                        alertDialogBuilder.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 2 ชุดวิชาแล้ว");
                        alertDialogBuilder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialogBuilder.show();
                    }
                    else if (DataSelect.subjectSelected.size() >= 3) {
                        //Alert Dialog
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_register_selected_subj_history.this, R.style.AlertDialogTheme);
                        // In practice only type 4 is stopped here, at 3 selected courses.
                        alertDialogBuilder.setMessage("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 3 ชุดวิชาแล้ว");
                        alertDialogBuilder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialogBuilder.show();
                    }
                    else {
                        // Type 4 below 3 courses and type 7 below 2 open the search screen, and
                        // this path also passes TypeRegister_Code.
                        intent = new Intent(Activity_register_selected_subj_history.this, Activity_register_search_history.class);
                        intent.putExtra("IdRegister_selected", Type);
                        intent.putExtra("TypeRegister_Code",typeCode);
                        intent.putExtra("checkEduFee",checkEduFee);
                        intent.putExtra("Year_selected", regYear);
                        intent.putExtra("term_selected",regTerm);
                        intent.putExtra("Id_Subject",orderID);
                        intent.putExtra("Confirm_status",confirmStatus);
                        intent.putExtra("paymentStatus",paymentStatus);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * The total is a base fee plus each selected course's price, choosing the with-book or
     * without-book price by getSelectedBook. Types 2, 4 and 7 start from 0, all others from
     * checkEduFee. Example: type 1 with checkEduFee 1000, one course bought with its book at "700"
     * and one without at "400" gives 2100. Prices must be plain integer strings for parseInt.
     */
    public void getSum() {

        if (Type.equals("2") || Type.equals("4") || Type.equals("7")) {
            sum = 0;
        } else {
            sum = checkEduFee;
        }

        for (int i = 0; i < DataSelect.subjectSelected.size(); i++) {
            Course course = (Course) DataSelect.subjectSelected.get(i);

            if (course.getSelectedBook().equals("Y")) {
                sum += Integer.parseInt(course.getBuyBookPrice());
            } else {
                sum += Integer.parseInt(course.getNotBuyBookPrice());
            }
        }
        // %,d groups digits for the default locale, so 2100 is shown as "2,100 บาท".
        textViewSum.setText(String.format("%,d บาท",sum));
        textViewSum.setVisibility(View.VISIBLE);
    }

    //-----------------------Request---------------------//
    private class HTTPAsyncTaskDelete extends AsyncTask<String, Void, String> {
        /**
         * Runs one DELETE on a background thread. success turns true only when httpdelete returns,
         * so a non-2xx reply, an IOException or a JSONException leaves it false and onPostExecute
         * shows a retry toast. The returned text itself is not used.
         */
        private boolean success;
        @Override
        protected String doInBackground(String... urls) {
            try {
                String response = httpdelete(urls[0]);
                success = true;
                return response;
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
                return "Error!";
            }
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
     * POSTs the body from buidJsonObject with the bearer token and returns the response message
     * plus "". It returns "Nothing" without sending anything when the builder gives null.
     */
    private String httpPost(String myUrl) throws IOException, JSONException {
        URL url = new URL(myUrl);
        all_url_api allUrlApi = new all_url_api();
        String token = allUrlApi.Token;

        // 1. create HttpURLConnection
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization", String.format("Bearer %s", token));
        // 2. build JSON object
        JSONObject jsonObject = buidJsonObject();
        if(jsonObject == null) {
            Log.d("TAG", "json is null ");
            return "Nothing";
        }
        // 3.  Set the contect to be the json object
        setPostRequestContent(conn, jsonObject);

        conn.connect();

        return conn.getResponseMessage() + "";
    }

    /**
     * For each selected course it scans subjectSaved and stops at the first saved course with the
     * same code. For every saved course passed before that, when EDU_CODE is "1", it accumulates
     * the course's fields. accumulate turns a repeated key into a JSON array, so two such passes
     * make every key an array. With subjectSaved empty, nothing is added and an empty object is
     * returned.
     */
    private JSONObject buidJsonObject() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        Course course;
        Course coursesel;
        for (int i = 0;i<DataSelect.subjectSelected.size();i++) {
            coursesel = (Course) DataSelect.subjectSelected.get(i);
            for (int y = 0; y < DataSelect.subjectSaved.size();y++) {
                course = (Course) DataSelect.subjectSaved.get(y);
                Log.d("TAG",String.format("subjectSaved type %s : %s",course.getRegisterType(),course.getCourseCode()));
                Log.d("TAG",String.format("subjectSelected type %s : %s",coursesel.getRegisterType(),coursesel.getCourseCode()));
                if (course.getCourseCode().equals(coursesel.getCourseCode())) {
                    break;
                }
                else if (EDU_CODE.equals("1")) {
                    jsonObject.accumulate("regisTypeId", Type);
                    // courseId comes from the id field that matches the chosen plan. A plan name
                    // other than "ก1", "ก2" or "ก3" adds no courseId.
                    if (coursesel.getSelectedPlan().equals("ก1")) {
                        jsonObject.accumulate("courseId", coursesel.getCourseId1());
                        Log.d("TAG", "ก1 courseId "+coursesel.getCourseId1());
                    } else if (coursesel.getSelectedPlan().equals("ก2")) {
                        jsonObject.accumulate("courseId", coursesel.getCourseId2());
                        Log.d("TAG", "ก2 courseId "+coursesel.getCourseId2());
                    } else if (coursesel.getSelectedPlan().equals("ก3")) {
                        jsonObject.accumulate("courseId", coursesel.getCourseId3());
                    }
                    jsonObject.accumulate("studentId", DATA_ID);
                    jsonObject.accumulate("year",regYear);
                    jsonObject.accumulate("term",regTerm);
                    jsonObject.accumulate("buyBook", coursesel.getSelectedBook());
                    jsonObject.accumulate("confirm", "N");
                }
            }
        }
        Log.d("TAG",String.format("json for add new : %s",jsonObject.toString()));
        return jsonObject;
    }
    /**
     * Writes the JSON text as the UTF-8 request body before the response is requested. Closing the
     * writer also closes the stream underneath it.
     */
    private void setPostRequestContent(HttpURLConnection conn,
                                       JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }
    /**
     * Sends DELETE with an empty JSON object body and the bearer token, logs the status, and
     * throws IOException for any code outside 200–299 so that HTTPAsyncTaskDelete reports failure;
     * for example, 404 becomes "HTTP 404". On success it returns the status message.
     */
    private String httpdelete(String myUrl) throws IOException, JSONException {
        URL url = new URL(myUrl);
        all_url_api allUrlApi = new all_url_api();
        String token = allUrlApi.Token;
        // 1. create HttpURLConnection
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("DELETE");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization", String.format("Bearer %s", token));
        // 2. build JSON object
        JSONObject jsonObject = buidJsonObjectdelete();

        // 3.  Set the contect to be the json object
        setDeleteRequestContent(conn, jsonObject);

        conn.connect();
        // getResponseCode waits for the reply, so both the log and the range check below see the
        // final status.
        Log.i("TAG", String.format("Deleted URL : %s , response (%s) = %s ",myUrl,conn.getResponseCode(),conn.getResponseMessage()));
        if (conn.getResponseCode() < 200 || conn.getResponseCode() >= 300) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }

        return conn.getResponseMessage() + "";

    }
    /**
     * Same body writing as setPostRequestContent, used for DELETE requests.
     */
    private void setDeleteRequestContent(HttpURLConnection conn,
                                         JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }
    /**
     * Returns a new empty object each time, so every DELETE body is "{}".
     */
    private JSONObject buidJsonObjectdelete() throws JSONException {

        return new JSONObject();
    }
    /**
     * Saves the selection: each selected course whose code is not in subjectSaved is POSTed to the
     * URL given to execute, one request per course. When confirmSelect is "Y", the confirm task
     * starts afterwards. The task returns "test" only when every post got a 2xx reply, and
     * onPostExecute treats any other result as failure.
     */
    private class addHTTPAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                all_url_api allUrlApi = new all_url_api();
                String token = allUrlApi.Token;
                // alreadySaved is reset for each selected course and set to 1 on the first saved
                // course with the same code.
                int alreadySaved = 0;
                for (int i = 0;i < DataSelect.subjectSelected.size() ;i++) {
                    alreadySaved = 0;
                    Course coursesel = (Course) DataSelect.subjectSelected.get(i);
                    for (int y = 0; y < DataSelect.subjectSaved.size();y++) {
                        Course course = (Course) DataSelect.subjectSaved.get(y);
                        if (course.getCourseCode().equals(coursesel.getCourseCode())) {
                            alreadySaved = 1;
                            break;
                        }
                    }
                    // only courses not saved yet are posted
                    if (alreadySaved == 0) {

                        JSONObject jsonObject = new JSONObject();
                        // Course fields are filled only for EDU_CODE "1"; otherwise an empty
                        // object is posted. The three plan checks are separate ifs, but a plan
                        // name can match at most one of them.
                        if (EDU_CODE.equals("1")) {
                            jsonObject.accumulate("regisTypeId", Type);
                            if (coursesel.getSelectedPlan().equals("ก1")) {
                                jsonObject.accumulate("courseId", coursesel.getCourseId1());
                                Log.d("TAG", "ก1 courseId "+coursesel.getCourseId1());
                            }
                            if (coursesel.getSelectedPlan().equals("ก2")) {
                                jsonObject.accumulate("courseId", coursesel.getCourseId2());
                                Log.d("TAG", "ก2 courseId "+coursesel.getCourseId2());
                            }
                            if (coursesel.getSelectedPlan().equals("ก3")) {
                                jsonObject.accumulate("courseId", coursesel.getCourseId3());
                            }
                            jsonObject.accumulate("studentId", DATA_ID);
                            jsonObject.accumulate("year", regYear);
                            jsonObject.accumulate("term", regTerm);
                            jsonObject.accumulate("buyBook", coursesel.getSelectedBook());
                            jsonObject.accumulate("confirm", "N");
                            Log.d("TAG",String.format(" addHTTPAsyncTask Add %s : %s",coursesel.getRegisterType(), coursesel.getCourseCode()));
                        }
                        // Each course gets a new connection, all using the same token header.
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        conn.setRequestProperty("Authorization", String.format("Bearer %s", token));

                        setPostRequestContent(conn, jsonObject);
                        conn.connect();
                        // getResponseCode waits for the server's reply, so each POST finishes
                        // before the next one starts. A non-2xx code or an IOException skips the
                        // remaining posts, the confirm and the navigation, and the shared lists
                        // stay as they were.
                        int responseCode = conn.getResponseCode();
                        Log.i("TAG", String.format("HTTP POST response code = %d", responseCode));
                        Log.i("TAG", String.format("HTTP POST json : %s", jsonObject.toString()));
                        conn.disconnect();
                        if (responseCode < 200 || responseCode >= 300) {
                            return "Error!";
                        }
                        // A posted course counts as saved, so a retry after a later refusal does
                        // not post it again.
                        DataSelect.subjectSaved.add(coursesel);
                    }
                }
                // The confirm PUT starts only after all posts have succeeded, because an error
                // returns earlier. Its result does not change what this task returns.
                if (confirmSelect.equals("Y")) {
                    new confirmHTTPAsyncTask().execute(strUrlOrderConfirm);
                }
                return "test";
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
                return "Error!";
            }
        }

        /**
         * On failure the generic alert shows and the screen stays open. On success the screen
         * closes, the saved, selected and new lists are emptied, and the history screen opens with
         * regised=1.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!"test".equals(result)) {
                myAlert();
                return;
            }
            finish();
            DataSelect.subjectSaved.clear();
            DataSelect.subjectSelected.clear();
            DataSelect.subjectNew.clear();
            Intent change = new Intent(Activity_register_selected_subj_history.this, Fragment_history_register.class);
            change.putExtra("regised",1);
            startActivity(change);
        }
    }

    /**
     * PUTs {"confirm":"Y"} to the order's confirm URL with the bearer token. The response is
     * logged in doInBackground, and onPostExecute does nothing further.
     */
    private class confirmHTTPAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                all_url_api allUrlApi = new all_url_api();
                String token = allUrlApi.Token;

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("Authorization", String.format("Bearer %s",token));

                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("confirm","Y");
                setPostRequestContent(conn, jsonObject);
                conn.connect();
                Log.i("TAG", String.format("Confirm URL : %s , response (%s) = %s ",urls[0],conn.getResponseCode(),conn.getResponseMessage()));
                return conn.getResponseMessage() + "";
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
                return "Error!";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * List adapter over the shared selection list. Course entries become content rows with
     * details, price and a delete button; any other object becomes a disabled divider row. The row
     * delete handler installs a new adapter to redraw after removing an item.
     */
    class CustomAdapter extends BaseAdapter {

        private static final int TYPE_CONTENT = 0;
        private static final int TYPE_DIVIDER = 1;

        private ArrayList<Object> coursesArray;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, ArrayList<Object> coursesArray) {
            this.coursesArray = coursesArray;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return coursesArray.size();
        }

        @Override
        public Object getItem(int i) {
            return coursesArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Course objects are content rows and anything else is a divider, which isEnabled makes
         * unclickable.
         */
        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof Course) {
                return TYPE_CONTENT;
            }
            return TYPE_DIVIDER;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == TYPE_CONTENT;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // Content rows are always inflated fresh; a recycled view is kept only for divider
            // rows.
            int rowType = getItemViewType(position);

            if (view == null || rowType == TYPE_CONTENT) {
                if (rowType == TYPE_CONTENT) {
                    view = inflater.inflate(R.layout.custom_listview_register_selected_activity, parent, false);
                }
                else if (rowType == TYPE_DIVIDER) {
                    view = inflater.inflate(R.layout.list_section_header, parent, false);
                }
            }
            if (rowType == TYPE_CONTENT) {
                final Course CourseListModel = (Course) getItem(position);

                TextView textCourseCode = view.findViewById(R.id.textCourseCode);
                TextView textCourseName = view.findViewById(R.id.textCourseName);
                TextView textPlan = view.findViewById(R.id.textPlan);
                TextView textexdate01 = view.findViewById(R.id.textExDate1);
                TextView textextype01 = view.findViewById(R.id.textExType01);
                TextView textexdate2 = view.findViewById(R.id.textExDate2);
                TextView textextype2 = view.findViewById(R.id.textExType2);
                TextView textPrice = view.findViewById(R.id.textPrice);
                Button btn_delete = view.findViewById(R.id.btn_cancel);

                // A confirmed order cannot lose courses, so the row's delete button is hidden.
                if (confirmStatus.equals("Y")) {
                    btn_delete.setVisibility(View.GONE);
                }

                textCourseCode.setText(CourseListModel.getCourseCode());
                textCourseName.setText(CourseListModel.getCourseName());
                // The price line follows the book choice: "Y" shows the with-book price and
                // anything else shows the without-book price, both with grouping, for example
                // "1,200".
                if (CourseListModel.getSelectedBook().equals("Y")) {

                    textPrice.setText(String.format("ซื้อหนังสือ : %,d บาท",Integer.parseInt(CourseListModel.getBuyBookPrice())));
                } else {
                    textPrice.setText(String.format("ไม่ซื้อหนังสือ : %,d บาท",Integer.parseInt(CourseListModel.getNotBuyBookPrice())));
                }

                // Plan "ก1" has a single exam, so the second exam views are collapsed to zero
                // height. "ก2" and "ก3" fill a midterm line and a final line from the fields
                // WebApiAsyncTask set.
                if (CourseListModel.getSelectedPlan().equals("ก1")) {
                    textPlan.setText(CourseListModel.getPlan1());
                    textexdate01.setText(CourseListModel.getExDate1());
                    textextype01.setText(CourseListModel.getExType1());

                    textexdate2.setHeight(0);
                    textexdate2.setMinimumHeight(0);
                    textextype2.setHeight(0);
                    textextype2.setMinimumHeight(0);

                } else if (CourseListModel.getSelectedPlan().equals("ก2")) {
                    textPlan.setText(CourseListModel.getPlan2());
                    textexdate01.setText(CourseListModel.getExDate21());
                    textextype01.setText(CourseListModel.getExType21());
                    textexdate2.setText(CourseListModel.getExDate22());
                    textextype2.setText(CourseListModel.getExType22());

                } else if (CourseListModel.getSelectedPlan().equals("ก3")) {
                    textPlan.setText(CourseListModel.getPlan3());
                    textexdate01.setText(CourseListModel.getExDate31());
                    textextype01.setText(CourseListModel.getExType31());
                    textexdate2.setText(CourseListModel.getExDate32());
                    textextype2.setText(CourseListModel.getExType32());
                }
                Log.d("TAG",String.format("Type : %s",Type));
                // Types 4, 6 and 7 hide the plan label by giving it zero height.
                if (Type.equals("4") || Type.equals("6") || Type.equals("7")) {
                    textPlan.setHeight(0);
                    textPlan.setMinimumHeight(0);
                }
            }
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            // Deleting a row sends DELETE for that registration id, then updates the shared lists
            // at once without waiting for the reply. A failed delete only shows the toast.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    all_url_api urli = new all_url_api();
                    final Course course = (Course) getItem(position);
                    Log.i("TAG", String.format("CourseDelete : %d", position));
                    // The URL is Register_subject followed by "/" and the registration id; for
                    // example, id 15 ends the URL with "/15".
                    String urlSubjectDelete = String.format("%s/%d", urli.Register_subject, course.getRegisterId());
                    Log.i("TAG", String.format("urlSubjectDelete : %s", urlSubjectDelete));
                    new HTTPAsyncTaskDelete().execute(urlSubjectDelete);
                    Course subjectItem;
                    // Removes the first saved entry and the first new entry with the same course
                    // code, keeping those lists in step with the selection.
                    for (int i = 0; i<DataSelect.subjectSaved.size();i++) {
                        subjectItem = (Course) DataSelect.subjectSaved.get(i);
                            if (course.getCourseCode().equals(subjectItem.getCourseCode())) {
                                Log.i("TAG", String.format("subjectSaved.remove : %s", subjectItem.getCourseCode()));
                                DataSelect.subjectSaved.remove(i);
                                break;
                            }
                    }
                    for (int i = 0; i<DataSelect.subjectNew.size();i++) {
                        subjectItem = (Course) DataSelect.subjectNew.get(i);
                        if (course.getCourseCode().equals(subjectItem.getCourseCode())) {
                            Log.i("TAG", String.format("subjectSaved.remove : %s", subjectItem.getCourseCode()));
                            DataSelect.subjectNew.remove(i);
                            break;
                        }
                    }

                    // subjectSelected is indexed by row position, which lines up because the
                    // adapter shows that list directly. When the last course is removed, the main
                    // screen opens with CLEAR_TOP and regis=1.
                    DataSelect.subjectSelected.remove(position);
                    if (DataSelect.subjectSelected.size() == 0) {
                        Intent change = new Intent(Activity_register_selected_subj_history.this, Activity_Main.class);
                        change.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        change.putExtra("regis",1);
                        startActivity(change);
                    }
                    listView.setAdapter(new CustomAdapter(getApplicationContext(), DataSelect.subjectSelected));
                }
            });
            // Recomputes sum every time a row is drawn, so the total follows deletions and
            // redraws.
            getSum();

            return view;
        }
    }

    /**
     * The toolbar's up arrow asks before leaving, and the event is still passed to super
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if(id == android.R.id.home){
            confirmLeave();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The positive button, labelled with the cancel text, has no listener, so it only closes the
     * dialog. The negative OK button empties the saved and selected lists and opens the history
     * screen with CLEAR_TOP, which removes the activities above it when that screen is already in
     * the task.
     */
    private void showAlertDialogLeave() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alertDialogBuilder.setMessage("คุณต้องการออกจากหน้านี้ใช่หรือไม่");
        alertDialogBuilder.setPositiveButton("ยกเลิก", null);
        alertDialogBuilder.setNegativeButton("ตกลง",
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1){
                        DataSelect.subjectSaved.clear();
                        DataSelect.subjectSelected.clear();
                        Intent intent = new Intent(Activity_register_selected_subj_history.this, Fragment_history_register.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
        alertDialogBuilder.show();
    }

    private void confirmLeave() {
        showAlertDialogLeave();
    }

    /**
     * Loads the screen's data. On first entry, with subjectSelected empty, it GETs the order and
     * the full course catalogue and builds a Course for each registered row. When the user returns
     * with a selection, it only reads type, year, term and fee from the intent. Either way it then
     * GETs the remark text, which becomes the result, and any exception ends with an empty string.
     */
    private class WebApiAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            HttpURLConnection urlConnection = null, searchConnection = null;
            try {
                // An empty selection means the order has not been loaded into the shared lists
                // yet. A non-empty one means the user is coming back from the search screen with
                // courses already there.
                if (DataSelect.subjectSelected.isEmpty()) {
                    Log.d("TAG","subjectSelected is Empty");
                    all_url_api allUrlApi = new all_url_api();
                    String token = allUrlApi.Token;
                    URL url = new URL(String.format("%s%s",allUrlApi.Select_Subj_History,orderID));
                    Log.d("TAG",String.format("%s%s",allUrlApi.Select_Subj_History,orderID));
                    urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                    urlConnection.connect();

                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,StandardCharsets.UTF_8),8);
                    // Only the first line of each body is parsed, so each reply must be one line
                    // of JSON. A missing line becomes "null", which the JSON constructor rejects,
                    // ending the load with both statuses still unset.
                    String result_order = bufferedReader.readLine();
                    inputStream.close();
                    jsonOrder = new JSONObject( "" + result_order);

                    // The catalogue URL carries no year or term, so the year and term filter is
                    // applied below.
                    String register_search = allUrlApi.register_search;
                    URL search_url = new URL(register_search);
                    searchConnection = (HttpURLConnection) search_url.openConnection();

                    searchConnection.setAllowUserInteraction(false);
                    searchConnection.setInstanceFollowRedirects(true);
                    searchConnection.setRequestMethod("GET");
                    searchConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    searchConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                    searchConnection.connect();

                    InputStream inputStreamSearch = searchConnection.getInputStream();
                    BufferedReader bufferedReaderSearch = new BufferedReader(new InputStreamReader(inputStreamSearch,StandardCharsets.UTF_8),8);
                    String result = bufferedReaderSearch.readLine();
                    inputStreamSearch.close();
                    JSONArray jsonArray_course_search = new JSONArray("" + result);

                    // These reads throw JSONException when a key is missing. That skips the remark
                    // request and leaves confirmStatus or paymentStatus null if their reads come
                    // after the failing key.
                    JSONArray jsonArray = jsonOrder.getJSONArray("register");
                    regYear = jsonOrder.getString("year");
                    regTerm = jsonOrder.getString("term");
                    Type = jsonOrder.getJSONObject("regisType").getString("id");
                    checkEduFee = jsonOrder.getInt("checkEduFee");
                    confirmStatus = jsonOrder.getString("confirm");
                    paymentStatus = jsonOrder.getString("status");

                    Log.d("TAG",String.format("confirmStatus : %s",confirmStatus));
                    Log.d("TAG",String.format("year : %s",regYear));
                    Log.d("TAG",String.format("term : %s",regTerm));
                    Log.i("TAG", String.format("json ",jsonArray));

                    // For each registered row, every catalogue entry is scanned, and only entries
                    // with the same code, year and term fill the Course. A course offered in
                    // several plans therefore collects the data for each plan.
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject saved_course;
                        saved_course = jsonArray.getJSONObject(i);
                        String savedCourseCode = saved_course.getJSONObject("course").getString("code");
                        Log.i("TAG", String.format("json courseCode : %s" ,saved_course.getJSONObject("course").getString("code")));
                        Log.i("TAG", String.format("json courseName : %s" ,saved_course.getJSONObject("course").getString("name")));
                        Log.i("TAG", String.format("json buyBook : %s" ,saved_course.getString("buyBook")));
                        Log.i("TAG",String.format("json planName : %s" ,saved_course.getJSONObject("course").getJSONObject("plan").getString("name")));

                        Course course = new Course();
                        for (int y=0;y < jsonArray_course_search.length();y++) {
                            JSONObject search_course = jsonArray_course_search.getJSONObject(y);
                            // plan, period, examType and subjectType are read before the code
                            // check, so a catalogue entry that lacks any of them aborts the whole
                            // load.
                            JSONObject timetable_plan = new JSONObject(search_course.getJSONObject("plan").toString());
                            JSONObject timetable_period = new JSONObject(search_course.getJSONObject("period").toString());
                            JSONObject timetable_examType = new JSONObject(search_course.getJSONObject("examType").toString());
                            JSONObject timetable_subjectType = new JSONObject(search_course.getJSONObject("subjectType").toString());
                            if (search_course.getString("code").equals(savedCourseCode)) {
                               if (search_course.getString("year").equals(regYear) && search_course.getString("term").equals(regTerm)) {
                                   Log.i("TAG", String.format("code year term match loop (%d,%d)",i,y));
                                   // A ก1 entry holds the single exam. Code, name and prices come
                                   // from the ก1 entry, or from the first match until one is seen.
                                   if (course.getCourseCode() == null || timetable_plan.getString("name").equals("ก1")) {
                                      course.setCourseCode(search_course.getString("code"));
                                      course.setCourseName(search_course.getString("name"));
                                      course.setBuyBookPrice(search_course.getString("priceWithBook"));
                                      course.setNotBuyBookPrice(search_course.getString("priceWithoutBook"));
                                   }
                                   if (timetable_plan.getString("name").equals("ก1")) {
                                      Log.i("TAG", String.format("(%d) add ก1 code = %s",i,search_course.getString("code")));
                                      course.setCourseId1(search_course.getInt("id"));
                                      course.setPeriodId1(timetable_period.getInt("id"));
                                      course.setPlan1("แผน " + timetable_plan.getString("name"));
                                      course.setExDate1(String.format("%s เวลา %s - %s น", search_course.getString("examDate"), timetable_period.getString("beginTime"), timetable_period.getString("endTime")));
                                      course.setExType1(timetable_examType.getString("name"));
                                      course.setSubjectType(timetable_subjectType.getString("name"));
                                  }
                                  // "ก2" entries come in pairs by exam type: the "สอบกลางภาค"
                                  // entry supplies the course id, period, plan label and first
                                  // exam line, while the "สอบไล่" entry supplies only the second
                                  // exam line. "ก3" below works the same way.
                                  if (timetable_plan.getString("name").equals("ก2")) {
                                      Log.i("TAG", String.format("(%d) add ก2 code = %s",i,search_course.getString("code")));
                                      if (timetable_examType.getString("name").equals("สอบกลางภาค")) {
                                          course.setCourseId2(search_course.getInt("id"));
                                          course.setPeriodId2(timetable_period.getInt("id"));
                                          course.setPlan2("แผน " + timetable_plan.getString("name"));
                                          course.setExDate21(String.format("%s เวลา %s - %s น",search_course.getString("examDate"),timetable_period.getString("beginTime"),timetable_period.getString("endTime")));
                                          course.setExType21(timetable_examType.getString("name"));
                                      }
                                      if (timetable_examType.getString("name").equals("สอบไล่")) {
                                          course.setExDate22(String.format("%s เวลา %s - %s น",search_course.getString("examDate"),timetable_period.getString("beginTime"),timetable_period.getString("endTime")));
                                          course.setExType22(timetable_examType.getString("name"));
                                      }
                                  }
                                  if (timetable_plan.getString("name").equals("ก3")) {
                                     Log.i("TAG", String.format("(%d) add ก3 code = %s",i,search_course.getString("code")));
                                     if (timetable_examType.getString("name").equals("สอบกลางภาค")) {
                                         course.setCourseId3(search_course.getInt("id"));
                                         course.setPeriodId3(timetable_period.getInt("id"));
                                         course.setPlan3("แผน " + timetable_plan.getString("name"));
                                         course.setExDate31(String.format("%s เวลา %s - %s น",search_course.getString("examDate"),timetable_period.getString("beginTime"),timetable_period.getString("endTime")));
                                         course.setExType31(timetable_examType.getString("name"));
                                     }
                                     if (timetable_examType.getString("name").equals("สอบไล่")) {
                                         course.setExDate32(String.format("%s เวลา %s - %s น",search_course.getString("examDate"),timetable_period.getString("beginTime"),timetable_period.getString("endTime")));
                                         course.setExType32(timetable_examType.getString("name"));
                                     }
                                 }
                               }
                            }
                        }
                        // Registration id, book choice and chosen plan come from the order row,
                        // not the catalogue. The same Course object goes into both subjectSaved
                        // and subjectSelected, so it counts as already on the server.
                        course.setRegisterId(saved_course.getInt("id"));
                        course.setSelectedBook(saved_course.getString("buyBook"));
                        course.setSelectedPlan(saved_course.getJSONObject("course").getJSONObject("plan").getString("name"));
                        DataSelect.subjectSaved.add(course);
                        DataSelect.subjectSelected.add(course);
                        courseListResult.add(course);
                        Log.i("TAG", String.format("subjectSave size : %d", courseListResult.size()));
                        Log.i("TAG", String.format("subjectSave : %s", courseListResult.toString()));
                    }
                }
                else {
                    // confirmStatus and paymentStatus are not read here; they keep the values
                    // taken from the extras in onCreate and onResume.
                    Type = getIntent().getStringExtra("IdRegister_selected");
                    regYear = getIntent().getStringExtra("Year_selected");
                    regTerm = getIntent().getStringExtra("term_selected");
                    checkEduFee = getIntent().getIntExtra("checkEduFee",0);
                    Log.i("TAG", String.format("2 Type : %s, checkEduFee : %d", Type,checkEduFee));
                    Log.i("TAG", String.format("2 subjectSave size : %d", DataSelect.subjectSaved.size()));
                    Log.i("TAG", String.format("2 subjectSave : %s", DataSelect.subjectSaved.toString()));
                    Log.i("TAG", String.format("2 subjectSelected size : %d", DataSelect.subjectSelected.size()));
                    Log.i("TAG", String.format("2 subjectSelected : %s", DataSelect.subjectSelected.toString()));
                }

                all_url_api all_url_api1 = new all_url_api();
                // The remark request runs on both branches. urlConnection is disconnected first
                // because it may still hold the order connection, and the finally block
                // disconnects both connections on every exit.
                String strUrlAnnotation = all_url_api1.annotations + "Bachelor/AnnotationRegis";
                String token = all_url_api1.Token;

                URL url = new URL(strUrlAnnotation);
                if (urlConnection != null) urlConnection.disconnect();
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setAllowUserInteraction(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                urlConnection.connect();
                JSONObject jsonObject;
                // Only a 200 reply is read; any other code gives an empty remark without an error.
                if (urlConnection.getResponseCode() == 200) {
                    // 9. receive response as inputStream
                    InputStream inputStream = urlConnection.getInputStream();

                    // 10. convert inputstream to string
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    String result = bufferedReader.readLine();
                    inputStream.close();

                    jsonObject = new JSONObject("" + result);

                    return jsonObject.getString("annoText");
                }
                return "";
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
                if (searchConnection != null) searchConnection.disconnect();
            }
            return "";
        }

        /**
         * Runs on the main thread after loading ends. When a status is missing it stops the
         * progress and shows the alert; otherwise it shows the remark, wires the buttons, shows
         * the fee for types 1 and 6 and fills the list.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed order load leaves the statuses that setButton reads unset.
            if (confirmStatus == null || paymentStatus == null) {
                po.stopDown();
                myAlert();
                return;
            }

            text_remark.setText(String.format("หมายเหตุ : %s", result));
            setButton();
            // setButton above makes the add button visible for unconfirmed orders, so the type-6
            // hide must come after it.
            if (Type.equals("1") || Type.equals("6")) {
                textViewSumShow.setText(String.format("ค่าบำรุงการศึกษา %s บาท",checkEduFee));
                textViewSumShow.setVisibility(View.VISIBLE);
                if (Type.equals("6")) {
                    btn_add.setVisibility(View.GONE);
                }
            } else {
                textViewSumShow.setVisibility(View.GONE);
            }
            // Setting the adapter draws the rows, and each getView calls getSum, so Type and
            // checkEduFee must already be set at this point.
            listView.setAdapter(new CustomAdapter(getApplicationContext(), DataSelect.subjectSelected));
            po.stopDown();
        }
    }

    /**
     * Generic dialog saying no data was found and asking to try again, with one OK button that
     * only closes it. It is shown after a failed load and after a failed save.
     */
    void myAlert() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alertDialogBuilder.setMessage("ไม่พบข้อมูล กรุณาพยายามอีกครั้ง");
        alertDialogBuilder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }
}
