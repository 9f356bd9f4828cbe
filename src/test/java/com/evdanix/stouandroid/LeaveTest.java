/*
 * Drives the bachelor study-leave screens end to end: picking a start and end term, checking the
 * fee shown, saving through the confirmation dialog, and reading back the order the api stored. A
 * second path has the server refuse a span that overlaps a saved leave. A third opens a saved
 * leave to pay for it at a counter and to cancel it. All tests run as the same student, set up
 * before each test, and the save path goes through the leave helper.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;

import com.evdanix.stouandroid.RegisLeave.Fragment_study_leave_view;
import com.evdanix.stouandroid.RegisLeave.Leave_saved;
import com.evdanix.stouandroid.Save.Fragment_history_register;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/** Bachelor study leave (student 102, who holds the leave 23 of 2/2566). */
public class LeaveTest extends AppTest {

    /**
     * Runs before every test, so each one starts logged in as student 102.
     */
    @Before
    public void asSomying() {
        loggedInAs("6210000022", "102", "1", "นางสาวสมหญิง เรียนดี");
    }

    /** The leave screen as the register tab opens it, the span chosen and saved. */
    private static Fragment_study_leave_view leave(String fromYear, String fromTerm, String toYear, String toTerm, String fee) {
        // IdRegister_selected "5" is checked again later as the regisType id of the stored order.
        Fragment_study_leave_view screen = start(Fragment_study_leave_view.class,
                new Intent(app(), Fragment_study_leave_view.class).putExtra("IdRegister_selected", "5"));
        // The start-year spinner begins with a heading item before the years, and selecting by
        // value keeps the helper independent of that heading.
        assertEquals(Arrays.asList("ปีการศึกษา", "2566", "2567", "2568"), items(screen.findViewById(R.id.spinner_year_start)));
        select(screen.findViewById(R.id.spinner_year_start), fromYear);
        select(screen.findViewById(R.id.spinner_semester_start), fromTerm);
        select(screen.findViewById(R.id.spinner_year_end), toYear);
        select(screen.findViewById(R.id.spinner_semester_end), toTerm);
        // The fee must already show once all four spinners are set, before anything is sent.
        assertEquals(fee, text(screen, R.id.txtView_amount_leave));
        screen.findViewById(R.id.button2).performClick();
        // The confirmation is answered with its negative button, and the tests expect the save
        // request to go out after this answer.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        return screen;
    }

    @Test
    public void aLeaveIsRequestedWithItsFeeAndStored() throws Exception {
        // The span covers two terms, 2567/2 and 2568/1, and its fee text is expected as "1,600
        // บาท".
        Fragment_study_leave_view screen = leave("2567", "2", "2568", "1", "1,600 บาท");
        next(screen, Fragment_history_register.class);
        // After saving, the end-term spinner is left holding only the chosen term.
        assertEquals(Arrays.asList("1"), items(screen.findViewById(R.id.spinner_semester_end)));
        assertEquals("นักศึกษาที่ลาพักการศึกษาต้องชำระค่าธรรมเนียมรักษาสภาพการเป็นนักศึกษาทุกภาคการศึกษาที่ลาพัก",
                text(screen, R.id.txtView_remark));
        JSONObject order = newest();
        assertEquals(5, order.getJSONObject("regisType").getInt("id"));
        // checkLeave holds the fee as a plain integer, the 1,600 shown but without separator or
        // currency.
        assertEquals(1600, order.getInt("checkLeave"));
        JSONObject span = order.getJSONObject("leave");
        // Joins the stored span as startYear/startTerm-endYear/endTerm, here "2567/2-2568/1".
        assertEquals("2567/2-2568/1", span.getString("startYear") + "/" + span.getString("startTerm") + "-"
                + span.getString("endYear") + "/" + span.getString("endTerm"));
    }

    @Test
    public void aSpanOverlappingASavedLeaveIsRefused() throws Exception {
        // Records the order count before the attempt, to prove that the refused save adds nothing.
        int orders = api.list("regisOrders").length();
        // The span 2566/1 to 2566/2 covers the saved leave of term 2/2566.
        Fragment_study_leave_view screen = leave("2566", "1", "2566", "2", "1,400 บาท");
        // The api answers the save with 409, and the screen must neither move on nor close.
        assertEquals(1, requests("POST /register_Leave 409").size());
        assertNull(nextStarted(screen));
        assertFalse(screen.isFinishing());
        assertEquals(orders, api.list("regisOrders").length());
    }

    @Test
    public void aSavedLeaveIsShownPaidAndCancelled() throws Exception {
        // Opens the leave from the first history entry, which is order 23.
        Leave_saved saved = start(Leave_saved.class, fromHistory(0));
        assertEquals("700 บาท", text(saved, R.id.txtView_amount_leave_saved));
        // A saved leave is read-only: all four span spinners are disabled.
        for (int spinner : new int[]{R.id.spinner_year_start, R.id.spinner_semester_start, R.id.spinner_year_end, R.id.spinner_semester_end}) {
            assertFalse(saved.findViewById(spinner).isEnabled());
        }
        // Each spinner holds only the saved value instead of the full choice list.
        assertEquals(Arrays.asList("2566"), items(saved.findViewById(R.id.spinner_year_start)));
        assertEquals(Arrays.asList("2"), items(saved.findViewById(R.id.spinner_semester_end)));
        saved.findViewById(R.id.btn_counter_service).performClick();
        Intent counter = next(saved, Payment.class);
        // The payment screen receives the fee without separator or currency, plus the order id and
        // the registration type, all as strings.
        assertEquals("700", counter.getStringExtra("price"));
        assertEquals("23", counter.getStringExtra("Id"));
        assertEquals("5", counter.getStringExtra("RegisType"));
        assertEquals("CounterService", counter.getStringExtra("PayType"));

        click(saved, R.id.btn_cancel_leave_saved);
        // Cancelling sends one DELETE for order 23, after which the api no longer finds that order
        // and the screen returns to the history list.
        assertEquals(1, requests("DELETE /register_leave/23 200").size());
        assertNull(api.find("regisOrders", "id", "23"));
        next(saved, Fragment_history_register.class);
    }
}
