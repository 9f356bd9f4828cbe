/*
 * Tests a master-level registration order opened from the history list. The flows covered are
 * showing its fees and total, adding a subject through the search screen, removing the saved
 * subject, confirming, cancelling the whole order, and the payment choices that depend on the
 * order's state and amount. The @Before method logs in and empties the three static subject lists
 * of DataSelect_pandit. rows populates the list so its row views exist, and order20 opens the
 * first history entry and checks the order id and sub-type it passes on. Results are checked
 * against the requests the test server logged and the orders it stores.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.Save.Pandit.Activity_pandit_register_selected_subj_history;
import com.evdanix.stouandroid.Save.Pandit.Activity_register_search_pandit_history;
import com.evdanix.stouandroid.data.DataSelect_pandit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** A graduate order from the history (the master student 301 holds the unconfirmed order 20 of 2567/1). */
public class GraduateHistoryTest extends AppTest {

    /**
     * The DataSelect_pandit lists are static and outlive a test, so they are cleared to keep one
     * test's subjects out of the next.
     */
    @Before
    public void asMalee() {
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        DataSelect_pandit.subjectSelected.clear();
        DataSelect_pandit.subjectSaved.clear();
        DataSelect_pandit.subjectNew.clear();
    }

    static ListView rows(Activity activity) {
        ListView list = activity.findViewById(R.id.ListView_Save);
        // populateItems makes the ListView create its row views without a layout pass, so
        // getChildAt works; calling it again after a change rebuilds the rows from the adapter.
        shadowOf(list).populateItems();
        return list;
    }

    private Activity_pandit_register_selected_subj_history order20() {
        // Index 0 is the first order in the history list.
        Intent intent = fromHistory(0, Activity_pandit_register_selected_subj_history.class);
        assertEquals("20", intent.getStringExtra("Id"));
        assertEquals("M01", intent.getStringExtra("TypeRegister_Code"));
        Activity_pandit_register_selected_subj_history detail = start(Activity_pandit_register_selected_subj_history.class, intent);
        // The rows, once drawn, total the order and bind its buttons.
        rows(detail);
        return detail;
    }

    private List<String> lines() throws Exception {
        // The server's lines of order 20 as short summaries, for example "32702/N/4200"; the list
        // is empty once every line is gone.
        return lineSummaries(api.find("regisOrders", "id", "20"));
    }

    @Test
    public void anOrderLosesAndGainsSubjectsAndIsConfirmed() throws Exception {
        Activity_pandit_register_selected_subj_history detail = order20();
        assertEquals("ค่าบำรุงการศึกษา 5,000 บาท\nค่าบำรุงห้องสมุด 500 บาท", text(detail, R.id.textEducationFee));
        // The 10,000 total is the 5,500 of fees plus 4,500 for the one saved subject.
        assertEquals("10,000 บาท", text(detail, R.id.textView3));
        assertEquals("หมายเหตุ : " + api.data.getJSONObject("texts").getJSONObject("annotations/Master/AnnotationRegis").getString("annoText"),
                text(detail, R.id.textView5));
        assertEquals(1, rows(detail).getAdapter().getCount());

        // Add: the search of the order's year, term and sub-type, the order's own subject counted as saved.
        detail.findViewById(R.id.add_regis_btn).performClick();
        Activity_register_search_pandit_history search = start(Activity_register_search_pandit_history.class,
                next(detail, Activity_register_search_pandit_history.class));
        // Exactly one search request, with the order's year, term, student code and sub-type in
        // its path.
        assertEquals(1, requests("GET /register_search_pundit/2567/1/6230000055/M01 200").size());
        assertEquals(1, DataSelect_pandit.subjectSaved.size());
        ListView found = rows(search);
        assertEquals(2, found.getAdapter().getCount());
        View row = found.getChildAt(1);
        // Row 1 is the subject not yet in the order, so its not-bought radio button starts
        // checked.
        assertEquals(true, ((RadioButton) row.findViewById(R.id.radio_notbuy)).isChecked());
        row.findViewById(R.id.btn_buy).performClick();
        Activity_pandit_register_selected_subj_history basket = start(Activity_pandit_register_selected_subj_history.class,
                next(search, Activity_pandit_register_selected_subj_history.class));
        assertEquals(2, rows(basket).getAdapter().getCount());
        // 10,000 + 4,200 for the newly chosen subject.
        assertEquals("14,200 บาท", text(basket, R.id.textView3));

        // Remove the saved subject: the server drops its line at once.
        click(rows(basket).getChildAt(0), R.id.btn_cancel);
        assertEquals(1, requests("DELETE /Register_subject/20 200").size());
        // The deletion reaches the server before any confirmation, leaving order 20 with no lines.
        assertEquals(Arrays.asList(), lines());
        assertEquals(1, rows(basket).getAdapter().getCount());
        // 14,200 − 4,500 for the removed saved subject.
        assertEquals("9,700 บาท", text(basket, R.id.textView3));

        click(basket, R.id.confrim_regis_btn);
        assertEquals(1, requests("POST /Register_subject_Graduate 200").size());
        assertEquals(1, requests("PUT /regisOrders_confirm/20 200").size());
        // After confirmation the server holds only the new subject's line, and the order is marked
        // confirmed.
        assertEquals(Arrays.asList("32702/N/4200"), lines());
        assertEquals("Y", api.find("regisOrders", "id", "20").getString("confirm"));
        // A confirmed order leads on to the history screen.
        next(basket, Fragment_history_register.class);
    }

