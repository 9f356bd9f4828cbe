/*
 * Shows a register screen where the user picks an academic year and a term from two spinners, then
 * opens Activity_Main with the choice stored in DataSelect_pandit. The year list is built locally
 * from the current date in the Thai Buddhist calendar. Its length and the term options depend on
 * the EDU_CODE saved in the "UserLogin" preferences. Meanwhile WebApiTask fetches year and term
 * lists plus two logo descriptors from the API in the background, and DownloadImageTask loads each
 * logo into its ImageView. The progress indicator started in onCreateView is stopped in
 * WebApiTask.onPostExecute, and onResume empties the shared DataSelect lists whenever the fragment
 * resumes.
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
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.evdanix.stouandroid.Activity_Main;
import com.evdanix.stouandroid.Login.Activity_register_popup;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect;
import com.evdanix.stouandroid.data.DataSelect_pandit;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.ThaiBuddhistDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_register_pandit extends Fragment {
    View myView;
    private Spinner spinner_year_type;
    public Spinner spinner_semester_type;
    /**
     * Progress indicator shared by onCreateView, which shows it, and WebApiTask.onPostExecute,
     * which hides it once the requests end or fail.
     */
    progress po=new progress();
    /**
     * Filled by WebApiTask from the year-list response, with the same placeholder at index 0 that
     * Year_Pundit uses.
     */
    public ArrayList<String> Year= new ArrayList<>();
    private ArrayList<String> term= new ArrayList<>();
    private ArrayList<String> term_id= new ArrayList<>();
    /**
     * Raw responses from the year-list and term-list requests, kept as fields after WebApiTask
     * parses them.
     */
    public JSONArray jsonArray2;
    public JSONArray jsonArray3;
    /**
     * Parsed logo descriptors; the "name" value of each is the file name under the uploads path.
     */
    public JSONObject jsonObjectimg,jsonObjectimg1;
    /**
     * Education-level code read from preferences; the values "2", "3" and "4" choose the year
     * count and term list, and any other value leaves both spinners without real choices.
     */
    String EDU_CODE;

    /**
     * Spinner sources; Year_Pundit is filled once per fragment instance, while Term_Pundit is
     * rebuilt on every onCreateView.
     */
    ArrayList<String> Year_Pundit = new ArrayList<>();
    ArrayList<String> Term_Pundit = new ArrayList<>();

    /**
     * One-element arrays so the logo file names can be written from inside the task class.
     */
    final String[] img1 = new String[1];
    final String[] img = new String[1];

    /**
     * The java.time classes used below (LocalDate, ThaiBuddhistDate, DateTimeFormatter) need API
     * level 26, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        myView = inflater.inflate(R.layout.fragment_register_bundit, container, false);
        spinner_year_type = (Spinner)myView.findViewById(R.id.spinner_year_type);
        spinner_semester_type = (Spinner)myView.findViewById(R.id.spinner_semester_type);
        Button btnsub = (Button)myView.findViewById(R.id.btn_view_subject);
        Button btnRegis_condition = (Button)myView.findViewById(R.id.btnRegis_condition);
        // Shows the progress indicator before the background requests start; WebApiTask hides it
        // in onPostExecute.
        po.download(getActivity());

        final SharedPreferences settings = getContext().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        // "not found!" is the fallback when no login data was stored, and it matches none of the
        // branches below.
        EDU_CODE = settings.getString("EDU_CODE", "not found!"); //ตรงนี้คือรหัสสถานะการศึกษา

        // Defaults used when EDU_CODE matches no branch: zero years and no terms, so the year
        // spinner shows only its placeholder.
        String[] ArrTerm = new String[]{};
        int yearCount = 0;
        // Index 0 of every term array is the placeholder checked by the submit button; only code
        // "3" adds the special term.
        if(EDU_CODE.equals("2"))
        {
            yearCount = 4;
            ArrTerm = new String[]{"ภาคการศึกษา","ภาคเรียนที่1","ภาคเรียนที่2"};
        }
        else if(EDU_CODE.equals("3"))
        {
            yearCount = 6;
            ArrTerm = new String[]{"ภาคการศึกษา","ภาคเรียนที่1","ภาคเรียนที่2","ภาคพิเศษ"};
        }
        else if (EDU_CODE.equals("4"))
        {
            yearCount = 9;
            ArrTerm = new String[]{"ภาคการศึกษา","ภาคเรียนที่1","ภาคเรียนที่2"};
        }

        // Runs on a background thread; the local spinner setup below does not wait for it.
        new WebApiTask().execute();
        Log.d("TAG",String.format("current API Version : %s",Build.VERSION.SDK_INT));//ตรวจสอบ version ของ Android
        // A new list on each call, so the spinner never shows terms from an earlier EDU_CODE.
        Term_Pundit = new ArrayList<String>(Arrays.asList(ArrTerm));

        Calendar cal = Calendar.getInstance();
        // This field outlives the view, so the guard stops the years from being appended again
        // when the view is recreated on the same fragment instance.
        if (Year_Pundit.size() == 0)
        {
            Year_Pundit.add("ปีการศึกษา");
            // Builds yearCount entries counting back from this year. For EDU_CODE "4" that is the
            // current year and the eight before it, newest first.
            for(int iAddYear = 0;iAddYear < yearCount;iAddYear++)
            {
                // Resetting to now before each shift keeps the offset absolute, so iteration 2
                // moves exactly two years back rather than accumulating.
                cal.setTime(new Date());
                cal.add(Calendar.YEAR, 0-iAddYear);
                Date newDate = cal.getTime();
                // Convert the shifted date to a Thai Buddhist date and keep only its year
                LocalDate English_date = LocalDate.parse(new SimpleDateFormat("yyyy-mm-dd HH:MM:ss").format(newDate), DateTimeFormatter.ofPattern("yyyy-mm-dd HH:MM:ss"));
                // The Thai Buddhist year is the Gregorian year plus 543.
                ThaiBuddhistDate thaiBuddhistNow = ThaiBuddhistDate.from(English_date);
                Log.d("TAG",String.format("test thaiBuddhistNow (%d) = %s",iAddYear ,thaiBuddhistNow.toString().substring(thaiBuddhistNow.toString().length()-10,thaiBuddhistNow.toString().length()-6)));
                // ThaiBuddhistDate.toString ends in a year-month-day string ten characters long,
                // so the characters from length-10 to length-6 are its four-digit year.
                Year_Pundit.add(thaiBuddhistNow.toString().substring(thaiBuddhistNow.toString().length()-10,thaiBuddhistNow.toString().length()-6));
            }
        }
        ArrayAdapter<String> adapter_year = null;
        adapter_year = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, Year_Pundit);
        spinner_year_type.setAdapter(adapter_year);
        ArrayAdapter<String> adapter_semester = null;
        adapter_semester = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.txt, Term_Pundit);
        spinner_semester_type.setAdapter(adapter_semester);
        // Stays disabled until a real year is picked, so a term cannot be chosen first.
        spinner_semester_type.setEnabled(false);

        spinner_year_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-evaluated on every selection, so returning to the placeholder disables the
                // term spinner again.
                if(spinner_year_type.getSelectedItem().toString().equals("ปีการศึกษา"))
                {
                    spinner_semester_type.setEnabled(false);
                }
                else
                {
                    spinner_semester_type.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_semester_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year check runs first. When only the placeholder year exists, the term
                // spinner, which may then be empty, is never read.
                if(spinner_year_type.getSelectedItem().toString().equals("ปีการศึกษา"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getContext(),R.style.AlertDialogTheme);
                    builder.setTitle("กรุณาลองอีกครั้ง");
                    builder.setMessage("กรุณาเลือกปีการศึกษา");
                    builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
                else if(spinner_semester_type.getSelectedItem().toString().equals("ภาคการศึกษา"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getContext(),R.style.AlertDialogTheme);
                    builder.setTitle("กรุณาลองอีกครั้ง");
                    builder.setMessage("กรุณาเลือกภาคการศึกษา");
                    builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
                else
                {
                    // Both choices go into static DataSelect_pandit fields rather than intent
                    // extras; only the panditRegister flag travels with the intent.
                    Intent intent = new Intent(getActivity(),Activity_Main.class);
                    // The special term is sent as code "5" because its label has no trailing
                    // digit.
                    if (spinner_semester_type.getSelectedItem().toString().equals("ภาคพิเศษ"))
                    {
                        DataSelect_pandit.setRegisterTerm("5");
                    }
                    else
                    {
                        // Takes the label's last character as the term number: the label ending in
                        // "1" gives "1", and the one ending in "2" gives "2".
                        DataSelect_pandit.setRegisterTerm(spinner_semester_type.getSelectedItem().toString().substring(spinner_semester_type.getSelectedItem().toString().length()-1));
                    }
                    intent.putExtra("panditRegister",true);
                    // The year label itself, a four-digit Buddhist year, is stored as the register
                    // year.
                    DataSelect_pandit.setRegisterYear(spinner_year_type.getSelectedItem().toString());

                    startActivity(intent);
                }
            }
        });

        btnRegis_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_register_popup.class);
                // The CallFrom extra tells the popup which screen opened it.
                intent.putExtra("CallFrom","PanditRegister");
                startActivity(intent);
            }
        });

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the static DataSelect lists each time the fragment resumes, so selections made on
        // other screens do not carry back into this one.
        DataSelect.id.clear();
        DataSelect.name.clear();
        DataSelect.round.clear();
        DataSelect.date.clear();
        DataSelect.buy.clear();

    }
    /**
     * Loads one image from a URL off the main thread and shows it in the ImageView given at
     * construction.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }


        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream even if decoding fails; any exception leaves
            // the result null.
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * A null bitmap from a failed download is still set, which clears the image.
         */
        protected void onPostExecute(Bitmap result) {
            if (this.bmImage != null) {
                this.bmImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Runs four authenticated GET requests in sequence: the year list, the term list, then two
     * logo descriptors.
     */
    private class WebApiTask extends AsyncTask<String , Integer , String> {
        @Override
        protected String doInBackground(String... params) {
            String  jsonData = null;
            all_url_api api=new all_url_api();
            // The same bearer token is sent with every request in this task.
            String token = api.Token;
            String url = api.register_yearlist;
            String urlImg1 = api.logo1;
            String urlImg2 = api.logo2;
            try {

                URL myurl = new URL(url);
                HttpURLConnection con = (HttpURLConnection) myurl.openConnection();
                con.setAllowUserInteraction(false);
                con.setInstanceFollowRedirects(true);
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con.setRequestProperty("Authorization", String.format("Bearer %s",token));
                con.connect();


                InputStream stream = con.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8),8);
                // Only the first line of the body is read, so each response must arrive as
                // single-line JSON.
                jsonData = reader.readLine();
                stream.close();
                // Each array element is parsed as a JSON object, and its "name" value becomes a
                // list entry after the placeholder.
                jsonArray2 = new JSONArray(""+jsonData);
                Year.clear();
                Year.add("ปีการศึกษา");
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonObject = new JSONObject(jsonArray2.getString(i));
                    Year.add(jsonObject.getString("name"));
                }

                String url2 = api.register_termslist;
                URL myurl2 = new URL(url2);
                HttpURLConnection con2 = (HttpURLConnection) myurl2.openConnection();
                con2.setAllowUserInteraction(false);
                con2.setInstanceFollowRedirects(true);
                con2.setRequestMethod("GET");
                con2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con2.setRequestProperty("Authorization", String.format("Bearer %s",token));
                con2.connect();


                InputStream stream2 = con2.getInputStream();

                BufferedReader reader2 = new BufferedReader(new InputStreamReader(stream2, StandardCharsets.UTF_8),8);
                jsonData = reader2.readLine();
                stream2.close();
                jsonArray3 = new JSONArray(""+jsonData);
                term.clear();
                term.add("ภาคการศึกษา");
                // Pairs the id "0" with the placeholder term.
                term_id.add("0");
                for (int i = 0; i < jsonArray3.length(); i++) {
                    JSONObject jsonObject = new JSONObject(jsonArray3.getString(i));
                    term.add(jsonObject.getString("name"));
                }


                HttpURLConnection con3 = (HttpURLConnection) new URL(urlImg1).openConnection();
                con3.setAllowUserInteraction(false);
                con3.setInstanceFollowRedirects(true);
                con3.setRequestMethod("GET");
                con3.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con3.setRequestProperty("Authorization", String.format("Bearer %s",token));
                con3.connect();

                InputStream stream3 = null;
                // A non-200 status throws IOException, and because both logos share one try block
                // this also skips the second logo.
                if(con3.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    stream3 = con3.getInputStream();
                }
                else
                {
                    throw new IOException("HTTP " + con3.getResponseCode());
                }

                BufferedReader reader3 = new BufferedReader(new InputStreamReader(stream3, "UTF-8"),8);
                jsonData = reader3.readLine();
                stream3.close();
                jsonObjectimg1 = new JSONObject(""+jsonData);
                // For a name such as "a.png", the image URL becomes base() + "uploads/a.png".
                img1[0] = jsonObjectimg1.getString("name");

                // Looks up the logo view now and downloads the file named in the descriptor into
                // it.
                new DownloadImageTask((ImageView) myView.findViewById(R.id.imageView8))
                        .execute(all_url_api.base() + "uploads/"+img1[0]);

                HttpURLConnection con4 = (HttpURLConnection) new URL(urlImg2).openConnection();
                con4.setAllowUserInteraction(false);
                con4.setInstanceFollowRedirects(true);
                con4.setRequestMethod("GET");
                con4.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con4.setRequestProperty("Authorization", String.format("Bearer %s",token));
                con4.connect();

                InputStream stream4 = null;
                if(con4.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    stream4 = con4.getInputStream();
                }
                else
                {
                    throw new IOException("HTTP " + con4.getResponseCode());
                }

                BufferedReader reader4 = new BufferedReader(new InputStreamReader(stream4, "UTF-8"),8);
                jsonData = reader4.readLine();
                stream4.close();
                jsonObjectimg = new JSONObject(""+jsonData);
                img[0] = jsonObjectimg.getString("name");

                new DownloadImageTask((ImageView) myView.findViewById(R.id.imageView6))
                        .execute(all_url_api.base() + "uploads/"+img[0]);

            } catch (IOException e) {
                // Any failure ends all later requests. The method still returns normally, so
                // onPostExecute runs and hides the progress indicator.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The task passes no result; everything it gathers lives in the fragment's fields.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hides the indicator shown in onCreateView, whether the requests succeeded or failed.
            po.stopDown();
        }
    }
}
