package com.tortevo.wallpaper.general.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtilities {

    /**
     * The Z letter parses and prints offsets like +0200, not +02:00 or the letter Z.
     */
    private static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Today's local date as yyyy-MM-dd.
     */
    public static String getToday() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps the
        // digits Western on every device.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The local hour of the day, 0 to 23.
     */
    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static String getCurrentTimeInISO8601() {
        return new SimpleDateFormat(ISO8601, Locale.US).format(new Date());
    }

    /**
     * Parses an ISO 8601 time such as 2014-05-01T10:00:00Z or 2014-05-01T10:00:00+02:00; null or
     * unreadable text gives the fallback.
     */
    public static Date extractDate(String iso8601, Date fallback) {
        if (StringUtility.isNullOrEmpty(iso8601)) {
            return fallback;
        }
        // Turns the ISO forms into what the Z pattern reads: "Z" becomes "+0000" and "+02:00"
        // becomes "+0200".
        String text = iso8601.replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        try {
            return new SimpleDateFormat(ISO8601, Locale.US).parse(text);
        } catch (ParseException e) {
            return fallback;
        }
    }
}
