/*
 * Builds the "More" screen: a grid of menu tiles that opens the app's other screens when tapped.
 * onCreateView picks one of two tile sets from the stored EDU_CODE and the text language from
 * languageToLoad, resets the calendar's selected date to today and empties the shared DataSelect
 * lists. It also starts two background GETs: one sets loginAD and the other loads a logo image.
 * MoreAdapter reports taps to onMoreAdapterClick, which maps the tile position to a screen using
 * the same EDU_CODE test, so it relies on the preferences that onCreateView loaded.
 */
package com.evdanix.stouandroid.More;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.evdanix.stouandroid.Activity_is_exam;
import com.evdanix.stouandroid.Calendar.activities_calendar_main_fragment;
import com.evdanix.stouandroid.ChangePassword.Fragment_more_change_password;
import com.evdanix.stouandroid.ContactUs.ActivityContactUs;
import com.evdanix.stouandroid.Delivery.Fragment_more_status_document;
import com.evdanix.stouandroid.Exam.exam_schedule;
import com.evdanix.stouandroid.Grade.academic_history_bachelor;
import com.evdanix.stouandroid.Grade.academic_history_pandit;
import com.evdanix.stouandroid.Homework.Fragment_more_homework_assignment;
import com.evdanix.stouandroid.Language.Fragment_setting;
import com.evdanix.stouandroid.Login.Activity_login;
import com.evdanix.stouandroid.Progress.Fragment_more_progress;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.TrainingSeminar.Fragment_more_semina_intense_subj;
import com.evdanix.stouandroid.TrainingSeminar.Semina_intense_subj2;
import com.evdanix.stouandroid.TransferMap.Fragment_more_move_examlocation;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_person_new;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_More extends Fragment implements MoreAdapter.MoreAdapterCallback{
    /**
     * Thai labels for the EDU_CODE "1" menu, in tile order; index i must match
     * gridViewString_en[i], gridViewImageId[i] and case i of the first switch in
     * onMoreAdapterClick (15 entries, cases 0 to 14).
     */
    String[] gridViewString = {
            "ปฏิทินกิจกรรม", "กำหนดการสอบและสนามสอบ", "ประวัติการเรียน", "ความก้าวหน้าการเรียน", "รายการลงทะเบียนเรียน",
            "สถานะการจัดส่งเอกสารการสอน"
            , "กิจกรรมสอนเสริม/ฝึกปฏิบัติเสริมทักษะ", "การรับกิจกรรมประจำชุดวิชา", "ข้อมูลการย้ายสนามสอบ", "อบรมเข้มฯประสบการณ์วิชาชีพ",
            "เปลี่ยนรหัสผ่าน", "เปลี่ยนภาษา", "ติดต่อเรา", "แชทบอท", "ออกจากระบบ"
    };

    /**
     * English labels for the EDU_CODE "1" menu, used when languageToLoad is not "th"; they must
     * stay in the same order and count as gridViewString.
     */
    String[] gridViewString_en = {
            "Activity Calendar", "Examination Date", "Registered History",
            "Study Progress", "Registered Program", "Document Status"
            , "Training Activities", "Homework", "Change Location",
            "Professional Training", "Change Password", " Languages", "Contact US", "Chatbot",
            "Logout"
    };

    /**
     * Icons for the EDU_CODE "1" menu, one per label at the same index; reordering this without
     * the labels and the switch shows the wrong icon on a tile.
     */
    int[] gridViewImageId = {
            R.drawable.icon_menu_more_1, R.drawable.icon_menu_more_3, R.drawable.icon_menu_more_4,
            R.drawable.icon_menu_more_5, R.drawable.icon_menu_more_2, R.drawable.icon_menu_more_6
            , R.drawable.icon_menu_more_12,R.drawable.icon_menu_more_7, R.drawable.icon_menu_more_8,
            R.drawable.icon_menu_more_9,R.drawable.icon_menu_more_10,R.drawable.language,
            R.drawable.icon_menu_contact, R.drawable.icon_menu_chatbox, R.drawable.icon_menu_more_11
    };
    /**
     * Thai labels for the menu shown when EDU_CODE is anything other than "1"; 14 entries matching
     * cases 0 to 13 of the second switch in onMoreAdapterClick.
     */
    String[] gridViewString2 = {
            "ปฏิทินกิจกรรม", "ความก้าวหน้าการเรียน", "ประวัติการเรียน", "รายการลงทะเบียนเรียน"
            , "สถานะการจัดส่งเอกสารการสอน",
            "การเข้าร่วมกิจกรรมปฎิสัมพันธ์","กำหนดการสอบและสนามสอบ", "ข้อมูลการย้ายสนามสอบ", "กำหนดการสอบ วพ./IS/ดพ."
            , "เปลี่ยนรหัสผ่าน","เปลี่ยนภาษา" ,"ติดต่อเรา", "แชทบอท", "ออกจากระบบ"
    };

    /**
     * English counterpart of gridViewString2, same order and length.
     */
    String[] gridViewString2_en = {
            "Activity Calendar", "Study Progress", "Registered History",  "Registered Program", "Document Status",
            "Training Seminar","Examination Date", "Change Location", "Thesis/IS/Dissertation", "Change Password", "Languages",
            "Contact US", "Chatbot", "Logout"
    };

    /**
     * Icons for the second menu, aligned index for index with gridViewString2 and
     * gridViewString2_en.
     */
    int[] gridViewImageId2={
            R.drawable.icon_menu_more_1,R.drawable.icon_menu_more_5,R.drawable.icon_menu_more_4,
            R.drawable.icon_menu_more_2, R.drawable.icon_menu_more_6,
            R.drawable.icon_menu_more_12,
            R.drawable.icon_menu_more_3,R.drawable.icon_menu_more_8,R.drawable.teacher,
            R.drawable.icon_menu_more_10, R.drawable.language, R.drawable.icon_menu_contact,
            R.drawable.icon_menu_chatbox,R.drawable.icon_menu_more_11
    };

    /**
     * EDU_TYPE_CODE read on each tap in the EDU_CODE "1" menu and used to decide which tiles show
     * the no-access alert.
     */
    String eduCode;
    /**
     * The "UserLogin" preferences, assigned in onCreateView and read again by onMoreAdapterClick,
     * so taps depend on onCreateView having run.
     */
    SharedPreferences sharedPreferences;
    /**
     * loginAD stays null until StudentADAsyncTask parses a response; the password tiles treat
     * anything other than "yes" as the non-OTP path.
     */
    String strUrl4,loginAD;
    RecyclerView androidGridView;
    /**
     * Holds the parsed logo response, written on the background thread and read in onPostExecute;
     * if it is never set, the logo is not loaded.
     */
    JSONObject jsonObject01;
    Button gotoNotifiBtn;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Fragment_More(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts the request that fills loginAD; it runs alongside the rest of view creation, so
        // the field may still be null when the first tap arrives.
        strUrl4 = all_url_api.base() + "adstudent.php";
        new StudentADAsyncTask().execute(strUrl4);


        sharedPreferences = getContext().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        // Separate "CalenderData" preferences whose mySelectedDate key is overwritten below each
        // time this view is created.
        SharedPreferences sessionCal = getContext().getSharedPreferences("CalenderData", Context.MODE_PRIVATE);

        String getMDate = sessionCal.getString("mySelectedDate", "not found");
        Log.d("TAG", String.format("At More Page mySelectedDate (Before): %s", getMDate));
        SharedPreferences.Editor mEdit = sessionCal.edit();
        // The date is stored as a four-digit year, two-digit month and two-digit day joined by
        // hyphens, in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String strDate = formatter.format(date);
        mEdit.putString("mySelectedDate", strDate);
        mEdit.apply();
        // The value is read back after apply() only so it can be logged.
        getMDate = sessionCal.getString("mySelectedDate", "not found");
        Log.d("TAG", String.format("At More Page mySelectedDate (After): %s", getMDate));
        // Any stored value other than "th" selects the English label arrays.
        String langToLoad = sharedPreferences.getString("languageToLoad", "th");
        // Empties the shared DataSelect selection lists when this screen opens; the null checks
        // let the lists be left uninitialised elsewhere.
        if(DataSelect.subjectSelected!=null) {
            DataSelect.subjectSelected.clear();
        }
        if(DataSelect.subjectSaved!=null) {
            DataSelect.subjectSaved.clear();
        }
        if(DataSelect.subjectNormalSaved!=null) {
            DataSelect.subjectNormalSaved.clear();
        }

        View view = inflater.inflate(R.layout.fragment_more, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        // Width in raw pixels, used only to choose the column count.
        int width1 = metrics.widthPixels;
        Log.d("TAG", String.format("width : %d", width1));
       // Only the exact string "1" picks the first menu; a missing key yields "not" and falls to
       // the second menu, as does any other value.
       if(sharedPreferences.getString("EDU_CODE", "not").equals("1")){
            MoreAdapter adapter;
            if(langToLoad.equals("th")) {
                adapter = new MoreAdapter(getActivity(),gridViewString,gridViewImageId,this);
            } else {
                adapter = new MoreAdapter(getActivity(),gridViewString_en,gridViewImageId,this);
            }
           androidGridView=(RecyclerView)view.findViewById(R.id.grid_view_image_text);
           androidGridView.setAdapter(adapter);
           // Wider than 1300 pixels gives 4 columns, otherwise 3. For example, a 1080-pixel screen
           // shows the 15 tiles as 5 rows of 3, and a 1440-pixel screen shows 4 rows with 3 tiles
           // in the last.
           if (width1 > 1300) {
               androidGridView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
           } else {
               androidGridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
           }
           // Adding both a horizontal and a vertical divider draws grid lines between tiles in
           // both directions.
           androidGridView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
           androidGridView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        } else {
            // Same setup as above but with the 14-entry arrays; the column and divider rules are
            // identical.
            MoreAdapter adapter2;
            if(langToLoad.equals("th")) {
                adapter2 = new MoreAdapter(getActivity(),gridViewString2,gridViewImageId2,this);
            } else {
                adapter2 = new MoreAdapter(getActivity(),gridViewString2_en,gridViewImageId2,this);
            }
           androidGridView=(RecyclerView)view.findViewById(R.id.grid_view_image_text);
           androidGridView.setAdapter(adapter2);
           if (width1 > 1300) {
               androidGridView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
           } else {
               androidGridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
           }
            androidGridView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
            androidGridView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }

       // Fetches the logo name and loads the image into mainActivity_logo; the string parameters
       // are ignored and the URL comes from all_url_api.
       new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                String resultJson = "";
                all_url_api urlSever = new all_url_api();
                String apiURl = "";
                String token = "";
                // logo1 and Token are read from an all_url_api instance rather than from the
                // execute() arguments.
                apiURl = urlSever.logo1;
                token = urlSever.Token;

                HttpURLConnection connection = null;
                try {

                    URL url = new URL(apiURl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setAllowUserInteraction(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setRequestProperty("Authorization", String.format("Bearer %s", token));

                    connection.connect();

                    // Only status 200 produces a parsed object; any other code leaves jsonObject01
                    // unchanged and returns a text message instead.
                    if (connection.getResponseCode() == 200) {

                    InputStream responseBody = connection.getInputStream();

                    //reading from inputstream
                    Scanner s = new Scanner(responseBody, "utf-8").useDelimiter("\\A");
                    // The "\\A" delimiter makes the whole body a single token; an empty body gives
                    // "", which then fails JSON parsing and is caught below.
                    resultJson = s.hasNext() ? s.next() : "";
                    s.close();

                    // The result goes into the field rather than the return value, and
                    // onPostExecute reads it from there.
                    jsonObject01 = new JSONObject(resultJson);

                    } else {
                        resultJson = "Not Success - code : "+connection.getResponseCode();
                    }
                }catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // Network and parse errors become a returned message; the returned string is
                    // not used by onPostExecute.
                    resultJson = "Error - " + e.getMessage();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return resultJson;
            }

            @Override
            protected void onPostExecute(String name) {
                super.onPostExecute(name);
                try {

                    // When no object was parsed, the default logo in the layout stays in place.
                    if (jsonObject01 != null) {

                        // getString throws JSONException if "name" is absent; it is caught below
                        // and no image is loaded.
                        String logoName= jsonObject01.getString("name");
                        Log.d("TAG", logoName);
                        // The view captured from onCreateView is searched for the logo's
                        // ImageView.
                        ImageView img_index = (ImageView) view.findViewById(R.id.mainActivity_logo);
                        // The image URL is the API base plus "uploads/" plus the returned file
                        // name, and Picasso loads it asynchronously into the view.
                        Picasso.get().load(all_url_api.base() + "uploads/"+ logoName).into(img_index);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }



       }.execute();

        return view;
    }

    /**
     * Shows a modal message in Thai saying the user has no access to this menu, with one button
     * that only dismisses it.
     */
    public void setAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

        builder.setMessage("คุณไม่มีสิทธิ์ในการเข้าถึงเมนูนี้");

        builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Called by MoreAdapter with the tapped tile's index, which is valid only because the label
     * arrays and the switch cases share one order. The EDU_CODE test must match the one in
     * onCreateView, or a position would open the screen of a different tile.
     */
    @Override
    public void onMoreAdapterClick(int position) {

        if(sharedPreferences.getString("EDU_CODE", "not").equals("1")){

            // A missing EDU_TYPE_CODE becomes "0", which the checks below treat the same as S01
            // and S11.
            eduCode = sharedPreferences.getString("EDU_TYPE_CODE", "0");
            switch (position){
                case 0:
                    Intent intent01 = new Intent(getActivity(), activities_calendar_main_fragment.class);
                    startActivity(intent01);
                    break;
                case 1:
                        Intent intent02 = new Intent(getActivity(), exam_schedule.class);
                        startActivity(intent02);
                    break;
                case 2:
                    Intent intent03 = new Intent(getActivity(), academic_history_bachelor.class);
                    startActivity(intent03);
                    break;
                case 3:
                    // Example: with EDU_TYPE_CODE "S01", "S11" or missing, tapping tile 3 shows
                    // the alert; any other code opens Fragment_more_progress. Tiles 4, 6, 7 and 9
                    // use the same check.
                    if(eduCode.equals("S01") || eduCode.equals("S11") || eduCode.equals("0")){
                        setAlert();
                    }else{
                        Intent intent04 = new Intent(getActivity(), Fragment_more_progress.class);
                        startActivity(intent04);
                    }
                    break;
                case 4:
                    if(eduCode.equals("S01") || eduCode.equals("S11") || eduCode.equals("0")){
                        setAlert();
                    }else{
                        Intent intent05 = new Intent(getActivity(), Fragment_history_register.class);
                        startActivity(intent05);
                    }
                    break;
                case 5:

                    Intent intent06 = new Intent(getActivity(), Fragment_more_status_document.class);
                    startActivity(intent06);
                    break;
                case 6:
                    if(eduCode.equals("S01") || eduCode.equals("S11") || eduCode.equals("0")){
                        setAlert();
                    }else{
                        Intent intent07 = new Intent(getActivity(), Semina_intense_subj2.class);
                        startActivity(intent07);
                    }

                    break;
                case 7:
                    if(eduCode.equals("S01") || eduCode.equals("S11") || eduCode.equals("0")){
                        setAlert();
                    }else{
                        Intent intent08 = new Intent(getActivity(), Fragment_more_homework_assignment.class);
                        startActivity(intent08);
                    }
                    break;
                case 8:
                    Intent intent09 = new Intent(getActivity(), Fragment_more_move_examlocation.class);
                    startActivity(intent09);
                    break;
                case 9:

                    if(eduCode.equals("S01") || eduCode.equals("S11") || eduCode.equals("0")){
                        setAlert();
                    }else{
                        Intent intent10 = new Intent(getActivity(), Fragment_more_semina_intense_subj.class);
                        startActivity(intent10);
                    }
                    break;
                case 10:
                    // "yes".equals is null-safe, so before the account request finishes this takes
                    // the else branch. With "yes", the OTP screen opens in "change" mode;
                    // otherwise the plain change-password screen opens.
                    if("yes".equals(loginAD)){
                        Intent intent11 = new Intent(getActivity(), Activity_password_otp_selected_person_new.class);
                        intent11.putExtra("type_otp","change");
                        startActivity(intent11);
                    }else{
                        Intent intent11 = new Intent(getActivity(), Fragment_more_change_password.class);
                        startActivity(intent11);
                    }
                    break;
                case 11:
                    Intent intent12 = new Intent(getActivity(), Fragment_setting.class);
                    startActivity(intent12);
                    break;
                case 12:
                    Intent intent13 = new Intent(getActivity(), ActivityContactUs.class);
                    startActivity(intent13);
                    break;
                case 13:
                    // The chooser lets the user pick which app handles the chatbot link.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eduapp.university.example/chatbot"));
                    startActivity(Intent.createChooser(browserIntent, "Open with"));
                    break;
                case 14:

                    // Logout confirmation; only the button given a listener performs the logout,
                    // and the other just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                    builder.setMessage("คุณต้องการออกจากระบบใช่หรือไม่");
                    builder.setPositiveButton("ยกเลิก", null);

                    builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This local shadows the field but refers to the same "UserLogin"
                            // file; clearing it removes EDU_CODE, EDU_TYPE_CODE and languageToLoad
                            // along with the login data.
                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
                            SharedPreferences.Editor mEdit = sharedPreferences.edit();
                            mEdit.clear();
                            mEdit.apply();

                            // OTP details are cleared too, so the next user starts with no stored
                            // OTP data.
                            SharedPreferences sharedPreferences2 = getContext().getSharedPreferences("UserOtpDetail", Context.MODE_PRIVATE);
                            SharedPreferences.Editor mEdit2 = sharedPreferences2.edit();
                            mEdit2.clear();
                            mEdit2.apply();
                            Intent intent=new Intent(getContext(), Activity_login.class);
                            startActivity(intent);
                            // Finishing the host activity removes it from the back stack, so Back
                            // from the login screen does not return to this menu.
                            getActivity().finish();
                        }
                    });
                    builder.show();
                    break;
            }
        }else{
            // Second menu, in gridViewString2 order. No tile here is gated by EDU_TYPE_CODE, and
            // the positions differ from the first menu; for example, position 1 opens progress
            // here but the exam schedule above.
            switch (position) {
                case 0:
                    Intent intent01 = new Intent(getActivity(), activities_calendar_main_fragment.class);
                    startActivity(intent01);
                    break;
                case 1:
                    Intent intent04 = new Intent(getActivity(), Fragment_more_progress.class);
                    startActivity(intent04);
                    break;

                case 2:

                    // This menu opens academic_history_pandit, whereas the EDU_CODE "1" menu opens
                    // academic_history_bachelor.
                    Intent intent03 = new Intent(getActivity(), academic_history_pandit.class);
                    startActivity(intent03);
                    break;
                case 3:

                    Intent intent05 = new Intent(getActivity(), Fragment_history_register.class);
                    startActivity(intent05);
                    break;
                case 4:

                    Intent intent06 = new Intent(getActivity(), Fragment_more_status_document.class);
                    startActivity(intent06);
                    break;
                case 5:

                    Intent intent07 = new Intent(getActivity(), Semina_intense_subj2.class);
                    startActivity(intent07);
                    break;
                case 6:
                    Intent intent02 = new Intent(getActivity(), exam_schedule.class);
                    startActivity(intent02);
                    break;
                case 7:
                    Intent intent09 = new Intent(getActivity(), Fragment_more_move_examlocation.class);
                    startActivity(intent09);
                    break;
                case 8:
                    Intent intent10 = new Intent(getActivity(), Activity_is_exam.class);
                    startActivity(intent10);
                    break;
                case 9:


                    // Same OTP-or-plain password choice as case 10 of the first menu.
                    if("yes".equals(loginAD)){
                        Intent intent11 = new Intent(getActivity(), Activity_password_otp_selected_person_new.class);
                        intent11.putExtra("type_otp","change");
                        startActivity(intent11);
                    }else{
                        Intent intent11 = new Intent(getActivity(), Fragment_more_change_password.class);
                        startActivity(intent11);
                    }
                    break;
                case 10:
                    Intent intent12 = new Intent(getActivity(), Fragment_setting.class);
                    startActivity(intent12);
                    break;
                case 11:

                    Intent intent13 = new Intent(getActivity(), ActivityContactUs.class);
                    startActivity(intent13);
                    break;
                case 12:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eduapp.university.example/chatbot"));
                    startActivity(Intent.createChooser(browserIntent, "Open with"));
                    break;
                // Same logout flow as case 14 of the first menu: clear both preference files, open
                // login and finish the host activity.
                case 13:

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                    builder.setMessage("คุณต้องการออกจากระบบใช่หรือไม่");
                    builder.setPositiveButton("ยกเลิก", null);

                    builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
                            SharedPreferences.Editor mEdit = sharedPreferences.edit();
                            mEdit.clear();
                            mEdit.apply();

                            SharedPreferences sharedPreferences2 = getContext().getSharedPreferences("UserOtpDetail", Context.MODE_PRIVATE);
                            SharedPreferences.Editor mEdit2 = sharedPreferences2.edit();
                            mEdit2.clear();
                            mEdit2.apply();
                            Intent intent=new Intent(getContext(), Activity_login.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
                    builder.show();
                    break;
            }
        }
    }

    /**
     * Fetches the account type from the adstudent.php URL passed to execute() and stores its
     * "loginAD" value in the outer fragment's field; it returns nothing.
     */
    private class StudentADAsyncTask extends AsyncTask<String, Integer,String> {
        @Override
        protected String doInBackground(String... params) {
            all_url_api urlSever = new all_url_api();
            String token = "";
            token = urlSever.Token;
            HttpURLConnection myConnection = null;
            try {
                // params[0] must be present; onCreateView passes exactly one URL.
                URL url=new URL(params[0]);
                Log.i("TAG", String.format("URL : %s",url));
                //open connection
                myConnection =(HttpURLConnection) url.openConnection();

                myConnection.setAllowUserInteraction(false);
                myConnection.setInstanceFollowRedirects(true);
                myConnection.setRequestMethod("GET");
                myConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                myConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));

                myConnection.connect();
                // Any status other than 200 skips parsing and leaves loginAD unchanged.
                int responseCode =myConnection.getResponseCode();
                //check status code is ok or not
                if (responseCode == 200)
                {

                    //get response as a inputStream
                    InputStream responseBody = myConnection.getInputStream();

                    //read response content as a string line
                    BufferedReader myBufferedReader =new BufferedReader(new InputStreamReader(responseBody,
                            StandardCharsets.UTF_8),8);
                    // Only the first line of the body is read, so the response must be a JSON
                    // object on one line for parsing to succeed.
                    String responseContent= myBufferedReader.readLine();
                    myBufferedReader.close();
                    // An empty body ends the task with loginAD unchanged.
                    if (responseContent == null) {
                        return null;
                    }

                    //json parsing
                    JSONObject rootJsonObject =new JSONObject(responseContent);
                    // getString throws if the key is missing; the exception is caught below and
                    // loginAD keeps its previous value.
                    loginAD = rootJsonObject.getString("loginAD");


                }
            } catch (ProtocolException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException ex) {
                ex.printStackTrace();
            } finally {
                if (myConnection != null) {
                    myConnection.disconnect();
                }
            }
            // Every path returns null; the result is delivered only through the loginAD field.
            return null;
        }

        /**
         * Nothing runs on the main thread after the fetch; the menu reads loginAD only when a
         * password tile is tapped.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }


}
