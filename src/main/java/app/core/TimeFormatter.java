/*
 * Turns millisecond values into display strings, and parses a yyyy-MM-dd string back into
 * milliseconds. Each method builds a local formatter from DateFormat.getInstance() and then
 * applies its own pattern, so no formatter is kept between calls, and the default locale and time
 * zone shape the output. Several methods switch to a month-abbreviation pattern when
 * BatteryUtils.isNonChineseLocale() returns true, while the Chinese-named methods fix
 * Locale.CHINESE instead.
 */
package app.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * 格式换显示(HH:mm:ss)
     */
    public static String formatDuration(long millis) {

        // Integer division drops the sub-second remainder, so 1999 ms counts as one second.
        int totalSeconds = (int) (millis / 1000);

        int hour = 0, minute = 0, second = 0;

        // Hours do not wrap at 24 and may grow past two digits; for example 3725000 ms gives 3725
        // s, hour 1 leaves 125 s, minute 2 leaves 5 s, so the result is 01:02:05.
        if (3600 <= totalSeconds) {
            hour = totalSeconds / 3600;
            totalSeconds = totalSeconds - hour * 3600;
        }
        if (60 <= totalSeconds) {
            minute = totalSeconds / 60;
            totalSeconds = totalSeconds - minute * 60;
        }
        // For negative input all three conditions are false, leaving every field at zero and the
        // output 00:00:00.
        if (0 <= totalSeconds) {
            second = totalSeconds;
        }

        StringBuilder sb = new StringBuilder();
        // Each field is zero-padded to at least two digits.
        if (hour < 10) {
            sb.append("0").append(hour).append(":");
        } else {
            sb.append(hour).append(":");
        }
        if (minute < 10) {
            sb.append("0").append(minute).append(":");
        } else {
            sb.append(minute).append(":");
        }
        if (second < 10) {
            sb.append("0").append(second);
        } else {
            sb.append(second);
        }
        return sb.toString();
    }

    /**
     * 格式换显示(HH:mm)
     */
    public static String formatTime(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("HH:mm");
        return sdf.format(new Date(timestamp));
    }

    /**
     * 解析日期(yyyy-MM-dd)，失败时返回0
     */
    public static long parseDate(String dateString) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        // Parsing is lenient by default, so an out-of-range field such as month 13 rolls into the
        // next year rather than failing; the result is midnight in the default time zone.
        sdf.applyPattern("yyyy-MM-dd");
        long parse = 0;
        try {
            Date date = sdf.parse(dateString);
            if (date != null) {
                parse = date.getTime();
            }
        } catch (ParseException e) {
            // A string that does not match leaves parse at 0, which callers must treat as failure.
            e.printStackTrace();
        }
        return parse;
    }

    /**
     * 显示月
     */
    public static String formatMonth(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("M月");
        // With pattern MMM the abbreviation comes from the default locale the formatter was
        // created with.
        if (BatteryUtils.isNonChineseLocale()) {
            sdf.applyPattern("MMM");
        }
        return sdf.format(new Date(timestamp));
    }

    /**
     * 显示月/日 时:分
     */
    public static String formatMonthDayTime(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("MM月dd日 HH:mm");
        if (BatteryUtils.isNonChineseLocale()) {
            sdf.applyPattern("MMM dd HH:mm");
        }
        return sdf.format(new Date(timestamp));
    }

    /**
     * 显示月/日
     */
    public static String formatMonthDay(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("MM月dd日");
        if (BatteryUtils.isNonChineseLocale()) {
            sdf.applyPattern("MMM dd");
        }
        return sdf.format(new Date(timestamp));
    }

    /**
     * 显示月/日
     */
    public static String formatShortDate(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        // Unlike its neighbours, this numeric pattern is not switched by locale.
        sdf.applyPattern("MM/dd");
        return sdf.format(new Date(timestamp));
    }

    /**
     * 显示年
     */
    public static String formatYear(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy");
        return sdf.format(new Date(timestamp));
    }

    /**
     * 显示年-月
     */
    public static String formatYearMonth(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM");
        return sdf.format(new Date(timestamp));
    }

    public static String formatDayOfMonth(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("d");
        return sdf.format(new Date(timestamp));
    }

    public static String formatSeconds(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        // Only the two-digit seconds of the minute are shown, such as 07 for a time of 12:34:07.
        sdf.applyPattern("ss");
        return sdf.format(new Date(timestamp));
    }

    public static String formatMonthYear(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM");
        // Non-Chinese locales put the abbreviated month before the year instead of the numeric
        // year-month form.
        if (BatteryUtils.isNonChineseLocale()) {
            sdf.applyPattern("MMM yyyy");
        }
        return sdf.format(new Date(timestamp));
    }

    public static String formatYearMonthChinese(long timestamp) {
        // Fixing Locale.CHINESE keeps this output independent of the default locale, unlike
        // formatYearMonth.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.CHINESE);
        return sdf.format(new Date(timestamp));
    }

    public static String formatDateTime(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        if (BatteryUtils.isNonChineseLocale()) {
            sdf.applyPattern("MMM dd/yyyy HH:mm");
        } else {
            sdf.applyPattern("yyyy-MM-dd HH:mm");
        }
        // format(Object) accepts the boxed long as milliseconds, which is equivalent to wrapping
        // it in a Date as the other methods do.
        return sdf.format(timestamp);
    }

    public static String formatDateTimeSeconds(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        if (BatteryUtils.isNonChineseLocale()) {
            sdf.applyPattern("MMM dd/yyyy HH:mm:ss");
        } else {
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        }
        return sdf.format(new Date(timestamp));
    }

    public static String formatDate(long timestamp) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        if (BatteryUtils.isNonChineseLocale()) {
            sdf.applyPattern("MMM dd/yyyy");
        } else {
            sdf.applyPattern("yyyy-MM-dd");
        }
        return sdf.format(new Date(timestamp));
    }

    public static String formatDateChinese(long timestamp) {
        // This always uses yyyy-MM-dd, whatever BatteryUtils reports, unlike formatDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        return sdf.format(new Date(timestamp));
    }

    public static String formatYearChinese(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.CHINESE);
        return sdf.format(new Date(timestamp));
    }
}
