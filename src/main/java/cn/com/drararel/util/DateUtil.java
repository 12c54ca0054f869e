/*
 * Turns epoch timestamps into display strings with SimpleDateFormat in the default time zone,
 * parses colon-separated durations, builds Chinese relative-time labels and compares calendar
 * days. Units differ. Most fixed-layout formatters, formatTimeAgo, isSameDay and formatTimestamp
 * take seconds and multiply by 1000. The pattern-driven formatters, formatDashDate,
 * formatHourMinute and formatDuration take milliseconds. Each call builds its own formatter, so no
 * state is shared between calls.
 */
package cn.com.drararel.util;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * format
     *
     * @param r
     * @param pattern
     * @return format date
     */
    public static String format2(long r, String pattern) {
        // An empty locale string makes formatWithLocale use the default-locale formatter.
        return formatWithLocale(r, pattern, "");
    }

    /**
     * format
     *
     * @param r       time
     * @param pattern pattern
     * @param locale  locale，"english" for english
     * @return format date
     */
    public static String formatWithLocale(long r, String pattern, String locale) {
        // A null or empty pattern returns an empty string without building a formatter.
        if (TextUtils.isEmpty(pattern)) {
            return "";
        }
        // Lets a pattern carry "@n" as a line break, so one pattern can render two lines.
        pattern = pattern.replace("@n", "\n");
        String date = "";
        try {
            // Only the exact text "english" selects Locale.ENGLISH; any other value, null
            // included, falls back to the default locale.
            SimpleDateFormat dateFormat = TextUtils.equals("english", locale)
                    ? new SimpleDateFormat(pattern, Locale.ENGLISH)
                    : new SimpleDateFormat(pattern);
            date = dateFormat.format(new Date(r));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats a time range
     *
     * @param pattern1      Pattern1
     * @param pattern2      pattern2
     * @param separator     separator
     * @param startSeconds  starttime
     * @param finishSeconds endtime
     * @return format date
     */
    public static String formatRange(long startSeconds, long finishSeconds, String pattern1, String pattern2, String
            separator) {
        // Both values go straight into Date, so they are read as milliseconds. One formatter is
        // reused for both ends. If pattern2 is invalid, only the formatted start is returned; if
        // pattern1 is invalid, the result is empty.
        String date = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern1);
            date = dateFormat.format(new Date(startSeconds));
            dateFormat.applyPattern(pattern2);
            date += separator + dateFormat.format(new Date(finishSeconds));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Parses a duration such as h:mm:ss, mm:ss or ss.
     *
     * @param match audio and video live duration
     * @return play duration
     */
    public static int parseDurationMillis(String match) {
        int duration = 0;
        // Parts are read from the right as seconds, minutes and hours, so "1:02:03" gives 3600000
        // + 120000 + 3000 = 3723000. Four or more parts return 0, and a non-numeric or empty part
        // throws NumberFormatException to the caller.
        String[] arr = match.split(":");
        if (arr.length == 1) {
            duration = Integer.valueOf(arr[0]) * 1000;
        } else if (arr.length == 2) {
            duration = Integer.valueOf(arr[0]) * 60 * 1000 + Integer.valueOf(arr[1]) * 1000;
        } else if (arr.length == 3) {
            duration = Integer.valueOf(arr[0]) * 60 * 60 * 1000 + Integer.valueOf(arr[1]) * 60 * 1000 + Integer
                    .valueOf(arr[2]) * 1000;
        }

        return duration;
    }

    /**
     * Relative time such as 5分钟前, or yyyy.MM.dd when older than six days
     *
     * @param timestamp seconds
     * @return relative time or yyyy.MM.dd
     */
    public static String formatTimeAgo(long timestamp) {
        StringBuffer buf = new StringBuffer();
        // timestamp is in seconds and the distance in milliseconds. Minutes, hours and days round
        // up, while seconds use long division and are truncated. Example: 90 minutes ago gives
        // minutes 90, hours 2 and days 1, which reaches the hours branch and yields "2小时前". A
        // future timestamp gives non-positive counts and "刚刚".
        long distance_in_seconds = System.currentTimeMillis() - timestamp * 1000;
        long seconds = (long) Math.ceil(distance_in_seconds / 1000);
        long minutes = (long) Math.ceil(distance_in_seconds / 60 / 1000f);
        long hours = (long) Math.ceil(distance_in_seconds / 60 / 60 / 1000f);
        long days = (long) Math.ceil(distance_in_seconds / 24 / 60 / 60 / 1000f);

        // More than six days, counted rounded up, shows the plain yyyy.MM.dd date instead.
        if (days > 6) {
            return formatDotDate(timestamp);
        }

        // A unit is chosen when its rounded-up count is at least 2; otherwise the next smaller
        // unit is tried.
        if (days - 1 > 0) {
            buf.append(days + "天");
        } else {
            if (hours - 1 > 0) {
                // With days at 1 the distance is at most 24 hours, so hours reaching 24 is
                // reported as one day.
                if (hours >= 24) {
                    buf.append("1天");
                } else {
                    buf.append(hours + "小时");
                }
            } else {
                if (minutes - 1 > 0) {
                    // minutes is 60 only while the hours count is still 1, so it is shown as one
                    // hour.
                    if (minutes == 60) {
                        buf.append("1小时");
                    } else {
                        buf.append(minutes + "分钟");
                    }
                } else {
                    if (seconds - 1 > 0) {
                        // Reached only while minutes is at most 1, so 60 seconds is shown as one
                        // minute.
                        if (seconds == 60) {
                            buf.append("1分钟");
                        } else {
                            buf.append(seconds + "秒");
                        }
                    } else {
                        buf.append("刚刚");
                    }
                }
            }
        }
        // The just-now label takes no suffix; every other label gets "前".
        if (!buf.toString().equals("刚刚")) {
            buf.append("前");
        }
        return buf.toString();
    }

    /**
     * Translation formatted date
     *
     * @param timestamp seconds
     * @return yyyy.MM.dd
     */
    public static String formatDotDate(long timestamp) {
        // Seconds are scaled to milliseconds for Date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        String d = format.format(new Date(timestamp * 1000));
        return d;
    }

    /**
     * Translation formatted date
     *
     * @param timestamp milliseconds
     * @return yyyy-MM-dd
     */
    public static String formatDashDate(long timestamp) {
        // Takes milliseconds, unlike formatDotDate, so no scaling is applied.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String d = format.format(new Date(timestamp));
        return d;
    }

    public static String formatHourMinute(long timestamp) {
        // HH gives a 24-hour clock, for example 14:05.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String d = format.format(new Date(timestamp));
        return d;
    }

    /**
     * Translation formatted date
     *
     * @param timestamp seconds
     * @return yyyy/MM/dd
     */
    public static String formatSlashDate(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String d = format.format(new Date(timestamp * 1000));
        return d;
    }

    /**
     * Translation formatted date
     *
     * @param timestamp seconds
     * @return yyyy年MM月dd日
     */
    public static String formatChineseDate(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        String d = format.format(new Date(timestamp * 1000));
        return d;
    }

    /**
     * @param timestamp seconds
     * @return MM.dd
     */
    public static String formatMonthDay(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("MM.dd", Locale.getDefault());
        String d = format.format(new Date(timestamp * 1000));
        return d;
    }

    /**
     * @param time milliseconds
     * @return e.g. 04:53 or 02:05:36
     */
    public static String formatDuration(long time) {

        StringBuffer mFormatBuilder = new StringBuffer();
        // Hours appear only when non-zero and are unpadded from 10 up; minutes and seconds always
        // take two digits. Example: 125000 gives "02:05" and 7536000 gives "02:05:36".
        long totalSeconds = time / 1000;
        int hours = (int) totalSeconds / 3600;
        if (hours >= 10) {
            mFormatBuilder.append(hours);
            mFormatBuilder.append(":");
        } else if (hours > 0 && hours < 10) {
            mFormatBuilder.append(0).append(hours);
            mFormatBuilder.append(":");
        }

        long minutes = (int) ((totalSeconds % 3600) / 60);
        if (minutes >= 10) {
            mFormatBuilder.append(minutes);
        } else if (minutes > 0 && minutes < 10) {
            mFormatBuilder.append(0).append(minutes);
        } else {
            mFormatBuilder.append("00");
        }
        mFormatBuilder.append(":");
        int seconds = (int) (totalSeconds % 60);
        if (seconds >= 10) {
            mFormatBuilder.append(seconds);
        } else if (seconds > 0 && seconds < 10) {
            mFormatBuilder.append(0).append(seconds);
        } else {
            mFormatBuilder.append("00");
        }
        return mFormatBuilder.toString();
    }

    /**
     * @param timestamp seconds
     * @return yyyy
     */
    public static String formatYear(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.getDefault());
        String d = format.format(new Date(timestamp * 1000));
        return d;
    }

    /**
     * time is in the same day return true
     *
     * @param m1 seconds
     * @param m2 seconds
     */
    public static boolean isSameDay(long m1, long m2) {
        // Seconds are scaled to milliseconds. The days match when year, month and day of month
        // agree in the default time zone and calendar.
        Date date1 = new Date(m1 * 1000);
        Date date2 = new Date(m2 * 1000);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date2);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date1);

        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Needs API 26 for java.time. Rebuilds the current local date and time with seconds and
     * nanoseconds dropped, then converts through the system zone to epoch milliseconds, so
     * 10:15:42.300 gives the instant of 10:15:00.000.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static long currentMinuteMillis() {
        //当前时间
        LocalDateTime now = LocalDateTime.now();
        LocalDate localDate = now.toLocalDate();
        LocalTime localTime = now.toLocalTime();
        int year = localDate.getYear();
        Month month = localDate.getMonth();
        int day = localDate.getDayOfMonth();
        int hour = localTime.getHour();
        int minute = localTime.getMinute();
        //获取这一分钟的 0 秒 0 毫秒
        LocalDateTime localDateTime = LocalDateTime.of(year, month, day, hour, minute, 0);
        ZonedDateTime zone = localDateTime.atZone(ZoneId.systemDefault());
        Instant instant = zone.toInstant();
        return instant.toEpochMilli();
    }

    public static String formatTimestamp(String strDate) {
        SimpleDateFormat pattern = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            // strDate holds epoch seconds as text; a null or non-numeric value is caught and
            // yields an empty string.
            return pattern.format(new Date(Long.parseLong(strDate) * 1000));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

}
