/*
 * Holds one date as plain year, month and day numbers, copied from a Calendar by from(); the month
 * keeps Calendar's zero-based numbering.
 */
package com.briratro.lzn.support.calendar;

import java.util.Calendar;

public class CalendarDay {
    private int year;
    private int month;
    private int day;

    public int getDay() {
        return day;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Example: a Calendar on 5 March gives month 2 and day 5.
     */
    public static CalendarDay from(Calendar calendar) {
        CalendarDay day = new CalendarDay();
        day.setYear(CalendarUtils.getYear(calendar));
        day.setMonth(CalendarUtils.getMonth(calendar));
        day.setDay(CalendarUtils.getDayOfMonth(calendar));
        return day;
    }

}
