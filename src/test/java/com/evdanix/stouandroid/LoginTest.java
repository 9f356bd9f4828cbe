/*
 * Checks the login screen: that the manifest's launcher entry opens it with its three fields, and
 * where each kind of login attempt leads. A successful attempt stores the student's profile in the
 * UserLogin preferences and opens the main screen. A first login is sent to the identity check,
 * and a wrong or empty password keeps the user on the form.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.evdanix.stouandroid.Login.Activity_login;
import com.evdanix.stouandroid.otp.Activity_password_otp_selected_person_new;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void theAppStartsOnTheLoginForm() throws Exception {
        assertTrue(app() instanceof ApplicationClass);
        // The launcher activity is resolved through the package manager from a MAIN/LAUNCHER
        // intent rather than named, so the test follows whatever the manifest declares.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        String launcher = app().getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        android.app.Activity login = start(Class.forName(launcher).asSubclass(android.app.Activity.class), launch);
        assertTrue(login instanceof Activity_login);
        assertTrue(login.findViewById(R.id.loginAc_user).isShown());
        assertTrue(login.findViewById(R.id.loginAc_pass).isShown());
        assertTrue(login.findViewById(R.id.loginAc_btnLogin).isShown());
    }

    @Test
    public void aStudentLogsIn() {
        Activity_login login = logIn("6210000011", "Bach#2565");
        // Each profile field is stored as a string under its own key, with the birthday in
        // year-month-day form.
        assertEquals("6210000011", prefs("UserLogin").getString("DATA_CODE", null));
        assertEquals("1", prefs("UserLogin").getString("EDU_CODE", null));
        assertEquals("101", prefs("UserLogin").getString("DATA_ID", null));
        assertEquals("นายสมชาย ใจดี", prefs("UserLogin").getString("DATA_NAME", null));
        assertEquals("2001-03-15", prefs("UserLogin").getString("DATA_DATE", null));
        // No preference file holds the password itself.
        for (String file : new String[]{"UserLogin", "test"}) assertFalse(file, prefs(file).getAll().containsValue("Bach#2565"));
        // The main screen is expected to start only after the stored fields have been checked.
        next(login, Activity_Main.class);
    }

    @Test
    public void aStudentWithoutABirthdayStillLogsIn() throws Exception {
        // An empty birthday must not stop the login from reaching the main screen.
        api.student("6210000011").put("birthday", "");
        next(logIn("6210000011", "Bach#2565"), Activity_Main.class);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Activity_login login = logIn("6210000011", "wrong");
        // The api replies 401 and the app shows an alert. Once it is dismissed, the password field
        // is empty and no screen has started.
        assertEquals("รหัสนักศึกษาหรือรหัสผ่านไม่ถูกต้อง", alertMessage());
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", text(login, R.id.loginAc_pass));
        assertEquals(1, requests("POST /oracle/students/loginAD 401").size());
        assertEquals(null, nextStarted(login));
    }

    @Test
    public void anEmptyPasswordIsNotSent() {
        // An empty password is caught before any request is made. The request pattern here names
        // no status, so a login request with any reply would fail the check.
        logIn("6210000011", "");
        assertEquals("กรุณากรอกรหัสผ่านให้ครบถ้วน",
                alertMessage());
        assertTrue(requests("POST /oracle/students/loginAD").isEmpty());
    }

    @Test
    public void aFirstLoginGoesToTheIdentityCheck() {
        // This account's login leads to the OTP selection screen, with type_otp "first", instead
        // of to the main screen.
        Activity_login login = logIn("6210000022", "First#2565");
        Intent next = next(login, Activity_password_otp_selected_person_new.class);
        assertEquals("first", next.getStringExtra("type_otp"));
    }
}
