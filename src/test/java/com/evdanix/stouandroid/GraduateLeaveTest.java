/*
 * Tests study leave for the diploma, master and doctoral levels. newLeave sets year and term
 * 2567/1 on DataSelect_pandit, opens Activity_Main in register mode, picks the fourth register
 * type and launches the leave screen, checking that year and term come through as extras. Each
 * test ticks fees, may type a late fine, and saves; save waits for the move to the history screen.
 * It then checks the stored order through leaveOf and reopens the order from history through
 * reopen, where it is read-only. Payment and cancel are offered there only while the order is
 * unpaid.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.evdanix.stouandroid.RegisLeave.Fragment_study_leave_view_pandit;
import com.evdanix.stouandroid.RegisLeave.Fragment_study_leave_view_pandit_master;
import com.evdanix.stouandroid.RegisLeave.Fragment_study_leave_view_pandit_phd;
import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.data.DataSelect_pandit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;

/** Graduate study leave of each level, asked for from the register tab, then opened from the history. */
public class GraduateLeaveTest extends AppTest {

    /** The register tab's type step (year and term 2567/1 chosen), "ลาพักการศึกษา", on to the level's leave screen. */
    private static <T extends Activity> T newLeave(Class<T> screen) {
        // These static values are set before Activity_Main starts; the leave screen receives them
        // back as extras.
        DataSelect_pandit.setRegisterYear("2567");
        DataSelect_pandit.setRegisterTerm("1");
        Activity_Main tab = start(Activity_Main.class, new Intent(app(), Activity_Main.class).putExtra("panditRegister", true));
        // Index 3 of the register-type spinner is the leave entry whose level screen is expected
        // next.
        select(tab.findViewById(R.id.spinner_register_type), 3);
        click(tab, R.id.btn_view_subject);
        Intent intent = next(tab, screen);
        assertEquals("2567", intent.getStringExtra("Year_selected"));
        assertEquals("1", intent.getStringExtra("Term_selected"));
        return start(screen, intent);
    }

    private static void save(Activity screen) {
        click(screen, R.id.button2);
        // A save that succeeds moves on to the history screen.
        next(screen, Fragment_history_register.class);
    }

    /** The student's leave order on the server. */
    private JSONObject leaveOf(String studentId) throws Exception {
        // The doctoral test expects null here before any leave is saved.
        return orderOf(studentId, 5);
    }

    private String annotation(String level) throws Exception {
        // Each level has its own leave note under the server's texts, keyed by level name.
        return api.data.getJSONObject("texts").getJSONObject("annotations/" + level + "/AnnotationLeave").getString("annoText");
    }

    /** The stored leave, reopened from the history: read-only, payment offered until it is paid. */
    private static <T extends Activity> T reopen(Class<T> screen, String orderId, String total, boolean paid) {
        // The first history entry passes the order id under the extra "ID".
        Intent intent = fromHistory(0, screen);
        assertEquals(orderId, intent.getStringExtra("ID"));
        T saved = start(screen, intent);
        assertEquals(total, text(saved, R.id.txtView_amount));
        // The save button is gone on a reopened order; online and counter-service payment stay
        // visible only while it is unpaid.
        assertEquals(View.GONE, visibility(saved, R.id.button2));
        assertEquals(paid ? View.GONE : View.VISIBLE, visibility(saved, R.id.btn_online));
        assertEquals(paid ? View.GONE : View.VISIBLE, visibility(saved, R.id.btn_counter_service));
        return saved;
    }

    private void cancel(Activity saved, String orderId) throws Exception {
        // The cancel button must be visible, and cancelling deletes the whole order on the server.
        assertEquals(View.VISIBLE, visibility(saved, R.id.button));
        click(saved, R.id.button);
        assertEquals(1, requests("DELETE /regisOrders/" + orderId + " 200").size());
        assertNull(api.find("regisOrders", "id", orderId));
        next(saved, Fragment_history_register.class);
    }

