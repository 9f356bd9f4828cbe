/*
 * Drives the intensive-training, special-training and extra-training screens end to end against
 * the API server that AppTest's `api` exposes, as one logged-in student. Each test starts a
 * screen, reads rows and views, clicks, answers the alert, and follows the Intent the app started
 * to the next screen. It then checks two things: the requests the server recorded, written as
 * "METHOD path status", and the records it now stores. In these dialogs the negative button is the
 * one that goes ahead, while the positive one leads elsewhere or cancels. Network calls finish off
 * the main thread, so server-side effects are awaited with Host.waitUntil before they are
 * asserted.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdanix.stouandroid.News.Activity_general_news_read_pdf;
import com.evdanix.stouandroid.TrainingSeminar.Activity_more_semina_check_personal_data;
import com.evdanix.stouandroid.TrainingSeminar.Fragment_more_semina_intense_subj;
import com.evdanix.stouandroid.TrainingSeminar.Semina_intense_subj2;
import com.evdanix.stouandroid.TrainingSeminar.Semina_intense_subj2_select_detail;
import com.evdanix.stouandroid.TrainingSeminar.Semina_intense_subj2_seleect;
import com.evdanix.stouandroid.TrainingSeminar.Training_detail;
import com.evdanix.stouandroid.TrainingSeminar.condition_money;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import apphost.Host;

public class TrainingTest extends AppTest {
    /**
     * Student code used for login. It reappears in request paths, in the detail URL and in the
     * wifi user name checked below.
     */
    private static final String CODE = "6210000011";

    @Before
    public void logIn() {
        // Runs before every test. The second value reappears in the location_confirm paths that
        // the extra-training test checks.
        loggedInAs(CODE, "101", "1", "นายสมชาย ใจดี");
    }

    /**
     * Reads the server's stored data, not the UI, so it shows what a PUT really changed. The
     * counter only advances on records of the asked type, because && skips seen++ otherwise. For
     * types [Training, Special, Special], record("Special", 1) passes i=1 with seen 0 and returns
     * the record at i=2. The list is fetched again on each pass, so the latest stored state is
     * read. Too few matches throw AssertionError.
     */
    private JSONObject record(String type, int index) throws JSONException {
        int seen = 0;
        for (int i = 0; i < api.list("intenseTrainings").length(); i++) {
            JSONObject record = api.list("intenseTrainings").getJSONObject(i);
            if (record.getString("type").equals(type) && seen++ == index) return record;
        }
        throw new AssertionError("no " + type + " record " + index);
    }

    private Fragment_more_semina_intense_subj openIntensive() {
        return start(Fragment_more_semina_intense_subj.class);
    }

    @Test
    public void anIntensiveTrainingIsShownWithItsConditionsAndItsAttendanceIsConfirmed() throws Exception {
        Fragment_more_semina_intense_subj list = openIntensive();
        assertEquals(List.of("ทั้งหมด", "อบรมเข้มชุดวิชาประสบการณ์วิชาชีพ", "อบรมเข้ม (พิเศษ) ชุดวิชา"),
                items(list.findViewById(R.id.trainingType)));
        // With the filter on its first entry, all three seeded intensive trainings are listed.
        assertEquals(3, ((ListView) list.findViewById(R.id.Listview)).getAdapter().getCount());
        View training = row(list, R.id.Listview, 0);
        assertEquals("ชุดวิชาประสบการณ์วิชาชีพบริหารธุรกิจ", text(training, R.id.course_code));
        assertEquals("อาคารสัมมนา 1", text(training, R.id.academicPlace_name));
        // " - " marks a training that has not been answered yet; once confirmed, the same field
        // shows the accepted text.
        assertEquals(" - ", text(training, R.id.replyText));

        training.performClick();
        // The negative answer skips the contact-data screen and opens the detail screen; the
        // second test takes the positive path instead.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        Intent toDetail = next(list, Training_detail.class);
        Training_detail detail = start(Training_detail.class, toDetail);
        assertEquals("ชุดวิชาประสบการณ์วิชาชีพบริหารธุรกิจ", text(detail, R.id.name_subj_reg));
        assertEquals("12-16 กุมภาพันธ์ 2568", text(detail, R.id.timeLine_train));
        assertEquals("1500 บาท", text(detail, R.id.price_train));
        assertEquals("Wifi#0011", text(detail, R.id.accept_data_use_and_pass_of_wifi_password));
        assertEquals(CODE + "@university.example", text(detail, R.id.accept_data_use_and_pass_of_wifi));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.calendar_train_file).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnSubmit).getVisibility());

        detail.findViewById(R.id.condition_money).performClick();
        // The conditions screen is told which text to load through the "Type" extra; the
        // special-training test expects "Special" here.
        Intent toConditions = nextStarted(detail);
        assertEquals("Training", toConditions.getStringExtra("Type"));
        condition_money conditions = start(condition_money.class, toConditions);
        assertTrue(text(conditions, R.id.content_train_main).startsWith("ค่าอาหารและที่พักสำหรับการอบรมเข้ม"));

        // A confirmation the server refuses says so.
        api.busy = true;
        // While api.busy is set the server refuses, so the app shows the failure toast and the
        // stored reply stays 0.
        detail.findViewById(R.id.btnSubmit).performClick();
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ทำรายการไม่สำเร็จ กรุณาลองใหม่อีกครั้ง", ShadowToast.getTextOfLatestToast());
        assertEquals(0, record("Training", 0).getInt("reply"));
        // Cleared before the real confirmation, otherwise that request would be refused as well.
        api.busy = false;

        // A fresh detail screen from the same Intent, because the earlier one already went through
        // a failed confirmation.
        detail = start(Training_detail.class, toDetail);
        detail.findViewById(R.id.btnSubmit).performClick();
        assertEquals("คุณต้องการตอบรับกิจกรรมใช่หรือไม่", alertMessage());
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        // The PUT runs in the background, so the test waits until the server has logged exactly
        // one successful confirmation before reading the record.
        Host.waitUntil(() -> requests("PUT /Confirm_Training/" + CODE + " 200").size() == 1);
        assertEquals(1, record("Training", 0).getInt("reply"));
        // After a successful confirmation the detail screen closes and returns to the list with
        // CLEAR_TOP, not on top of a second copy.
        assertTrue(detail.isFinishing());
        Intent back = next(detail, Fragment_more_semina_intense_subj.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        assertEquals("ตอบรับแล้ว", text(row(start(Fragment_more_semina_intense_subj.class, back), R.id.Listview, 0), R.id.replyText));
        // Reopened from the original Intent, the screen reloads from the server, so the button
        // gives way to the accepted text.
        Training_detail confirmed = start(Training_detail.class, toDetail);
        assertEquals(View.GONE, confirmed.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals("ตอบรับแล้ว", text(confirmed, R.id.acceptText));
    }

    @Test
    public void theContactDataIsCheckedEditedAndStored() throws Exception {
        Fragment_more_semina_intense_subj list = openIntensive();
        row(list, R.id.Listview, 0).performClick();
        // The positive answer leads to the contact-data check instead of the detail screen.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        Intent toContact = next(list, Activity_more_semina_check_personal_data.class);
        Activity_more_semina_check_personal_data contact = start(Activity_more_semina_check_personal_data.class, toContact);
        assertEquals(CODE, text(contact, R.id.data_stu_code_train_main));
        assertEquals("นายสมชาย ใจดี", text(contact, R.id.full_and_last_name));
        assertEquals("99 หมู่ 1 ต.บางพูด อ.ปากเกร็ด จ.นนทบุรี", text(contact, R.id.address_contact));
        assertEquals("0811111111", text(contact, R.id.moblie_contact));

        type(contact, R.id.address_contact, "12 ถนนงามวงศ์วาน จ.นนทบุรี");
        type(contact, R.id.moblie_contact, "0899999999");
        contact.findViewById(R.id.accept_btn).performClick();
        // The negative answer confirms the save, which sends a PUT to edit_academicTraining.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        Host.waitUntil(() -> requests("PUT /edit_academicTraining/" + CODE + " 200").size() == 1);
        JSONObject stored = record("Training", 0);
        assertEquals("12 ถนนงามวงศ์วาน จ.นนทบุรี", stored.getString("address1"));
        assertEquals("0899999999", stored.getString("tel_info"));
        // The e-mail was not edited, so the seeded value is sent back unchanged with the new
        // address and phone.
        assertEquals("somchai@mail.example", stored.getString("email_info"));
        Intent toDetail = next(contact, Training_detail.class);
        assertEquals("Training", toDetail.getStringExtra("Type"));
        // After saving, the app continues to the detail screen and forwards the same URL it was
        // given.
        assertEquals(toContact.getStringExtra("URL"), toDetail.getStringExtra("URL"));

        // The list hands the stored data to the contact screen next time.
        Fragment_more_semina_intense_subj again = openIntensive();
        row(again, R.id.Listview, 0).performClick();
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        // The phone saved above comes back from the server and is passed on as the PHONE extra.
        assertEquals("0899999999", nextStarted(again).getStringExtra("PHONE"));

        // A save the server refuses says so.
        contact = start(Activity_more_semina_check_personal_data.class, toContact);
        api.busy = true;
        contact.findViewById(R.id.accept_btn).performClick();
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("บันทึกข้อมูลไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSpecialTrainingOffersTheAnswerUntilConfirmedAndCancellingSendsNothing() throws Exception {
        Fragment_more_semina_intense_subj list = openIntensive();
        Spinner filter = list.findViewById(R.id.trainingType);
        // Position 2 selects the special-training type, which leaves two rows.
        select(filter, 2);
        ListView rows = list.findViewById(R.id.Listview);
        assertEquals(2, rows.getAdapter().getCount());
        View unanswered = row(list, R.id.Listview, 0);
        assertEquals("ชุดวิชาการบัญชีขั้นต้น (พิเศษ)", text(unanswered, R.id.course_code));
        assertEquals(" - ", text(unanswered, R.id.replyText));
        // The second special row is already answered, so only the first one can take a
        // confirmation.
        assertEquals("ตอบรับแล้ว", text(row(list, R.id.Listview, 1), R.id.replyText));

        unanswered.performClick();
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        Intent toDetail = nextStarted(list);
        // The detail URL carries the student code plus two further path parts; the confirmation
        // PUT below reuses the same suffix.
        assertTrue(toDetail.getStringExtra("URL").endsWith("/academicSpecial/" + CODE + "/4/7"));
        Training_detail detail = start(Training_detail.class, toDetail);
        assertEquals("2000 บาท", text(detail, R.id.price_train));
        assertEquals("800 บาท", text(detail, R.id.price_food));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.acceptText).getVisibility());

        detail.findViewById(R.id.btnSubmit).performClick();
        // On this dialog the positive answer cancels: no PUT of any kind is recorded and the reply
        // stays 0.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(requests("PUT").isEmpty());
        assertEquals(0, record("Special", 0).getInt("reply"));

        detail.findViewById(R.id.btnSubmit).performClick();
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        // The negative answer confirms, and Confirm_Special is sent with the same trailing path
        // parts as the detail URL.
        Host.waitUntil(() -> requests("PUT /Confirm_Special/" + CODE + "/4/7 200").size() == 1);
        assertEquals(1, record("Special", 0).getInt("reply"));
        // Reopened, the answered record (it has no entry date) shows the answer instead of the button.
        Training_detail confirmed = start(Training_detail.class, toDetail);
        assertEquals(View.GONE, confirmed.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals("ตอบรับแล้ว", text(confirmed, R.id.acceptText));
    }

    @Test
    public void aStudentWithoutIntensiveTrainingsSeesNoData() {
        // Replaces the login from logIn with a student who has no intensive trainings, so the
        // server answers 404.
        loggedInAs("6220000044", "201", "2", "นายวิชัย ตั้งใจ");
        Fragment_more_semina_intense_subj list = openIntensive();
        assertEquals(View.GONE, list.findViewById(R.id.trainingType).getVisibility());
        assertEquals(1, requests("GET /Intense_subj/6220000044 404").size());
        // Passes as long as any TextView inside the frame holds exactly this message.
        assertTrue(shown(list.findViewById(R.id.frameLayout), "ไม่พบข้อมูล"));
    }

    /**
     * Depth-first search that compares the whole text exactly. It ignores visibility, so a hidden
     * match still counts.
     */
    private static boolean shown(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shown(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void anExtraTrainingShowsItsSessionsAndTheChosenPlaceOrThePlacesToChoose() throws Exception {
        // The extra-training list uses its own activity, spinner and ListView ids, separate from
        // the intensive list.
        Semina_intense_subj2 list = start(Semina_intense_subj2.class);
        assertEquals("กิจกรรมสอนเสริม/ฝึกปฏิบัติ", text(list, R.id.toolbar_title));
        assertEquals(List.of("ทั้งหมด", "กิจกรรมสอนเสริม", "กิจกรรมฝึกปฏิบัติ"), items(list.findViewById(R.id.choiceYear)));
        // Four adapter entries: row 0 is the section header, so the first training is row 1.
        assertEquals(4, ((ListView) list.findViewById(R.id.show_subj2)).getAdapter().getCount());
        assertEquals("กิจกรรมสอนเสริม", text(row(list, R.id.show_subj2, 0), R.id.textSeparator));
        View training = row(list, R.id.show_subj2, 1);
        assertEquals("32206", text(training, R.id.course_code));
        assertEquals("การบริหารการเงิน", text(training, R.id.course_name));
        // The list fetches the location confirmation once for each training, ids 11 and 12,
        // together with the value given at login.
        assertEquals(1, requests("GET /location_confirm/11/101 200").size());
        assertEquals(1, requests("GET /location_confirm/12/101 200").size());

        training.performClick();
        Intent toSessions = nextStarted(list);
        assertEquals("11", toSessions.getStringExtra("trainingId"));
        Semina_intense_subj2_seleect sessions = start(Semina_intense_subj2_seleect.class, toSessions);
        assertEquals("กิจกรรมสอนเสริม", text(sessions, R.id.Fragment_More_Activity_Training_Read_textView02));
        assertEquals("สอนเสริมชุดวิชาการบริหารการเงิน", text(sessions, R.id.activity_txt));
        assertEquals(View.GONE, sessions.findViewById(R.id.major_name).getVisibility());
        ListView sessionList = sessions.findViewById(R.id.listview_subj2);
        assertEquals(3, sessionList.getAdapter().getCount());
        // The row view is built straight from the adapter so it can be inspected and clicked
        // without being laid out.
        View second = sessionList.getAdapter().getView(1, null, sessionList);
        assertEquals("2", text(second, R.id.textView2));
        assertEquals("1 มี.ค 2568 - 2 มี.ค 2568", text(second, R.id.Text_date));

        // Row 0 is the session whose place is already chosen; its order and place are forwarded as
        // extras.
        sessionList.performItemClick(sessionList.getAdapter().getView(0, null, sessionList), 0, 0);
        Intent toPlaces = nextStarted(sessions);
        assertEquals("1", toPlaces.getStringExtra("order"));
        assertEquals("ศูนย์วิทยบริการ นนทบุรี", toPlaces.getStringExtra("C_place"));
        assertEquals("11", toPlaces.getStringExtra("extraTrainingId"));
        Semina_intense_subj2_select_detail places = start(Semina_intense_subj2_select_detail.class, toPlaces);
        assertEquals("กิจกรรมสอนเสริม", text(places, R.id.Fragment_More_Activity_Training_Read_textView02));
        assertEquals("1", text(places, R.id.order_X));
        assertEquals("1 ก.พ 2568 - 2 ก.พ 2568", text(places, R.id.date_X));
        assertEquals("09:00 - 16:00 น.", text(places, R.id.time_X));
        assertEquals("ศูนย์วิทยบริการ นนทบุรี", text(places, R.id.placeText));
        assertEquals("อ.วีระ กล้าหาญ", text(places, R.id.trainer_X));
        assertEquals("ตอบรับแล้ว", text(places, R.id.acceptText));
        // The chosen place's outline, not the first row's (which has none), is offered.
        assertEquals(View.VISIBLE, places.findViewById(R.id.imgView_pdf_file).getVisibility());
        places.findViewById(R.id.imgView_pdf_file).performClick();
        assertEquals("outline-1102.pdf", next(places, Activity_general_news_read_pdf.class).getStringExtra("PDF"));

        // The session whose place is not chosen yet hands that on, and before its deadline offers the places.
        sessionList.performItemClick(second, 1, 0);
        Intent toChoose = nextStarted(sessions);
        // A session with no chosen place forwards the literal text "null" as C_place.
        assertEquals("null", toChoose.getStringExtra("C_place"));
        JSONArray locations = api.require("extraTrainings", "id", "11").getJSONArray("locations");
        // Moves every location's end date far ahead before the screen starts and loads them, so
        // the deadline has not passed and the place choice is offered.
        for (int i = 0; i < locations.length(); i++) locations.getJSONObject(i).put("endDate", "2099-03-02T16:00:00");
        View choice = start(Semina_intense_subj2_select_detail.class, toChoose).findViewById(R.id.Spiner_place);
        assertEquals(View.VISIBLE, choice.getVisibility());
        assertTrue(choice.isEnabled());
    }

    @Test
    public void theSpecialTrainingDetailOpensItsConditions() {
        // The special-training detail opens the conditions screen with Type "Special", and that
        // screen then loads registration conditions through annotationRegisters.
        Activity focus = start(pdf_train_detail_subj_focus.class);
        focus.findViewById(R.id.condition_money).performClick();
        Intent toConditions = next(focus, condition_money.class);
        assertEquals("Special", toConditions.getStringExtra("Type"));
        condition_money conditions = start(condition_money.class, toConditions);
        assertEquals(1, requests("GET /annotationRegisters/3 200").size());
        assertTrue(text(conditions, R.id.content_train_main).startsWith("ค่าลงทะเบียนอบรมเข้ม (พิเศษ) ชุดวิชา"));
    }
}
