/*
 * Static helpers that read and compare the year, month, day-of-month and weekday fields of
 * Calendar objects, and build a Calendar set to midnight today.
 */
package com.briratro.lzn.support.calendar;

import java.util.Calendar;

public class CalendarUtils {

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    public static Calendar today() {
        Calendar calendar = Calendar.getInstance();
        // Passing the same object as source and destination strips the time of day, leaving 00:00
        // of the current date.
        copyDate(calendar, calendar);
        return calendar;
    }

    public static void copyDate(Calendar src, Calendar dest) {
        // The date is read before clear() because src and dest may be one object, as in today();
        // clearing first would lose it.
        int y = CalendarUtils.getYear(src);
        int m = CalendarUtils.getMonth(src);
        int d = CalendarUtils.getDayOfMonth(src);
        dest.clear();
        dest.set(y, m, d);
    }

    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Only the MONTH field is compared.
     */
    public static boolean isSameMonth(Calendar calendar1, Calendar calendar2) {
        return getMonth(calendar1) == getMonth(calendar2);
    }

    public static int getDayOfMonth(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        return getYear(calendar1) == getYear(calendar2)
                && getMonth(calendar1) == getMonth(calendar2)
                && getDayOfMonth(calendar1) == getDayOfMonth(calendar2);
    }

    /**
     * Returns Calendar.SUNDAY (1) through Calendar.SATURDAY (7).
     */
    public static int getWeekday(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The year decides first, and the month only breaks a tie: January 2024 (2024, month 0) is
     * after December 2023 (2023, month 11).
     */
    public static boolean isMonthAfter(Calendar calendar1, Calendar calendar2) {
        return getYear(calendar1) > getYear(calendar2)
                || (getYear(calendar1) == getYear(calendar2) && getMonth(calendar1) > getMonth(calendar2));
    }
}
