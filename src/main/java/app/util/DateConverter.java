/*
 * Converts a Persian calendar date to a Gregorian one with ICU calendars, going through a shared
 * instant in milliseconds.
 */
package app.util;

import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.ULocale;

public class DateConverter {

    /**
     * Converts a Persian date (month 1 to 12) to the Gregorian {year, month, day}, month 1 to 12.
     */
    public int[] toGregorian(int year, int month, int day) {
        Calendar persian = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        // clear resets every field, so nothing from the current time carries over into the date
        // being built.
        persian.clear();
        // Noon keeps the instant well away from midnight, so a daylight-saving jump cannot move it
        // to a neighbouring day.
        persian.set(year, month - 1, day, 12, 0);
        GregorianCalendar gregorian = new GregorianCalendar();
        gregorian.setTimeInMillis(persian.getTimeInMillis());
        // The +1 turns ICU's 0-based month back into the range 1 to 12.
        return new int[]{gregorian.get(Calendar.YEAR), gregorian.get(Calendar.MONTH) + 1,
                gregorian.get(Calendar.DAY_OF_MONTH)};
    }
}