    @Test
    public void cancellingDeletesTheWholeOrder() throws Exception {
        Activity_pandit_register_selected_subj_history detail = order20();
        click(detail, R.id.cancel_regis_btn);
        // Cancelling removes the whole order on the server, not just its lines.
        assertEquals(1, requests("DELETE /Select_Subj_History/20 200").size());
        assertNull(api.find("regisOrders", "id", "20"));
        next(detail, Fragment_history_register.class);
        Fragment_history_register history = start(Fragment_history_register.class);
        // With its only order gone, the history shows its empty-state text.
        assertEquals(View.VISIBLE, visibility(history, R.id.text_empty));
    }

    @Test
    public void aConfirmedOrderIsPaidWithItsAmount() throws Exception {
        // The order is marked confirmed on the server before opening, so the detail loads in its
        // confirmed state.
        api.find("regisOrders", "id", "20").put("confirm", "Y");
        Activity_pandit_register_selected_subj_history detail = order20();
        // A confirmed order can no longer gain or lose subjects, and the confirm button is
        // relabelled for online payment.
        assertEquals(View.GONE, visibility(detail, R.id.add_regis_btn));
        assertEquals(View.GONE, rows(detail).getChildAt(0).findViewById(R.id.btn_cancel).getVisibility());
        assertEquals("ชำระออนไลน์", text(detail, R.id.confrim_regis_btn));
        detail.findViewById(R.id.confrim_regis_btn).performClick();
        // Item 0 of the payment dialog's list leads to the QR payment type.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent qr = next(detail, Payment.class);
        assertEquals("QR", qr.getStringExtra("PayType"));
        Payment payment = start(Payment.class, qr);
        // The payment page is loaded with amount 10000, the 10,000 total without separators, and
        // id 20.
        assertEquals("https://app-gateway.example/other/kbank/qr/?amount=10000&id=20&regisType=31",
                shadowOf((WebView) payment.findViewById(R.id.webpayment)).getLastLoadedUrl());

        // The save button is relabelled for counter-service payment.
        assertEquals("เคาน์เตอร์เซอร์วิส", text(detail, R.id.save_resgis_btn));
        detail.findViewById(R.id.save_resgis_btn).performClick();
        Intent counter = next(detail, Payment.class);
        assertEquals("CounterService", counter.getStringExtra("PayType"));
        // The counter-service price is passed as plain digits.
        assertEquals("10000", counter.getStringExtra("price"));
    }

    @Test
    public void aConfirmedOrderAbove49000BahtOffersNoCounterService() throws Exception {
        // Setting checkAllFee to 45000 raises the total by 45,000, from 10,000 to 55,000.
        api.find("regisOrders", "id", "20").put("confirm", "Y").put("checkAllFee", 45000);
        Activity_pandit_register_selected_subj_history detail = order20();
        assertEquals("55,000 บาท", text(detail, R.id.textView3));
        // At this total the counter-service button is hidden, and only online payment is offered.
        assertEquals(View.GONE, visibility(detail, R.id.save_resgis_btn));
        assertEquals("ชำระออนไลน์", text(detail, R.id.confrim_regis_btn));
    }

    @Test
    public void aPaidOrderCannotBeCancelledNorChanged() throws Exception {
        api.find("regisOrders", "id", "20").put("confirm", "Y").put("pay", "Y").put("status", "ชำระเสร็จสมบูรณ์");
        Activity_pandit_register_selected_subj_history detail = order20();
        // Once paid, the order cannot be cancelled, extended or have its subject removed.
        assertEquals(View.GONE, visibility(detail, R.id.cancel_regis_btn));
        assertEquals(View.GONE, visibility(detail, R.id.add_regis_btn));
        assertEquals(View.GONE, rows(detail).getChildAt(0).findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void anOrderTheServerCannotLoadClosesItsLoadingDialog() {
        Intent intent = fromHistory(0, Activity_pandit_register_selected_subj_history.class);
        // busy is set only after the history list has loaded, so only the detail request fails.
        api.busy = true;
        start(Activity_pandit_register_selected_subj_history.class, intent);
        assertEquals(1, requests("GET /Select_Subj_History/20 503").size());
        // The loading dialog is closed after the failed load as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
