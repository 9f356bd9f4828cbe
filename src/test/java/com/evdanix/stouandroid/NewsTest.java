/*
 * Checks the news features: the home tab's news list and its detail screen, attachments opened as
 * a PDF or a web page, the student's personal notices, and what a tapped push notification opens.
 * Read state lives in UserLogin as comma-joined id lists: newReadList for general news and
 * personalNewsReadList for notices. After a pause and resume, the lists show that state as read or
 * unread icons. Notification taps are fed through OneSignal's own opened callback by reflection,
 * and the screen the app starts is taken from the application.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.stouandroid.Delivery.Fragment_more_status_document;
import com.evdanix.stouandroid.Homework.Fragment_more_homework_assignment;
import com.evdanix.stouandroid.Login.Activity_login;
import com.evdanix.stouandroid.News.Activity_general_news_detail;
import com.evdanix.stouandroid.News.Activity_general_news_read_pdf;
import com.evdanix.stouandroid.News.Activity_person_news_detail;
import com.evdanix.stouandroid.News.Fragment_Home;
import com.evdanix.stouandroid.News.feed_new_person;
import com.evdanix.stouandroid.TrainingSeminar.Fragment_more_semina_intense_subj;
import com.evdanix.stouandroid.TrainingSeminar.Semina_intense_subj2;
import com.evdanix.stouandroid.TrainingSeminar.Semina_intense_subj2_seleect;
import com.github.barteksc.pdfviewer.PDFView;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import apphost.Host;

public class NewsTest extends AppTest {

    private static int icon(View row) {
        // Identifies a row's icon by the drawable resource it was created from, so it can be
        // compared with R.drawable.read and R.drawable.unread.
        return shadowOf(((ImageView) row.findViewById(R.id.customNews1_imageView02)).getDrawable()).getCreatedFromResId();
    }

    private static RecyclerView newsList(Activity main) {
        // The list is laid out tall so that every news row exists as a child of the RecyclerView.
        return laidOut(main.findViewById(R.id.home_news_list), 480, 4000);
    }

    /** The home tab of a logged-in bachelor student. */
    private ActivityController<Activity_Main> home() {
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        // The main screen is built without an intent, and settling lets the news load before any
        // row is read.
        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class).setup();
        Host.settle();
        return main;
    }

    /** Taps a row of the home tab and opens the news item it names. */
    private Activity_general_news_detail openNews(Activity main, int row) {
        newsList(main).getChildAt(row).performClick();
        // The detail screen is started from the captured intent, since the tap only records it.
        Intent open = next(main, Activity_general_news_detail.class);
        return start(Activity_general_news_detail.class, open);
    }

    @Test
    public void theHomeTabListsTheNewsAfterLoginAndMarksWhatWasRead() {
        Activity_login login = logIn("6210000011", "Bach#2565");
        // The main screen is built from the intent the login produced, so it starts as it would
        // after a real login.
        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class, nextStarted(login)).setup();
        Host.settle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof Fragment_Home);
        RecyclerView list = newsList(main.get());
        // There are three items, and row 0 is dated after row 1.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("เปิดรับสมัครกิจกรรมจิตอาสา", text(list.getChildAt(0), R.id.customNews1_textView01));
        assertEquals("10 พฤษภาคม 2567 เวลา 14:05 น.", text(list.getChildAt(0), R.id.customNews1_textView02));

        Activity_general_news_detail detail = openNews(main.get(), 1);
        assertEquals("ข่าวประชาสัมพันธ์", text(detail, R.id.toolbar_title));
        assertEquals("กำหนดการลงทะเบียนเรียน ภาค 1/2567", text(detail, R.id.txtView_news_topic));
        assertEquals("2 พฤษภาคม 2567 เวลา 09:30 น.", text(detail, R.id.txtView_date));
        assertTrue(text(detail, R.id.txtView_news_detail).startsWith("นักศึกษาลงทะเบียนเรียนภาคการศึกษาที่ 1/2567"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgView_pdf_file).getVisibility());
        // Opening row 1 stores its item id, 1, as the read list.
        assertEquals("1", prefs("UserLogin").getString("newReadList", null));

        // Resuming rebinds the list, and only the opened row shows the read icon.
        main.pause().resume();
        Host.settle();
        assertEquals(R.drawable.read, icon(newsList(main.get()).getChildAt(1)));
        assertTrue(icon(newsList(main.get()).getChildAt(0)) != R.drawable.read);
        openNews(main.get(), 0);
        // Opening row 0 appends its id 2 after a comma. Id 2 is also the item that a notification
        // with infoId "2" opens below.
        assertEquals("1,2", prefs("UserLogin").getString("newReadList", null));
    }

    @Test
    public void anAttachmentOpensInThePdfViewOrTheWebView() {
        Activity main = home().get();
        Activity_general_news_detail detail = openNews(main, 1);
        // Row 1's attachment is a PDF file: the reader downloads it once and shows it in the
        // PDFView.
        detail.findViewById(R.id.imgView_pdf_file).performClick();
        Activity_general_news_read_pdf reader = start(Activity_general_news_read_pdf.class, nextStarted(detail));
        PDFView pdf = reader.findViewById(R.id.pdfView);
        // Polls until the page count is non-negative before asserting a single page.
        Host.waitUntil(() -> pdf.getPageCount() >= 0);
        assertEquals(1, pdf.getPageCount());
        assertEquals(View.VISIBLE, pdf.getVisibility());
        assertEquals(1, requests("GET /uploads/files/register_2567.pdf 200").size());

        // Row 2's attachment is a web page, so the same reader shows it in its WebView instead and
        // loads the page address.
        detail = openNews(main, 2);
        detail.findViewById(R.id.imgView_pdf_file).performClick();
        reader = start(Activity_general_news_read_pdf.class, nextStarted(detail));
        WebView web = reader.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://www.website.example/main/Bachelor.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aNewsItemWithoutAttachmentHidesTheFileIcon() {
        // Row 0 has no attachment, so its file icon is set to GONE.
        Activity_general_news_detail detail = openNews(home().get(), 0);
        assertEquals("เปิดรับสมัครกิจกรรมจิตอาสา", text(detail, R.id.txtView_news_topic));
        assertEquals(View.GONE, detail.findViewById(R.id.imgView_pdf_file).getVisibility());
    }

    @Test
    public void theStudentsNoticesListAndOpenAndAreMarkedRead() {
        Activity main = home().get();
        // The personal news button opens the notice feed, which is run here from the captured
        // intent.
        main.findViewById(R.id.home_personal_news).performClick();
        ActivityController<feed_new_person> feed = Robolectric.buildActivity(feed_new_person.class, nextStarted(main)).setup();
        Host.settle();
        ListView list = feed.get().findViewById(R.id.dataNewfeedperson);
        assertEquals(2, list.getAdapter().getCount());
        // getView with no recycled view gives a fresh row each time, so its icon reflects the read
        // list at that moment.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("แจ้งกำหนดชำระค่าลงทะเบียน", text(row, R.id.customNews1_textView01));
        assertEquals("12 พฤษภาคม 2567 เวลา 16:40 น.", text(row, R.id.customNews1_textView02));
        assertEquals(R.drawable.unread, icon(row));

        // Clicking row 0 starts the detail screen with notice id 12 as a string extra, and opening
        // that screen stores "12" as the read list.
        list.performItemClick(row, 0, 0);
        Intent open = nextStarted(feed.get());
        assertEquals("12", open.getStringExtra("Personal_News_Id"));
        Activity_person_news_detail detail = start(Activity_person_news_detail.class, open);
        assertEquals("แจ้งกำหนดชำระค่าลงทะเบียน", text(detail, R.id.txtView_news_topic));
        assertEquals("กรุณาชำระค่าลงทะเบียนภายในวันที่ 31 พฤษภาคม 2567", text(detail, R.id.txtView_news_detail));
        assertEquals("12 พฤษภาคม 2567 เวลา 16:40 น.", text(detail, R.id.txtView_date));
        assertEquals("12", prefs("UserLogin").getString("personalNewsReadList", null));

        // After resume, only the opened notice shows as read and the other is still unread.
        feed.pause().resume();
        Host.settle();
        assertEquals(R.drawable.read, icon(list.getAdapter().getView(0, null, list)));
        assertEquals(R.drawable.unread, icon(list.getAdapter().getView(1, null, list)));
    }

    @Test
    public void aServerErrorLeavesTheNoticesListEmpty() {
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        // With the api busy, the notice request fails with 503, possibly more than once, and the
        // list gets an empty adapter rather than none.
        api.busy = true;
        feed_new_person feed = start(feed_new_person.class);
        assertEquals(0, ((ListView) feed.findViewById(R.id.dataNewfeedperson)).getAdapter().getCount());
        assertTrue(requests("GET /new_person/6210000011 503").size() > 0);
    }

    /** Hands the payload to the app's handler the way OneSignal does when its notification is tapped. */
    private Intent tap(JSONObject data) throws Exception {
        // Builds the payload in the shape OneSignal receives it: alert and title at the top, and
        // under custom a JSON string holding the notification id i and the app data under a.
        JSONObject payload = new JSONObject().put("alert", "ข่าวใหม่").put("title", "มหาวิทยาลัย")
                .put("custom", new JSONObject().put("i", "6f1c2b7e-0000-4000-8000-000000000001").put("a", data).toString());
        // runNotificationOpenedCallback is private and static, so it is opened with setAccessible
        // and invoked with a null receiver and a one-element array.
        Method opened = OneSignal.class.getDeclaredMethod("runNotificationOpenedCallback", JSONArray.class);
        opened.setAccessible(true);
        opened.invoke(null, new JSONArray().put(payload));
        Host.settle();
        // The app's handler starts screens from the application, so the intent is taken from the
        // application's shadow; null means nothing was started.
        return shadowOf((android.app.Application) app()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, so every routed intent must carry it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aTappedNotificationOpensTheScreenItsPayloadNames() throws Exception {
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        // An infoId alone routes to the general news detail, marked as opened from a notification.
        // Item 2 is the one shown in row 0 of the home list.
        Intent news = tap(new JSONObject().put("infoId", "2"));
        assertOpens(Activity_general_news_detail.class, news);
        assertEquals("notification", news.getStringExtra("Notification_click"));
        Activity_general_news_detail general = start(Activity_general_news_detail.class, news);
        assertEquals("เปิดรับสมัครกิจกรรมจิตอาสา", text(general, R.id.txtView_news_topic));
        assertEquals("10 พฤษภาคม 2567 เวลา 14:05 น.", text(general, R.id.txtView_date));
        assertEquals("ข่าวกิจกรรม", general.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, general.findViewById(R.id.imgView_pdf_file).getVisibility());

        // With infoType personal, the same key routes to the notice detail, and opening it records
        // 11 as read.
        Intent notice = tap(new JSONObject().put("infoId", "11").put("infoType", "personal"));
        assertOpens(Activity_person_news_detail.class, notice);
        Activity_person_news_detail personal = start(Activity_person_news_detail.class, notice);
        assertEquals("แจ้งผลการตรวจสอบเอกสารการสมัคร", text(personal, R.id.txtView_news_topic));
        assertEquals("3 พฤษภาคม 2567 เวลา 10:15 น.", text(personal, R.id.txtView_date));
        assertEquals("11", prefs("UserLogin").getString("personalNewsReadList", null));

        // activity Training opens the training list. extraTrainingId opens the selection screen
        // with the id, and the same tap then starts a second screen.
        assertOpens(Fragment_more_semina_intense_subj.class, tap(new JSONObject().put("activity", "Training")));
        Intent training = tap(new JSONObject().put("extraTrainingId", "5"));
        assertOpens(Semina_intense_subj2_seleect.class, training);
        assertEquals("5", training.getStringExtra("trainingId"));
        assertOpens(Semina_intense_subj2.class, shadowOf((android.app.Application) app()).getNextStartedActivity());
        // informSendReceive picks between the delivery and homework screens by its value, and an
        // unknown key starts nothing.
        assertOpens(Fragment_more_status_document.class, tap(new JSONObject().put("informSendReceive", "sendDocument")));
        assertOpens(Fragment_more_homework_assignment.class, tap(new JSONObject().put("informSendReceive", "receiveHomework")));
        assertNull(tap(new JSONObject().put("other", "x")));
    }
}
