/*
 * Shows the subjects and fees picked for a registration, totals their price, and posts one JSON
 * record to a registration service for each subject not yet posted. The picks live in static lists
 * on DataSelect_pandit. onResume turns them into a list view and a running total, and the row
 * remove button and the cancel button edit those same lists. Save and confirm each set a flag and
 * a post type, then HTTPAsyncTask sends the posts off the UI thread; on success afterPosts clears
 * the lists and moves on to the history screen. A separate background task loads a remark whose
 * path depends on the education code stored in shared preferences.
 */
package com.evdanix.stouandroid.RegisPandit;

import android.app.AlertDialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.RegisPandit.model.PanditCourse;
import com.evdanix.stouandroid.RegisPandit.model.PanditFee;
import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect_pandit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_register_pandit_selected_subject extends AppCompatActivity {
    ListView listView;
    Button btn_confirm,btn_cancel,btn_add,btn_save;
    /**
     * Btn_Check goes out as the Confirm field ("N" from save, "Y" from confirm) and postType picks
     * the afterPosts branch; both are set on the UI thread just before a post task starts.
     */
    String EDU_CODE, DATA_ID,strUrlRegister,Btn_Check,annoText,postType;
    TextView remarkText;
    /**
     * Total of the selected subjects' prices plus every selected fee, rebuilt by onResume; the
     * same total is sent as Price in every subject's post.
     */
    Integer sum;
    TextView textViewSum,panditFeeLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pandit_selected_subject);
        remarkText = findViewById(R.id.textView5);

        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        // Home-as-up is turned on first so the toolbar has a navigation icon to tint white, and
        // the option is then turned off again below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        all_url_api urlApi = new all_url_api();
        // The save URL is kept in a field, while the subject URL stays a local that the confirm
        // listener captures.
        strUrlRegister = urlApi.registers_graduate;
        String strUrl = urlApi.Register_subject_Graduate;
        Log.d("TAG",String.format("getRegisterTypeCode: %s, getRegisterTypeId: %d ",
                DataSelect_pandit.getRegisterTypeCode(),DataSelect_pandit.getRegisterTypeId()));
        Log.d("TAG",String.format("getRegisterYear: %s, getRegisterTerm: %s ",
                DataSelect_pandit.getRegisterYear(),DataSelect_pandit.getRegisterTerm()));

        // get User Id
        SharedPreferences settings = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        // Both fall back to "not found!" when nothing was stored; DATA_ID becomes studentId in
        // each post, and EDU_CODE picks the remark URL and the price wording in each row.
        DATA_ID = settings.getString("DATA_ID","not found!");
        EDU_CODE = settings.getString("EDU_CODE","not found!");

        // The remark only fills remarkText when it arrives, so the rest of setup does not wait for
        // it.
        new WebApiTask().execute();

        panditFeeLabel = (TextView) findViewById(R.id.textEducationFee);
        // Joins the selected fee names one per line, so two fees give two lines; with no fees the
        // label is left empty.
        String feeLabel = "";
        for (int i=0;i<DataSelect_pandit.feeSelected.size();i++)
        {
            PanditFee fee =  (PanditFee)DataSelect_pandit.feeSelected.get(i);
            if (i == 0)
                feeLabel = fee.getFeeName();
            else
                feeLabel += "\n" + fee.getFeeName();
        }
        panditFeeLabel.setText(feeLabel);

        btn_add = findViewById(R.id.add_regis_btn);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen without touching the shared lists, so the chosen subjects
                // stay selected.
                finish();
            }
        });

        btn_save = findViewById(R.id.save_resgis_btn);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(Activity_register_pandit_selected_subject.this,R.style.AlertDialogTheme);
                alertadd.setMessage("คุณต้องการบันทึกการลงทะเบียน ใช่หรือไม่");
                alertadd.setPositiveButton("ยกเลิก", null);
                // The "yes" label sits on the negative button and "cancel" on the positive one, so
                // the post is started from the negative slot.
                alertadd.setNegativeButton("ใช่", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Btn_Check="N";
                        postType = "save";
                        new HTTPAsyncTask().execute(strUrlRegister);
                    }
                });
                alertadd.show();
            }
        });

        btn_confirm = findViewById(R.id.confrim_regis_btn);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(Activity_register_pandit_selected_subject.this,R.style.AlertDialogTheme);
                alertadd.setMessage("คุณต้องการบันทึกการลงทะเบียน ใช่หรือไม่");
                alertadd.setPositiveButton("ยกเลิก", null);
                alertadd.setNegativeButton("ใช่", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Btn_Check="Y";
                        postType = "confirm";
                        // Confirm posts to the subject URL captured from onCreate, unlike save,
                        // which posts to the register URL.
                        new HTTPAsyncTask().execute(strUrl);
                    }
                });
                alertadd.show();
            }
        });

        btn_cancel = findViewById(R.id.cancel_regis_btn);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                androidx.appcompat.app.AlertDialog.Builder alertadd = new androidx.appcompat.app.AlertDialog.Builder(Activity_register_pandit_selected_subject.this,R.style.AlertDialogTheme);
                alertadd.setMessage("ต้องการยกเลิกการลงทะเบียนใช่หรือไม่");
                alertadd.setNegativeButton("ใช่", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Only the subject and fee picks are cleared here; the saved-subject lists
                        // are left alone. The search screen is then reopened with the register
                        // type id as a string and the type code.
                        DataSelect_pandit.subjectSelected.clear();
                        DataSelect_pandit.feeSelected.clear();
                        Intent i = new Intent(Activity_register_pandit_selected_subject.this, Fragment_register_search_pandit.class);
                        i.putExtra("IdRegister_selected", String.valueOf(DataSelect_pandit.getRegisterTypeId()));
                        i.putExtra("TypeRegister_Code", DataSelect_pandit.getRegisterTypeCode());
                        finish();
                        startActivity(i);
                    }
                });
                alertadd.setPositiveButton("ยกเลิก", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                alertadd.show();
            }
        });
    }

    // Courses this screen has posted, so a retry after a refusal does not post them again.
    private final ArrayList<Object> posted = new ArrayList<>();

    /**
     * Posts each selected subject in list order to myUrl with the shared bearer token, and stops
     * at the first response outside 200 to 299. posted lives as long as this screen and is shared
     * by save and confirm, so a subject accepted by either button is skipped after that. If the
     * second of three subjects fails, a retry sends only the second and third. The method returns
     * "Success" once nothing is left to post, and that includes an empty selection.
     */
    private String httpPost(String myUrl) throws IOException, JSONException {
        URL url = new URL(myUrl);
        all_url_api urlApi = new all_url_api();
        String Token = urlApi.Token;
        Log.d("TAG",String.format("subjectSelected size =%d , confirm = %s", DataSelect_pandit.subjectSelected.size(), Btn_Check));

        // One POST request per selected subject
        for(int j=0; j < DataSelect_pandit.subjectSelected.size(); j++) {
            Log.d("TAG",String.format("confirm = %s", Btn_Check));
            if (posted.contains(DataSelect_pandit.subjectSelected.get(j))) {
                continue;
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/json; charset=utf-8");
            conn.setRequestProperty("Authorization",String.format("Bearer %s",Token));
            // Getting the output stream opens the connection, so the connect call that follows has
            // nothing more to do; the body has to be written before getResponseCode sends the
            // request.
            setPostRequestContent(conn,buidJsonObject(j));
            conn.connect();
            int responseCode=conn.getResponseCode();
            Log.i("TAG",String.format("HTTP POST [%d] response code = %d", j,responseCode));
            conn.disconnect();
            // A refused subject stops the posts; the lists and the screen stay for a retry.
            if (responseCode < 200 || responseCode >= 300) {
                return "Error!";
            }
            // A subject is recorded only after a 2xx reply, so a refused one is posted again on
            // the next try.
            posted.add(DataSelect_pandit.subjectSelected.get(j));
        }
        return "Success";
    }

    // Runs on the UI thread once every post has been taken. Both branches clear subjectSelected,
    // subjectSaved and subjectNormalSaved but leave feeSelected as it is.
    private void afterPosts() {
        // Save goes straight to the history screen.
        if (postType.equals("save")) {
            DataSelect_pandit.subjectSelected.clear();
            DataSelect_pandit.subjectSaved.clear();
            DataSelect_pandit.subjectNormalSaved.clear();
            finish();
            Intent i = new Intent(this, Fragment_history_register.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        else if (postType.equals("confirm")) {
            DataSelect_pandit.subjectSelected.clear();
            DataSelect_pandit.subjectSaved.clear();
            DataSelect_pandit.subjectNormalSaved.clear();
            finish();
            // Confirm first starts the main screen with no animation and then the history screen
            // on top of it.
            Intent ii = new Intent(getApplicationContext(), Activity_Main.class);
            ii.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(ii);
            Intent i = new Intent(this, Fragment_history_register.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Builds the body for the subject at idx from its course fields, the shared register type,
     * year and term, the login values and the fee breakdown. Price takes the whole total in sum,
     * not this subject's own price, so every post carries the same figure.
     */
    private JSONObject buidJsonObject(int idx) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        PanditCourse course =  (PanditCourse)DataSelect_pandit.subjectSelected.get(idx);

        jsonObject.accumulate("RegisTypeId", DataSelect_pandit.getRegisterTypeId());
        jsonObject.accumulate("courseId", course.getCourseCode()); //(Course)
        jsonObject.accumulate("LevelId", course.getLevels()); //(Level)
        jsonObject.accumulate("RegisTypeCode", DataSelect_pandit.getRegisterTypeCode());
        jsonObject.accumulate("name", course.getCourseName());
        jsonObject.accumulate("examdate", course.getExDate());
        jsonObject.accumulate("examtimecode", course.getExTimeCode());
        jsonObject.accumulate("studentId", Integer.decode(DATA_ID));
        jsonObject.accumulate("year", DataSelect_pandit.getRegisterYear());
        jsonObject.accumulate("term",  DataSelect_pandit.getRegisterTerm());
        jsonObject.accumulate("BuyBook", course.getSelectedBook());
        jsonObject.accumulate("Price", sum);
        jsonObject.accumulate("EduId",  EDU_CODE);
        jsonObject.accumulate("Pay", "N");
        jsonObject.accumulate("pricewithbook", course.getStdPrice());
        jsonObject.accumulate("pricewithoutbook", course.getServicePrice());
        jsonObject.accumulate("Confirm", Btn_Check);

        // Each known fee code fills its own field. Other codes are dropped, codes that are absent
        // stay 0, and a code seen twice keeps its last price. For example, entranceFee 500 with
        // etcFee 200 gives CheckFee 500, CheckEtcFee 200 and 0 for the rest.
        int feeAll = 0;
        int feeReg = 0;
        int feeQuaExam = 0;
        int feeDisExam = 0;
        int feeEdu = 0;
        int feeLib = 0;
        int feeMedia = 0;
        int feeEtc = 0;
        String feeEtcDesc= "";
        for (int fidx=0;fidx<DataSelect_pandit.feeSelected.size();fidx++)
        {
            PanditFee fee =  (PanditFee)DataSelect_pandit.feeSelected.get(fidx);
            if (fee.getFeeCode().equals("allFee"))
                feeAll = fee.getFeePrice();
            else if (fee.getFeeCode().equals("entranceFee"))
                feeReg = fee.getFeePrice();
            else if (fee.getFeeCode().equals("educationFee"))
                feeEdu = fee.getFeePrice();
            else if (fee.getFeeCode().equals("libraryFee"))
                feeLib = fee.getFeePrice();
            else if (fee.getFeeCode().equals("mediaFee"))
                feeMedia = fee.getFeePrice();
            else if (fee.getFeeCode().equals("quaExamFee"))
                feeQuaExam = fee.getFeePrice();
            else if (fee.getFeeCode().equals("disExamFee"))
                feeDisExam = fee.getFeePrice();
            else if (fee.getFeeCode().equals("etcFee"))
            {
                feeEtc = fee.getFeePrice();
                // The remark is sent only with an etcFee, and only when it is not null, not empty
                // and not the text "null"; otherwise DetailEtcFee stays an empty string.
                if (DataSelect_pandit.getRegisterEtcRemark()!=null && !DataSelect_pandit.getRegisterEtcRemark().isEmpty()
                        && !DataSelect_pandit.getRegisterEtcRemark().equals("null"))
                {
                    feeEtcDesc = DataSelect_pandit.getRegisterEtcRemark();
                }
            }
        }

        jsonObject.accumulate("CheckAllFee", feeAll);
        jsonObject.accumulate("CheckFee", feeReg);
        jsonObject.accumulate("CheckQuaFee", feeQuaExam);
        jsonObject.accumulate("CheckDisFee", feeDisExam);
        jsonObject.accumulate("CheckEduFee", feeEdu);
        jsonObject.accumulate("CheckLibFee", feeLib);
        jsonObject.accumulate("CheckMediaFee", feeMedia);
        jsonObject.accumulate("CheckEtcFee", feeEtc);
        jsonObject.accumulate("DetailEtcFee", feeEtcDesc);

        Log.d("TAG",String.format("Post (%d) : %s", idx, jsonObject.toString()));
        return jsonObject;

    }


    /**
     * Writes the JSON text as UTF-8 to match the charset in the Content-Type header, and closes
     * the stream so the body is complete before the response is read.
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

    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            // An IOException returns a message, while a JSONException falls through to "Error!".
            // onPostExecute shows either and leaves the screen only on success.
            try {
                return httpPost(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "Error!";
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            if (!"Success".equals(result)) {
                // posted still holds the subjects that were accepted, so pressing the button again
                // picks up at the refused subject.
                Toast.makeText(Activity_register_pandit_selected_subject.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            afterPosts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView = findViewById(R.id.ListView_Save);
        // The adapter keeps the same list object as DataSelect_pandit.subjectSelected, so removing
        // a row edits the shared selection directly.
        CustomAdapter adapter = new CustomAdapter(getApplicationContext(), DataSelect_pandit.subjectSelected);
        listView.setAdapter(adapter);

        // Rebuilt from zero on every resume, including the direct call made after a row is
        // removed. For example, a course with book "Y" at std price 1200, a course without book at
        // service price 800 and one fee of 500 give 2500, which is shown as 2,500.
        sum = 0;
        for (int i=0;i<DataSelect_pandit.subjectSelected.size();i++)
        {
            PanditCourse course =  (PanditCourse)DataSelect_pandit.subjectSelected.get(i);
            if (course.getSelectedBook().equals("Y"))
                sum += course.getStdPrice();
            else
                sum += course.getServicePrice();
            Log.i("TAG",String.format("Summary(%d) : %d", i, sum));
        }
        if (DataSelect_pandit.feeSelected.size()>0)
        {
            for (int i=0;i<DataSelect_pandit.feeSelected.size();i++)
            {
                PanditFee fee =  (PanditFee)DataSelect_pandit.feeSelected.get(i);
                sum += fee.getFeePrice();
            }
            Log.i("TAG",String.format("Summary with fee : %d", sum));
        }


        textViewSum = (TextView) findViewById(R.id.textView3);
        // The pattern groups thousands with commas and shows up to two decimals only when there
        // are any, so integer totals show no decimals.
        NumberFormat formatter = new DecimalFormat("###,###,###.##");
        textViewSum.setText(formatter.format(sum));


    }

    public class CustomAdapter extends BaseAdapter {

        ArrayList<Object> coursesArray;
        LayoutInflater inflater;

        public CustomAdapter(Context applicationContext, ArrayList<Object> coursesArray) {
            this.coursesArray = coursesArray;
            inflater = (LayoutInflater.from(applicationContext));
        }

        public int getCount() {
            return coursesArray.size();
        }

        public Object getItem(int i) {
            return coursesArray.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a fresh row on every call rather than reusing view. The row shows the course
         * code, name, first exam date and book choice, and hides the plan and the second exam type
         * and date.
         */
        public View getView(final int position, View view, ViewGroup viewGroup) {
                PanditCourse course = (PanditCourse) getItem(position);
                view = inflater.inflate(R.layout.custom_listview_register_selected_activity, null);

            TextView textCode = (TextView) view.findViewById(R.id.textCourseCode);
            TextView textName = (TextView) view.findViewById(R.id.textCourseName);
            TextView textPrice = (TextView) view.findViewById(R.id.textPrice);
            TextView textPlan = (TextView) view.findViewById(R.id.textPlan);
            TextView textExType01 = (TextView) view.findViewById(R.id.textExType01);
            TextView textExType2 = (TextView) view.findViewById(R.id.textExType2);
            TextView textExDate1 = (TextView) view.findViewById(R.id.textExDate1);
            TextView textExDate2 = (TextView) view.findViewById(R.id.textExDate2);

            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Removes the row by its position and calls onResume directly to rebuild the
                    // adapter and the total; the fee list is not touched.
                    DataSelect_pandit.subjectSelected.remove(position);
                    onResume();
                }
            });

            textPlan.setVisibility(View.GONE);
            textExType01.setVisibility(View.INVISIBLE);
            textExType2.setVisibility(View.GONE);
            textExDate2.setVisibility(View.GONE);
            textCode.setText(course.getCourseCode());
            textName.setText(course.getCourseName());
            textExDate1.setText(course.getExDate());
            NumberFormat formatter = new DecimalFormat("###,###,###.##");

        // A course with book "Y" shows the std price and any other course shows the service price;
        // for EDU_CODE "4" only the book choice is shown, with no price.
        if (course.getSelectedBook().equals("Y"))
        {
            if (EDU_CODE.equals("4"))
                textPrice.setText("ซื้อหนังสือ");
            else
                textPrice.setText(String.format("ซื้อหนังสือ : %s บาท",formatter.format(course.getStdPrice())));
        }
        else
        {
            if (EDU_CODE.equals("4"))
                textPrice.setText("ไม่ซื้อหนังสือ");
            else
                textPrice.setText(String.format("ไม่ซื้อหนังสือ : %s บาท",formatter.format(course.getServicePrice())));
        }

            return view;
        }
    }


    /**
     * Fetches the remark for the user's education level: codes "2", "3" and "4" each map to their
     * own annotation path, and any other code leaves annoUrl null.
     */
    private class WebApiTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                all_url_api urlApi = new all_url_api();
                String Token = urlApi.Token;
                String annoUrl = null;
                if (EDU_CODE.equals("2"))
                    annoUrl = urlApi.annotations + "Pandit/AnnotationRegis";
                else
                if (EDU_CODE.equals("3"))
                    annoUrl = urlApi.annotations + "Master/AnnotationRegis";
                else
                if (EDU_CODE.equals("4"))
                    annoUrl = urlApi.annotations + "Doctor/AnnotationRegis";

                URL url = new URL(annoUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type","application/json; charset=utf-8");
                conn.setRequestProperty("Authorization",String.format("Bearer %s",Token));

                conn.connect();

                int response = conn.getResponseCode();
                // Only a 200 reply is read, and only its first line is parsed as a JSON object
                // that holds annoText; any failure leaves annoText as it was.
                if (response == 200) {
                    InputStream inputStream = conn.getInputStream();
                    String result = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8)
                            .readLine();
                    inputStream.close();

                    JSONObject json = new JSONObject("" + result);
                    annoText = json.getString("annoText");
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
            // Runs on the UI thread. When no remark was read, annoText is still null, and %s
            // prints it as the word null.
            remarkText.setText(String.format("หมายเหตุ : %s",annoText));
        }
    }
}
