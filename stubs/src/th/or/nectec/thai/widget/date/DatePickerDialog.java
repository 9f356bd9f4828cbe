// Stand-in for the Thai date library's picker dialog (not served by any registry here): day, Thai
// month and Buddhist-era year wheels; OK hands the picked date to the callback, Cancel says so.
package th.or.nectec.thai.widget.date;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows day, Thai-month and Buddhist-era year wheels set to today; OK turns the year back to
 * Gregorian, clamps the day to the month's length and hands the date to the callback with a null
 * view, Cancel calls onCancel.
 */
public class DatePickerDialog extends AlertDialog {
    private static final String[] MONTHS = {"มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม",
            "มิถุนายน", "กรกฎาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม"};
    private static final int BUDDHIST_ERA_OFFSET = 543;

    private final NumberPicker day, month, year;

    public DatePickerDialog(Context context, final DateView.DatePickerCallback callback) {
        super(context);
        Calendar today = Calendar.getInstance();
        day = picker(context, 1, 31, today.get(Calendar.DAY_OF_MONTH));
        month = picker(context, 0, 11, today.get(Calendar.MONTH));
        month.setDisplayedValues(MONTHS);
        int thisYear = today.get(Calendar.YEAR) + BUDDHIST_ERA_OFFSET;
        year = picker(context, thisYear - 100, thisYear, thisYear);
        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(day);
        wheels.addView(month);
        wheels.addView(year);
        setView(wheels);
        setButton(BUTTON_POSITIVE, "ตกลง", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar picked = new GregorianCalendar(year.getValue() - BUDDHIST_ERA_OFFSET, month.getValue(), 1);
                picked.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
                callback.onPicked(null, picked);
            }
        });
        setButton(BUTTON_NEGATIVE, "ยกเลิก", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        });
    }

    private static NumberPicker picker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    public void setPopupTitle(String title) {
        setTitle(title);
    }
}
