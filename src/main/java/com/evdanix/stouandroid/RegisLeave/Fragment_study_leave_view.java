/*
 * Lets a student choose a leave period as a start year and term and an end year and term, prices
 * it, and posts it as a registration. onCreate reads the stored login values, and a background
 * task then fetches a remark, the allowed year and term range and a fee table, and its
 * onPostExecute puts placeholder lists in the four spinners. The spinner listeners form a chain:
 * the start year limits the start terms, the start term builds the end years, the end year limits
 * the end terms, and the end choices reprice the period through getSummaryPrice. Save asks for
 * confirmation and then runs HTTPAsyncTask, which posts the payload from buidJsonObject through
 * httpPost and opens the history screen on success.
 */
package com.evdanix.stouandroid.RegisLeave;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.all_url_api;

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

/**
 * Activity that holds the whole leave form; fields filled by the background load are read later by
 * listeners on the main thread.
 */
public class Fragment_study_leave_view extends AppCompatActivity {
    Button btn_cancel, btn_save;
    TextView textViewSum,textRemark,txt_label;
    Spinner spinner_year_start,spinner_semester_start,spinner_year_end,spinner_semester_end;
    /**
     * yearStart/yearEnd and startTerm/endTerm hold the allowed range from the second response; the
     * Total field is separate from the local Total in getSummaryPrice.
     */
    int yearStart, yearEnd, startTerm, endTerm, Total = 0;
    /**
     * Three fee bands taken from the fee table: each band covers fromYearN..toYearN inclusive and
     * charges feeN per term.
     */
    int fromYear1, fromYear2, fromYear3, toYear1, toYear2, toYear3, fee1, fee2, fee3;
    /**
     * eduID and DATA_ID come from the stored login preferences; remarkText is the annotation text
     * shown under the price.
     */
    String eduID, DATA_ID, Check_year, Check_term, remarkText;
    String httpResponse;
    /**
     * Year list built by the background task and then handed directly to the start-year spinner
     * adapter, with a placeholder entry at index 0.
     */
    final ArrayList<String> Year = new ArrayList<String>();
    JSONObject jsonObject1, jsonObject2;
    JSONArray jsonArray1, jsonLeaveFee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_study_leave_view);

        // ----------------------Share Prefer-----------------------------------------------------
        SharedPreferences share = getSharedPreferences("UserLogin", MODE_PRIVATE);
        eduID = share.getString("EDU_CODE", "not found!");
        DATA_ID = share.getString("DATA_ID", "not found!");
        // ----------------------------------------------------------------------------------------
        btn_cancel = findViewById(R.id.button);
        btn_save = findViewById(R.id.button2);
        txt_label = findViewById(R.id.txtView_study_leave_fee);
        spinner_year_start = findViewById(R.id.spinner_year_start);
        spinner_semester_start = findViewById(R.id.spinner_semester_start);
        spinner_year_end = findViewById(R.id.spinner_year_end);
        spinner_semester_end = findViewById(R.id.spinner_semester_end);
        txt_label.setVisibility(View.INVISIBLE);
        // Captured as final so the dialog callback can pass it to HTTPAsyncTask when the user
        // confirms.
        final String strUrl = new all_url_api().register_Leave;
        final Toolbar toolbar = findViewById(R.id.toolbar8);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tints the up arrow so it shows against the toolbar; this relies on
        // setDisplayHomeAsUpEnabled having created the icon first.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        getIntent().getExtras().getString("IdRegister_selected");
        // ------------------------Connected JSON-------------------------------------------------
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                try {
                    all_url_api urlAPI;
                    HttpURLConnection urlConnection;
                    String Token, StrJson;
                    URL UrlAPI;
                    InputStream inStream;
                    BufferedReader bReader;
                    urlAPI = new all_url_api();
                    // The annotation endpoint is addressed by appending the education code
                    // straight onto the base URL.
                    UrlAPI = new URL(urlAPI.annotations + eduID);
                    Token = urlAPI.Token;
                    urlConnection = (HttpURLConnection) UrlAPI.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection.connect();
                    // --------------------------------------------------
                    inStream = urlConnection.getInputStream();
                    // Only the first line of each body is read and parsed, so every endpoint must
                    // return its JSON on one line.
                    bReader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8), 8);
                    StrJson = bReader.readLine();
                    inStream.close();
                    // The empty-string prefix turns a null line (empty body) into the text "null",
                    // which JSONObject then rejects with a JSONException.
                    jsonObject1 = new JSONObject("" + StrJson);
                    remarkText = jsonObject1.getString("annotationLeave");
                    //---------------------------------------------------
                    UrlAPI = new URL(urlAPI.register_Leave_list);
                    urlConnection = (HttpURLConnection) UrlAPI.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection.connect();
                    // --------------------------------------------------
                    inStream = null;
                    // Unlike the first request, this one checks the status, and anything other
                    // than 200 is turned into an IOException that ends the task.
                    int HttpResult = urlConnection.getResponseCode();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        inStream = urlConnection.getInputStream();
                    } else {
                        throw new IOException("HTTP " + HttpResult);
                    }
                    bReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"), 8);
                    StrJson = bReader.readLine();
                    inStream.close();
                    // Cleared before refilling so a repeated load cannot duplicate entries; the
                    // placeholder stays at index 0 so index 0 never parses as a year.
                    Year.clear();
                    Year.add("ปีการศึกษา");
                    jsonObject2 = new JSONObject("" + StrJson);
                    // The range fields arrive as strings and are parsed as ints, so a non-numeric
                    // value throws NumberFormatException, which the catch below does not handle.
                    yearStart = Integer.parseInt(jsonObject2.getString("startYear"));
                    yearEnd = Integer.parseInt(jsonObject2.getString("endYear"));
                    startTerm = Integer.parseInt(jsonObject2.getString("startTerm"));
                    endTerm = Integer.parseInt(jsonObject2.getString("endTerm"));
                    // Adds every year from yearStart to yearEnd inclusive; for example 2560 to
                    // 2562 gives three entries after the placeholder.
                    for (int i = yearStart; i <= yearEnd; i++) {
                        String str = String.valueOf(i);
                        Year.add(str);
                    }
                    // ---------------------------------------------------
                    UrlAPI = new URL(urlAPI.All_Fees_Bachelor);
                    urlConnection = (HttpURLConnection) UrlAPI.openConnection();
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", Token));
                    urlConnection.connect();
                    // --------------------------------------------------
                    inStream = null;
                    HttpResult = urlConnection.getResponseCode();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        inStream = urlConnection.getInputStream();
                    } else {
                        throw new IOException("HTTP " + HttpResult);
                    }
                    bReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"), 8);
                    StrJson = bReader.readLine();
                    inStream.close();
                    // The fee response is a JSON array; only the entries at positions 3, 4 and 5
                    // are used, and a shorter array throws JSONException.
                    jsonLeaveFee = new JSONArray("" + StrJson);
                    // Each year is rebuilt by placing the digits "25" in front of the number, so a
                    // fromYear of 60 becomes 2560, in the same form as the spinner years.
                    fromYear1 = Integer.parseInt(String.format("25%d", jsonLeaveFee.getJSONObject(3).getInt("fromYear")));
                    fromYear2 = Integer.parseInt(String.format("25%d", jsonLeaveFee.getJSONObject(4).getInt("fromYear")));
                    fromYear3 = Integer.parseInt(String.format("25%d", jsonLeaveFee.getJSONObject(5).getInt("fromYear")));
                    toYear1 = Integer.parseInt(String.format("25%d", jsonLeaveFee.getJSONObject(3).getInt("toYear")));
                    toYear2 = Integer.parseInt(String.format("25%d", jsonLeaveFee.getJSONObject(4).getInt("toYear")));
                    toYear3 = Integer.parseInt(String.format("25%d", jsonLeaveFee.getJSONObject(5).getInt("toYear")));
                    // Each band charges one price per term, which getSummaryPrice multiplies by a
                    // term count.
                    fee1 = jsonLeaveFee.getJSONObject(3).getInt("price");
                    fee2 = jsonLeaveFee.getJSONObject(4).getInt("price");
                    fee3 = jsonLeaveFee.getJSONObject(5).getInt("price");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return "Error!";
                }
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    btn_save.setEnabled(false);
                    Toast.makeText(Fragment_study_leave_view.this, "Unable to retrieve web page. URL may be invalid.", Toast.LENGTH_LONG).show();
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Fragment_study_leave_view.this, R.layout.spinner_layout, R.id.txt, Year);
                spinner_year_start.setAdapter(arrayAdapter);
                // The end-year and term lists start with only their placeholder; the listeners
                // below replace them once earlier choices are made.
                final ArrayList<String> strYearEnd = new ArrayList<String>();
                strYearEnd.add("ปีการศึกษา");
                final ArrayList<String> strTermStart = new ArrayList<String>();
                strTermStart.add("ภาคการศึกษา");
                arrayAdapter = new ArrayAdapter<String>(Fragment_study_leave_view.this, R.layout.spinner_layout, R.id.txt, strTermStart);
                spinner_semester_start.setAdapter(arrayAdapter);
                arrayAdapter = new ArrayAdapter<String>(Fragment_study_leave_view.this, R.layout.spinner_layout, R.id.txt, strYearEnd);
                spinner_year_end.setAdapter(arrayAdapter);
                // The start and end term spinners briefly share the same list instance until a
                // listener gives each its own adapter.
                arrayAdapter = new ArrayAdapter<String>(Fragment_study_leave_view.this, R.layout.spinner_layout, R.id.txt, strTermStart);
                spinner_semester_end.setAdapter(arrayAdapter);
            }
        }.execute();
        // -------------------------Button-------------------------------------------------
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog: the button whose listener starts the POST is registered as
                // the negative button, and the positive button only closes the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(Fragment_study_leave_view.this, R.style.AlertDialogTheme);
                alert.setMessage("คุณต้องการบันทึกการลงทะเบียนใช่หรือไม่");
                alert.setPositiveButton("ยกเลิก", null);
                alert.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new HTTPAsyncTask().execute(strUrl);
                    }
                });
                alert.show();
            }
        });
        spinner_year_start.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Builds the start-term choices for the chosen start year, or resets to the
                // placeholder when the year placeholder is chosen.
                ArrayList<String> list = new ArrayList<String>();
                if (spinner_year_start.getSelectedItem().toString().equals("ปีการศึกษา")) {
                    list.clear();
                    list.add("ภาคการศึกษา");
                    spinner_semester_start.setAdapter(new ArrayAdapter<String>(Fragment_study_leave_view.this, R.layout.spinner_layout, R.id.txt, list));
                } else {
                    // If the range ends in term 1 and the chosen year is the last year, only term
                    // 1 is offered; for example, with yearEnd 2562 and endTerm 1, choosing 2562
                    // gives ["1"].
                    if (endTerm == 1 && spinner_year_start.getSelectedItem().toString().equals(String.valueOf(yearEnd))) {
                        list.clear();
                        list.add("1");
                    } else {
                        list.clear();
                        list.add("1");
                        list.add("2");
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Fragment_study_leave_view.this, R.layout.spinner_layout, R.id.txt, list);
                    spinner_semester_start.setAdapter(arrayAdapter);
                }
                // Repriced on each change; getSummaryPrice yields 0 until all four spinners hold
                // real values, and showSummaryPrice only writes the price once a real end term is
                // chosen.
                showSummaryPrice();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner_year_end.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> list = new ArrayList<String>();
                // A placeholder choice leaves the end-term list as it is and only refreshes the
                // summary.
                if (spinner_year_end.getSelectedItem().toString().equals("ปีการศึกษา")) {
                } else {
                    if (endTerm == 1 && spinner_year_end.getSelectedItem().toString().equals(String.valueOf(yearEnd))) {
                        list.clear();
                        list.add("1");
                    } else if (spinner_semester_start.getSelectedItem().toString().equals("2")
                            && spinner_year_end.getSelectedItem().toString().equals(spinner_year_start.getSelectedItem().toString())) {
                        list.clear();
                        list.add("2");
                    } else {
                        list.clear();
                        list.add("1");
                        list.add("2");
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Fragment_study_leave_view.this, R.layout.spinner_layout, R.id.txt, list);
                    spinner_semester_end.setAdapter(arrayAdapter);
                }
                showSummaryPrice();

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner_semester_start.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> list = new ArrayList<String>();
                // Declared but unused; the end-year list is built in list.
                final ArrayList<String> strYearEnd = new ArrayList<String>();
                if (spinner_semester_start.getSelectedItem().toString().equals("ภาคการศึกษา")) {
                } else {
                    // Builds the end years from the chosen start year up to yearEnd inclusive; for
                    // start 2560 and yearEnd 2562 it gives 2560, 2561, 2562, with no placeholder,
                    // so an end year is picked by default.
                    if (spinner_year_start.getSelectedItem().toString().equals(String.valueOf(yearEnd))) {
                        list.add(String.valueOf(yearEnd));
                    } else {
                        // Safe to parse here because a real start term can only be listed after a
                        // real start year was chosen.
                        int yearOption = Integer.parseInt(spinner_year_start.getSelectedItem().toString());
                        while (yearOption <= yearEnd) {
                            list.add(String.valueOf(yearOption));
                            yearOption++;
                        }
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Fragment_study_leave_view.this, R.layout.spinner_layout, R.id.txt, list);
                    spinner_year_end.setAdapter(arrayAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner_semester_end.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The final link of the chain: a new end term is the last input the price needs.
                showSummaryPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // -------------------------httpPost-----------------------------------------------------
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        private boolean saved = false;

        @Override
        protected String doInBackground(String... urls) {
            try {
                // httpPost throws IOException for transport errors and for HTTP status 400 or
                // above, so saved becomes true only for status codes below 400.
                String response = httpPost(urls[0]);
                saved = true;
                return response;
            } catch (IOException e) {
                // Any IOException, including an error status from the server, gets this same
                // message in the toast.
                return "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
                return "Error!";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (saved) {
                // On success the form is closed first and the history screen is started, so going
                // back from history does not return to this form.
                finish();
                Intent intent = new Intent(Fragment_study_leave_view.this, Fragment_history_register.class);
                startActivity(intent);
            } else {
                Toast.makeText(Fragment_study_leave_view.this, result, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the JSON payload as a POST with the bearer token and returns the server's response
     * message. The body is written before connect(), and getOutputStream already opens the
     * connection, so the later connect() call has no further effect.
     */
    private String httpPost(String myUrl) throws IOException, JSONException {
        String result = "";
        String Token;
        HttpURLConnection connection;
        URL url = new URL(myUrl);
        all_url_api urlAPI = new all_url_api();
        Token = urlAPI.Token;
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("Authorization", String.format("Bearer %s", Token));
        setPostRequestContent(connection, buidJsonObject());
        connection.connect();
        // getResponseCode waits for the reply after the body is sent; later calls return the
        // cached value.
        Log.i("TAG", String.format("response code: %s", connection.getResponseCode()));
        Log.i("TAG", String.format("response : %s", connection.getResponseMessage()));
        // The empty-string prefix turns a null message into the text "null" rather than passing
        // null on.
        result = "" + connection.getResponseMessage();
        int code = connection.getResponseCode();
        connection.disconnect();
        // Status 400 and above becomes an IOException so HTTPAsyncTask reports failure; 3xx and
        // 2xx both count as saved.
        if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new IOException("HTTP " + code);
        }
        return result;
    }

    /**
     * Builds the registration payload from the spinner selections and the computed price. On a new
     * JSONObject each accumulate call acts like put, since every key is used once.
     */
    private JSONObject buidJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The price is recomputed here rather than read from the label, so the payload matches the
        // current selections even if the label was not updated.
        String Sum = String.valueOf(getSummaryPrice());
        Log.i("TAG Total", Sum);
        jsonObject.accumulate("Id", 0);
        jsonObject.accumulate("StudentId", DATA_ID);
        // Fixed registration type sent with every leave request.
        jsonObject.accumulate("RegisTypeId", 5);
        // Years and terms are sent exactly as the spinner text; if a placeholder is still chosen,
        // that placeholder text is sent.
        jsonObject.accumulate("StartYear", spinner_year_start.getSelectedItem().toString());
        jsonObject.accumulate("StartTerm", spinner_semester_start.getSelectedItem().toString());
        jsonObject.accumulate("EndYear", spinner_year_end.getSelectedItem().toString());
        jsonObject.accumulate("EndTerm", spinner_semester_end.getSelectedItem().toString());
        // Price and CheckLeave both carry the same total as a string.
        jsonObject.accumulate("Price", Sum);
        jsonObject.accumulate("CheckLeave", Sum);
        Log.i("TAG jsonPost", jsonObject.toString());
        return jsonObject;
    }

    /**
     * Writes the JSON text as UTF-8 to the request body; closing the writer flushes it and closes
     * the underlying stream.
     */
    private void setPostRequestContent(HttpURLConnection conn, JSONObject jsonObject) throws IOException {
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }

    /**
     * Refreshes the remark and price labels; the remark is copied from remarkText each time, so it
     * shows once the background load has set it.
     */
    private void showSummaryPrice() {
        textViewSum = findViewById(R.id.txtView_amount_leave);
        textRemark = findViewById(R.id.txtView_remark);
        textRemark.setText(remarkText);
        int countTerm2 = 0;
        if (spinner_semester_end.getAdapter() != null) {
            countTerm2 = spinner_semester_end.getAdapter().getCount();
        }
        // Writes the price only when the end-term spinner has items and a real term is chosen;
        // otherwise the previous text is left as it is.
        if (countTerm2 > 0 && !spinner_semester_end.getSelectedItem().toString().equals("ภาคการศึกษา")) {
            // Formats with grouping separators, so 12000 is shown as "12,000 บาท" in the default
            // locale.
            textViewSum.setText(String.format("%,d บาท", getSummaryPrice()));
        }

    }

    /**
     * Computes the leave cost as terms × band fee, at two terms per year, and splits the period
     * across bands when it crosses band limits. It returns 0 while any spinner is empty or on a
     * placeholder, or when the years fall outside every handled band combination.
     */
    private int getSummaryPrice() {
        int Total = 0;
        int countYear1 = 0, countYear2 = 0, countTerm1 = 0, countTerm2 = 0;
        if (spinner_year_start.getAdapter() != null) {
            countYear1 = spinner_year_start.getAdapter().getCount();
        }
        if (spinner_year_end.getAdapter() != null) {
            countYear2 = spinner_year_end.getAdapter().getCount();
        }
        if (spinner_semester_start.getAdapter() != null) {
            countTerm1 = spinner_semester_start.getAdapter().getCount();
        }
        if (spinner_semester_end.getAdapter() != null) {
            countTerm2 = spinner_semester_end.getAdapter().getCount();
        }
        if (countYear1 > 0 && countYear2 > 0 && countTerm1 > 0 && countTerm2 > 0
                && !spinner_year_start.getSelectedItem().toString().equals("ปีการศึกษา")
                && !spinner_year_end.getSelectedItem().toString().equals("ปีการศึกษา")
                && !spinner_semester_start.getSelectedItem().toString().equals("ภาคการศึกษา")
                && !spinner_semester_end.getSelectedItem().toString().equals("ภาคการศึกษา")) {
            // These locals shadow the fields of the same names: here they are the user's choices,
            // not the allowed range.
            int yearStart = Integer.parseInt(spinner_year_start.getSelectedItem().toString());
            int yearEnd = Integer.parseInt(spinner_year_end.getSelectedItem().toString());
            int termStart = Integer.parseInt(spinner_semester_start.getSelectedItem().toString());
            int termEnd = Integer.parseInt(spinner_semester_end.getSelectedItem().toString());
            // Bands are matched in order 1, 2, 3 by start year, and then the end year picks how
            // many bands the period spans.
            if (yearStart >= fromYear1 && yearStart <= toYear1) {
                // Within one band the count is full years × 2 plus the partial terms; start 2560
                // term 2 to end 2561 term 1 gives (1×2 + (1−2+1)) = 2 terms × fee1.
                if (yearEnd >= fromYear1 && yearEnd <= toYear1) {
                    //-----------------------Fee1---------------------------------------------------
                    return ((yearEnd - yearStart) * 2 + (termEnd - termStart + 1)) * fee1;
                } else if (yearEnd >= fromYear2 && yearEnd <= toYear2) {
                    //-----------------------Fee1+Fee2----------------------------------------------
                    return ((toYear1 - yearStart) * 2 + (2 - termStart + 1)) * fee1 +
                            ((yearEnd - fromYear2) * 2 + (termEnd - 1 + 1)) * fee2;
                } else if (yearEnd >= fromYear3 && yearEnd <= toYear3) {
                    //-----------------------Fee1+Fee2+Fee3-----------------------------------------
                    return ((toYear1 - yearStart) * 2 + (2 - termStart + 1)) * fee1 +
                            ((toYear2 - fromYear2) * 2 + 2) * fee2 +
                            ((yearEnd - fromYear3) * 2 + (termEnd - 1 + 1)) * fee3;
                }
            } else if (yearStart >= fromYear2 && yearStart <= toYear2) {
                // The same same-band formula is applied to band 2; a start in band 2 with an end
                // outside bands 2 and 3 falls through to 0.
                if (yearEnd >= fromYear2 && yearEnd <= toYear2) {
                    //-----------------------Fee2---------------------------------------------------
                    return ((yearEnd - yearStart) * 2 + (termEnd - termStart + 1)) * fee2;
                } else if (yearEnd >= fromYear3 && yearEnd <= toYear3) {
                    //-----------------------Fee2+Fee3----------------------------------------------
                    return ((toYear2 - yearStart) * 2 + (2 - termStart + 1)) * fee2 +
                            ((yearEnd - fromYear3) * 2 + (termEnd - 1 + 1)) * fee3;
                }
            } else if (yearStart >= fromYear3 && yearStart <= toYear3) {
                // A start in band 3 is only priced when the end is also in band 3; other end years
                // give 0.
                if (yearEnd >= fromYear3 && yearEnd <= toYear3) {
                    //-----------------------Fee3---------------------------------------------------
                    return ((yearEnd - yearStart) * 2 + (termEnd - termStart + 1)) * fee3;
                }
            }
        }
        return Total;
    }

    /**
     * The toolbar up arrow closes the form and then runs the back handling as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
