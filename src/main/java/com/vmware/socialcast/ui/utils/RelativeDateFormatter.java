/*
 * Turns a date into an English relative label from the whole seconds between now and that date. It
 * counts in seconds, minutes, hours or days, and switches to a calendar date once seven or more
 * days have passed. Both methods share the same thresholds and differ only in the date pattern
 * used for older dates.
 */
package com.vmware.socialcast.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts dates into relative strings, eg., "2h ago", "Yesterday",
 * "MMMM d, yyyy", etc.
 */
public class RelativeDateFormatter {

	public static final String formatRelativeDate(Date secondDate) {
		String dateStr;

		// Comparing dates
		long difference = 0;
		Date date = new Date();

		long milliseconds1 = date.getTime();
		long milliseconds2 = secondDate.getTime();
		// Integer division truncates to whole seconds. A date in the future gives a negative
		// difference and so shows Just now. secondDate must not be null.
		difference = (milliseconds1 - milliseconds2) / 1000;
		if (difference < 60) {
			if (difference < 1) {
				dateStr = "Just now";
			} else {
				dateStr = Long.toString(difference) + "s ago";
			}
		} else if ((difference >= 60) && (difference < 3600)) {
			dateStr = Integer.toString((int) (difference / 60)) + "m ago";
		} else if ((difference >= 3600) && (difference < 86400)) {
			// Each unit is truncated: 5400 seconds is at least 3600, and 5400 / 3600 is 1, so it
			// shows 1h ago.
			dateStr = Integer.toString((int) (difference / 3600)) + "h ago";
		} else {

			// Here difference is at least 86400, so days is at least 1. Exactly one day shows
			// Yesterday, 2 to 6 days show Nd ago, and 7 or more switch to a formatted date.
			// Example: 200000 seconds is 2 days, giving 2d ago.
			int daysDifference = (int) (difference / 86400);

			if (daysDifference == 1) {
				dateStr = "Yesterday";
			} else if (daysDifference < 7) {

				dateStr = Integer.toString(daysDifference) + "d ago";
			} else {
				// Formats with the default locale and the full month name.
				SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy");
				dateStr = sdf.format(secondDate);
			}
		}
		return dateStr;
	}

	public static final String formatRelativeDateShort(Date secondDate) {
		String dateStr;

		// Comparing dates
		long difference = 0;
		Date date = new Date();
		long milliseconds1 = date.getTime();
		long milliseconds2 = secondDate.getTime();
		difference = (milliseconds1 - milliseconds2) / 1000;
		if (difference < 60) {
			if (difference < 1) {
				dateStr = "Just now";
			} else {
				dateStr = Long.toString(difference) + "s ago";
			}
		} else if ((difference >= 60) && (difference < 3600)) {
			dateStr = Integer.toString((int) (difference / 60)) + "m ago";
		} else if ((difference >= 3600) && (difference < 86400)) {
			dateStr = Integer.toString((int) (difference / 3600)) + "h ago";
		} else {

			int daysDifference = (int) (difference / 86400);

			if (daysDifference == 1) {
				dateStr = "Yesterday";
			} else if (daysDifference < 7) {

				dateStr = Integer.toString(daysDifference) + "d ago";
			} else {
				// The short form uses the abbreviated month.
				SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
				dateStr = sdf.format(secondDate);
			}
		}
		return dateStr;
	}

}
