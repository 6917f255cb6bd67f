/*
 * Formats a Date with a named pair of DateFormat styles in a given time zone, using the default
 * locale.
 */
package com.brivitra.patientengagement.core.utilities;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    public enum DateFormatStyle {
        /** e.g. "Jan 12, 2024 3:30:32 PM" */
        MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS(DateFormat.MEDIUM, DateFormat.MEDIUM);

        private final int dateStyle;
        private final int timeStyle;

        DateFormatStyle(int dateStyle, int timeStyle) {
            this.dateStyle = dateStyle;
            this.timeStyle = timeStyle;
        }
    }

    public static String formatDate(Date date, DateFormatStyle style, TimeZone timeZone) {
        // A fresh DateFormat per call, so no instance is shared between threads.
        DateFormat format = DateFormat.getDateTimeInstance(style.dateStyle, style.timeStyle);
        // The zone decides the shown wall-clock time; the same instant reads differently in UTC
        // and in New York.
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
