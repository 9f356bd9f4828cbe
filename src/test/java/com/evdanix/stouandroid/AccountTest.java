/*
 * Drives the account screens through the running app against the seeded API server: the More-menu
 * password change, the forgot-password screen and the conditions popup. Each test types into
 * fields, clicks, answers the latest alert dialog, then checks three things: the server's request
 * log, the data the server keeps, and the app's "UserLogin" preferences. changePassword and accept
 * are the steps the tests share. Both build on logIn and on the inherited follow, which yields a
 * screen of the named class.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.evdanix.stouandroid.ChangePassword.Fragment_more_change_password;
import com.evdanix.stouandroid.Login.Activity_forgot_password;
import com.evdanix.stouandroid.Login.Activity_login;
import com.evdanix.stouandroid.Login.Activity_register;
import com.evdanix.stouandroid.Login.Activity_register_popup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;

/** The account jobs without a PIN: the plain password change, the forgot-password screen, the conditions popup. */
public class AccountTest extends AccountFlows {

    /**
     * Two rounds on one screen. A wrong old password stops at an alert, and the right one then
     * goes through to the server.
     */
    @Test
    public void thePasswordChangeOfTheMoreMenuChecksTheOldPasswordAndSendsBothChanges() throws Exception {
        Fragment_more_change_password change = changePassword();
        // The old password here differs from the one used to log in, so the screen answers with
        // the alert checked below.
        type(change, R.id.editText1, "Wrong#2565");
        type(change, R.id.editText2, "Chang#2566");
        type(change, R.id.editText3, "Chang#2566");
        click(change, R.id.btn_submit);
        assertEquals("ยืนยันรหัสผ่านไม่ถูกต้อง", alertMessage());
        // Dismisses the refusal so that the next click raises a fresh dialog, which alertMessage
        // then reads.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);

        // Only the old-password field is retyped. The new and confirm fields keep what was typed
        // above.
        type(change, R.id.editText1, "Bach#2565");
        click(change, R.id.btn_submit);
        assertEquals("คุณต้องการเปลี่ยนรหัสผ่านใช่หรือไม่", alertMessage());
        // In this confirmation the negative button is the one that goes ahead. The requests and
        // stored values checked next come from this click.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        // The stored DATA_P holds passwordDigest of the student code and the new password, not the
        // password typed.
        assertEquals(Activity_login.passwordDigest("6210000011", "Chang#2566"), prefs("UserLogin").getString("DATA_P", null));
        // The change goes out twice: once under the student's id 101 and once under the student
        // code. Each must have been answered 200 exactly once.
        assertEquals(1, requests("PUT /change_pass/101 200").size());
        assertEquals(1, requests("PUT /change_pass_orl/6210000011 200").size());
        // The server's record now has the new password, so a later login with it would match.
        assertEquals("Chang#2566", api.student("6210000011").getString("password"));
        assertTrue(change.isFinishing());
    }

    /** The change-password screen as bachelor 101 reaches it from the menu (plain password, not AD). */
    private Fragment_more_change_password changePassword() throws Exception {
        // With the seed's loginAD flag set to "no", the menu leads to the plain change-password
        // screen, which is the one this class tests.
        api.data.getJSONObject("adstudent").put("loginAD", "no");
        Activity_Main main = follow(logIn("6210000011", "Bach#2565"), Activity_Main.class);
        moreMenu(main, 10);
        return follow(main, Fragment_more_change_password.class);
    }

    @Test
    public void aPasswordChangeTheServerRefusesKeepsTheStoredPassword() throws Exception {
        Fragment_more_change_password change = changePassword();
        type(change, R.id.editText1, "Bach#2565");
        type(change, R.id.editText2, "Chang#2566");
        type(change, R.id.editText3, "Chang#2566");
        click(change, R.id.btn_submit);
        // The server is made busy only after the submit click. The confirmation dialog therefore
        // still appears, and only the PUT sent on confirming gets 503.
        api.busy = true;
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, requests("PUT /change_pass/101 503").size());
        // The digest is still that of the login password "Bach#2565", since nothing is stored when
        // the PUT fails.
        assertEquals(Activity_login.passwordDigest("6210000011", "Bach#2565"), prefs("UserLogin").getString("DATA_P", null));
        assertEquals("เปลี่ยนรหัสผ่านไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theForgotPasswordScreenChecksTheStudentAndMailsANewPassword() throws Exception {
        // Starting the screen fetches the logo, which is counted below.
        Activity_forgot_password forgot = start(Activity_forgot_password.class);
        assertEquals(1, requests("GET /logo1 200").size());
        type(forgot, R.id.forgotStudentCode, "6210000011");
        type(forgot, R.id.forgotIdCard, "1100700000011");
        type(forgot, R.id.forgotEmail, "somchai@mail.example");
        // Lets whatever the typed fields posted run before the click, so the button sees the
        // result of the student lookup.
        Host.settle();
        click(forgot, R.id.forgotPassAc_btnPassNew);
        assertEquals("ยืนยันการขอรหัสผ่านใหม่", alertMessage());
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        // The request path carries the student code and the mail address. It is sent only after
        // the confirmation is answered with the negative button.
        assertEquals(1, requests("GET /forgot_pass/6210000011/somchai@mail.example 200").size());
        JSONArray outbox = api.list("outbox");
        // The newest outbox entry is the mail this request produced.
        JSONObject mail = outbox.getJSONObject(outbox.length() - 1);
        assertEquals("somchai@mail.example", mail.getString("to"));
        // The mail ends with the password the server now holds for the student, so the new
        // password is the one sent.
        assertTrue(mail.getString("text").endsWith(api.student("6210000011").getString("password")));

        // The screen's register button leads on to the register screen.
        click(forgot, R.id.forgotPassAc_btnRegister);
        follow(forgot, Activity_register.class);
    }

