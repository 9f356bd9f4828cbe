/*
 * Shows the fee options for the master-level pandit registration: four fixed fees whose amounts
 * come from the feeMaster API, plus an optional other fee typed in by the user. WebApiTask fills
 * masterFeeList off the main thread in a fixed order (education, library, entrance, media), and
 * onPostExecute writes those amounts into the checkbox labels. On confirmation each ticked fee
 * becomes a PanditFee in DataSelect_pandit.feeSelected, priced from the matching masterFeeList
 * index and named from its checkbox label. This screen then closes and the subject selection
 * screen opens. masterFeeList is the state shared between the task and the confirm handler.
 */
package com.evdanix.stouandroid.RegisPandit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;
import com.evdanix.stouandroid.RegisPandit.model.PanditFee;
import com.evdanix.stouandroid.all_url_api;
import com.evdanix.stouandroid.data.DataSelect_pandit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_register_pandit_condition_master extends AppCompatActivity {

    CheckBox educationFee, libraryFee, entranceFee, mediaFee,etcFee;
    EditText detailEtcFee,remark;
    Button btn_next;

    /**
     * Holds the four amounts by index: 0 education, 1 library, 2 entrance, 3 media. It has fewer
     * than four entries when the request or parsing failed, possibly partway; a missing
     * libraryFee, for example, leaves one entry.
     */
    ArrayList<Integer> masterFeeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pandit_condition_master);

        Toolbar toolbar = findViewById(R.id.toolbar9);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // API 29 and above takes a BlendModeColorFilter, and older versions use the PorterDuff
        // overload; both tint the up arrow opaque white. The tint comes after
        // setDisplayHomeAsUpEnabled, which gives the toolbar its navigation icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            toolbar.getNavigationIcon().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        } else {
            toolbar.getNavigationIcon().setColorFilter(new BlendModeColorFilter(0xFFFFFFFF, BlendMode.SRC_IN));
        }

        educationFee=findViewById(R.id.checkBox3);
        libraryFee=findViewById(R.id.checkBox4);
        entranceFee=findViewById(R.id.checkBox);
        mediaFee=findViewById(R.id.checkBoxMedia);
        etcFee = findViewById(R.id.checkBox2);
        detailEtcFee = findViewById(R.id.edtText_amount);
        remark= findViewById(R.id.edtText6_expenses);
        btn_next = findViewById(R.id.btnNext);

        // Starts the fee fetch. Until it completes, masterFeeList is empty and the labels keep
        // their layout text.
        new WebApiTask().execute();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before the user confirms, so cancelling the dialog leaves the selection
                // empty.
                DataSelect_pandit.feeSelected.clear();
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_register_pandit_condition_master.this,R.style.AlertDialogTheme );
                builder.setMessage("โปรดตรวจสอบข้อมูลอีกครั้ง " +
                        "กรณีไม่มีการแก้ไขข้อมูลต้องการดำเนินการต่อใช่หรือไม่");
                // Only the negative button has a handler; the positive one just dismisses the
                // dialog.
                builder.setPositiveButton("ยกเลิก",null )
                        .setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String s = String.format("detailEtcFee : %s", detailEtcFee.getText());
                                Log.d("TAG", s);
                                // Guards the index reads below. With fewer than four amounts
                                // loaded and any fixed fee ticked, the handler stops and this
                                // screen stays open. With none of the four ticked it carries on,
                                // so the other fee alone can still be submitted.
                                if (masterFeeList.size() < 4 && (educationFee.isChecked() || libraryFee.isChecked() || entranceFee.isChecked() || mediaFee.isChecked())) {
                                    return;
                                }
                                if (educationFee.isChecked()) {
                                    PanditFee fee = new PanditFee();
                                    fee.setFeeCode("educationFee");
                                    fee.setFeePrice(masterFeeList.get(0));
                                    // The name is the checkbox label, which onPostExecute has
                                    // already set to include the amount.
                                    fee.setFeeName(educationFee.getText().toString());
                                    DataSelect_pandit.feeSelected.add(fee);
                                }
                                if (libraryFee.isChecked()) {
                                    PanditFee fee = new PanditFee();
                                    fee.setFeeCode("libraryFee");
                                    fee.setFeePrice(masterFeeList.get(1));
                                    fee.setFeeName(libraryFee.getText().toString());
                                    DataSelect_pandit.feeSelected.add(fee);
                                }
                                if (entranceFee.isChecked()) {
                                    PanditFee fee = new PanditFee();
                                    fee.setFeeCode("entranceFee");
                                    fee.setFeePrice(masterFeeList.get(2));
                                    fee.setFeeName(entranceFee.getText().toString());
                                    DataSelect_pandit.feeSelected.add(fee);
                                }
                                if (mediaFee.isChecked()) {
                                    PanditFee fee = new PanditFee();
                                    fee.setFeeCode("mediaFee");
                                    fee.setFeePrice(masterFeeList.get(3));
                                    fee.setFeeName(mediaFee.getText().toString());
                                    DataSelect_pandit.feeSelected.add(fee);
                                }
                                if (etcFee.isChecked()) {
                                    // An empty or non-numeric amount drops the other fee entirely,
                                    // remark included. The amount is read as decimal: "010" gives 10.
                                    Integer etcAmount = parseFee(detailEtcFee.getText().toString());
                                    // parseFee also returns null for empty text, so both tests
                                    // reject an empty field. For example, "12.5" gives null and
                                    // "-20" gives -20.
                                    if (detailEtcFee.length() > 0 && etcAmount != null) {
                                        String d = String.format("detailEtcFee int : %d", etcAmount);
                                        Log.d("TAG", d);

                                        String strTitle="";
                                        PanditFee fee = new PanditFee();
                                        fee.setFeeCode("etcFee");
                                        fee.setFeePrice(etcAmount);

                                        // A label L and an amount of 150 give the name "L 150
                                        // บาท".
                                        strTitle = String.format("%s %d บาท",etcFee.getText().toString(),etcAmount);

                                        // A non-empty remark goes into the fee name after a
                                        // newline and is also stored on DataSelect_pandit; an
                                        // empty remark does neither.
                                        if (remark.length() > 0) {
                                            strTitle = strTitle + "\n" + remark.getText();
                                            DataSelect_pandit.setRegisterEtcRemark(remark.getText().toString());
                                        }
                                        fee.setFeeName(strTitle);
                                        DataSelect_pandit.feeSelected.add(fee);
                                    }

                                }

                                // finish() drops this screen before subject selection opens, so
                                // going back from there skips it.
                                finish();
                                Intent i2 = new Intent(Activity_register_pandit_condition_master.this, Activity_register_pandit_selected_subject.class);
                                startActivity(i2);
                            }
                        });
                builder.show();
            }

        });



    }

    /**
     * Turns the amount text into an Integer, or null when Integer.parseInt rejects it (empty,
     * decimal, non-digit or beyond the int range). The caller then tests one value instead of
     * catching an exception.
     */
    private static Integer parseFee(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Hides the soft keyboard by passing a window token to the input method manager; flags of 0
     * put no condition on hiding.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * A non-static inner task, so it appends directly to the activity's masterFeeList.
     */
    private class WebApiTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            String strURL;
            HttpURLConnection htpc = null;

            try {
                all_url_api all_url=new all_url_api();

                strURL =all_url.feeMaster;
                String token = all_url.Token;
                URL url = new URL(strURL);
                htpc = (HttpURLConnection) url.openConnection();
                htpc.setAllowUserInteraction(false);
                htpc.setInstanceFollowRedirects(true);
                htpc.setRequestMethod("GET");
                htpc.setRequestProperty("Content-Type", "application/json; charset=utf-8");

                htpc.setRequestProperty("Authorization", String.format("Bearer %s", token));
                htpc.connect();


                InputStream is = null;
                if (htpc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = htpc.getInputStream();
                } else {
                    // Any non-200 status becomes an IOException, so it takes the same catch path
                    // as a connection failure and leaves the list empty.
                    throw new IOException("HTTP " + htpc.getResponseCode());
                }
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                // Only the first line of the body is parsed. "" + response turns a null line into
                // "null", which JSONObject rejects.
                String response = rd.readLine();

                is.close();
                JSONObject jo = new JSONObject("" + response);
                int educationFee = jo.getInt("educationFee");

                Log.d("TAG", String.format("educationFee %d ",educationFee));
                // The four adds must keep this order because the confirm handler and onPostExecute
                // read the amounts by fixed index. A failing getInt stops the sequence and leaves
                // only the earlier entries.
                masterFeeList.add(educationFee);
                masterFeeList.add(jo.getInt("libraryFee"));
                masterFeeList.add(jo.getInt("entranceFee"));
                masterFeeList.add(jo.getInt("mediaFee"));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (htpc != null) {
                    htpc.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //binding
            Log.d("TAG", String.format("masterFeeList %d ",masterFeeList.size()));
            // With an incomplete list the labels are left as they are rather than reading a
            // missing index.
            if (masterFeeList.size() < 4) {
                return;
            }
            educationFee.setText(String.format("ค่าบำรุงการศึกษา (%d บาท)",masterFeeList.get(0)));
            libraryFee.setText(String.format("ค่าบำรุงห้องสมุด (%d บาท)",masterFeeList.get(1)));
            entranceFee.setText(String.format("ค่าธรรมเนียมแรกเข้า (%d บาท) ชำระเฉพาะภาคเรียนแรก",masterFeeList.get(2)));
            mediaFee.setText(String.format("ค่าธรรมเนียมเพื่อพัฒนาสื่อการศึกษาตลอดหลักสูตร (%d บาท) เฉพาะภาคเรียนแรก",masterFeeList.get(3)));
        }
    }


    /**
     * Makes the toolbar up arrow behave like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }
}
