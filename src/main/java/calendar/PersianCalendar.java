/*
 * Captures today's Persian date once, at construction; the public fields do not follow the clock
 * afterwards.
 */
package calendar;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

/**
 * A day in the Persian (solar hijri) calendar, today when made with no arguments. month runs from
 * 1 to 12.
 */
public class PersianCalendar {
    public int year;
    public int month;
    public int day;

    public PersianCalendar() {
        Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        year = calendar.get(Calendar.YEAR);
        // ICU months are 0-based, so the +1 gives the stored range.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }
}