    @Test
    public void theForgotPasswordScreenRefusesWhatDoesNotMatch() {
        Activity_forgot_password forgot = start(Activity_forgot_password.class);
        // Each case is a student code, an ID card number and the alert expected. Together they
        // cover an unknown code, a code not yet registered, a wrong card for a known code, and a
        // shortened code.
        String[][] cases = {
                {"6299999999", "1100700000011", "ข้อมูลนักศึกษาไม่ถูกต้อง โปรดใส่ข้อมูลนักศึกษาใหม่อีกครั้ง"},
                {"6210000022", "1100700000022", "รหัสนักศึกษานี้ยังไม่ได้ลงทะเบียน โปรดใส่ข้อมูลรหัสนักศึกษาใหม่อีกครั้ง"},
                {"6210000011", "1100700000099", "ไม่พบหมายเลขบัตรประชาชนนี้ในระบบ โปรดกรอกหมายเลขบัตรประชาชนใหม่อีกครั้ง"},
                // the code of the lookup above, edited: that lookup no longer counts
                {"621000001", "1100700000011", "ข้อมูลนักศึกษาไม่ถูกต้อง โปรดใส่ข้อมูลนักศึกษาใหม่อีกครั้ง"},
        };
        // All cases run on the same screen without restarting it. The last case therefore follows
        // the valid lookup of the third, and its alert shows that editing the code drops that
        // lookup.
        for (String[] c : cases) {
            type(forgot, R.id.forgotStudentCode, c[0]);
            type(forgot, R.id.forgotIdCard, c[1]);
            type(forgot, R.id.forgotEmail, "somchai@mail.example");
            Host.settle();
            click(forgot, R.id.forgotPassAc_btnPassNew);
            // The student code is the failure message, so a failing case names itself.
            assertEquals(c[0], c[2], alertMessage());
        }
        // No case may reach the forgot-password request; every refusal stays on the device.
        assertTrue(requests("GET /forgot_pass").isEmpty());
    }

    /** The popup as this caller opens it: its conditions text, then accepted. */
    private Activity_register_popup accept(Activity_register_popup popup, String expected) {
        // The popup must show the conditions text of its caller before anything is accepted.
        assertEquals(expected, text(popup, R.id.registerPopupAc_textView02));
        // The accept button stays disabled until the checkbox is ticked, so this is checked before
        // ticking it.
        assertFalse(popup.findViewById(R.id.registerPopupAc_btnLogin).isEnabled());
        ((CheckBox) popup.findViewById(R.id.checkBoxRegis)).setChecked(true);
        click(popup, R.id.registerPopupAc_btnLogin);
        return popup;
    }

    @Test
    public void theConditionsPopupShowsEachCallersTextAndRecordsTheAcceptance() throws Exception {
        // Holds the seeded texts, under a different key and field for each caller.
        JSONObject texts = api.data.getJSONObject("texts");
        // From the register screen: the applicant's conditions; accepting returns there.
        Activity_register register = start(Activity_register.class);
        // Opened from the register screen, the popup shows the register annotation's name, and
        // accepting finishes it, which returns to the register screen.
        assertTrue(accept(follow(register, Activity_register_popup.class), texts.getJSONObject("annotations_register").getString("name")).isFinishing());

        // From the main screen's register tab, after the privacy terms: the level's conditions.
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        // The statusR extra set to false makes the main screen open the popup; the loggedInAs call
        // before it leaves the level-3 student in the preferences.
        Activity_Main main = start(Activity_Main.class, new Intent(app(), Activity_Main.class).putExtra("statusR", false));
        Activity_register_popup popup = follow(main, Activity_register_popup.class);
        // The popup learns its caller only from the CallFrom extra.
        assertEquals("MainToRegister", popup.getIntent().getStringExtra("CallFrom"));
        accept(popup, texts.getJSONObject("annotations/3").getString("conditionRegis"));
        // Accepting writes statusR false, so the popup is not asked for again.
        assertFalse(prefs("UserLogin").getBoolean("statusR", true));
        // The main screen started after accepting is told through popupAccepted.
        assertTrue(follow(popup, Activity_Main.class).getIntent().getBooleanExtra("popupAccepted", false));

        // From the bachelor and the diploma register screens.
        String[][] callers = {{"BachelorRegister", "1", "annotations/Bachelor/ConditionRegis", "annoText"},
                {"PanditRegister", "2", "annotations/2", "conditionRegis"}};
        // Each row is a caller name, its EDU_CODE, the text key and the field holding that level's
        // conditions.
        for (String[] c : callers) {
            // Committed before the popup starts, so it reads this level and a statusR of true that
            // accepting must turn false.
            prefs("UserLogin").edit().putString("EDU_CODE", c[1]).putBoolean("statusR", true).commit();
            popup = start(Activity_register_popup.class, new Intent(app(), Activity_register_popup.class).putExtra("CallFrom", c[0]));
            accept(popup, texts.getJSONObject(c[2]).getString(c[3]));
            assertFalse(prefs("UserLogin").getBoolean("statusR", true));
            follow(popup, Activity_Main.class);
        }
    }
}
