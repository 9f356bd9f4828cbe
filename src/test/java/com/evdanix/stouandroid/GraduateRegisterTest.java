/*
 * Drives the graduate registration screens end to end through the app's activities and the test
 * api, checking screens, stored selections, logged requests and saved orders. The static
 * DataSelect_pandit lists carry the picked subjects, saved subjects and chosen fees from screen to
 * screen, so every test starts by emptying them. The helpers chain the flow in the order the app
 * needs it. search() seeds the year, term and type id, pick() sends a catalogue row to the
 * selected-subjects screen, conditions() opens the level's fee screen, and confirmConditions()
 * opens the screen that saves or confirms. The fee tests check each total as the sum of subject
 * prices plus the ticked fees.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdanix.stouandroid.Login.Activity_register_popup;
import com.evdanix.stouandroid.RegisPandit.Activity_register_pandit_condition;
import com.evdanix.stouandroid.RegisPandit.Activity_register_pandit_condition_master;
import com.evdanix.stouandroid.RegisPandit.Activity_register_pandit_condition_phd;
import com.evdanix.stouandroid.RegisPandit.Activity_register_pandit_selected_subject;
import com.evdanix.stouandroid.RegisPandit.Activity_register_select_pandit_first;
import com.evdanix.stouandroid.RegisPandit.Fragment_register_search_pandit;
import com.evdanix.stouandroid.RegisPandit.model.PanditCourse;
import com.evdanix.stouandroid.RegisPandit.model.PanditFee;
import com.evdanix.stouandroid.Save.Fragment_history_register;
import com.evdanix.stouandroid.data.DataSelect_pandit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import apphost.Host;

/** Graduate registration (diploma, master, doctorate): register tab, search, conditions and fees, save and confirm. */
public class GraduateRegisterTest extends AppTest {

    @Before
    public void clearSelection() {
        // DataSelect_pandit is reached through its class, so these lists are static and outlive a
        // test; without clearing, subjects picked in one test would count toward the next test's
        // totals and limits.
        DataSelect_pandit.subjectSelected.clear();
        DataSelect_pandit.subjectSaved.clear();
        DataSelect_pandit.feeSelected.clear();
        // Resets the typed other-fee note, which the diploma test asserts after confirming.
        DataSelect_pandit.setRegisterEtcRemark(null);
    }

