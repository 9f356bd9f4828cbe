/*
 * Tests extra payments for one logged-in student with ID 102: a request is saved, reopened from
 * the history, sent to online payment and cancelled, and a request without an amount is refused.
 * request() opens the pay-more screen the way the register tab does for type 3, submits it and
 * requires the screen to finish. The tests then read the fake API's orders and the intents that
 * follow. Setting api.busy makes the server refuse, which is used to check that a failed cancel
 * keeps the order.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdanix.stouandroid.RegisPayMore.Activity_pay_more;
import com.evdanix.stouandroid.RegisPayMore.Activity_pay_more_history;
import com.evdanix.stouandroid.Save.Fragment_history_register;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Extra payments (student 102). */
public class PayMoreTest extends AppTest {

    /**
     * Runs before each test, so every test starts logged in as this student.
     */
    @Before
    public void asSomying() {
        loggedInAs("6210000022", "102", "1", "นางสาวสมหญิง เรียนดี");
    }

    /** The pay-more screen as the register tab opens it for type 3, filled in and sent. */
    private Activity_pay_more request(String amount, String detail) {
        // Type 3, year and term extras stand in for what the register tab would pass.
        Activity_pay_more screen = start(Activity_pay_more.class, new Intent(app(), Activity_pay_more.class)
                .putExtra("IdRegister_selected", "3").putExtra("Year_selected", "2567").putExtra("Term_selected", "1"));
        type(screen, R.id.edtText_amount, amount);
        type(screen, R.id.txtView_edittxt, detail);
        click(screen, R.id.btnSubmit);
        // The screen finishes even when saving fails; the empty-amount test uses this and still
        // passes.
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void aRequestIsStoredShownInTheHistoryPaidAndCancelled() throws Exception {
        request("800", "ค่าสอบซ่อม");
        assertEquals("บันทึก", ShadowToast.getTextOfLatestToast());
        // newest() gives the most recently stored order, which must carry type 3, this student and
        // the amount in checkMore.
        JSONObject order = newest();
        String id = order.getString("id");
        assertEquals(3, order.getJSONObject("regisType").getInt("id"));
        assertEquals("102", order.getString("studentId"));
        assertEquals(800, order.getInt("checkMore"));

        // fromHistory(0) is the intent the history list opens for its first row, which must point
        // at the new order's id.
        Intent opened = fromHistory(0);
        assertEquals(id, opened.getStringExtra("ID"));
        Activity_pay_more_history more = start(Activity_pay_more_history.class, opened);
        assertEquals("ค่าสอบซ่อม", text(more, R.id.txtView_edittxt));
        assertEquals("800", text(more, R.id.edtText_amount));
        more.findViewById(R.id.btnPayOnline).performClick();
        // choose(1) picks the second payment option, which opens Payment with PayType "Visa".
        choose(1);
        Intent visa = next(more, Payment.class);
        assertEquals("800", visa.getStringExtra("price"));
        assertEquals(id, visa.getStringExtra("Id"));
        assertEquals("3", visa.getStringExtra("RegisType"));
        assertEquals("Visa", visa.getStringExtra("PayType"));

        // A cancel the server refuses says so and keeps the request.
        api.busy = true;
        click(more, R.id.btnCanclelist);
        assertEquals("ทำรายการไม่สำเร็จ กรุณาลองใหม่อีกครั้ง", ShadowToast.getTextOfLatestToast());
        // The order is still stored after the refused cancel.
        assertEquals(id, api.find("regisOrders", "id", id).getString("id"));
        api.busy = false;

        click(more, R.id.btnCanclelist);
        assertEquals("ยกเลิกการชำระ เพิ่มเติมเรียบร้อย", ShadowToast.getTextOfLatestToast());
        // The DELETE uses the id of the order's payMore entry, not the order id, and afterwards
        // the order is gone.
        assertEquals(1, requests("DELETE /registers/Pay/" + order.getJSONObject("payMore").getInt("id") + " 200").size());
        assertNull(api.find("regisOrders", "id", id));
        next(more, Fragment_history_register.class);
    }

    @Test
    public void aRequestWithoutAmountIsRefusedAndNothingIsStored() throws Exception {
        // The order count is taken first so the refusal can be shown to store nothing.
        int orders = api.list("regisOrders").length();
        request("", "ค่าสอบซ่อม");
        // The empty amount is refused by the server with a 400, and the failure message is shown.
        assertEquals(1, requests("POST /paymoreja 400").size());
        assertEquals("บันทึกข้อมูลไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, api.list("regisOrders").length());
    }
}
