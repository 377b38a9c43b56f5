/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

/** Day-precision date comparisons; a null bound is open. */
public class TimeUtils {

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static boolean dateInRange(Date checking, Date dateFrom, Date dateTo) {
        LocalDate day = day(checking);
        return (dateFrom == null || !day.isBefore(day(dateFrom))) && (dateTo == null || !day.isAfter(day(dateTo)));
    }

    public static boolean dateBefore(Date date1, Date date2) {
        return day(date1).isBefore(day(date2));
    }

    public static boolean dateEqual(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return date1 == date2;
        }
        return day(date1).equals(day(date2));
    }

    /** Sets the time of day to midnight. */
    public static void clear_HOUR_MIN_MIL_SEC(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** The start of the day after the date's day; null (an open bound) stays null. */
    public static Date getNextDay(Date date) {
        return date != null ? Date.from(day(date).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()) : null;
    }

    public static String format(Date date, String pattern) {
        return date != null ? new SimpleDateFormat(pattern).format(date) : null;
    }
}