    /**
     * Casts to the AppCompat dialog because the button and message lookups below need its API; the
     * latest dialog is the one the last click opened.
     */
    private static androidx.appcompat.app.AlertDialog dialog() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        // Reads the platform message view, so it only works for dialogs built with a plain
        // message.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void answerDialog(int button) {
        // Host.settle() runs the work queued by the click, so the next screen or request exists
        // before the caller asserts on it.
        dialog().getButton(button).performClick();
        Host.settle();
    }

    /** The search as the sub-type screen opens it, after the register tab stored the year and term. */
    private static Fragment_register_search_pandit search(String term, int typeId, String typeCode) {
        // Stores the same shared values the register tab stores before it opens the search, so a
        // test can start the search directly with a fixed year.
        DataSelect_pandit.setRegisterYear("2567");
        DataSelect_pandit.setRegisterTerm(term);
        DataSelect_pandit.setRegisterTypeId(typeId);
        // The type id travels as a string extra and as an integer in DataSelect_pandit; both are
        // set, because the search reads the extras and later screens read the shared value.
        return start(Fragment_register_search_pandit.class, new Intent(app(), Fragment_register_search_pandit.class)
                .putExtra("IdRegister_selected", String.valueOf(typeId)).putExtra("TypeRegister_Code", typeCode));
    }

    /** Picks a catalogue row, with or without the book, and follows to the selected-subjects screen. */
    private static Activity_register_select_pandit_first pick(Activity search, int position, boolean book) {
        // A row's radio buttons choose the book price before btn_buy adds the subject; clicking
        // btn_buy alone keeps whichever radio is checked.
        View row = row(search, R.id.ListView_Save, position);
        row.findViewById(book ? R.id.radio_buy : R.id.radio_notbuy).performClick();
        click(row, R.id.btn_buy);
        // next() returns the intent the search started, and start() launches it, so the returned
        // screen shows the selection as it now stands.
        return start(Activity_register_select_pandit_first.class, next(search, Activity_register_select_pandit_first.class));
    }

    /** From the selected-subjects screen, Next to the level's condition screen. */
    private static <T extends Activity> T conditions(Activity first, Class<T> screen) {
        // On the selected-subjects screen, save_resgis_btn moves on to the conditions; on the
        // final screen the same id saves.
        click(first, R.id.save_resgis_btn);
        return start(screen, next(first, screen));
    }

    /** Confirms a condition screen and opens the screen that saves. */
    private static Activity_register_pandit_selected_subject confirmConditions(Activity screen) {
        click(screen, R.id.btnNext);
        // The negative button is the one that proceeds: only after it does the condition screen
        // start the saving screen.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        return start(Activity_register_pandit_selected_subject.class, next(screen, Activity_register_pandit_selected_subject.class));
    }

    // ---- 1. the register tab: year and term, then type and sub-type ----

    @Test
    public void theRegisterTabLeadsThroughTypeAndSubTypeToTheSearch() {
        // Student 301 is at level 3; the year spinner's length depends on the level (7 entries
        // here, 10 for level 4 in the next test).
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        Activity_Main main = start(Activity_Main.class);
        click(main, R.id.tab_register);
        Spinner year = main.findViewById(R.id.spinner_year_type);
        Spinner term = main.findViewById(R.id.spinner_semester_type);
        assertEquals(7, items(year).size());
        assertEquals(Arrays.asList("ภาคการศึกษา", "ภาคเรียนที่1", "ภาคเรียนที่2", "ภาคพิเศษ"), items(term));
        // The term spinner stays disabled until a year is picked.
        assertFalse(term.isEnabled());

        click(main, R.id.btn_view_subject);
        assertEquals("กรุณาเลือกปีการศึกษา", alertMessage());
        // Index 0 is the prompt entry, so index 1 is the first real year.
        String thisYear = items(year).get(1);
        select(year, thisYear);
        assertTrue(term.isEnabled());
        click(main, R.id.btn_view_subject);
        assertEquals("กรุณาเลือกภาคการศึกษา", alertMessage());
        select(term, "ภาคพิเศษ");
        click(main, R.id.btn_view_subject);
        Intent toType = next(main, Activity_Main.class);
        assertTrue(toType.getBooleanExtra("panditRegister", false));
        assertEquals(thisYear, DataSelect_pandit.getRegisterYear());
        // The special-term entry, the fourth in the list, is stored as term code "5", not as its
        // position.
        assertEquals("5", DataSelect_pandit.getRegisterTerm());

        // A type screen the server cannot load says so.
        api.busy = true;
        // With api.busy set, the type screen's load fails and it shows the toast instead of the
        // types.
        start(Activity_Main.class, toType);
        assertEquals("โหลดข้อมูลไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
        api.busy = false;

        Activity_Main typeTab = start(Activity_Main.class, toType);
        Spinner types = typeTab.findViewById(R.id.spinner_register_type);
        assertEquals(Arrays.asList("ประเภทการลงทะเบียนเรียน", "ลงทะเบียนเรียน", "ชำระเพิ่มเติม", "ลาพักการศึกษา"), items(types));
        // The type list is fetched by the student's level, 3, and the leave check by year, term
        // code 5 and student 301.
        assertEquals(1, requests("GET /register_F/3 200").size());
        assertEquals(1, requests("GET /Check_register_leave/" + thisYear + "/5/301 200").size());
        click(typeTab, R.id.btn_view_subject);
        assertEquals("กรุณาเลือกประเภทการลงทะเบียนเรียน", alertMessage());
        select(types, "ลงทะเบียนเรียน");
        click(typeTab, R.id.btn_view_subject);
        Intent toSubType = next(typeTab, Activity_Main.class);
        assertTrue(toSubType.getBooleanExtra("panditTypeRegister", false));
        // The first real type entry has id 1; the type screen sends it to the sub-type screen as a
        // string.
        assertEquals("1", toSubType.getStringExtra("IdRegister_selected"));

        Activity_Main subTypeTab = start(Activity_Main.class, toSubType);
        Spinner subTypes = subTypeTab.findViewById(R.id.spinner_register_type);
        assertEquals(Arrays.asList("โปรดเลือกประเภทย่อยการลงทะเบียน", "ลงทะเบียนเรียนชุดวิชา", "ลงทะเบียนวิทยานิพนธ์"), items(subTypes));
        select(subTypes, "ลงทะเบียนวิทยานิพนธ์");
        click(subTypeTab, R.id.btn_view_subject);
        Intent toSearch = next(subTypeTab, Fragment_register_search_pandit.class);
        // The third sub-type entry carries id 32 and code M02, and the same id is stored as an
        // Integer in DataSelect_pandit.
        assertEquals("32", toSearch.getStringExtra("IdRegister_selected"));
        assertEquals("M02", toSearch.getStringExtra("TypeRegister_Code"));
        assertEquals(Integer.valueOf(32), DataSelect_pandit.getRegisterTypeId());
    }

    @Test
    public void theConditionsButtonShowsTheLevelsConditionsAndComesBackToTheTab() {
        loggedInAs("6240000066", "401", "4", "นายประเสริฐ ค้นคว้า");
        Activity_Main main = start(Activity_Main.class);
        click(main, R.id.tab_register);
        // Student 401 is at level 4, whose year list has 10 entries.
        assertEquals(10, items(main.findViewById(R.id.spinner_year_type)).size());
        click(main, R.id.btnRegis_condition);
        Intent toPopup = next(main, Activity_register_popup.class);
        // CallFrom tells the shared popup which flow it belongs to, so its text is the graduate
        // one and its button returns to the main screen.
        assertEquals("PanditRegister", toPopup.getStringExtra("CallFrom"));
        Activity_register_popup popup = start(Activity_register_popup.class, toPopup);
        assertTrue(text(popup, R.id.registerPopupAc_textView02).startsWith("นักศึกษาปริญญาเอกลงทะเบียนชุดวิชา"));
        ((CheckBox) popup.findViewById(R.id.checkBoxRegis)).setChecked(true);
        // The popup's button continues only with the checkbox ticked.
        click(popup, R.id.registerPopupAc_btnLogin);
        Activity_Main back = start(Activity_Main.class, next(popup, Activity_Main.class));
        // Returning to the tab rebuilds the term list; for this student it has no special term,
        // three entries against four in the first test.
        assertEquals(Arrays.asList("ภาคการศึกษา", "ภาคเรียนที่1", "ภาคเรียนที่2"), items(back.findViewById(R.id.spinner_semester_type)));
    }

    // ---- 2. the catalogue search and picking subjects ----

    @Test
    public void theSearchListsTheCatalogueOfTheTypeAndPicksSubjects() {
        loggedInAs("6220000044", "201", "2", "นายวิชัย ตั้งใจ");
        // Year is fixed inside search(); the catalogue request is keyed by year, term, student
        // code and type code, and the news request by type id, year and term.
        Fragment_register_search_pandit search = search("1", 21, "P01");
        assertEquals(1, requests("GET /register_search_pundit/2567/1/6220000044/P01 200").size());
        assertEquals(1, requests("GET /news_register/21/2567/1 200").size());
        ListView list = search.findViewById(R.id.ListView_Save);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(search, R.id.ListView_Save, 0);
        assertEquals("20701", text(first, R.id.textCourseCode));
        // Level 2 rows show both prices on the radio labels, and the book option starts checked.
        assertEquals("ซื้อหนังสือ : 3,500 บาท", text(first, R.id.radio_buy));
        assertEquals("ไม่ซื้อหนังสือ : 2,500 บาท", text(first, R.id.radio_notbuy));
        assertTrue(((RadioButton) first.findViewById(R.id.radio_buy)).isChecked());

        // No subject yet: the bottom button does nothing.
        click(search, R.id.Fragment_Register_Activity_SearchRegister);
        // nextStarted returns null when no activity was started, which is how the ignored click is
        // proved.
        assertNull(nextStarted(search));

        // Row 0 without the book costs 2,500 and is stored with book flag "N".
        Activity_register_select_pandit_first chosen = pick(search, 0, false);
        assertEquals("N", ((PanditCourse) DataSelect_pandit.subjectSelected.get(0)).getSelectedBook());
        assertEquals("2,500", text(chosen, R.id.textView3));
        assertTrue(text(chosen, R.id.textView5).startsWith("หมายเหตุ : ค่าธรรมเนียมแรกเข้าชำระเฉพาะภาคการศึกษาแรก"));

        row(search, R.id.ListView_Save, 0).findViewById(R.id.btn_buy).performClick();
        // Adding the same row again is refused with a dialog and nothing is started.
        assertEquals("คุณได้เลือกวิชานี้ไปแล้ว กรุณาเลือกวิชาอื่น", dialogMessage());
        Activity_register_select_pandit_first both = pick(search, 1, true);
        // Row 1 with the book adds 3,200: 2,500 + 3,200 = 5,700, and both subjects are listed.
        assertEquals("5,700", text(both, R.id.textView3));
        assertEquals(2, ((ListView) both.findViewById(R.id.ListView_Save)).getAdapter().getCount());
    }

    @Test
    public void theSearchShowsEachLevelsPricesAndCountsSavedSubjects() {
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        Fragment_register_search_pandit master = search("1", 31, "M01");
        // The master's seeded order already holds 32701 for 2567/1.
        assertEquals(1, DataSelect_pandit.subjectSaved.size());
        // Each row's starting radio differs here: row 0 starts on the book price, row 1 on the
        // no-book price.
        assertTrue(((RadioButton) row(master, R.id.ListView_Save, 0).findViewById(R.id.radio_buy)).isChecked());
        assertTrue(((RadioButton) row(master, R.id.ListView_Save, 1).findViewById(R.id.radio_notbuy)).isChecked());
        pick(master, 1, false);
        row(master, R.id.ListView_Save, 0).findViewById(R.id.btn_buy).performClick();
        // Row 0 was never picked in this test, so the refusal comes from the subject already saved
        // in the order.
        assertEquals("คุณได้เลือกวิชานี้ไปแล้ว กรุณาเลือกวิชาอื่น", dialogMessage());
        // Padding the selection with empty courses: 1 saved + 1 picked + 3 added = 5, the limit
        // the next refusal names.
        for (int i = 0; i < 3; i++) DataSelect_pandit.subjectSelected.add(new PanditCourse());
        row(master, R.id.ListView_Save, 0).findViewById(R.id.btn_buy).performClick();
        assertEquals("ไม่สามารถเลือกชุดวิชาได้เนื่องจากลงทะเบียนครบ 5 ชุดวิชาแล้ว", dialogMessage());

        DataSelect_pandit.subjectSelected.clear();
        loggedInAs("6240000066", "401", "4", "นายประเสริฐ ค้นคว้า");
        Fragment_register_search_pandit doctor = search("1", 41, "D01");
        // Level 4 rows show no prices on the radio labels.
        assertEquals("ซื้อหนังสือ", text(row(doctor, R.id.ListView_Save, 0), R.id.radio_buy));
        assertEquals("ไม่ซื้อหนังสือ", text(row(doctor, R.id.ListView_Save, 0), R.id.radio_notbuy));
        Fragment_register_search_pandit otherType = search("1", 42, "D02");
        // The catalogue depends on the type code: D02 lists one row.
        assertEquals(1, ((ListView) otherType.findViewById(R.id.ListView_Save)).getAdapter().getCount());
        Fragment_register_search_pandit otherTerm = search("2", 41, "D01");
        // For a term with no catalogue, the list is hidden instead of shown empty.
        assertEquals(View.GONE, otherTerm.findViewById(R.id.ListView_Save).getVisibility());
    }

    // ---- 3. the level's condition screen and fees ----

    @Test
    public void theDiplomaConditionsAddTheEntranceFeeAndTheTypedOtherFee() {
        loggedInAs("6220000044", "201", "2", "นายวิชัย ตั้งใจ");
        // Row 0 with the book (3,500) is the only subject on this screen.
        Activity_register_pandit_condition screen = conditions(pick(search("1", 21, "P01"), 0, true), Activity_register_pandit_condition.class);
        CheckBox entrance = screen.findViewById(R.id.checkBox);
        assertEquals("ค่าธรรมเนียมแรกเข้า ( 1000 บาท) ชำระเฉพาะการเรียนแรกที่เข้าเรียน", entrance.getText().toString());
        entrance.setChecked(true);
        EditText amount = screen.findViewById(R.id.edtText_amount);
        // The other-fee amount stays disabled until its checkbox is ticked.
        assertFalse(amount.isEnabled());
        ((CheckBox) screen.findViewById(R.id.checkBox2)).setChecked(true);
        assertTrue(amount.isEnabled());
        // The amount field takes digits only: the letter typed in between is dropped.
        typeKeys(amount, "2x50");
        assertEquals("250", amount.getText().toString());
        type(screen, R.id.edtText6_expenses, "ค่าเอกสาร");

        Activity_register_pandit_selected_subject selected = confirmConditions(screen);
        // Each ticked fee gets its own line, followed by the typed note; the total is 3,500 +
        // 1,000 + 250 = 4,750.
        assertEquals("ค่าธรรมเนียมแรกเข้า 1000 บาท\nค่าใช้จ่ายอื่นๆ 250 บาท\nค่าเอกสาร", text(selected, R.id.textEducationFee));
        assertEquals("4,750", text(selected, R.id.textView3));
        assertEquals("ค่าเอกสาร", DataSelect_pandit.getRegisterEtcRemark());
        assertTrue(text(selected, R.id.textView5).startsWith("หมายเหตุ : ค่าธรรมเนียมแรกเข้า"));
    }

    @Test
    public void aFailedEntranceFeeShowsNoAmountAndTheOtherFeesStillCount() throws Exception {
        loggedInAs("6220000044", "201", "2", "นายวิชัย ตั้งใจ");
        // Removing the entrance fee from the api data makes its fetch answer 404.
        api.data.getJSONObject("graduateFees").remove("Pandit/1");
        Activity_register_pandit_condition screen = conditions(pick(search("1", 21, "P01"), 1, false), Activity_register_pandit_condition.class);
        assertEquals(1, requests("GET /Fees/Pandit/1 404").size());
        // The failed fetch leaves the fee value null; the label prints it as text and the checkbox
        // is disabled so it can't be added.
        assertEquals("ค่าธรรมเนียมแรกเข้า ( null บาท) ชำระเฉพาะการเรียนแรกที่เข้าเรียน", text(screen, R.id.checkBox));
        assertFalse(screen.findViewById(R.id.checkBox).isEnabled());
        ((CheckBox) screen.findViewById(R.id.checkBox2)).setChecked(true);
        typeKeys(screen.findViewById(R.id.edtText_amount), "300");
        Activity_register_pandit_selected_subject selected = confirmConditions(screen);
        assertEquals("ค่าใช้จ่ายอื่นๆ 300 บาท", text(selected, R.id.textEducationFee));
        // Only the other fee counts: 2,400 for row 1 without the book + 300 = 2,700.
        assertEquals("2,700", text(selected, R.id.textView3));
    }

    @Test
    public void theMasterConditionsShowTheFourFeesFromTheServer() {
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        Activity_register_pandit_condition_master screen = conditions(pick(search("1", 31, "M01"), 1, false), Activity_register_pandit_condition_master.class);
        // The master screen builds its four fee labels from values the server sends.
        assertEquals("ค่าบำรุงการศึกษา (5000 บาท)", text(screen, R.id.checkBox3));
        assertEquals("ค่าบำรุงห้องสมุด (500 บาท)", text(screen, R.id.checkBox4));
        assertEquals("ค่าธรรมเนียมแรกเข้า (1000 บาท) ชำระเฉพาะภาคเรียนแรก", text(screen, R.id.checkBox));
        assertEquals("ค่าธรรมเนียมเพื่อพัฒนาสื่อการศึกษาตลอดหลักสูตร (2000 บาท) เฉพาะภาคเรียนแรก", text(screen, R.id.checkBoxMedia));
        ((CheckBox) screen.findViewById(R.id.checkBox3)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkBoxMedia)).setChecked(true);
        Activity_register_pandit_selected_subject selected = confirmConditions(screen);
        // 4,200 for row 1 without the book + 5,000 education fee + 2,000 media fee = 11,200; the
        // unticked library and entrance fees add nothing.
        assertEquals("11,200", text(selected, R.id.textView3));
        // feeSelected holds the ticked fees in screen order, each with its fee code.
        assertEquals(Arrays.asList("educationFee", "mediaFee"), Arrays.asList(
                ((PanditFee) DataSelect_pandit.feeSelected.get(0)).getFeeCode(), ((PanditFee) DataSelect_pandit.feeSelected.get(1)).getFeeCode()));
    }

    @Test
    public void theDoctorConditionsShowTheExamFeesAndTheFlatFeeOfTheStudentsMajor() {
        // Log-in stores the student's faculty, subject and major: the flat fee is the seeded row's.
        next(logIn("6240000066", "Doct#2565"), Activity_Main.class);
        // Logging in through the login screen, not loggedInAs, is what stores the faculty, subject
        // and major the flat-fee lookup needs.
        Activity_register_select_pandit_first first = pick(search("1", 41, "D01"), 0, true);
        Activity_register_pandit_condition_phd screen = conditions(first, Activity_register_pandit_condition_phd.class);
        assertEquals("ค่าธรรมเนียมแรกเข้า (2,000 บาท) ชำระเฉพาะภาคเรียนแรก", text(screen, R.id.checkBox));
        assertEquals("ค่าลงทะเบียนสอบวัดคุณสัมบัติ (3,000 บาท)", text(screen, R.id.checkBox2));
        assertEquals("ค่าธรรมเนียมสอบปกป้องดุษฎีนิพนธ์ (10,000 บาท)", text(screen, R.id.checkBox3));
        assertEquals("เหมาจ่าย 60,000 บาท", text(screen, R.id.RadioButton));
        assertEquals("เหมาจ่าย 30,000 บาท (ครบ 6 ภาค)", text(screen, R.id.RadioButton2));
        // The second flat-fee option is chosen by clicking, so the radio group's listener runs.
        screen.findViewById(R.id.RadioButton2).performClick();
        ((CheckBox) screen.findViewById(R.id.checkBox2)).setChecked(true);
        Activity_register_pandit_selected_subject selected = confirmConditions(screen);
        // The summary names the exam fee with a spelling that differs from the checkbox label on
        // the screen before.
        assertEquals("เหมาจ่าย 30,000 บาท\nค่าลงทะเบียนสอบวัดคุณสมบัติ 3,000 บาท", text(selected, R.id.textEducationFee));
        // 30,000 flat fee + 3,000 exam fee leaves 7,000 for row 0 with the book in the 40,000
        // total.
        assertEquals("40,000", text(selected, R.id.textView3));
        assertTrue(text(selected, R.id.textView5).startsWith("หมายเหตุ : นักศึกษาปริญญาเอกชำระค่าธรรมเนียมแบบเหมาจ่าย"));
    }

    // ---- 4. save and confirm ----

    @Test
    public void savingStoresTheOrderWithItsSubjectsAndFeesAndOpensHistoryOnceTheServerTakesThem() throws Exception {
        loggedInAs("6220000044", "201", "2", "นายวิชัย ตั้งใจ");
        Fragment_register_search_pandit search = search("1", 21, "P01");
        // The first pick is ignored; the second pick on the same search screen opens the
        // selected-subjects screen holding both subjects.
        pick(search, 0, true);
        Activity_register_pandit_condition screen = conditions(pick(search, 1, false), Activity_register_pandit_condition.class);
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        Activity_register_pandit_selected_subject selected = confirmConditions(screen);
        // 3,500 for row 0 with the book + 2,400 for row 1 without + 1,000 entrance fee = 6,900.
        assertEquals("6,900", text(selected, R.id.textView3));

        api.busy = true;
        click(selected, R.id.save_resgis_btn);
        // The negative button confirms the save alert, as it does on the condition screens.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, requests("POST /registers_graduate 503").size());
        assertNull(nextStarted(selected));
        // A failed save keeps the selection, so the user can try again from the same screen.
        assertEquals(2, DataSelect_pandit.subjectSelected.size());

        api.busy = false;
        click(selected, R.id.save_resgis_btn);
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        // A successful save makes two 200 POSTs to this endpoint.
        assertEquals(2, requests("POST /registers_graduate 200").size());
        Intent history = next(selected, Fragment_history_register.class);
        // CLEAR_TOP drops the registration screens under the history, so going back does not
        // return to a saved basket.
        assertTrue((history.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(DataSelect_pandit.subjectSelected.isEmpty());

        // Looks up the saved order by student 201 and type id 21; each line summary is code, book
        // flag and price.
        JSONObject order = orderOf("201", 21);
        assertEquals(Arrays.asList("20701/Y/3500", "20702/N/2400"), lineSummaries(order));
        assertEquals("2567", order.getString("year"));
        assertEquals("P01", order.getJSONObject("regisType").getString("typeCode"));
        assertEquals("N", order.getString("confirm"));
        // checkFee holds the entrance fee that was ticked; checkEtcFee is 0 because the other fee
        // was not.
        assertEquals(1000, order.getInt("checkFee"));
        assertEquals(0, order.getInt("checkEtcFee"));
    }

    @Test
    public void confirmingAddsToTheSavedOrderConfirmsItAndOpensMainThenHistory() throws Exception {
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        Activity_register_pandit_condition_master screen = conditions(pick(search("1", 31, "M01"), 1, false), Activity_register_pandit_condition_master.class);
        ((CheckBox) screen.findViewById(R.id.checkBox3)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkBox4)).setChecked(true);
        Activity_register_pandit_selected_subject selected = confirmConditions(screen);
        click(selected, R.id.confrim_regis_btn);
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        // Confirming posts to a different endpoint from saving and goes straight to confirmation.
        assertEquals(1, requests("POST /Register_subject_Graduate 200").size());
        // The latest start first: history sits on top of the main screen.
        next(selected, Fragment_history_register.class);
        next(selected, Activity_Main.class);

        JSONObject order = orderOf("301", 31);
        // Id 20 is the master's seeded order: the picked subject joins it instead of opening a new
        // order.
        assertEquals(20, order.getInt("id"));
        // 32701 comes from the seeded order and 32702 from this test's pick without the book.
        assertEquals(Arrays.asList("32701/Y/4500", "32702/N/4200"), lineSummaries(order));
        assertEquals("Y", order.getString("confirm"));
        assertEquals(5000, order.getInt("checkEduFee"));
        assertEquals(500, order.getInt("checkLibFee"));
        // checkMediaFee is 0 because only the education and library fees were ticked.
        assertEquals(0, order.getInt("checkMediaFee"));
    }

    @Test
    public void cancelReopensTheSearchOfTheSameType() {
        loggedInAs("6220000044", "201", "2", "นายวิชัย ตั้งใจ");
        // Type 22 with code P02 is used so the test can check that the reopened search keeps this
        // type.
        Activity_register_pandit_selected_subject selected = confirmConditions(
                conditions(pick(search("1", 22, "P02"), 0, true), Activity_register_pandit_condition.class));
        click(selected, R.id.cancel_regis_btn);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling empties the selection before the search is reopened.
        assertTrue(DataSelect_pandit.subjectSelected.isEmpty());
        Fragment_register_search_pandit again = start(Fragment_register_search_pandit.class, next(selected, Fragment_register_search_pandit.class));
        // Two catalogue requests: the first opening and the reopened search.
        assertEquals(2, requests("GET /register_search_pundit/2567/1/6220000044/P02 200").size());
        assertEquals("P02", DataSelect_pandit.getRegisterTypeCode());
        assertEquals(1, ((ListView) again.findViewById(R.id.ListView_Save)).getAdapter().getCount());
    }
}
