/*
 * Converts between server time strings in the fourteen-digit yyyyMMddHHmmss pattern and
 * millisecond values, and reads the millisecond strings stored locally; bad input becomes 0
 * instead of an exception.
 */
package com.obletec.bplusc.bookshelf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：书签更新时间的换算。服务端的时间格式为yyyyMMddHHmmss；本地库中update_order存毫秒数。
 */
public final class TimeUtils {
    private static final String FORMAT = "yyyyMMddHHmmss";

    private TimeUtils() {
    }

    /**
     * 服务端时间换为毫秒数，空或格式不对时为0
     */
    public static long parseTime(String time) {
        if (time == null || time.length() == 0) {
            return 0L;
        }
        try {
            // A new SimpleDateFormat is made on each call because instances are not thread-safe;
            // parsing uses the default time zone.
            return new SimpleDateFormat(FORMAT).parse(time).getTime();
        }
        catch (ParseException e) {
            return 0L;
        }
    }

    public static String formatTime(long millis) {
        // Formats in the default time zone, so 0 gives the epoch as seen in that zone.
        return new SimpleDateFormat(FORMAT).format(new Date(millis));
    }

    /**
     * 库中存的毫秒数换为服务端时间
     */
    public static String formatTime(String storedTime) {
        // Unparseable stored text becomes 0 first, so it formats as the epoch.
        return formatTime(parseStoredTime(storedTime));
    }

    /**
     * 库中存的毫秒数，空或不是数字时为0
     */
    public static long parseStoredTime(String storedTime) {
        try {
            // Long.parseLong throws NumberFormatException for null as well, so null also returns
            // 0.
            return Long.parseLong(storedTime);
        }
        catch (NumberFormatException e) {
            return 0L;
        }
    }
}
