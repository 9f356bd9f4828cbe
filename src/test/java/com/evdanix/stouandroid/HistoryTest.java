/*
 * Checks the bachelor history list and the screens it opens for each kind of order, against orders
 * held in the test api's data. Each test logs in as a student and clears the static DataSelect
 * lists first, then starts screens, clicks, and checks both the views and the order records
 * through order(id). rows() lays out a ListView's items so single rows can be read and clicked.
 * Saving, cancelling and confirming are run with the api busy or a register period closed, to show
 * what is kept on failure and what changes once the server accepts the request.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdanix.stouandroid.RegisLeave.Leave_saved;
import com.evdanix.stouandroid.RegisPayMore.Activity_pay_more_history;
import com.evdanix.stouandroid.Save.Activity_register_search_history;
import com.evdanix.stouandroid.Save.Activity_register_selected_subj_history;
import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.data.DataSelect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;

/** The bachelor history and its orders (student 102 holds an unconfirmed order 21, the extra payment 22, the leave 23). */
public class HistoryTest extends AppTest {

    @Before
    public void asSomying() {
        // Student 102 is the one holding the three orders named in the class comment.
        loggedInAs("6210000022", "102", "1", "นางสาวสมหญิง เรียนดี");
        // These DataSelect lists are static and outlive a test, so subjects left from another test
        // would change the totals checked here.
        DataSelect.subjectSelected.clear();
        DataSelect.subjectSaved.clear();
        DataSelect.subjectNormalSaved.clear();
        DataSelect.subjectNew.clear();
    }

    static ListView rows(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        // Robolectric does not lay out list rows on its own; populating them makes getChildAt and
        // item clicks work.
        shadowOf(list).populateItems();
        return list;
    }

    JSONObject order(int id) throws Exception {
        // Searches the regisOrders records in the api data by id; a null result means the order
        // was deleted.
        return api.find("regisOrders", "id", String.valueOf(id));
    }

    @Test
    public void theHistoryListsTheOrdersNewestFirstOpensEachByItsTypeAndGoesUpToTheMainScreenOnce() {
        Fragment_history_register history = start(Fragment_history_register.class);
        ListView list = rows(history, R.id.show_history_register);
        // The three orders come newest first: the leave (23), then the extra payment (22), then
        // the registration (21).
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, visibility(history, R.id.text_empty));
        View leave = list.getChildAt(0);
        assertEquals("ลาพักการศึกษา", text(leave, R.id.course_code));
        assertEquals("2023-10-20T13:00:00", text(leave, R.id.date_registered));
        assertEquals("ปีการศึกษา 2566 ภาคการศึกษา 2", text(leave, R.id.group_id));
        assertEquals("ยังไม่ชำระ", text(leave, R.id.confirm_status));
        // An unpaid order shows its status in red.
        assertEquals(Color.RED, ((TextView) leave.findViewById(R.id.confirm_status)).getCurrentTextColor());
        assertEquals("ชำระเพิ่มเติม", text(list.getChildAt(1), R.id.course_code));
        assertEquals("ลงทะเบียนเรียน", text(list.getChildAt(2), R.id.course_code));

        // Each row opens a different screen by its order type; leave and extra payment pass the id
        // as "ID", a registration passes "Id_Subject" and its confirm flag.
        shadowOf(list).performItemClick(0);
        assertEquals("23", next(history, Leave_saved.class).getStringExtra("ID"));
        shadowOf(list).performItemClick(1);
        assertEquals("22", next(history, Activity_pay_more_history.class).getStringExtra("ID"));
        shadowOf(list).performItemClick(2);
        Intent subjects = next(history, Activity_register_selected_subj_history.class);
        assertEquals("21", subjects.getStringExtra("Id_Subject"));
        assertEquals("N", subjects.getStringExtra("Confirm_status"));

