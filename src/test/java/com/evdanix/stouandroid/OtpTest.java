/*
 * Drives the one-time PIN flows from screen to screen: a forgotten password from the login dialog,
 * first-login confirmation, a phone change, a password change from the More menu, passport
 * holders, refused inputs, and the code-lookup and email screens. Each test starts an activity,
 * fills and clicks views through helpers inherited from AccountFlows, and then follows the
 * activity started next. It checks the text of the latest dialog, the requests logged by the fake
 * API and the student record that API holds. The flows share the "UserOtpDetail" preferences
 * written by the forgot dialog and the api data they change, so later steps and later logins see
 * the earlier changes.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evdanix.stouandroid.Login.Activity_login;
import com.evdanix.stouandroid.otp.Activity_password_otp_change_password;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_email;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_new;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_person;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_person_new;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_tel;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_tel_change;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_tel_confirm;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import apphost.Host;

/** The jobs that go through a PIN: forgotten password, first login, phone change, the other OTP screens. */
public class OtpTest extends AccountFlows {

    /** The login screen's forgot dialog with this code. */
    private Activity_login forgotDialog(String code) {
        // Each call starts a fresh login activity, so a test can open the dialog several times, as
        // the refusal tests do.
        Activity_login login = start(Activity_login.class);
        click(login, R.id.loginActivity_btnForgotPass);
        ((EditText) dialogWith(R.id.editTextText_std_code).findViewById(R.id.editTextText_std_code)).setText(code);
        // press acts on the dialog that is showing now, so the dialog must have been opened by the
        // click above first.
        press(R.id.button_dialogforgot);
        return login;
    }

    /**
     * Both fields get the same text, so a refusal can only come from the password rule or the
     * server, never from a mismatch; returns the same activity so calls can be chained.
     */
    private Activity_password_otp_change_password newPassword(Activity_password_otp_change_password change, String password) {
        type(change, R.id.edit_otp_text_change_password, password);
        type(change, R.id.edit_otp_text_change_password_confirm, password);
        click(change, R.id.otp_selected_tel_otp_change_password_confirm);
        return change;
    }

    @Test
    public void aForgottenPasswordIsReplacedAfterThePin() throws Exception {
        // Sending a known code makes the dialog store that student's card number under
        // DATA_IDCARD, which the next assertion reads back.
        Activity_login login = forgotDialog("6210000011");
        assertEquals("1100700000011", prefs("UserOtpDetail").getString("DATA_IDCARD", null));
        // follow returns the activity started next; the type_otp extra "forgot" decides which
        // branch the later screens take.
        Activity_password_otp_selected_person_new person = follow(login, Activity_password_otp_selected_person_new.class);
        assertEquals("forgot", person.getIntent().getStringExtra("type_otp"));
        // The identity step passes only when the card number and the three birth-date numbers
        // match the stored student.
        Activity_password_otp_selected_new choices = identity(person, "1100700000011", 2001, 3, 15);
        // In the forgot flow the change-phone button stays hidden; the first-login test below
        // expects it shown.
        assertFalse(choices.findViewById(R.id.button_otp_change_tel).isShown());
        Activity_password_otp_selected_tel_confirm confirm = byPhone(choices, "0811111111");
        enterPin(confirm, pin("0811111111"));
        Activity_password_otp_change_password change = follow(confirm, Activity_password_otp_change_password.class);
        // The old-password field is hidden here because a forgotten password cannot be typed; the
        // More-menu change below fills it.
        assertFalse(change.findViewById(R.id.edit_otp_text_change_password_old).isShown());
        newPassword(change, "Renew#2566");
        assertEquals("เปลี่ยนรหัสผ่านเรียบร้อย", shown());
        press(R.id.btnOk_otp_tel);
        follow(change, Activity_login.class);
        // Exactly one successful change-password PUT is logged for this student code.
        assertEquals(1, requests("PUT /oracle/students/changePasswordAD/6210000011 200").size());

        // The new password now reaches the main screen, while the old one starts no activity at
        // all.
        next(logIn("6210000011", "Renew#2566"), Activity_Main.class);
        assertNull(nextStarted(logIn("6210000011", "Bach#2565")));
    }

