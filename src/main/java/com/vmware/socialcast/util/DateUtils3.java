package com.vmware.socialcast.util;

import android.content.Context;

import com.ixlerio.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Day comparisons and labels for the chat list.
 */
public class DateUtils3 {

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Negative when first is earlier than second, zero when equal, positive when later.
     */
    public static int compareDates(Date first, Date second) {
        return first.compareTo(second);
    }

    /**
     * R.string.today for today's date, else the date in the device's medium format.
     */
    public static String formatDateLabel(Date date, Context context) {
        if (isSameDay(date, new Date())) {
            return context.getResources().getString(R.string.today);
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * The time of day, e.g. "3:05 PM".
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("h:mm a").format(date);
    }
}
