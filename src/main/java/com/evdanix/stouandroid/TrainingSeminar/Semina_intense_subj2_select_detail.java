/*
 * Shows the details of one extra-training session (order, unit, dates, times, trainer, place and
 * attached file) and lets the user pick a place while none is chosen and the end date has not
 * passed. onCreate reads login values from the "UserLogin" preferences and the intent extras. A
 * background task then fetches every row for the training id and keeps the rows whose order
 * matches the "order" extra in parallel lists, with a placeholder at index 0. onPostExecute fills
 * the views and uses the "C_place" extra and the end date to decide whether the spinner is shown.
 * The spinner listener reads trainer, location id and file from the same index of those lists, and
 * httpPut sends a confirmation body built from them to strPUT, which onResume builds from "C_ID".
 */
package com.evdanix.stouandroid.TrainingSeminar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.News.Activity_general_news_read_pdf;
import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Semina_intense_subj2_select_detail extends AppCompatActivity {

    /**
     * Login values copied from SharedPreferences in onCreate; each falls back to "not found!" when
     * the key is absent. EDU_CODE "1" keeps the unit views visible and leaves ID_Subject to the
     * spinner; any other value hides them and makes buidJsonObject use the first matched row.
     */
    String DATA_ID="";
    String DATA_CODE="";
    String DATA_NAME="";
    String EDU_CODE="";
    public String titleName;

    public ArrayList<String> TrainerSpiner= new ArrayList<>();
    /**
     * Parsed body of the first request, written on the background thread before the lists are
     * filled from it.
     */
    JSONArray jsonArray;
    /**
     * Order, unitX, the dates and the times are overwritten by each matched row, so they end up
     * holding the last match. endDate is the display form from dateChangeThai, while endDateCheck
     * keeps the raw string for the deadline parse. trainerSelected and fileSelected come only from
     * the row whose place equals the "C_place" extra.
     */
    public String Order,unitX,startDate,endDate,endDateCheck,startTime,endTime,trainerSelected,file,fileSelected;
    ArrayList<TrainingPlace> trainingPlaces=new ArrayList<TrainingPlace>();
    /**
     * place, trainerX, ID and fileArray are parallel lists. Index 0 is the placeholder row added
     * before the loop, and index i from 1 up is the i-th matched row. Spinner positions index all
     * four lists, so they must always grow together.
     */
    ArrayList<String> place=new ArrayList<>();
    ArrayList<String> trainerX=new ArrayList<>();
    ArrayList<String> ID=new ArrayList<>();
    ArrayList<String> fileArray=new ArrayList<>();


    /**
     * ID_Subject is set by the spinner listener or, when EDU_CODE is not "1", by buidJsonObject.
     * strPUT is rebuilt on every onResume.
     */
    String ID_Subject,Order_Subject,strPUT;
    /**
     * The "name" field of the second response; it stays null unless that request answers 200.
     */
    public String linkURL;
    /**
     * Progress indicator started in onCreate and stopped at the end of onPostExecute, so it covers
     * both network requests.
     */
    progress po=new progress();

    /**
     * Wires the views and the toolbar, loads the login values, starts the fetch task, and then
     * attaches the spinner and PDF-icon listeners. The listeners are attached right away, but they
     * read the lists that the task fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_semina_intense_subj2_select_detail);

        TextView date = findViewById(R.id.date_X);
        TextView time= findViewById(R.id.time_X);
        Spinner SpinerPlace = findViewById(R.id.Spiner_place);
        TextView txtPlace = findViewById(R.id.place);
        TextView orderX=findViewById(R.id.order_X);
        TextView unitT=findViewById(R.id.unit);
        TextView unitXX=findViewById(R.id.unit_X);
        // This local TextView hides the trainerX list field, which is why the list is always
        // reached through Semina_intense_subj2_select_detail.this.trainerX.
        TextView trainerX=findViewById(R.id.trainer_X);
        TextView acceptText=findViewById(R.id.acceptText);
        TextView txtFile = findViewById(R.id.file);
        TextView placeText = findViewById(R.id.placeText);
        TextView Fragment_More_Activity_Training_Read_textView02 = findViewById(R.id.Fragment_More_Activity_Training_Read_textView02);
        ImageView imgView_pdf_file = findViewById(R.id.imgView_pdf_file);
        View placeDivider = findViewById(R.id.view);

        // The indicator shown here stays up until onPostExecute calls stopDown.
        po.download(Semina_intense_subj2_select_detail.this);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon exists only because home-as-up was enabled just above; it is tinted
        // white with SRC_ATOP.
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        new all_url_api();
        SharedPreferences sharedps = this.getSharedPreferences("UserLogin", MODE_PRIVATE);
        DATA_ID = sharedps.getString("DATA_ID", "not found!");
        DATA_CODE = sharedps.getString("DATA_CODE", "not found!");
        DATA_NAME = sharedps.getString("DATA_NAME", "not found!");
        EDU_CODE= sharedps.getString("EDU_CODE", "not found!");
        // Screen title passed by the caller and shown in the header TextView.
        titleName = getIntent().getStringExtra("titleName");
        Fragment_More_Activity_Training_Read_textView02.setText(titleName);



        // Unit is shown only for EDU_CODE "1".
        if (!EDU_CODE.equals("1"))
        {
            unitXX.setVisibility(View.GONE);
            unitT.setVisibility(View.GONE);
        }

        // Runs both GET requests off the main thread. onPostExecute builds the UI from the fields
        // and lists filled here, not from the returned string.
        AsyncTask<String,Integer,String> asyncTask=new AsyncTask<String, Integer, String>() {


            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... strings) {
                all_url_api api =new all_url_api();
                // The endpoint prefix plus the "extraTrainingId" extra selects the training whose
                // rows are listed.
                String url = api.Spinner_subj2_detail+getIntent().getStringExtra("extraTrainingId");
                String token=api.Token;

                try {

                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type","application/json; charset=utf-8");
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
                    urlConnection.connect();

                    // Only a 200 response is parsed; any other code returns a message and leaves
                    // the lists empty.
                    if (urlConnection.getResponseCode() == 200)
                    {
                        InputStream inputStream =urlConnection.getInputStream();
                        // The "\\A" delimiter makes the whole stream one token. An empty body
                        // gives "", which the JSONArray constructor rejects with a JSONException
                        // that is caught below.
                        Scanner scanner = new Scanner(inputStream, "utf-8").useDelimiter("\\A");
                        String data = scanner.hasNext() ? scanner.next() : "";
                        inputStream.close();
                        urlConnection.disconnect();

                        jsonArray = new JSONArray(data);

                        // The placeholder entries go in first so that matched rows start at index
                        // 1 in every list.
                        trainerSelected="";
                        place.add("เลือกสถานที่");
                        Semina_intense_subj2_select_detail.this.trainerX.add("");
                        ID.add("0");
                        fileArray.add("0");
                        // A null fileSelected means no row matched "C_place"; onPostExecute then
                        // falls back to the first matched row's file.
                        fileSelected=null;


                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);


                            Log.d("TAG", String.format("file in loop : %s", jsonObject.getString("file")));
                            // Example: rows with orders "1", "2", "1" and the extra "1" keep rows
                            // 0 and 2, at list indices 1 and 2.
                            if (jsonObject.getString("order").equals(getIntent().getStringExtra("order")))
                            {
                                place.add(jsonObject.getString("place"));
                                Semina_intense_subj2_select_detail.this.trainerX.add(jsonObject.getString("trainer"));
                                ID.add(jsonObject.getString("id"));

                                Order= jsonObject.getString("order");
                                unitX=jsonObject.getString("unit");
                                startDate=dateChangeThai(jsonObject.getString("startDate"));
                                endDate=dateChangeThai(jsonObject.getString("endDate"));
                                endDateCheck=jsonObject.getString("endDate");
                                startTime=jsonObject.getString("startTime");
                                endTime=jsonObject.getString("endTime");
                                // fileArray is added inside the match, in step with place,
                                // trainerX and ID.
                                fileArray.add(jsonObject.getString("file"));

                                // Marks the place already chosen, by comparing the place text with
                                // the "C_place" extra.
                                if (jsonObject.getString("place").equals(getIntent().getStringExtra("C_place")))
                                {
                                    trainerSelected=jsonObject.getString("trainer");
                                    fileSelected=jsonObject.getString("file");
                                }

                            }

                        }

                        Log.d("TAG", String.format("place :%s , trainerX : %s",place,Semina_intense_subj2_select_detail.this.trainerX));

                        // Second request, sent with the same token. A non-200 answer here leaves
                        // linkURL unset but does not change the returned data.
                        String url2 = api.annotationRegisters5;
                        HttpURLConnection urlConnection2 = (HttpURLConnection) new URL(url2).openConnection();

                        urlConnection2.setAllowUserInteraction(false);
                        urlConnection2.setInstanceFollowRedirects(true);
                        urlConnection2.setRequestMethod("GET");
                        urlConnection2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        urlConnection2.setRequestProperty("Authorization", String.format("Bearer %s", token));
                        urlConnection2.connect();

                        //get data result
                        if (urlConnection2.getResponseCode() == 200) {
                            InputStream inputStream2 = urlConnection2.getInputStream();
                            Scanner scanner2 = new Scanner(inputStream2, "utf-8").useDelimiter("\\A");
                            String data2 = scanner2.hasNext() ? scanner2.next() : "";
                            inputStream2.close();

                            JSONObject jsonObject = new JSONObject(data2);
                            linkURL = jsonObject.getString("name");
                        }
                        urlConnection2.disconnect();

                        return data;
                    }
                    else
                    {
                        urlConnection.disconnect();
                        // The lists stay empty, so the index-1 reads in onPostExecute throw and
                        // are caught there.
                        return "Not Success - code : ";
                    }
                }
                catch (IOException | JSONException e)
                {
                    e.printStackTrace();
                    return  "Error - "+e.getMessage();
                }

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The adapter is backed by the place list, so spinner position n is index n of
                // every parallel list.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Semina_intense_subj2_select_detail.this, R.layout.spinner_layout, R.id.txt, place);
                SpinerPlace.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                orderX.setText(Order);
                unitXX.setText(unitX);
                date.setText(startDate+" - "+endDate);
                time.setText(startTime+" - "+endTime+" น.");

                // Defaults to no attachment; the branches below show the icon only when a file
                // string is not "null".
                imgView_pdf_file.setVisibility(View.GONE);
                txtFile.setText("ไฟล์แนบ:    -");

                try {
                    // Index 1 is the first matched row. This block requires at least one row whose
                    // order matched. ParseException and IndexOutOfBoundsException are caught here.
                    SpinerPlace.setSelection(1);
                    SpinerPlace.setEnabled(false);
                    SpinerPlace.setVisibility(View.GONE);
                    // Shows the first matched row's place as a link when it contains a web URL.
                    placeText.setText(String.format("%s", place.get(1)));
                    Linkify.addLinks(placeText,Linkify.WEB_URLS);
                    placeText.setLinkTextColor(Color.BLUE);
                    trainerX.setText(Semina_intense_subj2_select_detail.this.trainerX.get(1));
                    txtFile.setText("ไฟล์แนบ:   -");
                    // Falls back to the first matched row's file when no place match set
                    // fileSelected. The C_place branch below then checks the place-matched value.
                    fileSelected = fileSelected != null ? fileSelected : fileArray.get(1);

                    // org.json's getString turns a JSON null into the text "null", so this
                    // compares against that string.
                    if (!fileSelected.equals("null")) {
                        imgView_pdf_file.setVisibility(View.VISIBLE);
                        txtFile.setText(String.format("ไฟล์แนบ: ", fileArray.get(1)));
                    }


                    // Parses the raw end date with a seconds-precision ISO pattern. A string that
                    // does not fit throws ParseException, which skips the rest of the block.
                    @SuppressLint("SimpleDateFormat")
                    Date endDateCheckSet = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(endDateCheck);

                    //เลือก สถานที่ เรียบร้อยแล้ว
                    if (!getIntent().getStringExtra("C_place").equals("null")) {
                        SpinerPlace.setVisibility(View.GONE);
                        placeText.setText(String.format("%s", getIntent().getStringExtra("C_place")));
                        trainerX.setText(trainerSelected);
                        if (!fileSelected.equals("null")) {
                            txtFile.setText("ไฟล์แนบ: ");
                            imgView_pdf_file.setVisibility(View.VISIBLE);
                        }
                        acceptText.setText("ตอบรับแล้ว");

                    }
                    //ถ้ายังไม่ได้ เลือก สถานที่ กลับมาเช็ค วัน เวลา ว่า หมดเวลาหรือยัง เพื่อที่จะไม่โชว์ spiner และ ระบบ ทะเบียน
                    else {
                        //หมดเวลาแล้ว ไม่ต้อง เลือก สถานที่ ให้โชว์ ว่าอันไหนถูกเลือกไว้

                        if (new Date().after(endDateCheckSet)) {
                            SpinerPlace.setVisibility(View.GONE);
                            placeDivider.setVisibility(View.GONE);
                            // Every trainer from index 1 is joined with commas. Example: ["", "A",
                            // "B"] gives "A, B".
                            if (!EDU_CODE.equals("1") && Semina_intense_subj2_select_detail.this.trainerX.size() > 0) {
                                placeText.setText(Semina_intense_subj2_select_detail.this.place.get(1));
                                Linkify.addLinks(placeText,Linkify.WEB_URLS);
                                placeText.setLinkTextColor(Color.BLUE);

                                String trainerText = null;
                                for (int i = 1; i < Semina_intense_subj2_select_detail.this.trainerX.size(); i++) {
                                    if (i == 1) {
                                        trainerText = Semina_intense_subj2_select_detail.this.trainerX.get(i);
                                    } else {
                                        trainerText = trainerText + ", " + Semina_intense_subj2_select_detail.this.trainerX.get(i);
                                    }
                                }
                                trainerX.setText(trainerText);
                            }
                        } else {
                            // Before the deadline the acceptance text is hidden, and the spinner
                            // is shown and enabled so a place can be picked.
                            acceptText.setVisibility(View.GONE);
                            SpinerPlace.setEnabled(true);
                            SpinerPlace.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (ParseException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                po.stopDown();
            }
        }.execute();


    
        // Android also calls this for the initial and programmatic selections, such as
        // setSelection(1). Position 0 is the placeholder, so it always hides the file.
        SpinerPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                trainerX.setText(Semina_intense_subj2_select_detail.this.trainerX.get(position));
                ID_Subject=Semina_intense_subj2_select_detail.this.ID.get(position);
                // The file at the same index as the chosen place; ID_Subject becomes the location
                // id sent in the PUT body.
                file=Semina_intense_subj2_select_detail.this.fileArray.get(position);

                if (file.equals("null") || position==0) {
                    imgView_pdf_file.setVisibility(View.GONE);
                    txtFile.setText("ไฟล์แนบ:    -");
                }
                else {
                    imgView_pdf_file.setVisibility(View.VISIBLE);
                    txtFile.setText(String.format("ไฟล์แนบ: ", fileArray.get(position)));
                    // fileSelected changes only for a real row with a file, so choosing a row
                    // without one keeps the earlier value for the icon click.
                    fileSelected=fileArray.get(position);
                    Log.d("TAG", String.format("file name: %s",fileArray.get(position)));
                    Log.d("TAG", String.format("file fileSelected: %s",fileSelected));

                }
                // Calls onResume directly, which rebuilds strPUT from the "C_ID" extra.
                onResume();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Opens the PDF reader with whatever fileSelected holds at click time, passed as the "PDF"
        // extra.
        imgView_pdf_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent11 = new Intent(Semina_intense_subj2_select_detail.this, Activity_general_news_read_pdf.class);
                intent11.putExtra("PDF", fileSelected);
                startActivity(intent11);
            }
        });




    }

    /**
     * The toolbar's up arrow closes this screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * strPUT is the confirm endpoint plus the "C_ID" extra, recomputed each time the activity
     * resumes or the spinner changes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        all_url_api url = new all_url_api();
        strPUT = url.extraTrainingConfirms + getIntent().getStringExtra("C_ID");

        Log.d("TESTTTTTTTTTTTT", strPUT);

    }


    //*****************HTTPPUT connect
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Sends a PUT to the first URL. An I/O failure returns a fixed message and a JSON failure
         * returns "Error!", so the caller always gets a string.
         */
        @Override
        protected String doInBackground(String... urls) {

            try {
                return httpPut(urls[0]);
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
     * Sends buidJsonObject's body with a bearer token and returns the HTTP response message. The
     * body is written before connect(), because getOutputStream already opens the connection and a
     * later connect() does nothing.
     */
    private String httpPut(String myUrl) throws IOException, JSONException {
        String result = "";

        URL url = new URL(myUrl);
        String token=new all_url_api().Token;

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setRequestMethod("PUT");
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
        setPostRequestContent(urlConnection, buidJsonObject());
        urlConnection.connect();

        return result += urlConnection.getResponseMessage();
    }

    /**
     * Builds the acceptance body. For EDU_CODE other than "1", the location id comes from the
     * first matched row, so at least one row must have matched or ID.get(1) throws.
     */
    private JSONObject buidJsonObject() throws JSONException {

        JSONObject jsonObject = new JSONObject();


        if (!EDU_CODE.equals("1"))
        {
            ID_Subject=ID.get(1);
        }

        Log.d("TAG", String.format("ID_Subject : %s",ID_Subject));

        jsonObject.accumulate("StudentCode",DATA_CODE);
        jsonObject.accumulate("StudentName",DATA_NAME);
        jsonObject.accumulate("ExtraTrainingId",getIntent().getStringExtra("extraTrainingId"));
        jsonObject.accumulate("ExtraTrainingLocationId",ID_Subject);
        jsonObject.accumulate("Order",Order);
        // The body always marks the place as accepted; Order is the last matched row's order.
        jsonObject.accumulate("Accept",true);

        Log.d("TAG", String.format("strPUT: %s, jsonObject: %s",strPUT,jsonObject.toString()));

        return jsonObject;
    }


    /**
     * Writes the JSON text as UTF-8. The flush pushes the buffered text out before close, and
     * closing the writer also closes the stream.
     */
    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());

        writer.flush();
        writer.close();
        os.close();
    }

    /**
     * Holder for one training-place row (id, place, trainer, file, dates, times, order) with plain
     * getters and setters.
     */
    public class TrainingPlace{
    private Integer placeId;
    private String place;
    private String trainer;
    private String files;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    private Integer order;

    public void setPlaceId(Integer placeId) {
        this.placeId = placeId;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getPlaceId() {
        return placeId;
    }

    public String getPlace() {
        return place;
    }

    public String getTrainer() {
        return trainer;
    }

    public String getFiles() {
        return files;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getOrder() {
        return order;
    }

}



    /**
     * Formats a "yyyy-MM-dd" prefix as day, Thai month abbreviation and Buddhist-era year.
     * Example: "2023-03-05" gives day 5, month index 2 (the third abbreviation) and 2023+543 =
     * 2566.
     */
    public String dateChangeThai(String dateString) {
        int  currentYear = 0,currentMonth = 0,currentDay = 0;

        final String[] monthName = { "ม.ค", "ก.พ", "มี.ค", "เม.ย", "พ.ค",
                "มิ.ย", "ก.ค", "ส.ค", "ก.ย", "ต.ค", "พ.ย", "ธ.ค"};

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = format.parse(dateString);
            Log.d("changethai", dateString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);


            currentYear = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH);
            currentDay = calendar.get(Calendar.DATE);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Calendar.MONTH is zero-based, so it indexes monthName directly. If parsing fails, all
        // three values stay 0 and the result uses the first month and year 543.
        return String.format("%s %s %s",currentDay,monthName[currentMonth],(currentYear+543));
    }

    /**
     * Formats a "yyyy-MM-dd" prefix as day/month/year with no zero padding. Example: "2023-03-05"
     * gives "5/3/2023", because the +1 shifts the zero-based month. A parse failure gives "0/0/0".
     */
    public String dateChange(String dateString) {
        int  currentYear = 0,currentMonth = 0,currentDay = 0;


        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = format.parse(dateString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            currentYear = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            currentDay = calendar.get(Calendar.DATE);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return String.format("%s/%s/%s",currentDay,currentMonth,currentYear);
}

}