    @Test
    public void aFirstLoginIsConfirmedByPinAndClearsTheFlag() throws Exception {
        // This account's first login goes to the identity check instead of the main screen.
        Activity_password_otp_selected_person_new person = follow(logIn("6210000022", "First#2565"), Activity_password_otp_selected_person_new.class);
        Activity_password_otp_selected_new choices = identity(person, "1100700000022", 2002, 7, 1);
        assertTrue(choices.findViewById(R.id.button_otp_change_tel).isShown());
        Activity_password_otp_selected_tel_confirm confirm = byPhone(choices, "0822222222");
        enterPin(confirm, pin("0822222222"));
        // A correct PIN ends the first-login flow on the main screen and stores firstLogin as the
        // string "false", so the next login skips the check.
        follow(confirm, Activity_Main.class);
        assertEquals("false", api.student("6210000022").getString("firstLogin"));
        next(logIn("6210000022", "First#2565"), Activity_Main.class);
    }

    @Test
    public void aFirstLoginCanChangeThePhoneByPinButNotToALoneZero() throws Exception {
        Activity_password_otp_selected_person_new person = follow(logIn("6210000022", "First#2565"), Activity_password_otp_selected_person_new.class);
        Activity_password_otp_selected_new choices = identity(person, "1100700000022", 2002, 7, 1);
        click(choices, R.id.button_otp_change_tel);
        Activity_password_otp_selected_tel_change telChange = follow(choices, Activity_password_otp_selected_tel_change.class);
        // Each type call replaces the field's text; a lone "0" after a valid number must disable
        // the confirm button again.
        type(telChange, R.id.edit_otp_text_phone, "0899999999");
        type(telChange, R.id.edit_otp_text_phone, "0");
        assertFalse(telChange.findViewById(R.id.otp_selected_tel_otp_confirm_c).isEnabled());
        type(telChange, R.id.edit_otp_text_phone, "0899999999");
        click(telChange, R.id.otp_selected_tel_otp_confirm_c);
        // Closes the sent notice before the confirm screen is followed.
        press(R.id.btnOk_otp_tel);
        Activity_password_otp_selected_tel_confirm confirm = follow(telChange, Activity_password_otp_selected_tel_confirm.class);
        enterPin(confirm, pin("0899999999"));
        follow(confirm, Activity_Main.class);
        // The new number is saved with a single PUT to the student record, and the first-login
        // flag is cleared in the same update.
        assertEquals("0899999999", api.student("6210000022").getString("mobile"));
        assertEquals("false", api.student("6210000022").getString("firstLogin"));
        assertEquals(1, requests("PUT /oracle/students/6210000022 200").size());
    }

    @Test
    public void thePasswordChangeOfTheMoreMenuGoesThroughThePinWhenTheDirectorySaysSo() throws Exception {
        Activity_Main main = follow(logIn("6210000011", "Bach#2565"), Activity_Main.class);
        // moreMenu picks entry 10 of the More menu, which leads to the PIN identity screen.
        moreMenu(main, 10);
        Activity_password_otp_selected_person_new person = follow(main, Activity_password_otp_selected_person_new.class);
        // The student code comes prefilled from the logged-in account.
        assertEquals("6210000011", text(person, R.id.editTextNumber_otp_person_studencode));
        Activity_password_otp_selected_tel_confirm confirm = byPhone(identity(person, "1100700000011", 2001, 3, 15), "0811111111");
        enterPin(confirm, pin("0811111111"));
        Activity_password_otp_change_password change = follow(confirm, Activity_password_otp_change_password.class);
        // Reached from the More menu, the change screen gets type_otp "change" and needs the old
        // password typed.
        assertEquals("change", change.getIntent().getStringExtra("type_otp"));
        type(change, R.id.edit_otp_text_change_password_old, "Bach#2565");
        newPassword(change, "Chang#2566");
        press(R.id.btnOk_otp_tel);
        follow(change, Activity_Main.class);
        // The fake API's stored password now holds the new value.
        assertEquals("Chang#2566", api.student("6210000011").getString("password"));
    }

    @Test
    public void aPassportHolderIsAskedForThePassport() {
        // The forgot dialog notes the passport; the More menu's change later asks for it too.
        Activity_password_otp_selected_person_new person = follow(forgotDialog("6210000033"), Activity_password_otp_selected_person_new.class);
        // For this student the identity label asks for a passport number instead of a card number.
        assertEquals("เลขหนังสือเดินทาง(PassPort ID)", text(person, R.id.textView15));
        Activity_Main main = follow(logIn("6210000033", "Pass#2565"), Activity_Main.class);
        moreMenu(main, 10);
        person = follow(main, Activity_password_otp_selected_person_new.class);
        assertEquals("เลขหนังสือเดินทาง(PassPort ID)", text(person, R.id.textView15));
        // identity accepts the passport number in place of a card number for this student.
        identity(person, "AB1234567", 1999, 11, 20);
    }

