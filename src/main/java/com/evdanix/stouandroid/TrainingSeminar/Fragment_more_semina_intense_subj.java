/*
 * Shows a user's intensive training entries in a list that a spinner filters by type, and opens a
 * detail or contact screen when a row is tapped. onCreate reads the saved user code, then
 * WebApiTask fetches two JSON resources in the background: a single registration object and an
 * array of rows. It turns the array into trainingList items, copying contact fields from the
 * registration object onto Training rows. onPostExecute swaps in the new rows and builds the
 * spinner choices from the per-type counts, and the spinner listener hands a filtered copy to
 * EfficientAdapter01. A swipe gesture repeats the fetch, and the PUT helpers at the end send an
 * empty JSON body.
 */
package com.evdanix.stouandroid.TrainingSeminar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_more_semina_intense_subj  extends  AppCompatActivity{

    /**
     * DATA_CODE is read once in onCreate and is appended to every request URL and passed to the
     * screens a row opens. If the preference is absent it holds the default text, which is
     * appended just the same.
     */
    String DATA_CODE, Check_Url;
    ListView show_subj;
    /**
     * Registration object from the first request. It outlives that request because the Training
     * branch of the second loop reads contact fields from it, so the first request must be parsed
     * before Training rows are built.
     */
    JSONObject jsonOJ;
    SwipeRefreshLayout mSwipeRefreshLayout;
    JSONArray jsonArrayA;
    /**
     * Per-type counts set by WebApiTask and only compared with zero in onPostExecute. countSpecial
     * is reset before each fetch, but countTraining is overwritten only when the first request
     * answers 200, so otherwise it keeps the previous fetch's value.
     */
    Integer countSpecial = 0 , countTraining = 0;

    /**
     * Parallel lists filled from the registration object. WebApiTask clears all of them except
     * Id_name before refilling, so values from an earlier refresh do not pile up.
     */
    private ArrayList<String> Subject_name = new ArrayList<>();
    private ArrayList<String> Place_name = new ArrayList<>();
    private ArrayList<String> Id_name = new ArrayList<>();
    private ArrayList<String> User_name = new ArrayList<>();
    private ArrayList<String> Address = new ArrayList<>();
    private ArrayList<String> Phone_number = new ArrayList<>();
    private ArrayList<String> E_mail = new ArrayList<>();
    private ArrayList<String> Date_api = new ArrayList<>();
    private ArrayList<String> Price_api = new ArrayList<>();
    private ArrayList<String> Note_api = new ArrayList<>();
    private ArrayList<String> Replydate_api = new ArrayList<>();
    private ArrayList<String> register_check = new ArrayList<>();

    /**
     * Set when a Training row is bound and cleared when the Special filter is chosen. getView uses
     * it to decide whether the Special header belongs at position 1, and because it lives on the
     * activity it carries over between adapters.
     */
    boolean firstShow =  false;

    /**
     * Spinner labels rebuilt by every onPostExecute. The listener matches the chosen label text
     * exactly, so the strings added there and compared in the listener must stay identical.
     */
    ArrayList<String> selectList = new ArrayList<String>();

    /**
     * Complete unfiltered rows. It is replaced only when a fetch created a new list, and each
     * spinner choice filters from it.
     */
    ArrayList<trainingList> myList = new ArrayList<>();

    progress po = new progress();

    /**
     * One list row. Subject, place, type, date, reply, subId and linkId come from every array
     * element of the second response, while the contact, price, note, login and link fields are
     * filled only for Training rows and stay null on the others.
     */
    public class  trainingList{
        String subject, place, type, name, address1, mobile, email, date, replyDate, price, priceExtra, note, pwdLogin, link;
        Integer reply, subId, linkId;

        public void setPlace(String place) {
            this.place = place;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setReply(Integer reply) {
            this.reply = reply;
        }

        public void setSubId(Integer subId) {
            this.subId = subId;
        }

        public void setLinkId(Integer linkId) {
            this.linkId = linkId;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setPriceExtra(String priceExtra) {
            this.priceExtra = priceExtra;
        }

        public void setPwdLogin(String pwdLogin) {
            this.pwdLogin = pwdLogin;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setReplyDate(String replyDate) {
            this.replyDate = replyDate;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setAddress1(String address1) {
            this.address1 = address1;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPlace() {
            return place;
        }

        public String getSubject() {
            return subject;
        }

        public String getType() {
            return type;
        }

        public Integer getReply() {
            return reply;
        }

        public Integer getSubId() {
            return subId;
        }

        public Integer getLinkId() {
            return linkId;
        }

        public String getDate() {
            return date;
        }

        public String getPrice() {
            return price;
        }

        public String getPriceExtra() {
            return priceExtra;
        }

        public String getPwdLogin() {
            return pwdLogin;
        }

        public String getNote() {
            return note;
        }

        public String getReplyDate() {
            return replyDate;
        }

        public String getLink() {
            return link;
        }

        public String getAddress1() {
            return address1;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }
    }


    public class ViewHolder {
        TextView acceptText;
        TextView textDate;
        TextView textViewHead;
        TextView Name_type;
        TextView Place_name1;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more_semina_intense_subj);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow;
        upArrow = toolbar.getNavigationIcon();
        // getNavigationIcon is called after home-as-up is enabled, which is what puts an icon on
        // the toolbar; called earlier it could return null and the tint call would fail.
        upArrow
                .setColorFilter(getResources().getColor(R.color.colorWhite),
                        PorterDuff.Mode.SRC_ATOP);

        show_subj = findViewById(R.id.Listview);

        // Started here and stopped at the end of onPostExecute, bracketing the first fetch.
        po.download(this);

        SharedPreferences prefs = getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        DATA_CODE = prefs.getString("DATA_CODE", "not found!");

        // The first fetch; the list stays empty until its onPostExecute installs the spinner.
        new WebApiTask().execute();
        //------------- Refresh Page-------------------//
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // A new task is needed per refresh since an AsyncTask instance runs only
                        // once, and execute() queues it on the default serial executor, so it runs
                        // after any fetch still pending. The indicator is hidden right away rather
                        // than when the data arrives.
                        new WebApiTask().execute();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * Binds trainingList rows to custom_listview_intense_subj views. A fresh adapter is built for
     * each spinner choice, wrapping whichever list the listener passes.
     */
    public class EfficientAdapter01 extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        Context mContext;
        ArrayList<trainingList> trainingArray;

        EfficientAdapter01(Context context, ArrayList<trainingList> list){
            mContext = context;
            trainingArray = list;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return trainingArray.size();
        }

        @Override
        public Object getItem(int position) {
            return trainingArray.get(position);
        }

        /**
         * The position doubles as the id, so ids are unique only within one filtered list.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final trainingList training = (trainingList)getItem(position);
            int resID = R.layout.custom_listview_intense_subj;

            TextView  textDate , textViewHead, acceptText, Name_type ,Place_name1;

            View v = convertView;

            // On inflation, the reply field's layout text is saved as the tag before anything
            // overwrites it. Each bind restores that text first, so a recycled view that showed "
            // - " for an earlier row reverts when the new row has a non-zero reply.
            if(v == null) {
                v = mLayoutInflater.inflate(resID, null);
                v.setTag(((TextView) v.findViewById(R.id.replyText)).getText());
            }
            acceptText = v.findViewById(R.id.replyText);
            Name_type = v.findViewById(R.id.course_code);
            Place_name1 = v.findViewById(R.id.academicPlace_name);
            textDate = v.findViewById(R.id.textDate);
            textViewHead = v.findViewById(R.id.textViewHead);

            acceptText.setText((CharSequence) v.getTag());
            // A zero reply replaces the restored text with a dash.
            if (training.getReply() == 0 ){
            acceptText.setText(" - ");
            }
            // Training rows always show the Training header and record that one was bound.
            if(training.getType().equals("Training")){
                textViewHead.setVisibility(View.VISIBLE);
                textViewHead.setText("อบรมเข้มชุดวิชาประสบการณ์วิชาชีพ");

                firstShow = true;
            } else if (training.getType().equals("Special")) {
                // A Special row shows its header at position 0 (Special-only list), or at position
                // 1 once a Training row has been bound. In the full list [Training, Special,
                // Special], row 1 gets the header and row 2 hides it. Hiding on later rows also
                // clears a header left on a recycled view.
                if((position == 1 && firstShow) || position == 0 ) {
                    textViewHead.setVisibility(View.VISIBLE);
                    textViewHead.setText("อบรมเข้ม (พิเศษ) ชุดวิชา");
                }else {
                    textViewHead.setVisibility(View.GONE);
                }
            }
            if (training.getReply() == null) {
                acceptText.setText("ยังไม่มีการตอบรับ");
                acceptText.setTextColor(Color.RED);
            }
            Name_type.setText(training.getSubject());
            Place_name1.setText(training.getPlace());
            textDate.setText(training.getDate());

            // The listener is replaced on every bind and captures this row's item, so a recycled
            // view acts on the row it now shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(training.getType().equals("Training")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(Fragment_more_semina_intense_subj.this, R.style.AlertDialogTheme);
                        builder.setMessage("ต้องการตรวจสอบกำหนดการอบรมกด \"ตกลง\" กรณีแก้ไขปรับปรุงข้อมูลการติดต่อกด \"ยกเลิก\"");
                        // The positive slot carries the button text the message assigns to editing
                        // contact data, so it opens the personal-data screen with this row's
                        // contact fields; the negative slot opens the schedule detail.
                        builder.setPositiveButton("ยกเลิก", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(Fragment_more_semina_intense_subj.this, Activity_more_semina_check_personal_data.class);
                                intent.putExtra("ID", DATA_CODE);
                                intent.putExtra("NAME", training.getName());
                                intent.putExtra("ADDRESS_DETAIL", training.getAddress1());
                                intent.putExtra("PHONE", training.getMobile());
                                intent.putExtra("EMAIL", training.getEmail());

                                all_url_api url = new all_url_api();
                                 // Both Training paths send the registration URL for this user,
                                 // the same one the fetch reads, not a per-row URL.
                                 String urlIntent = url.Intense_subj + DATA_CODE;

                                intent.putExtra("Type", training.getType());
                                intent.putExtra("URL", urlIntent);
                                startActivity(intent);

                            }
                        });
                        builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                all_url_api url = new all_url_api();
                                String urlIntent = url.Intense_subj + DATA_CODE;

                                Intent intent = new Intent(Fragment_more_semina_intense_subj.this, Training_detail.class);
                                intent.putExtra("Type", training.getType());
                                intent.putExtra("URL", urlIntent);

                                startActivity(intent);
                            }
                        });
                        builder.show();

                    }
                    else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(Fragment_more_semina_intense_subj.this, R.style.AlertDialogTheme);
                        builder.setMessage("หากมีชุดวิชาที่วันอบรมตรงกันหรือคาบเกี่ยวกัน โปรดเลือกอบรมเพียง 1 ชุดวิชาเท่านั้น");
                        builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                all_url_api url = new all_url_api();
                               // Special rows address their own detail by user, subject and link
                               // id. With DATA_CODE 123, subId 5 and linkId 9, the URL is
                               // academicSpecial followed by 123/5/9.
                               String urlIntent = url.academicSpecial + DATA_CODE +"/" + training.getSubId() + "/" + training.getLinkId();
                                Log.d("TAG", String.format("academicSpecial: %s",urlIntent));

                                Intent intent = new Intent(getApplicationContext(), Training_detail.class);
                                intent.putExtra("Type", training.getType());
                                intent.putExtra("URL", urlIntent);
                                startActivity(intent);
                            }
                        });
                        builder.show();
                    }

                }
            });

            return v;
        }
    }


    /**
     * Closes the screen when the toolbar's up arrow is pressed; other items fall through to the
     * default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two sequential GETs on a background thread, then UI updates on the main thread. Results
     * travel through activity fields and the fresh list, and doInBackground always returns null.
     */
    private class WebApiTask extends AsyncTask<String, Integer, String> {
        ArrayList<trainingList> fresh;

        @Override
        protected String doInBackground(String... params) {
            all_url_api url = new all_url_api();

            Check_Url = url.register_Check_Training + DATA_CODE;
            String registerUrl = url.Intense_subj + DATA_CODE;
            String intense_subj_show = url.Intense_subj_show + DATA_CODE;
            String academicSpecial = url.academicSpecial;
            String entryUser = DATA_CODE;
            String Token = url.Token;
            HttpURLConnection httpURLConnection1 = null, httpURLConnection2 = null;

            try {
                Subject_name.clear();
                Place_name.clear();
                User_name.clear();
                Address.clear();
                Phone_number.clear();
                E_mail.clear();
                Date_api.clear();
                Price_api.clear();
                Note_api.clear();
                Replydate_api.clear();
                register_check.clear();

                    URL getUrl = new URL(registerUrl);
                    Log.d("TAG", String.format("URL :%S",registerUrl));
                    httpURLConnection1 = (HttpURLConnection) getUrl.openConnection();
                    httpURLConnection1.setAllowUserInteraction(false);
                    httpURLConnection1.setInstanceFollowRedirects(true);
                    httpURLConnection1.setRequestMethod("GET");
                    httpURLConnection1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    httpURLConnection1.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    httpURLConnection1.connect();
                    // Non-200 answers skip parsing silently, leaving jsonOJ and countTraining as
                    // an earlier fetch left them.
                    if (httpURLConnection1.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream inputStream1 = httpURLConnection1.getInputStream();
                        BufferedReader bufferedReader1 = new BufferedReader(new InputStreamReader(inputStream1, "UTF-8"), 8);
                        // Only the first line of the body is read, so the JSON must arrive on one
                        // line. A null line becomes the text "null" after the concatenation below,
                        // which JSONObject rejects with a JSONException.
                        String JsonText1 = bufferedReader1.readLine();
                        inputStream1.close();

                        jsonOJ = new JSONObject(JsonText1 + "");
                        // The key count stands for the Training count: any non-empty object makes
                        // it positive, which is all onPostExecute checks.
                        countTraining = jsonOJ.length();
                        // Every pass reads the same nested objects of jsonOJ, so each list gets
                        // jsonOJ.length() identical entries. A missing key throws JSONException
                        // and ends the whole fetch.
                        for (int i = 0; i < jsonOJ.length(); i++) {

                            JSONObject jsonObject_subName = new JSONObject(jsonOJ.getJSONObject("academicSubject").toString());
                            JSONObject jsonObject_PlaceName = new JSONObject(jsonOJ.getJSONObject("academicPlace").toString());
                            JSONObject jsonObject_DateTraining = new JSONObject(jsonOJ.getJSONObject("academicTrainingDt").toString());

                            Subject_name.add(jsonObject_subName.getString("name"));
                            Place_name.add(jsonObject_PlaceName.getString("name"));
                            User_name.add(jsonOJ.getString("name"));
                            Address.add(jsonOJ.getString("address1"));
                            Phone_number.add(jsonOJ.getString("tel_info"));
                            E_mail.add(jsonOJ.getString("email_info"));
                            Date_api.add(jsonObject_DateTraining.getString("date"));
                            Price_api.add(jsonObject_PlaceName.getString("price"));
                            Note_api.add(jsonOJ.getString("noteDesc"));
                            Replydate_api.add(jsonOJ.getString("replyDate"));
                            register_check.add(jsonOJ.getString("register_check"));

                        };
                    }
                    // fresh is created before the second request, so a failure after this point
                    // still hands onPostExecute the rows added before the exception. A failure
                    // earlier leaves fresh null, and the old rows stay.
                    fresh = new ArrayList<>();
                    countSpecial = 0;
                    URL trainig_sub_show = new URL(intense_subj_show);
                    httpURLConnection2 = (HttpURLConnection) trainig_sub_show.openConnection();
                    httpURLConnection2.setAllowUserInteraction(false);
                    httpURLConnection2.setInstanceFollowRedirects(true);
                    httpURLConnection2.setRequestMethod("GET");
                    httpURLConnection2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    httpURLConnection2.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    httpURLConnection2.connect();
                    if (httpURLConnection2.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream inputStream2 = httpURLConnection2.getInputStream();
                        BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(inputStream2, "UTF-8"), 8);
                        String JsonText2 = bufferedReader2.readLine();
                        inputStream2.close();
                        jsonArrayA = new JSONArray(JsonText2 + "");
                        for (int i = 0; i < jsonArrayA.length(); i++){
                            // Each element is re-parsed from its string form. getInt for reply,
                            // sub_ID and linkID throws if a value is missing or not numeric, which
                            // ends the loop.
                            JSONObject obj =  new JSONObject(jsonArrayA.getString(i));
                            trainingList train = new trainingList();
                            train.setSubject(obj.getString("subject"));
                            train.setPlace(obj.getString("place"));
                            train.setType(obj.getString("type"));
                            train.setDate(obj.getString("date"));
                            train.setReply(obj.getInt("reply"));
                            train.setSubId(obj.getInt("sub_ID"));
                            train.setLinkId(obj.getInt("linkID"));

                            // Training rows take contact fields from jsonOJ, so this needs the
                            // first request to have succeeded in this or an earlier fetch. The
                            // nested objects are read again for each such row.
                            if(obj.getString("type").equals("Training")) {
                                JSONObject jsonObject_subName = new JSONObject(jsonOJ.getJSONObject("academicSubject").toString());
                                JSONObject jsonObject_PlaceName = new JSONObject(jsonOJ.getJSONObject("academicPlace").toString());
                                JSONObject jsonObject_DateTraining = new JSONObject(jsonOJ.getJSONObject("academicTrainingDt").toString());

                                train.setName(jsonOJ.getString("name"));
                                train.setAddress1(jsonOJ.getString("address1"));
                                train.setMobile(jsonOJ.getString("tel_info"));
                                train.setEmail(jsonOJ.getString("email_info"));
                                train.setReplyDate(jsonOJ.getString("replyDate"));
                                train.setPrice(jsonObject_PlaceName.getString("price"));
                                train.setNote(jsonOJ.getString("noteDesc"));
                                train.setPwdLogin(jsonOJ.getString("pwdLogin"));
                                train.setLink(jsonObject_subName.getString("lk"));
                            }
                            if (obj.getString("type").equals("Special")) {
                                countSpecial++;
                            }

                            fresh.add(train);

                        }
                    }

            } catch (IOException e) {
                // Network and parse failures are only logged; onPostExecute still runs and works
                // from whatever state was reached.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Both connections are released whichever request failed; the null checks cover a
                // failure before the second connection opened.
                if (httpURLConnection1 != null) httpURLConnection1.disconnect();
                if (httpURLConnection2 != null) httpURLConnection2.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            // Labels are cleared before the counts are re-read, so a refresh never repeats
            // entries.
            selectList.clear();
            if (fresh != null) {
                myList = fresh;
            }

            // The first choice appears only when both types exist. For example, countTraining 1
            // and countSpecial 2 give three labels, while countTraining 0 and countSpecial 2 give
            // only the Special label.
            if(countSpecial > 0 && countTraining > 0){
                selectList.add("ทั้งหมด");
            }
            if(countTraining > 0) {
                selectList.add("อบรมเข้มชุดวิชาประสบการณ์วิชาชีพ");
            }
            if(countSpecial > 0) {
                selectList.add("อบรมเข้ม (พิเศษ) ชุดวิชา");
            }

            Spinner spinner = findViewById(R.id.trainingType);


            // A new adapter over selectList is built on each fetch. Setting it leads the spinner
            // to report its first item, and that is how the list gets filled, since show_subj gets
            // an adapter only inside this listener.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    Fragment_more_semina_intense_subj.this, R.layout.center_spinner_layout, R.id.txt,selectList);

            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // The label text, not the position, picks the filter, because which labels
                    // exist depends on the counts.
                    String itemVal = adapterView.getItemAtPosition(i).toString();

                    ArrayList<trainingList> temp = new ArrayList<>();

                    if(itemVal.equals("ทั้งหมด")) {
                        // The full list is passed as is, so its order from the server decides
                        // where headers fall.
                        show_subj.setAdapter(new EfficientAdapter01(getApplicationContext(), myList));
                    }
                    else if (itemVal.equals("อบรมเข้มชุดวิชาประสบการณ์วิชาชีพ")) {

                        for (int loop = 0 ;  loop < myList.size(); loop++) {
                            trainingList temp1 = myList.get(loop);
                            if(temp1.getType().equals("Training")) {
                                temp.add(temp1);
                            }
                        }
                        show_subj.setAdapter(new EfficientAdapter01(getApplicationContext(), temp));

                    }else if(itemVal.equals("อบรมเข้ม (พิเศษ) ชุดวิชา")){
                        for (int loop = 0 ;  loop < myList.size(); loop++) {
                            trainingList temp1 = myList.get(loop);
                            if(temp1.getType().equals("Special")) {
                                temp.add(temp1);
                            }
                        }
                        // Reset before the Special-only list is shown, so its header appears only
                        // at position 0.
                        firstShow = false;
                        show_subj.setAdapter(new EfficientAdapter01(getApplicationContext(), temp));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            ConstraintLayout  linearLayout = (ConstraintLayout) findViewById(R.id.frameLayout);
            // A placeholder from an earlier fetch is found by its tag and removed first. This way
            // repeated refreshes never stack messages, and a screen that now has data loses the
            // placeholder.
            View noData = linearLayout.findViewWithTag("noData");
            if (noData != null) {
                linearLayout.removeView(noData);
            }
            spinner.setVisibility(View.VISIBLE);
            // With both counts zero, the spinner is hidden and a centered placeholder text is
            // added to the layout; the list keeps any adapter it had.
            if(countSpecial == 0 && countTraining == 0){
                spinner.setVisibility(View.GONE);

                TextView myTextView = new TextView(Fragment_more_semina_intense_subj.this);
                myTextView.setTag("noData");
                myTextView.setText("ไม่พบข้อมูล");
                myTextView.setGravity(Gravity.CENTER);
                myTextView.setTextSize(18);
                myTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                linearLayout.addView(myTextView);
            }
            // Called after every fetch, including refreshes, which do not start it again.
            po.stopDown();
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Runs httpPut on a background thread. Its result or error text goes to onPostExecute, which
     * does nothing further with it.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            try {
                // Only the first URL argument is used.
                return httpPut(urls[0]);
            } catch (IOException e) {
                // IO failures become a fixed message and JSON failures become "Error!", so the
                // task returns text instead of throwing.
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
     * Sends a PUT with the shared token and buidJsonObject's body, then returns the HTTP status
     * message, for example "OK". The response body is never read.
     */
    private String httpPut(String myUrl) throws IOException, JSONException {
        String result = "";

        URL url = new URL(myUrl);
        all_url_api token = new all_url_api();
        String POST_TOKEN = token.Token;

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("PUT");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization", String.format("Bearer %s", POST_TOKEN));

        JSONObject jsonParam = buidJsonObject();    //สร้าง JSONobject เพื่อเตรียมส่ง
        setPostRequestContent(conn, jsonParam);     //insert jsonObject ลงไปใน request
        // The connection is already open once setPostRequestContent has fetched the output stream,
        // so this call is ignored; reading the status message below is what completes the
        // exchange.
        conn.connect();

        result += conn.getResponseMessage();
        return result;
    }


    /*--------------------- build JSON request body -------------------------*/
    private JSONObject buidJsonObject() throws JSONException {

        // Always an empty object, so the PUT body is the two characters {}.
        return new JSONObject();
    }

    /**
     * Writes the JSON text as UTF-8 into the request body and closes the stream. It must run
     * before the response is read, since the body cannot be written afterward.
     */
    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }

}
