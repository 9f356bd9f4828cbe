/*
 * Shows the delivery status of documents for up to two terms, grouped by subject, in a list that a
 * spinner switches between. onCreate sets up the toolbar, reads DATA_CODE from the UserLogin
 * preferences and starts WebApiTask; a swipe-to-refresh starts a new one. The task fetches a JSON
 * array of terms in the background, sorts each term's subjects by subject code and flattens them
 * into documentList or documentList2 as header Strings, subject-name Strings and DocumentContent
 * rows, plus one spinner label per term. onPostExecute binds the labels to the spinner, and the
 * spinner's selection puts a CustomAdapter over the first or second list. CustomAdapter picks each
 * row's layout from the item's class and text.
 */
package com.evdanix.stouandroid.Delivery;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_more_status_document extends AppCompatActivity {


    JSONObject jsonObject1;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the last parsed response; each successful fetch replaces it, and only doInBackground
     * reads it.
     */
    JSONArray jsonDataArray;
    /**
     * Read once in onCreate and appended to the request URL; when the preference is missing, the
     * default text "not found!" is appended instead.
     */
    String DATA_CODE;
    /**
     * documentList holds rows for the first term and documentList2 for the second. Each is a mix
     * of header and subject-name Strings and DocumentContent items. selectList holds one spinner
     * label for each of those two terms, in response order.
     */
    private ArrayList<Object> documentList = new ArrayList();
    private ArrayList<Object> documentList2 = new ArrayList();
    private ArrayList<String> selectList = new ArrayList();
    /**
     * Set to the number of terms in the latest non-empty response.
     */
    Integer countTerm = 0;
    ListView documentListView;
    /**
     * download is called with this activity in onCreate, and stopDown at the end of every
     * onPostExecute.
     */
    progress po = new progress();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.delivery_document);

        // Only this first load calls download; a refresh starts a task without it, though its
        // onPostExecute still calls stopDown.
        po.download(Fragment_more_status_document.this);

//////////////////// [ Start Toolbar ] ////////////////////

        Toolbar toolbar1 = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon is only present after home-as-up is enabled on the line before, so
        // this lookup must come after it; the filter tints the arrow white.
        Drawable upArrow = toolbar1.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

//////////////////// [ End Toolbar ] ////////////////////

        final SharedPreferences preferences1 = getSharedPreferences("UserLogin", MODE_PRIVATE);
        DATA_CODE = preferences1.getString("DATA_CODE", "not found!");

        documentListView = findViewById(R.id.documentlistView);

        // The list stays empty until this task's onPostExecute binds the spinner and the spinner's
        // selection sets the list adapter.
        new WebApiTask().execute();

//////////////////// refresh ////////////////////
        mSwipeRefreshLayout=findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new WebApiTask().execute();
                // The swipe indicator is cleared right after the task starts, not when the fetch
                // ends, so it disappears at once.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

//////////////////// onOptionsItemSelected ////////////////////


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow is handled; it acts like the back key, and the item is still
        // passed on to the superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
//////////////////// End onOptionsItemSelected ////////////////////

//////////////////// [ Start onCreateOptionsMenu ] ////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an empty options menu, so the toolbar
        // shows only the up arrow.
        return true;
    }

