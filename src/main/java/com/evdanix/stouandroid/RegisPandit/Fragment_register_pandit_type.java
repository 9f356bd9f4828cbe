/*
 * A screen where the user picks a registration action from a spinner and is sent to the matching
 * activity. onCreateView reads EDU_CODE and DATA_ID from the "UserLogin" preferences and the year
 * and term from DataSelect_pandit, then starts WebApiTask. That task fetches the type list for the
 * education code, checks for existing leave records for that year and term, and looks up two logo
 * names that DownloadImageTask turns into bitmaps. When the task finishes, its onPostExecute fills
 * the spinner and ends the progress display. The button handler reads the jsonArray1 left by the
 * task, so its leave branch only sees leave records once the task has run.
 */
package com.evdanix.stouandroid.RegisPandit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.RegisLeave.Fragment_study_leave_view_pandit;
import com.evdanix.stouandroid.RegisLeave.Fragment_study_leave_view_pandit_master;
import com.evdanix.stouandroid.RegisLeave.Fragment_study_leave_view_pandit_phd;
import com.evdanix.stouandroid.RegisPayMore.Activity_pay_more;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect_pandit;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_register_pandit_type extends Fragment {
    /**
     * Backs the spinner. It is refilled in the background with four fixed labels, the first being
     * a placeholder.
     */
    public String TypeRegister_selected;
    progress po = new progress();
    private Spinner TypeRegisterChoice;
    public ArrayList<String> TypeRegister = new ArrayList<>();
    /**
     * Starts with "00", followed by each "id" from the type response's items, in response order.
     */
    public ArrayList<String> TypeId = new ArrayList<>();
    String EDU_CODE,DATA_ID,strURL1;
    View myView;
    ArrayList<String> TypeRegis = new ArrayList<>();
    public JSONObject jsonObjectA;
    String Year_selected,Term_selected,IdRegister_selected;
    /**
     * Leave records returned by the leave check. It stays null when that request does not answer
     * 200 or fails before it.
     */
    public JSONArray jsonArray1;
    /**
     * One-element arrays holding the logo file names, written from the background task.
     */
    final String[] img1 = new String[1];
    final String[] img = new String[1];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_register_bundit_select_type,
                container, false);
        TypeRegisterChoice = (Spinner) myView.findViewById(R.id.spinner_register_type);
        Button next = (Button) myView.findViewById(R.id.btn_view_subject);
        // Paired with po.stopDown in WebApiTask.onPostExecute, which runs whether or not loading
        // succeeded.
        po.download(getActivity());
        SharedPreferences sp = getContext().getSharedPreferences("UserLogin",Context.MODE_PRIVATE);
        // Missing keys yield "not found!". That value matches none of "2", "3" or "4", so no type
        // URL is chosen and no leave screen is opened.
        EDU_CODE = sp.getString("EDU_CODE","not found!");
        DATA_ID = sp.getString("DATA_ID","not found!");
        Year_selected = DataSelect_pandit.getRegisterYear();
        Term_selected = DataSelect_pandit.getRegisterTerm();


        // Runs asynchronously. The spinner has no adapter until onPostExecute sets one, so a tap
        // before then hits the null-selection return.
        new WebApiTask().execute();

        TypeRegisterChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Covers an empty or not-yet-filled spinner, so the string comparisons below never
                // see null.
                if(TypeRegisterChoice.getSelectedItem() == null){
                    return;
                }
                // Each branch compares the visible label text, so these literals must match the
                // four labels added in doInBackground exactly. The placeholder label only raises a
                // prompt dialog.
                if(TypeRegisterChoice.getSelectedItem().toString().equals("ประเภทการลงทะเบียนเรียน")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                    builder.setTitle("กรุณาลองอีกครั้ง");
                    builder.setMessage("กรุณาเลือกประเภทการลงทะเบียนเรียน");
                    builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    builder.show();
                }else if(TypeRegisterChoice.getSelectedItem().toString().equals("ชำระเพิ่มเติม")){
                    Intent i = new Intent(getActivity(), Activity_pay_more.class);
                    // "3" marks the pay-more path and "1" the register path, carried in the
                    // IdRegister_selected extra along with year and term.
                    i.putExtra("IdRegister_selected","3");
                    i.putExtra("Year_selected",Year_selected);
                    i.putExtra("Term_selected",Term_selected);
                    startActivity(i);
                }else if(TypeRegisterChoice.getSelectedItem().toString().equals("ลงทะเบียนเรียน")) {
                    Intent i = new Intent(getActivity(), Activity_Main.class);
                    i.putExtra("IdRegister_selected","1");
                    i.putExtra("panditRegister",true);
                    i.putExtra("panditTypeRegister",true);
                    i.putExtra("Year_selected", Year_selected);
                    i.putExtra("Term_selected",Term_selected);
                    startActivity(i);

                }else if(TypeRegisterChoice.getSelectedItem().toString().equals("ลาพักการศึกษา")) {
                    // Any record already returned for this year and term blocks a new leave
                    // request with a dialog. A null array, from a failed or non-200 check, lets it
                    // through.
                    if(jsonArray1 != null && jsonArray1.length() > 0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                        builder.setTitle("กรุณาลองอีกครั้ง");
                        builder.setMessage(String.format("ข้อมูลการลาพักการศึกษาใน %s/%s \u0e0b\u0e33\u0e49 กรุณาตรวจสอบในรายการลงทะเบียนก่อนดำเนินการต่อไป",Year_selected,Term_selected));
                        builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });

                        builder.show();
                    }else if(EDU_CODE.equals("2")){
                        Intent i = new Intent(getActivity(), Fragment_study_leave_view_pandit.class);
                        i.putExtra("Year_selected", Year_selected);
                        i.putExtra("Term_selected",Term_selected);
                        startActivity(i);
                    }else if(EDU_CODE.equals("3")){
                        Intent i = new Intent(getActivity(), Fragment_study_leave_view_pandit_master.class);
                        i.putExtra("Year_selected", Year_selected);
                        i.putExtra("Term_selected",Term_selected);
                        startActivity(i);
                    }else if(EDU_CODE.equals("4")){
                        Intent i = new Intent(getActivity(), Fragment_study_leave_view_pandit_phd.class);
                        i.putExtra("Year_selected", Year_selected);
                        i.putExtra("Term_selected",Term_selected);
                        startActivity(i);
                    }

                }
            }
        });
        return myView;
    }
    /**
     * Does all network work off the main thread in a fixed order: type list, leave check, then the
     * two logo lookups. One try block covers all of them, so the first IOException or
     * JSONException skips every later request.
     */
    private class WebApiTask extends AsyncTask<String, Integer, String> {
        // Set once the types and the leave check have been read.
        private boolean loaded;

        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg0) {
            all_url_api api = new all_url_api();
            String Token = api.Token;
            String urlImg1 = api.logo1;
            String urlImg2 = api.logo2;
            HttpURLConnection conn1 = null, con = null, con1 = null, con2 = null;
            try {
                // strURL1 is only assigned for codes "2", "3" and "4", with the code appended to
                // register_F. For example, code "3" requests register_F + "3".
                if(EDU_CODE.equals("2")) {
                    strURL1 = api.register_F+"2";
                }else if(EDU_CODE.equals("3")) {
                    strURL1 = api.register_F+"3";
                }else if(EDU_CODE.equals("4")) {
                    strURL1 = api.register_F+"4";
                }
                URL url1 = new URL(strURL1);
                conn1 = (HttpURLConnection) url1.openConnection();
                conn1.setAllowUserInteraction(false);
                conn1.setInstanceFollowRedirects(true);
                conn1.setRequestMethod("GET");
                conn1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn1.setRequestProperty("Authorization", String.format("Bearer %s",Token));
                conn1.connect();
                InputStream is1 = conn1.getInputStream();
                BufferedReader reader1 = new BufferedReader(new InputStreamReader(is1, StandardCharsets.UTF_8), 8);
                // Only the first line of the response is read, so the JSON must arrive on a single
                // line. A null read becomes the text "null", which the JSONObject constructor
                // rejects with JSONException.
                String line1 = reader1.readLine();
                is1.close();
                jsonObjectA = new JSONObject("" + line1);
                // Cleared before refilling, so a repeated run does not duplicate the labels or
                // ids.
                TypeRegister.clear();
                TypeId.clear();
                TypeRegister.add("ประเภทการลงทะเบียนเรียน");
                TypeRegister.add("ลงทะเบียนเรียน");
                TypeRegister.add("ชำระเพิ่มเติม");
                TypeRegister.add("ลาพักการศึกษา");
                TypeId.add("00");
                // The "items" value is re-parsed from its string form, and each element likewise,
                // before its "id" is read. A missing key throws JSONException and leaves loaded
                // false.
                JSONArray typeArray = new JSONArray(jsonObjectA.getString("items"));
                for(int i = 0; i < typeArray.length(); i++) {
                    JSONObject oJSONObjectType = new JSONObject(typeArray.getString(i));
                    TypeId.add(oJSONObjectType.getString("id"));
                }
                // The path is built as year/term/id. With year "Y", term "1" and DATA_ID "45", the
                // suffix is "Y/1/45".
                String urlCheckLeave = api.Check_register_leave+Year_selected+'/'+Term_selected+'/'+DATA_ID;
                con = (HttpURLConnection) new URL(urlCheckLeave).openConnection();
                con.setAllowUserInteraction(false);
                con.setInstanceFollowRedirects(true);
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con.setRequestProperty("Authorization", String.format("Bearer %s",Token));
                con.connect();
                // Any status other than 200 leaves jsonArray1 unchanged rather than failing the
                // load.
                if (con.getResponseCode() == 200){
                    InputStream is = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
                    String line = reader.readLine();
                    is.close();
                    jsonArray1 = new JSONArray("" + line);
                }
                loaded = true;

                con1 = (HttpURLConnection) new URL(urlImg1).openConnection();
                con1.setAllowUserInteraction(false);
                con1.setInstanceFollowRedirects(true);
                con1.setRequestMethod("GET");
                con1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con1.setRequestProperty("Authorization", String.format("Bearer %s",Token));
                con1.connect();
                InputStream inputStream1 = null;
                // The logo lookup returns JSON whose "name" field is appended to base() +
                // "uploads/" to form the image URL. A non-200 status simply skips that logo.
                if (con1.getResponseCode() == 200){
                    inputStream1 = con1.getInputStream();
                }
                if (inputStream1 != null) {
                    BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream1,"UTF-8"), 8);
                    String line3 = reader2.readLine();
                    inputStream1.close();
                    JSONObject jsonObject2 = new JSONObject("" + line3);
                    img1[0] = jsonObject2.getString("name");
                    new DownloadImageTask((ImageView) myView.findViewById(R.id.imageView8))
                            .execute(all_url_api.base() + "uploads/"+img1[0]);
                }

                // The same lookup as above for the second logo, which is shown in imageView6.
                con2 = (HttpURLConnection) new URL(urlImg2).openConnection();
                con2.setAllowUserInteraction(false);
                con2.setInstanceFollowRedirects(true);
                con2.setRequestMethod("GET");
                con2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con2.setRequestProperty("Authorization", String.format("Bearer %s",Token));
                con2.connect();
                InputStream inputStream2 = null;
                if (con2.getResponseCode() == 200){
                    inputStream2 = con2.getInputStream();
                }
                if (inputStream2 != null) {
                    BufferedReader reader3 = new BufferedReader(new InputStreamReader(inputStream2,"UTF-8"), 8);
                    String line4 = reader3.readLine();
                    inputStream2.close();
                    JSONObject jsonObject3 = new JSONObject("" + line4);
                    img[0] = jsonObject3.getString("name");
                    new DownloadImageTask((ImageView) myView.findViewById(R.id.imageView6))
                            .execute(all_url_api.base() + "uploads/"+img[0]);
                }
            } catch (IOException el) {
                el.printStackTrace();
            }catch (JSONException ej) {
                ej.printStackTrace();
            } finally {
                if (conn1 != null) conn1.disconnect();
                if (con != null) con.disconnect();
                if (con1 != null) con1.disconnect();
                if (con2 != null) con2.disconnect();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // getActivity() is null once the fragment is detached. In that case the adapter and
            // toast are skipped, but the progress display is still stopped.
            if (getActivity() != null) {
                ArrayAdapter<String> adapterType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, TypeRegister);
                TypeRegisterChoice.setAdapter(adapterType);
                // The spinner is still given the labels gathered so far, which may be empty. The
                // toast only reports that the type list or leave check did not complete.
                if (!loaded) {
                    Toast.makeText(getActivity(), "โหลดข้อมูลไม่สำเร็จ", Toast.LENGTH_LONG).show();
                }
            }
            po.stopDown();
        }
    }
    /**
     * Fetches one image URL in the background and puts the decoded bitmap into the ImageView it
     * was built with.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream. Any failure, including an unreachable URL, is
            // printed and leaves the result null.
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                // decodeStream returns null when the bytes are not a decodable image.
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            if(bmImage != null){
                // A null bitmap from a failed download is passed through too, which leaves the
                // view without an image.
                bmImage.setImageBitmap(result);
            }
        }
    }
}
