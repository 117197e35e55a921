/*
 * Formats the fields of a PersianCalendar as a short date string.
 */
package dates;

import java.util.Locale;

import calendar.PersianCalendar;

public class DateFormatter {

    /**
     * Gives "yy/mm/dd" with the last two digits of the year, e.g. "05/09/25".
     */
    public String format(PersianCalendar calendar) {
        // Locale.US keeps ASCII digits, and month and day are padded to two digits, so month 9
        // gives "09".
        return String.format(Locale.US, "%02d/%02d/%02d", calendar.year % 100, calendar.month, calendar.day);
    }
}