    @Test
    public void aDiplomaLeaveWithALateFineIsStoredShownAndCancelled() throws Exception {
        loggedInAs("6220000044", "201", "2", "นายวิชัย ตั้งใจ");
        Fragment_study_leave_view_pandit leave = newLeave(Fragment_study_leave_view_pandit.class);
        assertEquals("ค่าลาพักการศึกษา (1,000 บาท)", text(leave, R.id.checkBox6));
        // The 1,000 leave fee is ticked by default.
        assertEquals("1,000", text(leave, R.id.txtView_amount));
        assertEquals(annotation("Pandit"), text(leave, R.id.txtView_notation));
        ((CheckBox) leave.findViewById(R.id.checkBox7)).setChecked(true);
        typeKeys(leave.findViewById(R.id.edtText_amount), "250");
        Host.settle();
        // 1,000 leave fee + 250 late fine = 1,250.
        assertEquals("1,250", text(leave, R.id.txtView_amount));
        // A save the server can't take is not reported as saved: the screen stays for another try.
        api.busy = true;
        click(leave, R.id.button2);
        // No screen is started, and the leave screen is not finishing after the failed save.
        assertNull(nextStarted(leave));
        assertFalse(leave.isFinishing());
        // The server is back, so the same screen can save on the next try.
        api.busy = false;
        save(leave);
        assertEquals("บันทึกการลงทะเบียนเรียบร้อย", ShadowToast.getTextOfLatestToast());

        JSONObject order = leaveOf("201");
        // The fee and the late fine are stored in separate fields: 1000 and 250.
        assertEquals(1000, order.getInt("checkLeave"));
        assertEquals(250, order.getInt("checkLateLeave"));
        JSONObject span = order.getJSONObject("leave");
        // The leave starts and ends in the same chosen term, 2567/1.
        assertEquals("2567/1-2567/1", span.getString("startYear") + "/" + span.getString("startTerm") + "-"
                + span.getString("endYear") + "/" + span.getString("endTerm"));

        String id = order.getString("id");
        Fragment_study_leave_view_pandit saved = reopen(Fragment_study_leave_view_pandit.class, id, "1,250", false);
        assertTrue(((CheckBox) saved.findViewById(R.id.checkBox7)).isChecked());
        assertEquals("250", text(saved, R.id.edtText_amount));
        // The reopened late fine keeps its value but can no longer be edited.
        assertFalse(saved.findViewById(R.id.edtText_amount).isEnabled());
        click(saved, R.id.btn_counter_service);
        Intent payment = next(saved, Payment.class);
        // The price is sent as plain digits, 1250, with the order id.
        assertEquals("1250", payment.getStringExtra("price"));
        assertEquals(id, payment.getStringExtra("Id"));
        assertEquals("CounterService", payment.getStringExtra("PayType"));
        cancel(saved, id);
    }

    @Test
    public void aMasterLeaveWithAnIIsStoredAndReopenedWithItsOrder() throws Exception {
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        Fragment_study_leave_view_pandit_master leave = newLeave(Fragment_study_leave_view_pandit_master.class);
        assertEquals("ค่าลาพักการศึกษา (1,500 บาท)", text(leave, R.id.checkBox6));
        assertEquals("ค่าลาพักการศึกษากรณีติด I วพ./IS (3,000 บาท)", text(leave, R.id.checkBox7));
        assertEquals(annotation("Master"), text(leave, R.id.txtView_notation));
        // Choosing the I-case fee clears the normal fee, so 3,000 + 150 = 3,150, and checkLeave is
        // stored as 0.
        leave.findViewById(R.id.checkBox7).performClick();
        ((CheckBox) leave.findViewById(R.id.checkBox8)).setChecked(true);
        typeKeys(leave.findViewById(R.id.edtText_amount), "150");
        Host.settle();
        assertEquals("3,150", text(leave, R.id.txtView_amount));
        save(leave);
        JSONObject order = leaveOf("301");
        assertEquals(0, order.getInt("checkLeave"));
        assertEquals(3000, order.getInt("checkILeave"));

        // The order is asked for by the id the history handed on, and shows the I-leave ticked.
        String id = order.getString("id");
        Fragment_study_leave_view_pandit_master saved = reopen(Fragment_study_leave_view_pandit_master.class, id, "3,150", false);
        assertEquals(1, requests("GET /regisOrders/" + id + " 200").size());
        // In the reopened order only the I-case choice is checked.
        assertTrue(((RadioButton) saved.findViewById(R.id.checkBox7)).isChecked());
        assertFalse(((RadioButton) saved.findViewById(R.id.checkBox6)).isChecked());
        assertEquals(annotation("Master"), text(saved, R.id.txtView_notation));
        cancel(saved, id);
    }

