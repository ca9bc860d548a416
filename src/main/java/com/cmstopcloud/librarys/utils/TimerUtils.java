/*
 * Formats a timestamp for a refresh label and drops the date when it falls on the current local
 * day.
 */
package com.cmstopcloud.librarys.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimerUtils {

    /**
     * "HH:mm" for a time of today, "MM-dd HH:mm" otherwise.
     */
    public static String formatFreshDateTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        // Year and day of year must both match, so the same date one year earlier still shows its
        // date.
        boolean today = now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