    @Test
    public void anUnknownCodeOrAWrongIdentityGoesNoFurther() {
        // A code the server does not know gives the not-found message and starts no screen.
        Activity_login login = forgotDialog("6299999999");
        assertEquals("ไม่มีรหัสนักศึกษาดังกล่าวบนระบบ", shown());
        assertNull(nextStarted(login));

        Activity_password_otp_selected_person_new person = follow(forgotDialog("6210000011"), Activity_password_otp_selected_person_new.class);
        // Only the card number is typed; the birth date is whatever the calendar dialog's positive
        // button accepts, which does not match the stored one.
        type(person, R.id.editTextNumber_otp_person, "1100700000011");
        person.findViewById(R.id.imageView_calendar_label).performClick();
        pressAlert((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        click(person, R.id.button_otp_person);
        assertEquals("ข้อมูลไม่ตรงกับที่ท่านได้ให้ไว้", shown());
        assertNull(nextStarted(person));
    }

    @Test
    public void aWrongPinAWeakPasswordAndAPasswordEditedAfterItsConfirmationAreRefused() throws Exception {
        Activity_password_otp_selected_person_new person = follow(forgotDialog("6210000011"), Activity_password_otp_selected_person_new.class);
        Activity_password_otp_selected_tel_confirm confirm = byPhone(identity(person, "1100700000011", 2001, 3, 15), "0811111111");
        String pin = pin("0811111111");
        // Picks a PIN that surely differs from the real one: if the real PIN is "000000" it enters
        // "111111", otherwise "000000".
        enterPin(confirm, pin.equals("000000") ? "111111" : "000000");
        assertEquals("รหัสเกินกำหนด", shown());
        // The wrong PIN is refused by the server with one 400 response, and the confirm screen
        // stays put.
        assertEquals(1, requests("POST /testApi/otp 400").size());
        assertNull(nextStarted(confirm));

        // The dialog must be closed before the right PIN can be entered.
        press(R.id.btnOk_otp_tel);
        enterPin(confirm, pin);
        Activity_password_otp_change_password change = follow(confirm, Activity_password_otp_change_password.class);
        // Both fields match, so the error label and the message come from the password rule
        // itself.
        newPassword(change, "weakpass1");
        assertEquals(View.VISIBLE, change.findViewById(R.id.textView_hide_text_error_2).getVisibility());
        assertEquals("รหัสผ่านไม่ยืนยันไม่ตรงกัน", shown());
        press(R.id.btnOk_otp_tel);
        type(change, R.id.edit_otp_text_change_password, "Renew#2566");
        type(change, R.id.edit_otp_text_change_password_confirm, "Renew#2566");
        // Changing the first field after the confirm field was typed leaves them different, so the
        // submit below must be refused.
        type(change, R.id.edit_otp_text_change_password, "Renew#2567");
        click(change, R.id.otp_selected_tel_otp_change_password_confirm);
        assertEquals("รหัสผ่านไม่ยืนยันไม่ตรงกัน", shown());
        // Neither refusal sends a change-password request, and the stored password stays the
        // original one.
        assertTrue(requests("PUT /oracle/students/changePasswordAD").isEmpty());
        assertEquals("Bach#2565", api.student("6210000011").getString("password"));
    }

    @Test
    public void aLoneZeroSendsNoPinAndAPinCheckThatReachesNoServerGoesNoFurther() throws Exception {
        Activity_password_otp_selected_new choices = identity(follow(forgotDialog("6210000011"), Activity_password_otp_selected_person_new.class), "1100700000011", 2001, 3, 15);
        click(choices, R.id.otp_selected_tel);
        Activity_password_otp_selected_tel tel = follow(choices, Activity_password_otp_selected_tel.class);
        type(tel, R.id.edit_otp_text_phone, "0811111111");
        // A lone "0" after a valid number must disable the send button again.
        type(tel, R.id.edit_otp_text_phone, "0");
        assertFalse(tel.findViewById(R.id.otp_selected_tel_otp_confirm_c).isEnabled());
        type(tel, R.id.edit_otp_text_phone, "0811111111");
        click(tel, R.id.otp_selected_tel_otp_confirm_c);
        press(R.id.btnOk_otp_tel);
        // The confirm screen takes its PIN-check address when it opens; here it leads to a closed port.
        int closed;
        // Port 0 asks the system for a free port; try-with-resources closes the socket, so nothing
        // listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String base = all_url_api.base();
        // The override is set only while the confirm screen is created and then restored, so the
        // resend below still reaches the fake server.
        System.setProperty(all_url_api.BASE_SETTING, "http://127.0.0.1:" + closed + "/");
        Activity_password_otp_selected_tel_confirm confirm = follow(tel, Activity_password_otp_selected_tel_confirm.class);
        System.setProperty(all_url_api.BASE_SETTING, base);
        click(confirm, R.id.textView_again_otp);
        // Two identical GETs are logged: one from sending on the phone screen and one from the
        // resend link.
        assertEquals(2, requests("GET /testApi/otp?Phone=0811111111&Type=phone&Username=6210000011 200").size());
        enterPin(confirm, pin("0811111111"));
        // Even the right PIN is refused when its check cannot reach a server, and no screen
        // follows.
        assertEquals("รหัสเกินกำหนด", shown());
        assertNull(nextStarted(confirm));
    }

    @Test
    public void theCodeLookupScreenOffersThePhoneAndThePersonCheck() {
        Activity_password_otp_selected selected = start(Activity_password_otp_selected.class);
        type(selected, R.id.editText_otp_studen_code, "6299999999");
        // settle lets the lookup for the typed code finish before the phone option is checked.
        Host.settle();
        // An unknown code leaves the phone option disabled, and a known one enables it.
        assertFalse(selected.findViewById(R.id.otp_selected_tel).isEnabled());
        type(selected, R.id.editText_otp_studen_code, "6210000011");
        Host.settle();
        assertTrue(selected.findViewById(R.id.otp_selected_tel).isEnabled());

        click(selected, R.id.otp_selected_tel);
        Activity_password_otp_selected_tel tel = follow(selected, Activity_password_otp_selected_tel.class);
        assertEquals("เบอร์โทรศัพท์", ((EditText) tel.findViewById(R.id.edit_otp_text_phone)).getHint().toString());

        click(selected, R.id.otp_selected_person);
        Activity_password_otp_selected_person person = follow(selected, Activity_password_otp_selected_person.class);
        // The person screen comes prefilled with the looked-up student's card number.
        assertEquals("1100700000011", text(person, R.id.editTextNumber_otp_person));
        // A birth date typed in this form is refused, and no screen follows.
        type(person, R.id.editTextDate_otp_person, "15/มีนาคม/2544");
        click(person, R.id.button_otp_person);
        assertEquals("ข้อมูลไม่ถูกต้อง", shown());
        assertNull(nextStarted(person));

        click(selected, R.id.button_otp_change_tel);
        // The change-phone button on this screen makes one GET for the JSON root.
        assertEquals(1, requests("GET /?format=json 200").size());
    }

    @Test
    public void theEmailScreenSendsItsTestMailAndThePinComesByResend() throws Exception {
        // Opening the forgot dialog first stores the student's details, and the email request
        // below carries that student code.
        forgotDialog("6210000011");
        Activity_password_otp_selected_email email = start(Activity_password_otp_selected_email.class,
                new Intent(app(), Activity_password_otp_selected_email.class).putExtra("type_otp", "forgot"));
        type(email, R.id.edit_otp_text_email, "somchai@mail.example");
        click(email, R.id.otp_selected_email_otp_confirm_c);
        press(R.id.btnOk_otp_tel);
        // The screen reports one test mail sent before it moves on.
        assertEquals("ส่งอีเมลทดสอบแล้ว 1 ฉบับ", text(email, R.id.textView_otp_send));
        Activity_password_otp_selected_tel_confirm confirm = follow(email, Activity_password_otp_selected_tel_confirm.class);

        click(confirm, R.id.textView_again_otp);
        // The address is URL-encoded in the query, so "@" is sent as %40.
        assertEquals(1, requests("GET /testApi/otp?Email=somchai%40mail.example&Type=email&Username=6210000011 200").size());
        enterPin(confirm, pin("somchai@mail.example"));
        // The email path also ends on the change-password screen, with the forgot type carried
        // through.
        assertEquals("forgot", follow(confirm, Activity_password_otp_change_password.class).getIntent().getStringExtra("type_otp"));
    }

}
