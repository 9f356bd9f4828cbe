/*
 * Exercises the main screen's personal and more tabs and the screens they open. The personal tab
 * is checked for the fields it fills from the api and for how bachelor and graduate records
 * differ. It is also checked against a missing record, and against a failed load cut short by
 * leaving the tab. The more tab is a grid of entries: the helpers tap each entry by position and
 * compare the intent it starts with the screen expected, which fixes the menu order for each
 * education level and type code. The language setting, the chatbot link, logout and two standalone
 * activities are covered at the end.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.stouandroid.Calendar.activities_calendar_main_fragment;
import com.evdanix.stouandroid.ContactUs.ActivityContactUs;
import com.evdanix.stouandroid.Delivery.Fragment_more_status_document;
import com.evdanix.stouandroid.Exam.exam_schedule;
import com.evdanix.stouandroid.Grade.academic_history_bachelor;
import com.evdanix.stouandroid.Grade.academic_history_pandit;
import com.evdanix.stouandroid.Homework.Fragment_more_homework_assignment;
import com.evdanix.stouandroid.Language.Fragment_setting;
import com.evdanix.stouandroid.Login.Activity_login;
import com.evdanix.stouandroid.Progress.Fragment_more_progress;
import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.StudentInfo.Activity_personal_edit;
import com.evdanix.stouandroid.TrainingSeminar.Fragment_more_semina_intense_subj;
import com.evdanix.stouandroid.TrainingSeminar.Semina_intense_subj2;
import com.evdanix.stouandroid.TransferMap.Fragment_more_move_examlocation;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import apphost.Host;

public class MoreTest extends AppTest {

    /** The main screen of a logged-in student, on the tab given. */
    private static ActivityController<Activity_Main> mainOn(int tab, Intent intent) {
        // setup runs create, start and resume, and settling afterwards lets the tab's first loads
        // finish before the tab is tapped.
        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class, intent).setup();
        Host.settle();
        click(main.get(), tab);
        return main;
    }

    private static RecyclerView menu(Activity main) {
        // A 4000-pixel height lays out the whole grid at once. RecyclerView creates children only
        // for the area it lays out, and getChildAt is used with positions up to 14.
        return laidOut(main.findViewById(R.id.grid_view_image_text), 480, 4000);
    }

    private static String label(Activity main, int entry) {
        return text(menu(main).getChildAt(entry), R.id.android_gridview_text);
    }

    /** Taps each menu entry in turn and checks the screen it starts (null: none). */
    private static void assertEntries(Activity main, Object... entryAndScreen) {
        // Arguments come in pairs of entry position and expected class, or null for no screen; an
        // odd count reads past the end on the last pair. Each tap's started intent is taken before
        // the next tap, so results never mix between entries.
        for (int i = 0; i < entryAndScreen.length; i += 2) {
            menu(main).getChildAt((Integer) entryAndScreen[i]).performClick();
            Intent started = nextStarted(main);
            String expected = entryAndScreen[i + 1] == null ? null : ((Class<?>) entryAndScreen[i + 1]).getName();
            // The message names the entry position, so a failure shows which tap opened the wrong
            // screen.
            assertEquals("entry " + entryAndScreen[i], expected, started == null ? null : started.getComponent().getClassName());
        }
    }

    private static void assertChatbotAndLogout(Activity main, int chatbot, int logout) {
        menu(main).getChildAt(chatbot).performClick();
        Intent chooser = nextStarted(main);
        // The chatbot entry opens a chooser, and the address is read from the VIEW intent the
        // chooser wraps.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://eduapp.university.example/chatbot", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // A marker value is written first so that an empty UserOtpDetail afterwards proves logout
        // cleared it, rather than showing it was never filled.
        prefs("UserOtpDetail").edit().putString("DATA_STUDENCODE", "x").commit();
        menu(main).getChildAt(logout).performClick();
        assertEquals("คุณต้องการออกจากระบบใช่หรือไม่", alertMessage());
        // The negative button is the one that confirms logout here, and both preference files must
        // be empty afterwards.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs("UserLogin").getAll().isEmpty());
        assertTrue(prefs("UserOtpDetail").getAll().isEmpty());
        next(main, Activity_login.class);
        // Logout starts the login screen and finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void thePersonalTabShowsTheRecordAndTheEditSavesEmailAndMobile() {
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        ActivityController<Activity_Main> main = mainOn(R.id.tab_person, null);
        Activity screen = main.get();
        assertEquals("นายสมชาย ใจดี", text(screen, R.id.personFullname));
        assertEquals("6210000011", text(screen, R.id.personCode));
        assertEquals("somchai@mail.example", text(screen, R.id.personEmail));
        assertEquals("0811111111", text(screen, R.id.personMobile));
        assertEquals("การจัดการทั่วไป", text(screen, R.id.personSubMajor));
        assertEquals("1100700000011", text(screen, R.id.personIdText));
        // For this bachelor student the program heading and value stay hidden, whereas the
        // graduate test expects them visible.
        assertEquals(View.GONE, screen.findViewById(R.id.personProgramHeader).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.personProgram).getVisibility());
        // The logo is fetched exactly once, while the photo may be requested more than once. The
        // photo path groups by the first two digits of the student code, so 6210000011 sits under
        // 62.
        assertEquals(1, requests("GET /logo1 200").size());
        assertTrue(requests("GET /Personal_img/62/6210000011.jpg 200").size() > 0);

        // The edit button is hidden by the tab (setVisibility GONE); its listener is still joined.
        assertEquals(View.GONE, screen.findViewById(R.id.personEditBtn).getVisibility());
        screen.findViewById(R.id.personEditBtn).performClick();
        Intent edit = next(screen, Activity_personal_edit.class);
        // The edit screen is built separately from the captured intent, since Robolectric records
        // started activities without running them.
        Activity_personal_edit editor = Robolectric.buildActivity(Activity_personal_edit.class, edit).setup().get();
        assertEquals("somchai@mail.example", text(editor, R.id.personal_edit_email));
        type(editor, R.id.personal_edit_email, "somchai.j@mail.example");
        type(editor, R.id.personal_edit_mobile, "0899999999");
        // Saving finishes the editor with RESULT_OK and writes the new mobile number into
        // UserLogin.
        click(editor, R.id.personal_edit_save);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("0899999999", prefs("UserLogin").getString("DATA_MOBILE", null));

        // After a pause and resume of the main screen, the personal tab shows the edited email and
        // mobile.
        main.pause().resume();
        Host.settle();
        assertEquals("somchai.j@mail.example", text(screen, R.id.personEmail));
        assertEquals("0899999999", text(screen, R.id.personMobile));
    }

    @Test
    public void aGraduateSeesTheProgramAndTheStandInPhotoAndAMissingRecordSaysSo() {
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        Activity screen = mainOn(R.id.tab_person, null).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.personProgram).getVisibility());
        assertEquals("บริหารธุรกิจมหาบัณฑิต", text(screen, R.id.personProgram));
        // The graduate photo answers 404, and the test expects only that single attempt.
        assertEquals(1, requests("GET /Personal_img/62/6230000055.jpg 404").size());

        // This code is unknown to the api, so the personal record request answers 404. The first
        // child of the scroll area then shows a message in place of the record.
        loggedInAs("6299999999", "999", "1", "-");
        screen = mainOn(R.id.tab_person, null).get();
        assertEquals(1, requests("GET /personal_detail/6299999999 404").size());
        assertEquals("ไม่พบข้อมูล", ((TextView) ((android.view.ViewGroup) screen.findViewById(R.id.constrainLayout_inScrollView_Person)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aRecordWithoutTheForecastYearIsFilledUpToAMissingFieldAndTheLoadingEnds() throws Exception {
        JSONObject personal = api.student("6210000011").getJSONObject("personal");
        // Both fields are removed before login, so the tab's only load sees a record that lacks
        // them.
        personal.remove("FORECAST_YEAR");
        personal.remove("PRO_NAME");
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        Activity screen = mainOn(R.id.tab_person, null).get();
        // The other fields are still filled, and the loading dialog ends closed rather than left
        // showing.
        assertEquals("2/2568", text(screen, R.id.personCount3Edution));
        assertEquals("นักศึกษาปกติ", text(screen, R.id.personStatus));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingThePersonalTabBeforeAFailedLoadEndsIsNoCrash() {
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        Activity_Main main = start(Activity_Main.class);
        // With busy set, the personal record request is answered with 503, as the request check
        // below confirms.
        api.busy = true;
        main.findViewById(R.id.tab_person).performClick();
        // Executing pending transactions swaps the fragments at once, so the personal tab is
        // already replaced when its failed reply arrives during settle. The test passes by not
        // throwing.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.tab_more).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Host.settle();
        assertEquals(1, requests("GET /personal_detail/6210000011 503").size());
    }

    @Test
    public void theLanguageSettingReopensTheMainScreenInThatLanguage() {
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        Activity main = mainOn(R.id.tab_more, null).get();
        assertEquals("ปฏิทินกิจกรรม", label(main, 0));
        // Entry 11 opens the settings screen, which is then run on its own from the captured
        // intent.
        menu(main).getChildAt(11).performClick();
        Fragment_setting setting = Robolectric.buildActivity(Fragment_setting.class, nextStarted(main)).setup().get();
        assertEquals("เวอร์ชั่น : 1.2.76", text(setting, R.id.versionTextView));

        // Choosing English stores "en" under languageToLoad and starts the main screen again with
        // FLAG_ACTIVITY_CLEAR_TOP set.
        setting.findViewById(R.id.checkedTextView_Eng).performClick();
        assertEquals("en", prefs("UserLogin").getString("languageToLoad", null));
        Intent reopen = next(setting, Activity_Main.class);
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The main screen rebuilt from that intent shows its grid labels in English, with the last
        // entry at position 14.
        main = mainOn(R.id.tab_more, reopen).get();
        assertEquals("Activity Calendar", label(main, 0));
        assertEquals("Logout", label(main, 14));

        // Switching back stores "th", and the next main screen shows the Thai label again.
        setting.findViewById(R.id.checkedTextView_thai).performClick();
        assertEquals("th", prefs("UserLogin").getString("languageToLoad", null));
        main = mainOn(R.id.tab_more, nextStarted(setting)).get();
        assertEquals("ออกจากระบบ", label(main, 14));
    }

    @Test
    public void theBachelorMenuOpensEachScreenAndLogsOut() {
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        // The type code S02 is written after login, so this student's menu leaves every tapped
        // entry open.
        prefs("UserLogin").edit().putString("EDU_TYPE_CODE", "S02").commit();
        Activity main = mainOn(R.id.tab_more, null).get();
        // The bachelor grid has 15 entries. Position 10 is not tapped here, 12 opens the contact
        // screen, and 13 and 14 are the chatbot and logout.
        assertEquals(15, menu(main).getAdapter().getItemCount());
        assertEntries(main, 0, activities_calendar_main_fragment.class, 1, exam_schedule.class, 2, academic_history_bachelor.class,
                3, Fragment_more_progress.class, 4, Fragment_history_register.class, 5, Fragment_more_status_document.class,
                6, Semina_intense_subj2.class, 7, Fragment_more_homework_assignment.class, 8, Fragment_more_move_examlocation.class,
                9, Fragment_more_semina_intense_subj.class, 11, Fragment_setting.class);
        menu(main).getChildAt(12).performClick();
        ActivityContactUs contact = Robolectric.buildActivity(ActivityContactUs.class, nextStarted(main)).setup().get();
        // The contact screen's first text, inside the first child of its content view, is checked
        // by its opening word only.
        View where = ((android.view.ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) ((android.view.ViewGroup) where).getChildAt(0)).getText().toString().startsWith("ติดต่อ"));
        assertChatbotAndLogout(main, 13, 14);
    }

    @Test
    public void theBachelorEntriesThatTheTypeCodeBarsShowTheRefusal() {
        loggedInAs("6210000033", "103", "1", "Mr. John Smith");
        // With type code S11, entries 3, 4, 6, 7 and 9 answer with a refusal alert and start
        // nothing, while 2 and 5 still open their screens.
        prefs("UserLogin").edit().putString("EDU_TYPE_CODE", "S11").commit();
        Activity main = mainOn(R.id.tab_more, null).get();
        for (int entry : new int[]{3, 4, 6, 7, 9}) {
            menu(main).getChildAt(entry).performClick();
            assertEquals("คุณไม่มีสิทธิ์ในการเข้าถึงเมนูนี้", alertMessage());
            // The alert is closed before the next tap, so each refusal checked is the latest
            // dialog.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertNull(nextStarted(main));
        }
        assertEntries(main, 2, academic_history_bachelor.class, 5, Fragment_more_status_document.class);
    }

    @Test
    public void theGraduateMenuOpensEachScreenAndLogsOut() {
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        // The graduate grid has 14 entries in a different order: progress comes second and the
        // graduate history third. Position 8 opens Activity_is_exam and position 9 is not tapped.
        prefs("UserLogin").edit().putString("EDU_TYPE_CODE", "G31").commit();
        Activity main = mainOn(R.id.tab_more, null).get();
        assertEquals(14, menu(main).getAdapter().getItemCount());
        assertEntries(main, 0, activities_calendar_main_fragment.class, 1, Fragment_more_progress.class, 2, academic_history_pandit.class,
                3, Fragment_history_register.class, 4, Fragment_more_status_document.class, 5, Semina_intense_subj2.class,
                6, exam_schedule.class, 7, Fragment_more_move_examlocation.class, 8, Activity_is_exam.class,
                10, Fragment_setting.class, 11, ActivityContactUs.class);
        // The chatbot and logout entries sit one position earlier than in the bachelor grid.
        assertChatbotAndLogout(main, 12, 13);
    }

    @Test
    public void testwebAndTheMapPageRunWhenStarted() {
        testweb web = Robolectric.buildActivity(testweb.class, new Intent(app(), testweb.class)).setup().get();
        // Tapping this text starts a VIEW intent whose address ends in the bachelor page path.
        web.findViewById(R.id.textView7).performClick();
        Intent view = nextStarted(web);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/main/Bachelor.html"));

        MapsActivityPage maps = start(MapsActivityPage.class);
        // Once started, the map activity must host a SupportMapFragment in its map container.
        assertTrue(maps.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
    }
}
