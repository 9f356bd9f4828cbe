// Stand-in for the Thai date library's date view (not served by any registry here): a text view
// for a date, and the callback through which a picker hands the picked date on.
package th.or.nectec.thai.widget.date;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class DateView extends TextView {

    public interface DatePickerCallback {
        void onPicked(DateView view, Calendar date);

        void onCancel();
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
