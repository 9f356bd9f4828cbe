package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.stouandroid.otp.Activity_password_otp_selected_new;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_tel;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_tel_confirm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apphost.Host;

/** The steps of the account screens, driven as a student drives them. */
abstract class AccountFlows extends AppTest {

    /** Starts the screen started last (earlier ones are dropped), which must be of this type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent last = nextStarted(from);
        while (nextStarted(from) != null) {
            // the most recent comes first
        }
        assertNotNull("nothing was started", last);
        assertEquals(type.getName(), last.getComponent().getClassName());
        return start(type, last);
    }

    /** The latest dialog still showing that holds this view. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog shows this view");
    }

    /** The message of the app's own dialogs (otp_dialog and its kin). */
    static String shown() {
        return ((TextView) dialogWith(R.id.textView_otp_tel).findViewById(R.id.textView_otp_tel)).getText().toString();
    }

    static void press(int id) {
        dialogWith(id).findViewById(id).performClick();
        Host.settle();
    }

    static void pressAlert(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        Host.settle();
    }

    /** The More tab of the main screen, then its entry at this position. */
    static void moreMenu(Activity_Main main, int position) {
        click(main, R.id.tab_more);
        RecyclerView grid = laidOut(main.findViewById(R.id.grid_view_image_text), 1080, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.settle();
    }

    /** The identity check: ID card typed, birth date picked with the Thai date picker. */
    static Activity_password_otp_selected_new identity(Activity person, String card, int year, int month, int day) {
        type(person, R.id.editTextNumber_otp_person, card);
        person.findViewById(R.id.imageView_calendar_label).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(day);
        wheels.get(1).setValue(month - 1);
        wheels.get(2).setValue(year + 543);
        pressAlert(picker, DialogInterface.BUTTON_POSITIVE);
        click(person, R.id.button_otp_person);
        return follow(person, Activity_password_otp_selected_new.class);
    }

    private static void collect(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The phone choice: the stored number typed again and confirmed, which asks for a PIN. */
    static Activity_password_otp_selected_tel_confirm byPhone(Activity_password_otp_selected_new choices, String phone) {
        click(choices, R.id.otp_selected_tel);
        Activity_password_otp_selected_tel tel = follow(choices, Activity_password_otp_selected_tel.class);
        type(tel, R.id.edit_otp_text_phone, phone);
        click(tel, R.id.otp_selected_tel_otp_confirm_c);
        press(R.id.btnOk_otp_tel);
        return follow(tel, Activity_password_otp_selected_tel_confirm.class);
    }

    /** The PIN in the last message sent to this phone or address, read as the student reads it. */
    String pin(String to) throws JSONException {
        JSONArray outbox = api.list("outbox");
        for (int i = outbox.length() - 1; i >= 0; i--) {
            JSONObject message = outbox.getJSONObject(i);
            if (to.equals(message.optString("to"))) return message.getString("text").replaceAll("\\D", "");
        }
        throw new AssertionError("nothing was sent to " + to);
    }

    static void enterPin(Activity_password_otp_selected_tel_confirm confirm, String pin) {
        type(confirm, R.id.editTextNumber_otp_confirm, pin);
        click(confirm, R.id.otp_selected_tel_otp_confirm_c);
    }
}
