/*
 * Screen that collects the details a user confirms before the OTP step. The student code and ID
 * card arrive as intent extras and are shown read-only; an extra text field for an email is shown
 * only when the requested type is "email". A date field is filled only through a date picker,
 * which writes a Thai month name and a Buddhist-era year. The button first checks that every
 * required field is non-empty, then compares the two numbers against fixed values, and either
 * opens the next OTP screen or shows a message dialog.
 */
package com.evdanix.stouandroid.otp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evdanix.stouandroid.R;

import java.time.chrono.ThaiBuddhistDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Activity_password_otp_selected_person extends AppCompatActivity {
    double monthTHAI;
    TextView tvw;
    TextView typeselected;
    EditText eText;
    TextView okay_text;
    Button btnGet;
    EditText id_card;
    EditText studen_code;
    EditText teloremail;
    String studen_code_check;
    String MonthTHAI2;
    DatePickerDialog picker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_otp_selected_person);
        // The launching intent must carry the extras "studencode", "mytype" and "idcard"; mytype
        // decides which controls are shown and which screen the button opens.
        Bundle getbundle = this.getIntent().getExtras();
        String studencode = getbundle.getString("studencode");
        String mytype = getbundle.getString("mytype");
        String idcard = getbundle.getString("idcard");
        Toolbar toolbar = findViewById(R.id.toolbar_otp_selected);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);

        tvw = findViewById(R.id.textView);
        eText = findViewById(R.id.editTextDate_otp_person);
        btnGet = findViewById(R.id.button_otp_person);
        id_card = findViewById(R.id.editTextNumber_otp_person);
        studen_code = findViewById(R.id.editTextNumber_otp_person_studencode);
        typeselected = findViewById(R.id.textView_otp_selected_text);
        studen_code.setText(studencode);
        teloremail = findViewById(R.id.editText_otp_tel_or_email);
        // With the key listener removed, these two fields cannot be typed into, so their text
        // comes only from the intent extras.
        studen_code.setKeyListener(null);
        id_card.setKeyListener(null);
        id_card.setText(idcard);
        // Any mytype other than "email" hides the email field, and the button's emptiness check
        // then skips it.
        if (mytype.equals("email")) {
            typeselected.setText("กรุณากรอกอีเมล");
            teloremail.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            teloremail.setVisibility(View.GONE);
        }
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email field counts as required only in email mode, because in other modes it
                // is hidden and always empty.
                if (studen_code.getText().toString().isEmpty() || eText.getText().toString().isEmpty() || id_card.getText().toString().isEmpty()
                        || (mytype.equals("email") && teloremail.getText().toString().isEmpty())) {
                    final Dialog dialog = new Dialog(Activity_password_otp_selected_person.this);
                    dialog.setContentView(R.layout.otp_dialog);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The dialog cannot be cancelled by back or an outside tap, so the OK text is
                    // the only way to close it.
                    dialog.setCancelable(false);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                    final TextView textView = dialog.findViewById(R.id.textView_otp_tel);
                    // okay_text is reassigned every time a dialog is built, so it always refers to
                    // the most recently created dialog's OK view.
                    okay_text = dialog.findViewById(R.id.btnOk_otp_tel);
                    textView.setText("กรุณากรอกข้อมูลให้ครบ");
                    okay_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Both values are compared as doubles, so leading zeros are ignored:
                    // "0123456789" parses to 123456789.0 and matches the first constant.
                    double checkid = Double.parseDouble(id_card.getText().toString());
                    double checkstudencode = Double.parseDouble(studen_code.getText().toString());
                    if (checkid == 123456789 && checkstudencode == 222222222) {
                        // Email mode passes the type and the entered address to the confirmation
                        // screen; any other mode opens the tel screen with no extras.
                        if (mytype.equals("email")) {
                            Intent i = new Intent(Activity_password_otp_selected_person.this, Activity_password_otp_selected_tel_confirm.class);
                            i.putExtra("mytype", "email");
                            i.putExtra("mytext", teloremail.getText().toString());
                            startActivity(i);
                        } else {
                            Intent i = new Intent(Activity_password_otp_selected_person.this, Activity_password_otp_selected_tel.class);
                            startActivity(i);
                        }
                    } else {
                        final Dialog dialog = new Dialog(Activity_password_otp_selected_person.this);
                        dialog.setContentView(R.layout.otp_dialog);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                        final TextView textView = dialog.findViewById(R.id.textView_otp_tel);
                        okay_text = dialog.findViewById(R.id.btnOk_otp_tel);
                        textView.setText("ข้อมูลไม่ถูกต้อง");
                        okay_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
        eText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand entry of the left, top, right, bottom array returned
                // by getCompoundDrawables.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only react to taps on the right-hand compound drawable
                    if (event.getRawX() >= (eText.getRight() - eText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // The picker opens on today's date, taken from the default calendar.
                        final Calendar cldr = Calendar.getInstance();
                        int day = cldr.get(Calendar.DAY_OF_MONTH);
                        int month1 = cldr.get(Calendar.MONTH);
                        int year1 = cldr.get(Calendar.YEAR);
                        ThaiBuddhistDate.now();
                        Calendar currentCal =
                                Calendar.getInstance(new Locale("th", "TH"));
                        String languageToLoad;
                        // The saved language under "languageToLoad" (default "th") is applied to
                        // the default locale and the resources before the picker is created, so
                        // the dialog is built under that locale.
                        SharedPreferences prefs = getSharedPreferences("UserLogin", Activity.MODE_PRIVATE);
                        languageToLoad = prefs.getString("languageToLoad", "th");
                        Locale locale = new Locale(languageToLoad);
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getResources().updateConfiguration(config,
                                getResources().getDisplayMetrics());
                        Log.d("TAG",String.format("languageToLoad : %s",languageToLoad));
                        // Assuming gregorian calendar
                        Calendar gregorianCal = new GregorianCalendar();
                        Log.d("TAG222", String.valueOf(currentCal.get(Calendar.YEAR)));
                        // date picker dialog
                        picker = new DatePickerDialog(Activity_password_otp_selected_person.this,
                                3,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // monthOfYear is zero-based, and MonththaiT maps it to a
                                        // month name.
                                        String monthName = MonththaiT(monthOfYear);
                                        // Adding 543 turns the Gregorian year into a Buddhist-era
                                        // year. For example, day 5, monthOfYear 0 and year 2021
                                        // become "5/มกราคม/2564".
                                        eText.setText(dayOfMonth + "/" + monthName + "/" + (year + 543));

                                    }
                                }, year1, month1, day);
                        Calendar maxDateCalendar = Calendar.getInstance();
                        // 2565 − 543 gives Gregorian 2022, so the latest selectable date is 1
                        // January 2022 (Buddhist era 2565). Only year, month and day are set; the
                        // time of day stays at the current time.
                        maxDateCalendar.set(2565 - 543, 0, 1);
                        picker.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());


                        picker.show();

                        // The dialog's buttons are created when it is shown, so their colours can
                        // only be set after show().
                        picker.getButton(picker.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                        picker.getButton(picker.BUTTON_POSITIVE).setTextColor(Color.BLACK);

                        // Returning false on every path leaves the event unconsumed, so the
                        // EditText still runs its own touch handling.
                        return false;
                    }
                    return false;
                }
                return false;
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow runs the same path as the back button, and super still receives
        // the item afterward.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The zero-based month arrives as a double and 1 is added before each comparison. For example,
     * 3 becomes 4 and returns "เมษายน".
     */
    private String MonththaiT(double month) {
        if ((month + 1) == 1) {
            return "มกราคม";
        } else if ((month + 1) == 2) {
            return "กุมภาพันธ์";
        } else if ((month + 1) == 3) {
            return "มีนาคม";
        } else if ((month + 1) == 4) {
            return "เมษายน";
        } else if ((month + 1) == 5) {
            return "พฤษภาคม";
        } else if ((month + 1) == 6) {
            return "มิถุนายน";
        } else if ((month + 1) == 7) {
            return "กรกฎาคม";
        } else if ((month + 1) == 8) {
            return "สิงหาคม";
        } else if ((month + 1) == 9) {
            return "กันยายน";
        } else if ((month + 1) == 10) {
            return "ตุลาคม";
        } else if ((month + 1) == 11) {
            return "พฤศจิกายน";
        } else if ((month + 1) == 12) {
            return "ธันวาคม";
        }
        // Any value that does not equal 1 through 12 after adding 1 falls through to an empty
        // string.
        return "";
    }
}
