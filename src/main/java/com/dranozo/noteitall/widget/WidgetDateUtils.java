/*
 * Tells whether a date string names the current day, where the day is counted from 04:00 local
 * time rather than midnight.
 */
package com.dranozo.noteitall.widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class WidgetDateUtils {
    private WidgetDateUtils() {
    }

    public static boolean isCurrentDay(String dateString) {
        if (dateString == null || dateString.length() == 0) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Moving the clock back four hours makes 02:30 still count as the previous day.
        now.add(Calendar.HOUR_OF_DAY, -4);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        // Dashes become slashes, so both separators match, but the digits must be zero-padded as
        // in the pattern.
        return format.format(now.getTime()).equals(dateString.replace('-', '/'));
    }
}