        shadowOf(history).clickMenuItem(android.R.id.home);
        // Up goes to the main screen once; the null check after it proves no second screen was
        // started.
        next(history, Activity_Main.class);
        assertNull(nextStarted(history));
    }

    @Test
    public void anUnconfirmedOrderLosesAndGainsSubjectsAndIsConfirmedOnlyOnceTheServerTakesThem() throws Exception {
        Activity_register_selected_subj_history detail = start(Activity_register_selected_subj_history.class, fromHistory(2));
        ListView lines = rows(detail, R.id.ListView_Save);
        assertEquals(2, lines.getAdapter().getCount());
        // 6,100 total with a 3,000 education fee leaves 3,100 for the two subjects.
        assertEquals("ค่าบำรุงการศึกษา 3000 บาท", text(detail, R.id.textEducationFee));
        assertEquals("6,100 บาท", text(detail, R.id.textView3));
        assertEquals("หมายเหตุ : การลงทะเบียนจะสมบูรณ์เมื่อยืนยันและชำระเงินแล้ว", text(detail, R.id.text_remark));

        assertEquals("10131", text(lines.getChildAt(1), R.id.textCourseCode));
        click(lines.getChildAt(1), R.id.btn_cancel);
        // The line is deleted on the server by its register line id (22), not the order id.
        assertEquals(1, requests("DELETE /Register_subject/22 200").size());
        assertEquals(1, order(21).getJSONArray("register").length());
        assertEquals(1, rows(detail, R.id.ListView_Save).getAdapter().getCount());
        // Dropping the line removes 1,300: 6,100 − 4,800.
        assertEquals("4,800 บาท", text(detail, R.id.textView3));

        detail.findViewById(R.id.add_regis_btn).performClick();
        Intent toSearch = next(detail, Activity_register_search_history.class);
        // The education fee is passed on, so the search can keep it in the total after subjects
        // are added.
        assertEquals(3000, toSearch.getIntExtra("checkEduFee", 0));
        Activity_register_search_history search = start(Activity_register_search_history.class, toSearch);
        ((android.widget.SearchView) search.findViewById(R.id.searchView)).setQuery("10131", false);
        // Settling lets the search filter run before the rows are read.
        Host.settle();
        ListView found = rows(search, R.id.ListView_Save);
        assertEquals(1, found.getAdapter().getCount());
        found.getChildAt(0).findViewById(R.id.radio_notbuy).performClick();
        found.getChildAt(0).findViewById(R.id.btn_buy).performClick();
        // choose(0) answers the choice dialog that the add button opens.
        choose(0);
        Activity_register_selected_subj_history basket = start(Activity_register_selected_subj_history.class,
                next(search, Activity_register_selected_subj_history.class));
        assertEquals(2, rows(basket, R.id.ListView_Save).getAdapter().getCount());
        // Re-adding 10131 without the book restores the earlier 6,100.
        assertEquals("6,100 บาท", text(basket, R.id.textView3));

        // Closing the register period makes the subject POST answer 403.
        JSONObject period = api.data.getJSONArray("registerPeriods").getJSONObject(0).put("open", false);
        click(basket, R.id.confrim_regis_btn);
        assertEquals(1, requests("POST /Register_subject 403").size());
        // No confirm PUT is sent after the subject POST fails, so the order stays unconfirmed.
        assertEquals(0, requests("PUT /regisOrders_confirm").size());
        assertEquals("N", order(21).getString("confirm"));
        assertEquals("ไม่พบข้อมูล กรุณาพยายามอีกครั้ง", alertMessage());
        assertNull(nextStarted(basket));
        // The two picked subjects are kept after the failure so the confirm can be retried.
        assertEquals(2, DataSelect.subjectSelected.size());

        period.put("open", true);
        click(basket, R.id.confrim_regis_btn);
        JSONObject order = order(21);
        // Once the subject POST succeeds, the order is confirmed and holds the re-added line with
        // book flag "N".
        assertEquals("Y", order.getString("confirm"));
        JSONArray saved = order.getJSONArray("register");
        assertEquals(2, saved.length());
        assertEquals("10131", saved.getJSONObject(1).getJSONObject("course").getString("code"));
        assertEquals("N", saved.getJSONObject(1).getString("buyBook"));
        assertEquals(1, requests("POST /Register_subject 200").size());
        next(basket, Fragment_history_register.class);
        assertTrue(DataSelect.subjectSelected.isEmpty());
    }

    @Test
    public void cancellingAnOrderDeletesItOnTheServerAndAFailureSaysSo() throws Exception {
        Activity_register_selected_subj_history detail = start(Activity_register_selected_subj_history.class, fromHistory(2));
        api.busy = true;
        click(detail, R.id.cancel_regis_btn);
        // With api.busy set, the delete fails, a toast is shown and the order is kept.
        assertEquals("ทำรายการไม่สำเร็จ กรุณาลองใหม่อีกครั้ง", ShadowToast.getTextOfLatestToast());
        assertNotNull(order(21));
        api.busy = false;

        // A fresh screen is started because the first one already handled its cancel click.
        detail = start(Activity_register_selected_subj_history.class, fromHistory(2));
        click(detail, R.id.cancel_regis_btn);
        assertNull(order(21));
        assertEquals(1, requests("DELETE /Select_Subj_History/21 200").size());
        next(detail, Fragment_history_register.class);
        // The deleted order no longer appears, leaving two rows in the history.
        assertEquals(2, rows(start(Fragment_history_register.class), R.id.show_history_register).getAdapter().getCount());
    }

    @Test
    public void aConfirmedOrderIsPaidWithItsAmount() {
        loggedInAs("6210000033", "103", "1", "Mr. John Smith");
        Activity_register_selected_subj_history detail = start(Activity_register_selected_subj_history.class, fromHistory(0));
        // Student 103's order 2 is confirmed: adding and per-line cancelling are hidden.
        assertEquals("5,000 บาท", text(detail, R.id.textView3));
        assertEquals(View.GONE, visibility(detail, R.id.add_regis_btn));
        assertEquals(View.GONE, rows(detail, R.id.ListView_Save).getChildAt(0).findViewById(R.id.btn_cancel).getVisibility());

        // On a confirmed order the confirm and save buttons are relabelled as payment buttons.
        assertEquals("ชำระออนไลน์", text(detail, R.id.confrim_regis_btn));
        detail.findViewById(R.id.confrim_regis_btn).performClick();
        choose(0);
        Intent qr = next(detail, Payment.class);
        // The payment screen gets the amount without separators, the order id, the registration
        // type and the pay type chosen in the dialog.
        assertEquals("5000", qr.getStringExtra("price"));
        assertEquals("2", qr.getStringExtra("Id"));
        assertEquals("1", qr.getStringExtra("RegisType"));
        assertEquals("QR", qr.getStringExtra("PayType"));
        assertEquals("เคาน์เตอร์เซอร์วิส", text(detail, R.id.save_resgis_btn));
        detail.findViewById(R.id.save_resgis_btn).performClick();
        // The save button opens payment directly with the counter-service pay type, without the
        // choice dialog.
        assertEquals("CounterService", next(detail, Payment.class).getStringExtra("PayType"));
    }

    @Test
    public void aPaidOrderOffersNeitherCancelNorPayment() throws Exception {
        // Marking orders 22 and 23 paid hides cancel and both payment buttons on their screens.
        for (int id : new int[]{22, 23}) order(id).put("pay", "Y").put("status", "ชำระเสร็จสมบูรณ์");
        Activity_pay_more_history more = start(Activity_pay_more_history.class, fromHistory(1));
        for (int button : new int[]{R.id.btnCanclelist, R.id.btnPayOnline, R.id.btnCounterService}) assertEquals(View.GONE, visibility(more, button));
        Leave_saved leave = start(Leave_saved.class, fromHistory(0));
        for (int button : new int[]{R.id.btn_cancel_leave_saved, R.id.btn_online, R.id.btn_counter_service}) assertEquals(View.GONE, visibility(leave, button));

        // Student 101's first order is already paid, so cancel, add and line cancel are all
        // hidden.
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        Activity_register_selected_subj_history detail = start(Activity_register_selected_subj_history.class, fromHistory(0));
        assertEquals("6,100 บาท", text(detail, R.id.textView3));
        assertEquals(View.GONE, visibility(detail, R.id.cancel_regis_btn));
        assertEquals(View.GONE, visibility(detail, R.id.add_regis_btn));
        assertEquals(View.GONE, rows(detail, R.id.ListView_Save).getChildAt(0).findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void aBusyServerWhileSavingStoresNothingAndTheAppGoesBackToTheHistory() throws Exception {
        Activity_register_selected_subj_history detail = start(Activity_register_selected_subj_history.class, fromHistory(2));
        api.busy = true;
        click(detail, R.id.confrim_regis_btn);
        // The busy api fails the confirm PUT with 503, and the order stays unconfirmed.
        assertEquals(1, requests("PUT /regisOrders_confirm/21 503").size());
        api.busy = false;
        assertEquals("N", order(21).getString("confirm"));
        next(detail, Fragment_history_register.class);
        // Even after the failure the screen goes back to the history and empties the selection.
        assertTrue(DataSelect.subjectSelected.isEmpty());
    }
}
