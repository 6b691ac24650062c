/*
 * Checks that DateFormatter formats a fixed time and counts whole days back to a stored date, and
 * that a missing date reads as long ago.
 */
package com.fennevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * The once-a-day ads compare today with the stored "yyyy/MM/dd" date of their last showing.
 */
public class DateFormatterTest {

    @Test
    public void countsWholeDaysSinceTheStoredDate() {
        Calendar day = Calendar.getInstance();
        // At 23:59 the same date still counts 0, so days are counted by calendar date, not by
        // elapsed 24-hour spans.
        day.set(2024, Calendar.MARCH, 2, 23, 59);
        DateFormatter today = new DateFormatter("yyyy/MM/dd", day.getTimeInMillis());

        assertEquals("2024/03/02", today.toString());
        assertEquals(0, today.diffDays("2024/03/02"));
        assertEquals(1, today.diffDays("2024/03/01"));
        // February 2024 has 29 days: 29 days take 02/01 to 03/01, and one more reaches 03/02,
        // giving 30.
        assertEquals(30, today.diffDays("2024/02/01"));
    }

    @Test
    public void nothingStoredCountsAsLongAgo() {
        DateFormatter today = new DateFormatter("yyyy/MM/dd", System.currentTimeMillis());
        // The text "null" and a null reference both give a positive count, so the daily ad is due.
        assertTrue(today.diffDays("null") > 0);
        assertTrue(today.diffDays(null) > 0);
    }
}