//////////////////// [ End onCreateOptionsMenu ] ////////////////////

    private class WebApiTask extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... strings) {
            all_url_api urlapi = new all_url_api();
            // The URL is the endpoint from all_url_api with DATA_CODE appended directly, with no
            // separator or encoding added here.
            String Direction_url = urlapi.sendDocument + DATA_CODE;
            String ac_token = urlapi.Token;
            try {
                //create connection from mobile to web server API url
                URL url = new URL(Direction_url);
                //Open server connect from app
                HttpURLConnection connect = (HttpURLConnection) url.openConnection();
                connect.setAllowUserInteraction(false);
                connect.setInstanceFollowRedirects(true);
                connect.setRequestMethod("GET");
                //setting data send from app JSONArray
                connect.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The token from all_url_api is sent as a bearer credential on each request.
                connect.setRequestProperty("Authorization", String.format("Bearer %s", ac_token));
                //send data >> server
                connect.connect();
                //check response code
                int Tcode = connect.getResponseCode();
                // Any status other than 200 skips parsing, so the fields keep the previous load's
                // lists and onPostExecute binds those again.
                if (Tcode == HttpURLConnection.HTTP_OK) {
                    InputStream objInput = connect.getInputStream();
                    //convert data >> String type (first line only)
                    String Res = new BufferedReader(new InputStreamReader(objInput, "UTF-8"), 8).readLine();
                    objInput.close();

                    //get value from parameter Res
                    jsonDataArray = new JSONArray("" + Res);

                    // Fresh lists, so the adapters on screen keep theirs until onPostExecute.
                    documentList = new ArrayList();
                    documentList2 = new ArrayList();
                    selectList = new ArrayList();

                    // On an empty array the lists stay empty and countTerm keeps its earlier
                    // value.
                    if (jsonDataArray.length() > 0) {
                        countTerm = jsonDataArray.length();
                        // Each element is one term. Index 0 fills documentList, index 1 fills
                        // documentList2, and later terms are parsed and sorted but their rows are
                        // stored nowhere.
                        for (int i = 0; i < jsonDataArray.length(); i++) {
                            // The label puts register_year before register_semester, while the
                            // header below puts the semester first. For year Y and semester S the
                            // label ends in Y/S and the header holds S then Y.
                            String semester = String.format("ปีการศึกษา %s/%s", jsonDataArray.getJSONObject(i).getString("register_year"), jsonDataArray.getJSONObject(i).getString("register_semester"));
                            // Labels are kept only for the first two terms, so spinner positions 0
                            // and 1 line up with documentList and documentList2.
                            if (i < 2) {
                                selectList.add(semester);
                            }

                            String header = String.format("ภาคการศึกษาที่ %s ปีการศึกษา %s", jsonDataArray.getJSONObject(i).getString("register_semester"), jsonDataArray.getJSONObject(i).getString("register_year"));

                            // getJSONArray throws when a term has no subject key. That ends the
                            // whole parse, and the rows added before it stay in the fresh lists.
                            JSONArray jsonSubjectArray = jsonDataArray.getJSONObject(i).getJSONArray("subject");
                            Log.i("TAG jsonSubjectArray", jsonSubjectArray.toString());


                            ///////////////////////////
                            JSONArray sortedJsonArray = new JSONArray();
                            // Subjects are copied into a List so Collections.sort can order them;
                            // the sorted copy is then rebuilt as sortedJsonArray.
                            List<JSONObject> jsonValues = new ArrayList<JSONObject>();

                            for (int ii = 0; ii < jsonSubjectArray.length(); ii++ ) {
                                jsonValues.add(jsonSubjectArray.getJSONObject(ii));
                            }

                            System.out.println("Before Sorted JSONArray: "+jsonSubjectArray);

                            // sort subjects by subject code
                            Collections.sort( jsonValues, new Comparator<JSONObject>() {

                                private static final String KEY_NAME = "subj_code";

                                @Override
                                public int compare(JSONObject a, JSONObject b) {
                                    String valA = new String();
                                    String valB = new String();

                                    try {
                                        // A JSON null subj_code comes back as JSONObject.NULL,
                                        // whose equals(null) is true, so it is treated as an empty
                                        // code. A missing key makes get throw; the trace is
                                        // printed and that side keeps its initial value.
                                        valA = (a.get(KEY_NAME).equals(null) ? "" : (String) a.get(KEY_NAME));
                                        valB = (b.get(KEY_NAME).equals(null) ? "" : (String) b.get(KEY_NAME));
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // compareTo orders the codes by character, so code B10 sorts
                                    // before B9 because '1' is less than '9'.
                                    return valA.compareTo(valB);
                                }
                            });

                            for (int ii = 0; ii < jsonSubjectArray.length(); ii++) {
                                sortedJsonArray.put(jsonValues.get(ii));
                            }
                            System.out.println("Sorted JSON Array with Name: "+sortedJsonArray);


                            ///////////////////////////

                            if (i == 0) {
                                documentList.add(header);
                                // The placeholder is overwritten at j == 0 before any comparison
                                // reads it.
                                String head = "not found";

                                for (int j = 0; j < sortedJsonArray.length(); j++ ){
                                    JSONObject jsonSubjectObj = sortedJsonArray.getJSONObject(j);

                                    // The first subject has no earlier name to match, so it always
                                    // opens a divider.
                                    if (j == 0) {
                                        documentList.add(jsonSubjectObj.getString("subj_tha_name"));

                                        head = jsonSubjectObj.getString("subj_tha_name");

                                        DocumentContent content = new DocumentContent();

                                        content.setTitle(jsonSubjectObj.getString("itm_edesc"));
                                        // quantity is read with get and String.valueOf, so both
                                        // numeric and string values format. status and sent_date
                                        // use getString, which throws if the key is absent.
                                        content.setQuantity(String.format("จำนวน :  %s", String.valueOf(jsonSubjectObj.get("quantity"))));
                                        content.setStatus(String.format("สถานะ :  %s", jsonSubjectObj.getString("status")));
                                        content.setSentDate(String.format("วันที่จัดส่ง :  %s", jsonSubjectObj.getString("sent_date")));
                                        // isNull is true both for an absent key and for a JSON
                                        // null, and either case shows a dash instead of the
                                        // post_no_assure value.
                                        if (jsonSubjectObj.isNull("post_no_assure")) {
                                            content.setPostNumber("เลขไปรษณีย์ : -");
                                        } else {
                                            content.setPostNumber("เลขไปรษณีย์ : " + " " + jsonSubjectObj.getString("post_no_assure"));
                                        }

                                        documentList.add(content);
                                    } else {
                                        // A subject with the current run's name adds only its
                                        // item; any other name starts a new run with its own
                                        // divider.
                                        if (jsonSubjectObj.getString("subj_tha_name").equals(head)) {
                                            DocumentContent content = new DocumentContent();

                                            content.setTitle(jsonSubjectObj.getString("itm_edesc"));
                                            content.setQuantity(String.format("จำนวน :  %s", String.valueOf(jsonSubjectObj.get("quantity"))));
                                            content.setStatus(String.format("สถานะ :  %s", jsonSubjectObj.getString("status")));
                                            content.setSentDate(String.format("วันที่จัดส่ง :  %s", jsonSubjectObj.getString("sent_date")));
                                            if (jsonSubjectObj.isNull("post_no_assure")) {
                                                content.setPostNumber("เลขไปรษณีย์ :  -");
                                            } else {
                                                content.setPostNumber("เลขไปรษณีย์ :  " + jsonSubjectObj.getString("post_no_assure"));
                                            }

                                            documentList.add(content);
                                        } else {
                                            documentList.add(jsonSubjectObj.getString("subj_tha_name"));

                                            head = jsonSubjectObj.getString("subj_tha_name");

                                            DocumentContent content = new DocumentContent();

                                            content.setTitle(jsonSubjectObj.getString("itm_edesc"));
                                            content.setQuantity(String.format("จำนวน :  %s", String.valueOf(jsonSubjectObj.get("quantity"))));
                                            content.setStatus(String.format("สถานะ :  %s", jsonSubjectObj.getString("status")));
                                            content.setSentDate(String.format("วันที่จัดส่ง :  %s", jsonSubjectObj.getString("sent_date")));
                                            if (jsonSubjectObj.isNull("post_no_assure")) {
                                                content.setPostNumber("เลขไปรษณีย์ :  -");
                                            } else {
                                                content.setPostNumber("เลขไปรษณีย์ :  " + jsonSubjectObj.getString("post_no_assure"));
                                            }

                                            documentList.add(content);
                                        }
                                    }
                                }
                            } else if (i == 1) {
                                documentList2.add(header);
                                String head = "not found";

                                for (int j = 0; j < sortedJsonArray.length(); j++ ){
                                    JSONObject jsonSubjectObj = sortedJsonArray.getJSONObject(j);

                                    if (j == 0) {
                                        documentList2.add(jsonSubjectObj.getString("subj_tha_name"));

                                        head = jsonSubjectObj.getString("subj_tha_name");

                                        DocumentContent content = new DocumentContent();

                                        content.setTitle(jsonSubjectObj.getString("itm_edesc"));
                                        content.setQuantity(String.format("จำนวน :  %s", String.valueOf(jsonSubjectObj.get("quantity"))));
                                        content.setStatus(String.format("สถานะ :  %s", jsonSubjectObj.getString("status")));
                                        content.setSentDate(String.format("วันที่จัดส่ง :  %s", jsonSubjectObj.getString("sent_date")));
                                        if (jsonSubjectObj.isNull("post_no_assure")) {
                                            content.setPostNumber("เลขไปรษณีย์ : -");
                                        } else {
                                            content.setPostNumber("เลขไปรษณีย์ : " + " " + jsonSubjectObj.getString("post_no_assure"));
                                        }

                                        documentList2.add(content);
                                    } else {
                                        if (jsonSubjectObj.getString("subj_tha_name").equals(head)) {
                                            DocumentContent content = new DocumentContent();

                                            content.setTitle(jsonSubjectObj.getString("itm_edesc"));
                                            content.setQuantity(String.format("จำนวน :  %s", String.valueOf(jsonSubjectObj.get("quantity"))));
                                            content.setStatus(String.format("สถานะ :  %s", jsonSubjectObj.getString("status")));
                                            content.setSentDate(String.format("วันที่จัดส่ง :  %s", jsonSubjectObj.getString("sent_date")));
                                            if (jsonSubjectObj.isNull("post_no_assure")) {
                                                content.setPostNumber("เลขไปรษณีย์ :  -");
                                            } else {
                                                content.setPostNumber("เลขไปรษณีย์ :  " + jsonSubjectObj.getString("post_no_assure"));
                                            }

                                            documentList2.add(content);
                                        } else {
                                            documentList2.add(jsonSubjectObj.getString("subj_tha_name"));

                                            head = jsonSubjectObj.getString("subj_tha_name");

                                            DocumentContent content = new DocumentContent();

                                            content.setTitle(jsonSubjectObj.getString("itm_edesc"));
                                            content.setQuantity(String.format("จำนวน :  %s", String.valueOf(jsonSubjectObj.get("quantity"))));
                                            content.setStatus(String.format("สถานะ :  %s", jsonSubjectObj.getString("status")));
                                            content.setSentDate(String.format("วันที่จัดส่ง :  %s", jsonSubjectObj.getString("sent_date")));
                                            if (jsonSubjectObj.isNull("post_no_assure")) {
                                                content.setPostNumber("เลขไปรษณีย์ :  -");
                                            } else {
                                                content.setPostNumber("เลขไปรษณีย์ :  " + jsonSubjectObj.getString("post_no_assure"));
                                            }

                                            documentList2.add(content);
                                        }
                                    }
                                }
                            }


                        }
                    }

                }
            } catch (IOException ex) {
                // can't to open server connecting
                ex.printStackTrace();
            } catch (JSONException ex) {
                // can't parse the response as JSON
                ex.printStackTrace();
            }
        // The result is always null. The lists travel through the fields instead, and
        // onPostExecute reads them on the main thread after this method returns.
        return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.d("TAG documentList", documentList.toString());

            Spinner selectYearspinner = findViewById(R.id.selectYear);

            // Each spinner row uses center_spinner_layout, with the label shown in its txt view.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Fragment_more_status_document.this, R.layout.center_spinner_layout, R.id.txt, selectList);
            // Final copies capture this load's lists at bind time, so a later refresh that swaps
            // the fields cannot change what this listener shows.
            final ArrayList<Object> termList = documentList, termList2 = documentList2;
            selectYearspinner.setAdapter(adapter);
            // Setting the adapter selects position 0, and the spinner reports that to this
            // listener, which is what first fills the list view. If selectList is empty there is
            // nothing to select, and the list view keeps whatever adapter it had.
            selectYearspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        // The adapter keeps this load's list; a refresh fills new ones and sets
                        // them through a new spinner adapter.
                        documentListView.setAdapter(new CustomAdapter(getApplicationContext().getApplicationContext(), termList));
                    } else {
                        // Any position other than 0 shows the second term; selectList has at most
                        // two labels, so this is only position 1.
                        documentListView.setAdapter(new CustomAdapter(getApplicationContext().getApplicationContext(), termList2));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Reached after successful, non-200 and failed fetches alike, because doInBackground
            // catches its IO and JSON exceptions and returns normally.
            po.stopDown();
        }
    }


    /**
     * Holds one delivery row's display strings. The Thai labels are already in the strings when
     * they are set, so CustomAdapter copies them to the views unchanged.
     */
    public class DocumentContent {

        private String title;
        private String quantity;
        private String status;
        private String sentDate;
        private String postNumber;

        public String getTitle() {
            return title;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getStatus() {
            return status;
        }

        public String getSentDate() {
            return sentDate;
        }

        public String getPostNumber() {
            return postNumber;
        }



        public void setTitle(String title) {
            this.title = title;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        public void setSentDate(String sentDate) {
            this.sentDate = sentDate;
        }
        public void setPostNumber(String postNumber) {
            this.postNumber = postNumber;
        }



    }

    /**
     * Shows a mixed list of Strings and DocumentContent items, choosing one of three layouts per
     * row from the item's class and text.
     */
    class CustomAdapter extends BaseAdapter {
        private ArrayList<Object> activitiesArray;

        /**
         * These codes are what getItemViewType returns. ListView keeps recycled views per code, so
         * each code must map to exactly one layout in getView.
         */
        private static final int TYPE_DIVIDER = 1;
        private static final int TYPE_HEADER = 2;
        private static final int TYPE_CONTENT = 0;
        private LayoutInflater inflater;
        public CustomAdapter(Context context,
                             ArrayList<Object> msgList) {
            this.activitiesArray = msgList;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return activitiesArray.size();
        }

        @Override
        public Object getItem(int position) {
            return activitiesArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Reports one type per row, or 1 when the list is empty.
            return activitiesArray.size()>0? getCount() : 1;                                                          //Count All Type Content Listview
        }

        @Override
        public int getItemViewType(int position) {
            //case DocumentContent
            if (getItem(position) instanceof DocumentContent) {
                return TYPE_CONTENT;
            }

            //case (String Header): semester header or "no data" text
            if (getItem(position).toString().contains("ภาคการศึกษาที่") || getItem(position).toString().contains("ไม่พบข้อมูล")) {
                // The first marker is the same prefix that doInBackground puts at the start of
                // each term header, so every term header takes this layout.
                Log.i("TAG", "Found ภาคการศึกษาที่ " );
                return TYPE_HEADER;

            }

            //other strings are subject names shown as separators
            return TYPE_DIVIDER;
        }

        @Override
        public boolean isEnabled(int position) {
            //only content rows are selectable
            return getItemViewType(position) == TYPE_CONTENT;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View v = convertView;
            // A recycled convertView comes from ListView's pool for the same view type, so it
            // already has the right layout; new views are inflated by type.
            if (convertView == null) {
//            Convert xml to view.
                switch (type) {
                    case TYPE_CONTENT:
                        v = inflater.inflate(R.layout.delivery_document_detail, parent, false);
                        break;
                    case TYPE_DIVIDER:
                        v = inflater.inflate(R.layout.list_section_header, parent, false);
                        break;
                    case TYPE_HEADER:
                        v = inflater.inflate(R.layout.course_structure_group, parent, false);
                        break;
                }
            }

            // Text is set on both fresh and recycled views, because a recycled view still shows
            // the previous row's text.
            switch (type) {
                case TYPE_DIVIDER:
                    TextView sectionView = v.findViewById(R.id.textSeparator);
                    // The cast holds because DocumentContent items return TYPE_CONTENT before the
                    // String checks run.
                    sectionView.setText((String) getItem(position));
                    sectionView.setGravity(Gravity.LEFT);
                    sectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;

                case TYPE_HEADER:
                    TextView sectionViewHeader = v.findViewById(R.id.textCourseGroup);
                    String groupString = (String) getItem(position);
                    // Color, bold face and padding are applied on every call, so a recycled header
                    // looks the same as a new one.
                    sectionViewHeader.setTextColor(Color.BLACK);
                    sectionViewHeader.setText(groupString);
                    sectionViewHeader.setTypeface(sectionViewHeader.getTypeface(), Typeface.BOLD);
                    sectionViewHeader.setPaddingRelative(0, -5, 0, 20);
                    break;

                case TYPE_CONTENT:
                    // Each field already carries its label, so the values go to the five TextViews
                    // as they are.
                    DocumentContent documentContent = (DocumentContent) getItem(position);
                    final TextView txt_document_name = (TextView) v.findViewById(R.id.txt_document_name);
                    final TextView txt_document_quantity = (TextView) v.findViewById(R.id.txt_document_quantity);
                    final TextView txt_document_status = (TextView) v.findViewById(R.id.txt_document_status);
                    final TextView txt_document_date = (TextView) v.findViewById(R.id.txt_document_date);
                    final TextView txt_document_post_number = (TextView) v.findViewById(R.id.txt_document_post_number);
                    // setting text for view controller
                    txt_document_name.setText(documentContent.getTitle());
                    txt_document_quantity.setText(documentContent.getQuantity());
                    txt_document_status.setText(documentContent.getStatus());
                    txt_document_date.setText(documentContent.getSentDate());
                    txt_document_post_number.setText(documentContent.getPostNumber());

                    break;
            }

            return v;
        }

    }

}