    @Test
    public void aLateFineThatIsNoNumberIsNotTaken() throws Exception {
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        Fragment_study_leave_view_pandit_master leave = newLeave(Fragment_study_leave_view_pandit_master.class);
        ((CheckBox) leave.findViewById(R.id.checkBox8)).setChecked(true);
        typeKeys(leave.findViewById(R.id.edtText_amount), "abc");
        Host.settle();
        // Non-numeric input leaves the field empty, so the total stays at the 1,500 normal fee and
        // the late fine is stored as 0.
        assertEquals("", text(leave, R.id.edtText_amount));
        assertEquals("1,500", text(leave, R.id.txtView_amount));
        save(leave);
        JSONObject order = leaveOf("301");
        assertEquals(1500, order.getInt("checkLeave"));
        assertEquals(0, order.getInt("checkLateLeave"));
    }

    @Test
    public void aLateFineWithALeadingZeroCountsAsTen() throws Exception {
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        Fragment_study_leave_view_pandit_master leave = newLeave(Fragment_study_leave_view_pandit_master.class);
        ((CheckBox) leave.findViewById(R.id.checkBox8)).setChecked(true);
        typeKeys(leave.findViewById(R.id.edtText_amount), "010");
        Host.settle();
        // "010" is taken as 10: 1,500 + 10 = 1,510.
        assertEquals("1,510", text(leave, R.id.txtView_amount));
        save(leave);
        assertEquals(10, leaveOf("301").getInt("checkLateLeave"));
    }

    @Test
    public void aDoctorLeaveIsStoredAndOncePaidCannotBeCancelled() throws Exception {
        loggedInAs("6240000066", "401", "4", "นายประเสริฐ ค้นคว้า");
        Fragment_study_leave_view_pandit_phd leave = newLeave(Fragment_study_leave_view_pandit_phd.class);
        // The doctoral 2,500 leave fee is ticked by default.
        assertEquals("2,500", text(leave, R.id.txtView_amount));
        assertEquals(annotation("Doctor"), text(leave, R.id.txtView_notation));
        // Without the fee there is nothing to save.
        leave.findViewById(R.id.checkBox6).performClick();
        // With the fee unticked the total drops to 0, and saving gives a toast instead of storing
        // an order.
        assertEquals("0", text(leave, R.id.txtView_amount));
        leave.findViewById(R.id.button2).performClick();
        assertEquals("กรุณาเลือกการลาพัก", ShadowToast.getTextOfLatestToast());
        assertNull(leaveOf("401"));
        // Ticking the fee again restores 2,500, which is then saved.
        leave.findViewById(R.id.checkBox6).performClick();
        save(leave);
        JSONObject order = leaveOf("401");
        assertEquals(2500, order.getInt("checkLeave"));

        // The order is marked paid before reopening, so the reopened screen shows the paid state.
        order.put("pay", "Y").put("status", "ชำระเสร็จสมบูรณ์");
        Fragment_study_leave_view_pandit_phd saved = reopen(Fragment_study_leave_view_pandit_phd.class, order.getString("id"), "2,500", true);
        // A paid leave hides its cancel button.
        assertEquals(View.GONE, visibility(saved, R.id.button));
    }
}
