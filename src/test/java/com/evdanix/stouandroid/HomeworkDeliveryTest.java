/*
 * Checks two list screens of a logged-in student against the api held by AppTest: the homework
 * receipt list, and the document delivery list with its term picker. Each list is read back as
 * plain strings through rows and texts. Each row's visible text is compared as one "|"-joined
 * line, whatever its layout. Each test seeds a session with loggedInAs, starts the screen, then
 * asserts the requests made and the rows shown.
 */
package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdanix.stouandroid.Delivery.Fragment_more_status_document;
import com.evdanix.stouandroid.Homework.Fragment_more_homework_assignment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HomeworkDeliveryTest extends AppTest {

    /** The texts of each row of the list, joined by "|". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A null convertView makes the adapter build a fresh view for every position, so nothing
        // from a recycled row can leak into another row's text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /**
     * Flattens a view tree into its visible text, depth first. A TextView gives its text, or ""
     * when it is not VISIBLE. A ViewGroup gives its children's non-empty texts joined by "|". Any
     * other view, such as an image, gives "". Example: a row holding visible "A", hidden "B" and a
     * group with "C" and "D" yields "A|C|D".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Empty results are dropped so that hidden or image-only children add no doubled
                // separator.
                if (!text.isEmpty()) texts.add(text);
            }
        }
        return String.join("|", texts);
    }

    @Test
    public void theHomeworkReceiptsOfTheLatestTermAreShown() {
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        Fragment_more_homework_assignment homework = start(Fragment_more_homework_assignment.class);
        // Exactly one homework request with a 200 reply is expected, so a repeated fetch fails
        // here.
        assertEquals(1, requests("GET /receiveHomework/6210000011 200").size());
        // The first row carries the term heading in front of its subject, so that text, leading
        // spaces included, is part of the row's string. The second row has only its numbers, a
        // subject name and two dates.
        assertEquals(List.of(
                "  ภาคการศึกษาที่ 1 ปีการศึกษาที่ 2567|96408|การเขียนโปรแกรมเบื้องต้น|05/09/2567|12/09/2567",
                "10151|ไทยศึกษา|01/09/2567|08/09/2567"), rows(homework.findViewById(R.id.show_subj2)));
    }

    @Test
    public void theDocumentDeliveriesAreShownByTermAndSubject() throws Exception {
        loggedInAs("6210000011", "101", "1", "นายสมชาย ใจดี");
        // A third, older term: only the two latest have a list, so only they are offered.
        api.list("documentDeliveries").put(new JSONObject(api.list("documentDeliveries").getJSONObject(0).toString())
                .put("register_year", "2566").put("register_semester", "1"));
        // The delivery screen starts only after the extra term is added, so its first load already
        // sees three terms.
        Fragment_more_status_document delivery = start(Fragment_more_status_document.class);
        Spinner terms = delivery.findViewById(R.id.selectYear);
        // Terms are offered newest first, and the 2566/1 entry added above is left out.
        assertEquals(2, terms.getAdapter().getCount());
        assertEquals("ปีการศึกษา 2567/1", terms.getAdapter().getItem(0));
        assertEquals("ปีการศึกษา 2566/2", terms.getAdapter().getItem(1));
        ListView list = delivery.findViewById(R.id.documentlistView);
        // The first term's rows are one heading row for the term, then for each subject a name row
        // followed by one row per document with its label/value pairs. A document not yet sent
        // shows "-" for both date and tracking number.
        assertEquals(List.of(
                "ภาคการศึกษาที่ 1 ปีการศึกษา 2567",
                "ไทยศึกษา",
                "ตำรา เล่ม 1|จำนวน :  1|สถานะ :  จัดส่งแล้ว|วันที่จัดส่ง :  20/08/2567|เลขไปรษณีย์ :  EMS1234568TH",
                "การเขียนโปรแกรมเบื้องต้น",
                "แนวการศึกษา หน่วยที่ 1-7|จำนวน :  1|สถานะ :  จัดส่งแล้ว|วันที่จัดส่ง :  20/08/2567|เลขไปรษณีย์ :  EMS1234567TH",
                "แบบฝึกปฏิบัติ|จำนวน :  2|สถานะ :  รอจัดส่ง|วันที่จัดส่ง :  -|เลขไปรษณีย์ :  -"), rows(list));

        // Choosing the second term rebuilds the same list from that term's deliveries only.
        select(terms, 1);
        assertEquals(List.of("ภาคการศึกษาที่ 2 ปีการศึกษา 2566", "การบริหารการเงิน",
                "ตำรา เล่ม 1|จำนวน :  1|สถานะ :  จัดส่งแล้ว|วันที่จัดส่ง :  15/12/2566|เลขไปรษณีย์ :  EMS1111111TH"), rows(list));
    }

    @Test
    public void aStudentWithNothingReceivedOrSentSeesNoData() {
        // This student has neither homework receipts nor deliveries.
        loggedInAs("6230000055", "301", "3", "นางมาลี ศึกษา");
        Fragment_more_homework_assignment homework = start(Fragment_more_homework_assignment.class);
        assertEquals(1, requests("GET /receiveHomework/6230000055 200").size());
        // With no receipts, the homework screen puts a message into its frame layout instead of
        // filling the list.
        assertTrue(texts(homework.findViewById(R.id.frameLayout)).contains("ไม่พบข้อมูล"));

        Fragment_more_status_document delivery = start(Fragment_more_status_document.class);
        // No term is offered, and the delivery list never gets an adapter at all, rather than an
        // empty one.
        assertEquals(0, ((Spinner) delivery.findViewById(R.id.selectYear)).getAdapter().getCount());
        assertNull(((ListView) delivery.findViewById(R.id.documentlistView)).getAdapter());
    }
}
