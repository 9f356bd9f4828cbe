/*
 * Tests the grade history and study-progress screens for a bachelor and a graduate student. Each
 * screen is reached through the More-tab menu or started directly. The checks cover the requests
 * the test server logged, the spinner entries, and each list row flattened into one string.
 * openFromMenu sets the login and education type before Activity_Main starts, then clicks the
 * matching menu entry and launches the screen from the intent that click produced. texts and
 * collect walk a view tree depth-first, and rows applies that to every adapter position.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.stouandroid.Grade.academic_history_bachelor;
import com.evdanix.stouandroid.Grade.academic_history_pandit;
import com.evdanix.stouandroid.Progress.Fragment_more_progress;
import com.evdanix.stouandroid.Progress.Gradepass;
import com.evdanix.stouandroid.Progress.course_structure;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Grades by term with GPA and GPAX, and study progress (passed subjects, course structure). */
public class GradeTest extends AppTest {

    /**
     * The grade request path ends in the student code, so each code picks which student's records
     * the server returns.
     */
    private static final String BACHELOR = "6210000011", GRADUATE = "6220000044";

    /** Logged in as login leaves it, the main screen's More tab, then the menu entry with this label. */
    static <T extends Activity> T openFromMenu(String code, String id, String edu, String eduType, String label, Class<T> screen) {
        loggedInAs(code, id, edu, "");
        // commit writes synchronously, so the education type is stored before Activity_Main starts
        // and builds its menu.
        prefs("UserLogin").edit().putString("EDU_TYPE_CODE", eduType).commit();
        Activity_Main main = start(Activity_Main.class);
        click(main, R.id.tab_more);
        // The height of 8000 makes the RecyclerView bind a child for every menu entry rather than
        // only those that fit a screen, so the loop below can reach all of them.
        RecyclerView menu = laidOut(main.findViewById(R.id.grid_view_image_text), 1080, 8000);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The whole joined text must equal the label, so an entry showing any second visible
            // text will not match; every matching entry is clicked.
            if (texts(menu.getChildAt(i)).equals(label)) menu.getChildAt(i).performClick();
        }
        // Robolectric does not launch the activity a click starts, so the intent started from main
        // is taken and launched here with its extras.
        return start(screen, next(main, screen));
    }

    /** The visible texts of a view, in order, joined by " | ". */
    static String texts(View view) {
        List<String> found = new ArrayList<>();
        collect(view, found);
        return String.join(" | ", found);
    }

    private static void collect(View view, List<String> found) {
        // An INVISIBLE or GONE view drops its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews and count too; empty texts are skipped, so no blank
        // segments appear between the " | " separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Pre-order recursion keeps the texts in layout child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** What each row of the list shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Passing a null convertView builds a fresh row for every adapter position, so rows that
        // are off screen are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    @Test
    public void aBachelorSeesTheGradesOfEachTerm() {
        academic_history_bachelor grades = openFromMenu(BACHELOR, "101", "1", "S02", "ประวัติการเรียน", academic_history_bachelor.class);
        // Exactly one successful grade request shows the screen loads the records once.
        assertEquals(1, requests("GET /grade/" + BACHELOR + " 200").size());
        Spinner years = grades.findViewById(R.id.choiceYear);
        assertEquals(Arrays.asList("ปีการศึกษาทั้งหมด", "ปีการศึกษา2565", "ปีการศึกษา2566", "ปีการศึกษา2567"), items(years));
        List<String> all = rows(grades.findViewById(R.id.showGrade));
        // The 13 rows mix term headers such as "1/2565" with subject rows of code, name,
        // registration kind and grade.
        assertEquals(13, all.size());
        assertEquals("1/2565", all.get(0));
        assertEquals("10111 | ไทยศึกษา | ปกติ | B+", all.get(1));
        assertEquals("32202 | การบริหารการเงิน | ลงทะเบียนซ้ำ | B", all.get(11));

        // Index 0 is all years, so index 2 is 2566, which leaves one term header and its two
        // subjects.
        select(years, 2);
        assertEquals(Arrays.asList("1/2566", "32202 | การบริหารการเงิน | ปกติ | F", "32203 | การบริหารการตลาด | ปกติ | B"),
                rows(grades.findViewById(R.id.showGrade)));
    }

    @Test
    public void aGraduateSeesGpaOfEachTermAndGpaxComputedByTheServer() {
        academic_history_pandit grades = openFromMenu(GRADUATE, "201", "2", "G21", "ประวัติการเรียน", academic_history_pandit.class);
        Spinner years = grades.findViewById(R.id.choiceYear);
        assertEquals(Arrays.asList("ปีการศึกษาทั้งหมด", "ปีการศึกษา2566", "ปีการศึกษา2567"), items(years));
        // All years: the subjects of every year, the credits and GPAX up to the last: (4+3.5+3+4+2.5)/5.
        assertEquals("5", text(grades, R.id.totalSubject));
        // 30 is the five subjects at the 6 credits each row shows.
        assertEquals("30", text(grades, R.id.totalCredit));
        assertEquals("3.40", text(grades, R.id.txtGPAX));
        List<String> all = rows(grades.findViewById(R.id.showPanditGrade));
        // A graduate term ends with its GPA: (4 + 3.5)/2 = 3.75 for the first term, and 3.00 for
        // the second term's single B.
        assertEquals(Arrays.asList("1/2566", "20301 (6 หน่วยกิต) | การพัฒนาหลักสูตร | ปกติ | A", "20302 (6 หน่วยกิต) | การจัดการเรียนรู้ | ปกติ | B+", "3.75",
                "2/2566", "20303 (6 หน่วยกิต) | การวัดและประเมินผลการศึกษา | ปกติ | B", "3.00"), all.subList(0, 7));
        // The last term's GPA row averages the remaining grades of the GPAX sum: (4 + 2.5)/2 =
        // 3.25.
        assertEquals("3.25", all.get(10));

        // One year: its subjects, and the credits and GPAX up to its end.
        select(years, 1);
        // Year 2566 alone: three subjects, 3 × 6 = 18 credits, and GPAX (4 + 3.5 + 3)/3 = 3.50.
        assertEquals("3", text(grades, R.id.totalSubject));
        assertEquals("18", text(grades, R.id.totalCredit));
        assertEquals("3.50", text(grades, R.id.txtGPAX));
        // Seven rows: two term headers, three subjects and two GPA rows.
        assertEquals(7, rows(grades.findViewById(R.id.showPanditGrade)).size());
    }

    @Test
    public void aStudentWithNoGradesOrNoConnectionIsTold() {
        // This student has no records; the screen is started directly rather than through the
        // menu.
        loggedInAs("6210000022", "102", "1", "");
        academic_history_bachelor none = start(academic_history_bachelor.class);
        assertEquals(1, requests("GET /grade/6210000022 200").size());
        assertTrue(texts(none.findViewById(R.id.frameLayout)).contains("ไม่พบข้อมูล"));
        // The year spinner is hidden when there is nothing to choose from.
        assertFalse(none.findViewById(R.id.choiceYear).isShown());

        // With busy set, the test server answers with a failure, so the screen shows its
        // connection-error text instead of the no-data text.
        api.busy = true;
        academic_history_bachelor failed = start(academic_history_bachelor.class);
        assertTrue(texts(failed.findViewById(R.id.frameLayout)).contains("พบข้อผิดพลาดในการเชื่อมต่อ\nกรุณาลองใหม่อีกครั้ง"));
    }

    @Test
    public void aBachelorSeesThePassedSubjectsAndTheCourseStructure() {
        Fragment_more_progress progress = openFromMenu(BACHELOR, "101", "1", "S02", "ความก้าวหน้าการเรียน", Fragment_more_progress.class);
        // Eight of the nine subjects taken were passed (the F is left out).
        assertEquals("8 วิชา", text(progress, R.id.number_text));
        // The bachelor note is fixed text; the graduate note comes from a server request, checked
        // in the last test.
        assertEquals("นับเฉพาะชุดวิชาที่สอบผ่านแล้ว ชุดวิชาที่ได้ผลสอบ F ต้องลงทะเบียนเรียนซ้ำ", text(progress, R.id.annotxt));

        progress.findViewById(R.id.gradepass).performClick();
        // The started intent is taken from the progress screen and launched by hand, as
        // Robolectric does not start it.
        Intent next = next(progress, Gradepass.class);
        Gradepass passed = start(Gradepass.class, next);
        List<String> subjects = rows(passed.findViewById(R.id.listViewT));
        // The eight rows match the count of 8 shown on the progress screen.
        assertEquals(8, subjects.size());
        // Passed-subject rows join code and name with a space, then give year and term, then the
        // grade.
        assertEquals("32203 การบริหารการตลาด | ปีการศึกษา 2566 ภาค 1 | B", subjects.get(5));

        progress.findViewById(R.id.gradepass2).performClick();
        next = next(progress, course_structure.class);
        course_structure structure = start(course_structure.class, next);
        List<String> rows = rows(structure.findViewById(R.id.course_summary));
        // The summary rows add up: 4 + 6 + 1 = 11 subjects and 24 + 36 + 6 = 66 credits. Each
        // category's own section follows them.
        assertEquals(Arrays.asList("หมวดวิชาศึกษาทั่วไป | 4 ชุดวิชา 24 หน่วยกิต", "หมวดวิชาเฉพาะ | 6 ชุดวิชา 36 หน่วยกิต",
                "หมวดวิชาเลือกเสรี | 1 ชุดวิชา 6 หน่วยกิต", "รวมตลอดหลักสูตรต้องศึกษาไม่น้อยกว่า | 11 ชุดวิชา 66 หน่วยกิต",
                "หมวดวิชาศึกษาทั่วไป", "ชุดวิชาบังคับ 4 ชุดวิชา", "10111 | ไทยศึกษา"), rows.subList(0, 7));
        assertEquals("ชุดวิชาเอกเลือก 2 ชุดวิชา", rows.get(16));
        assertEquals("หมายเหตุ : นักศึกษาต้องศึกษาชุดวิชาให้ครบตามโครงสร้างหลักสูตรและได้ค่าระดับคะแนนเฉลี่ยสะสมไม่ต่ำกว่า 2.00", rows.get(rows.size() - 1));
    }

    @Test
    public void aStudentWithNoPassedSubjectsGetsAnEmptyListAndTheLoadingIndicatorCloses() {
        loggedInAs("6210000022", "102", "1", "");
        Gradepass passed = start(Gradepass.class);
        assertEquals(1, requests("GET /subject_pass/6210000022 200").size());
        assertTrue(rows(passed.findViewById(R.id.listViewT)).isEmpty());
        // The loading dialog is dismissed even when the passed list comes back empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGraduateSeesTheProgressOfTheirLevel() {
        Fragment_more_progress progress = openFromMenu(GRADUATE, "201", "2", "G21", "ความก้าวหน้าการเรียน", Fragment_more_progress.class);
        // Five, matching the five graded subjects in the graduate's history.
        assertEquals("5 วิชา", text(progress, R.id.number_text));
        assertEquals(1, requests("GET /AnnotationPandit 200").size());
        assertTrue(text(progress, R.id.annotxt).contains("ไม่ต่ำกว่า 3.00"));

        progress.findViewById(R.id.gradepass2).performClick();
        // nextStarted takes whatever activity the progress screen started last, without naming its
        // class.
        course_structure structure = start(course_structure.class, nextStarted(progress));
        // The path carries 2, the same education value this student logged in with.
        assertEquals(1, requests("GET /annotations/2 200").size());
        List<String> rows = rows(structure.findViewById(R.id.course_summary));
        // The single category's 5 subjects and 30 credits equal the program total.
        assertEquals(Arrays.asList("หมวดวิชาชีพครู | 5 ชุดวิชา 30 หน่วยกิต", "รวมตลอดหลักสูตรต้องศึกษาไม่น้อยกว่า | 5 ชุดวิชา 30 หน่วยกิต"), rows.subList(0, 2));
        assertEquals("หมายเหตุ : นักศึกษาต้องผ่านการฝึกประสบการณ์วิชาชีพครูก่อนสำเร็จการศึกษา", rows.get(rows.size() - 1));
    }
}
