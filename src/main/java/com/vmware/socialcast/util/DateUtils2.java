package com.vmware.socialcast.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the server's dates: ISO-8601 (2016-05-01T10:00:00Z, with or without milliseconds or an
 * offset), a plain day (2016-05-01), or a number of milliseconds. An empty or unreadable text
 * gives 0, the epoch.
 */
public class DateUtils2 {

    private static final String[] TIMESTAMP_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss Z",
    };

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * A timestamp in milliseconds since the epoch.
     */
    public static long parseTimestamp(String text) {
        if (text == null || text.trim().length() == 0) {
            return 0L;
        }
        String value = text.trim();
        if (value.matches("-?\\d+")) {
            return Long.parseLong(value);
        }
        for (String pattern : TIMESTAMP_PATTERNS) {
            Long time = parse(value, pattern);
            if (time != null) {
                return time;
            }
        }
        return 0L;
    }

    /**
     * Like parseTimestamp, and a plain day is read as its midnight UTC.
     */
    public static Long parseDate(String text) {
        long time = parseTimestamp(text);
        if (time == 0L && text != null && text.trim().length() > 0) {
            Long day = parse(text.trim(), DAY_PATTERN);
            if (day != null) {
                return day;
            }
        }
        return time;
    }

    private static Long parse(String value, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
