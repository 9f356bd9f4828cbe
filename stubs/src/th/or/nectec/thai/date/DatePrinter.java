// Stand-in for the Thai date library's printer (not served by any registry here): prints a date in
// the Thai calendar, day, Thai month name and Buddhist-era year. Only what the app calls.
package th.or.nectec.thai.date;

import java.util.Calendar;

public class DatePrinter {
    static final String[] MONTHS = {"มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม", "มิถุนายน",
            "กรกฎาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม"};
    static final int BUDDHIST_ERA_OFFSET = 543;

    public static String print(Calendar date) {
        return date.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[date.get(Calendar.MONTH)] + " "
                + (date.get(Calendar.YEAR) + BUDDHIST_ERA_OFFSET);
    }
}
