/*
 * Tests the calendar screens built on MaterialCalendarView: the month view with its day marks, the
 * week view, the list of activities by month, and pull-to-refresh. day moves the calendar to a
 * date and finds that date's DayView cell by reflection. views walks the view tree by simple class
 * name, marked looks for a span type on a cell's text, and rows flattens a list's rows into joined
 * strings. The @Before logs in a level-1 student, so each load goes to /calendar/1. It also sets
 * the calendar's static refresh flag, so no test sees data an earlier test loaded.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdanix.stouandroid.Calendar.Activity_calendar_detail;
import com.evdanix.stouandroid.Calendar.Activity_calendar_detail_week;
import com.evdanix.stouandroid.Calendar.activities_calendar_main_fragment;
import com.evdanix.stouandroid.Calendar.activities_calendar_main_week;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import apphost.Host;

public class CalendarTest extends AppTest {

    @Before
    public void logIn() {
        // Level "1" picks the calendar path /calendar/1 that the request checks count.
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        // The calendar keeps what it loaded for the next screens; a fresh start of the app has nothing.
        Activity_Main.main_calendar.calendarScope.setRefresh(true);
    }

    /** The month screen as the More menu opens it. */
    private activities_calendar_main_fragment openMonth() {
        // start sets the screen up and settles, so the calendar load has finished when this
        // returns.
        return start(activities_calendar_main_fragment.class);
    }

    /** Shows the month or week of the day and gives that day's cell. */
    private static View day(Activity screen, int year, int month, int dayOfMonth) throws Exception {
        // The caller passes the month as 1 to 12 and this takes one off for CalendarDay. For
        // example, 2024, 8, 5 becomes from(2024, 7, 5), and test 1 passes today.getMonth() + 1
        // back for the same reason.
        CalendarDay date = CalendarDay.from(year, month - 1, dayOfMonth);
        ((MaterialCalendarView) screen.findViewById(R.id.main_calendar_view)).setCurrentDate(date, false);
        // Settles so that the pager has built the page for the new date before its cells are
        // searched.
        Host.settle();
        // Cells are found by their class name, and their date is read through a getDate method
        // looked up by reflection.
        for (View cell : views(screen.findViewById(R.id.main_calendar_view), "DayView")) {
            Method getDate = cell.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            // Only a visible cell counts, so a hidden cell carrying the same date is skipped.
            if (cell.getVisibility() == View.VISIBLE && date.equals(getDate.invoke(cell))) return cell;
        }
        // Names the date that had no visible cell.
        throw new AssertionError("no cell for " + date);
    }

    /**
     * Depth-first from the root, the root included. Matching on the simple name finds library
     * classes without importing them.
     */
    private static List<View> views(View root, String className) {
        List<View> found = new ArrayList<>();
        if (root.getClass().getSimpleName().equals(className)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), className));
        }
        return found;
    }

    /**
     * A day cell is a TextView whose text carries the decorators' spans. Today is marked with a
     * ForegroundColorSpan and an activity day with a DotSpan.
     */
    private static boolean marked(View cell, Class<?> span) {
        CharSequence text = ((TextView) cell).getText();
        // Plain text with no spans counts as unmarked.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), span).length > 0;
    }

    @Test
    public void theMonthShowsADotOnEachActivityDayAndTodayAndOpensTheActivity() throws Exception {
        activities_calendar_main_fragment month = openMonth();
        // Opening the month loads the level's calendar exactly once.
        assertEquals(1, requests("GET /calendar/1 200").size());
        CalendarDay today = CalendarDay.today();
        assertTrue(marked(day(month, today.getYear(), today.getMonth() + 1, today.getDay()), ForegroundColorSpan.class));
        // The month scope shows MonthView pages; the week test checks the opposite.
        assertTrue(views(month.findViewById(R.id.main_calendar_view), "MonthView").size() > 0);

        // The 5th and 20th of August 2024 hold seeded activities and the 6th does not.
        assertTrue(marked(day(month, 2024, 8, 5), DotSpan.class));
        assertTrue(marked(day(month, 2024, 8, 20), DotSpan.class));
        assertFalse(marked(day(month, 2024, 8, 6), DotSpan.class));
        // A click on a dotted day starts the detail screen for that day's activity.
        day(month, 2024, 8, 20).performClick();
        Intent detail = next(month, Activity_calendar_detail.class);
        // Built straight from the intent, since the detail screen only shows its extras.
        Activity shown = Robolectric.buildActivity(Activity_calendar_detail.class, detail).setup().get();
        assertEquals("ชำระค่าลงทะเบียน", text(shown, R.id.txtView_news_topic));
        assertEquals("ชำระเงินค่าลงทะเบียนภายในกำหนด", text(shown, R.id.txtView_news_detail));
        // The date is shown in ISO form, year first.
        assertEquals("2024-08-20", text(shown, R.id.txtView_date));

        // A day without an activity opens nothing.
        day(month, 2024, 8, 6).performClick();
        // No intent at all is queued after the click on an empty day.
        assertEquals(null, nextStarted(month));
    }

    @Test
    public void aMonthWithNoActivitiesHasNoDotsAndNoListHeading() throws Exception {
        activities_calendar_main_fragment month = openMonth();
        // September 2024 has 30 days; every one must be free of dots.
        for (int d = 1; d <= 30; d++) assertFalse(marked(day(month, 2024, 9, d), DotSpan.class));
        // A dot in October shows the data does reach past September, so the empty month is not
        // simply the end of the data.
        assertTrue(marked(day(month, 2024, 10, 12), DotSpan.class));

        // The image button switches to the list, which must have no heading for the empty
        // September.
        click(month, R.id.imageButton);
        List<String> rows = rows(month.findViewById(R.id.show_data_calendar_detail));
        assertFalse(rows.toString(), String.join("|", rows).contains("กันยายน"));
    }

    @Test
    public void theWeekScopeOpensTheWeekDetailAndSwitchesBackToTheMonth() throws Exception {
        activities_calendar_main_fragment month = openMonth();
        // A click on the scope button starts the week screen; the intent is only captured, then
        // started by hand.
        month.findViewById(R.id.scopeButton).performClick();
        Intent toWeek = next(month, activities_calendar_main_week.class);
        activities_calendar_main_week week = start(activities_calendar_main_week.class, toWeek);
        MaterialCalendarView calendar = week.findViewById(R.id.main_calendar_view);
        // The week scope shows WeekView pages and no MonthView page.
        assertTrue(views(calendar, "WeekView").size() > 0);
        assertTrue(views(calendar, "MonthView").isEmpty());
        // The week screen shows what the month screen loaded.
        assertEquals(1, requests("GET /calendar/1").size());

        View registration = day(week, 2024, 8, 5);
        assertTrue(marked(registration, DotSpan.class));
        // In the week scope a dotted day opens the week's own detail screen.
        registration.performClick();
        Intent detail = next(week, Activity_calendar_detail_week.class);
        Activity shown = Robolectric.buildActivity(Activity_calendar_detail_week.class, detail).setup().get();
        assertEquals("ลงทะเบียนเรียน ภาค 1/2567", text(shown, R.id.txtView_news_topic));

        // The same scope button in the week screen leads back to the month screen.
        week.findViewById(R.id.scopeButton).performClick();
        Intent toMonth = next(week, activities_calendar_main_fragment.class);
        activities_calendar_main_fragment again = start(activities_calendar_main_fragment.class, toMonth);
        assertTrue(views(again.findViewById(R.id.main_calendar_view), "MonthView").size() > 0);
    }

    @Test
    public void anotherStudentLoggingInSeesTheDaysOfTheirOwnLevel() throws Exception {
        // First the level-1 student sees the registration dot on 5 August.
        assertTrue(marked(day(openMonth(), 2024, 8, 5), DotSpan.class));
        // Logging in as a level-4 student must have the main screen started next.
        next(logIn("6240000066", "Doct#2565"), Activity_Main.class);
        activities_calendar_main_fragment month = openMonth();
        // The new student's level is loaded afresh from /calendar/4 rather than reused.
        assertEquals(1, requests("GET /calendar/4 200").size());
        // The level-1 dot is gone, and the level-4 activity on the 9th is marked.
        assertFalse(marked(day(month, 2024, 8, 5), DotSpan.class));
        assertTrue(marked(day(month, 2024, 8, 9), DotSpan.class));
    }

    @Test
    public void pullingToRefreshLoadsTheCalendarAgain() throws Exception {
        activities_calendar_main_fragment month = openMonth();
        // The 10th of September starts without a dot.
        assertFalse(marked(day(month, 2024, 9, 10), DotSpan.class));
        // Adds an activity to the server's level-1 data at index 1 of its list, after the screen
        // has loaded. Only a new load can show it.
        api.data.getJSONObject("calendar").getJSONArray("1").getJSONObject(1).getJSONArray("activities")
                .put(new JSONObject().put("title", "ปฐมนิเทศ").put("beginDate", "2024-09-10T00:00:00")
                        .put("endDate", "2024-09-10T00:00:00").put("detail", "ปฐมนิเทศนักศึกษาใหม่"));

        SwipeRefreshLayout swipe = month.findViewById(R.id.swipe_container);
        // The swipe listener sits in a private field, read by reflection. Calling its onRefresh
        // does what a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.settle();
        // Two answered loads: the one when the screen opened and the refresh.
        assertEquals(2, requests("GET /calendar/1 200").size());
        assertTrue(marked(day(month, 2024, 9, 10), DotSpan.class));
    }

    @Test
    public void theListShowsTheActivitiesByMonthAndOpensOne() throws Exception {
        activities_calendar_main_fragment month = openMonth();
        click(month, R.id.imageButton);
        ListView list = month.findViewById(R.id.show_data_calendar_detail);
        // Month headings and activities form one list: August with two activities, then October
        // with one.
        List<String> rows = rows(list);
        assertEquals(5, rows.size());
        assertEquals("สิงหาคม 2567", rows.get(0));
        // An activity row holds the title, then the begin day as two digits and the Thai month,
        // and ends in the Buddhist-era year.
        assertTrue(rows.get(1), rows.get(1).startsWith("ลงทะเบียนเรียน ภาค 1/2567|05 "));
        assertTrue(rows.get(1), rows.get(1).endsWith(" 2567"));
        // From the begin date to the end date (5 to 16 August).
        assertTrue(rows.get(1), rows.get(1).contains(" - 16 "));
        assertTrue(rows.get(2), rows.get(2).startsWith("ชำระค่าลงทะเบียน|20 "));
        assertEquals("ตุลาคม 2567", rows.get(3));
        assertTrue(rows.get(4), rows.get(4).startsWith("สอบไล่ ภาค 1/2567|12 "));
        // The scope button is hidden while the list is shown.
        assertEquals(View.INVISIBLE, month.findViewById(R.id.scopeButton).getVisibility());

        // A click on the row view the adapter makes opens the detail with the activity's text in
        // the "detail" extra.
        list.getAdapter().getView(4, null, list).performClick();
        Intent detail = next(month, Activity_calendar_detail.class);
        assertEquals("สอบไล่ประจำภาคการศึกษาที่ 1 ปีการศึกษา 2567", detail.getStringExtra("detail"));

        // The list button brings the calendar back.
        click(month, R.id.imageButton);
        assertNotNull(month.findViewById(R.id.main_calendar_view));
        // With the calendar back, the scope button shows again.
        assertEquals(View.VISIBLE, month.findViewById(R.id.scopeButton).getVisibility());
    }

    @Test
    public void aFailedListLoadShowsAMessageAndOpeningTheListAgainLoadsIt() throws Exception {
        activities_calendar_main_fragment month = openMonth();
        // The load made when the list opens gets 503 from now on.
        api.busy = true;
        click(month, R.id.imageButton);
        assertEquals(1, requests("GET /calendar/1 503").size());
        assertEquals("โหลดข้อมูลไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
        // A failed load leaves the list empty.
        assertTrue(rows(month.findViewById(R.id.show_data_calendar_detail)).isEmpty());

        api.busy = false;
        // The first click goes back to the calendar and the second opens the list again. Since the
        // earlier load failed, the list loads once more and now shows all five rows.
        click(month, R.id.imageButton);
        click(month, R.id.imageButton);
        assertEquals(5, rows(month.findViewById(R.id.show_data_calendar_detail)).size());
    }

    /** Each row's texts joined by "|". */
    private static List<String> rows(ListView list) {
        // Each row comes from the adapter with no recycled view. Every direct child of a row must
        // be a TextView, or the cast fails.
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int t = 0; t < ((ViewGroup) row).getChildCount(); t++) texts.add(((TextView) ((ViewGroup) row).getChildAt(t)).getText().toString());
            rows.add(String.join("|", texts));
        }
        return rows;
    }
}
