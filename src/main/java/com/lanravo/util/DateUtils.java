package com.lanravo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Returns the current time as an ISO-8601 UTC timestamp with milliseconds,
     * for example {@code 2024-05-01T13:45:07.123Z}.
     */
    public static String getPreciseUtcDatetimeAsString() {
        // SimpleDateFormat is not thread-safe, so a new one is made for every call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
