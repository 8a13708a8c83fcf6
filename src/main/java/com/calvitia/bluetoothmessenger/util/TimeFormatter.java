/*
 * Lazily created singleton that keeps three formatters made with the default locale when it is
 * first used. formatShortTime uses a fixed 12-hour pattern. formatDateTime joins the locale's
 * short time and short date.
 */
package com.calvitia.bluetoothmessenger.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
    private static TimeFormatter instance;
    /**
     * Fixed pattern regardless of locale: 14:05 prints as "02:05" followed by the locale's AM/PM
     * marker.
     */
    private SimpleDateFormat shortTimeFormat = new SimpleDateFormat("hh:mm a");
    private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    private TimeFormatter() {}

    public static TimeFormatter getInstance() {
        if (instance == null) {
            instance = new TimeFormatter();
        }

        return instance;
    }

    public String formatShortTime(long millis) {
        return shortTimeFormat.format(new Date(millis));
    }

    public String formatShortTime(Date date) {
        return shortTimeFormat.format(date);
    }

    public String formatDateTime(long millis) {
        Date date = new Date(millis);

        // Time first, then a space, then the date, each in the locale's short style.
        return timeFormat.format(date) + " " + dateFormat.format(date);
    }

}
