package com.fennevia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A moment written in one pattern ("yyyy/MM/dd" by default), compared by whole days with a date
 * stored earlier in the same pattern.
 */
public class DateFormatter {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final SimpleDateFormat format;
    private final long millis;

    public DateFormatter(String pattern, long millis) {
        this.format = new SimpleDateFormat(pattern, Locale.CHINA);
        this.millis = millis;
    }

    public DateFormatter(String pattern) {
        this(pattern, System.currentTimeMillis());
    }

    public DateFormatter(long millis) {
        this("yyyy/MM/dd HH:mm:ss", millis);
    }

    public String format() {
        return format.format(new Date(millis));
    }

    /**
     * Days from the stored date to this one: 0 the same day, positive later; a date that does not
     * parse counts as long ago.
     */
    public long diffDays(String stored) {
        try {
            long then = format.parse(stored).getTime();
            // Parsing our own formatted text drops whatever the pattern leaves out: with
            // yyyy/MM/dd, 23:59 and 00:01 the next day differ by 1.
            long now = format.parse(format()).getTime();
            // Integer division truncates: with a time pattern, 47 hours counts as 1 day.
            return (now - then) / DAY;
        } catch (ParseException | NullPointerException e) {
            // Null or unparsable text gives Long.MAX_VALUE, so any "more than N days" check
            // passes.
            return Long.MAX_VALUE;
        }
    }

    @Override
    public String toString() {
        return format();
    }
}
