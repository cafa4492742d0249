/*
 * Tells whether a millisecond time falls on today or yesterday in the default time zone.
 */
package com.drasanex.myapplication.util;

import java.util.Calendar;

/**
 * Day checks against the current day, by java.util.Calendar.
 */
public class DateUtils {

    public static boolean isToday(long time) {
        return isDaysAgo(time, 0);
    }

    public static boolean isYesterday(long time) {
        return isDaysAgo(time, 1);
    }

    /**
     * Going back days can cross into the previous year, so the year must match too: on a year's
     * first day, days 1 gives the previous year's last day.
     */
    private static boolean isDaysAgo(long time, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(time);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
