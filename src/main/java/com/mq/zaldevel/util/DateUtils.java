package com.mq.zaldevel.util;

import android.content.Context;

import com.vtg.app.mymytel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for the screens. Patterns are SimpleDateFormat patterns, always with Latin digits.
 */
public final class DateUtils {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * millis is a timestamp in milliseconds.
     */
    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    /**
     * month is 1-based: (2024, 3, 5) gives "05/03/2024".
     */
    public static String formatDayMonthYear(int year, int month, int day) {
        return String.format(Locale.ENGLISH, "%02d/%02d/%04d", day, month, year);
    }

    /**
     * Null when the text does not match the pattern or is not a real date ("31/02/2024").
     */
    public static Date parseDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Rewrites a date from one pattern to another: ("2024-03-05 10:30:00", "yyyy-MM-dd hh:mm:ss",
     * "dd/MM/yyyy") gives "05/03/2024". Text that does not parse is returned as it is.
     */
    public static String convertDateFormat(String text, String fromPattern, String toPattern) {
        try {
            return formatDate(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(text), toPattern);
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Monday 00:00 of the current week.
     */
    public static Date getStartOfWeek() {
        Calendar cal = startOfToday();
        // Days since Monday: Monday (2) gives 0, Sunday (1) gives 6.
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return cal.getTime();
    }

    /**
     * The 1st of the current month, 00:00.
     */
    public static Date getStartOfMonth() {
        Calendar cal = startOfToday();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    public static Date getStartOfLastMonth() {
        Calendar cal = startOfToday();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, -1);
        return cal.getTime();
    }

    /**
     * The last millisecond of the previous month.
     */
    public static Date getEndOfLastMonth() {
        return new Date(getStartOfMonth().getTime() - 1);
    }

    private static Calendar startOfToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * A call duration in seconds as hours:minutes:seconds, e.g. 3725 gives "01:02:05".
     */
    public static String formatDuration(Context context, int seconds) {
        return context.getString(R.string.format_duration, seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
