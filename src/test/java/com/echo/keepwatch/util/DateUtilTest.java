package com.echo.keepwatch.util;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/** DateUtil's "how long ago" text and its full dates. */
public class DateUtilTest {
    private static final long MIN = 60 * 1000, HOUR = 60 * MIN;

    @Test
    public void recentTimesReadAsHowLongAgoAndOlderOnesAsDates() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtil.showDate(new Date(now - 30 * 1000)));
        // The extra second keeps the gap just over 5 minutes, so it still reads as 5.
        assertEquals("5分钟前", DateUtil.showDate(new Date(now - 5 * MIN - 1000)));
        assertEquals("5分钟前", DateUtil.showDateNotYear(new Date(now - 5 * MIN - 1000)));
        // Within a day: hours ago on the same day, else "yesterday" with the time.
        Date earlier = new Date(now - 90 * MIN);
        // The expected text depends on whether 90 minutes ago was still today, so the test holds
        // at any time of day.
        String expected = earlier.getDay() == new Date(now).getDay() ? "1小时前"
                : "昨天" + earlier.getHours() + ":" + earlier.getMinutes();
        assertEquals(expected, DateUtil.showDate(earlier));
        // A full day or more: the date.
        Date old = new Date(120, 2, 5, 8, 7);
        assertEquals("2020年03月05日 08:07", DateUtil.showDate(old));
        assertEquals("03月05日 08:07", DateUtil.showDateNotYear(old));
        Date dayAgo = new Date(now - 25 * HOUR);
        assertEquals(DateUtil.format(dayAgo, "yyyy年MM月dd日 HH:mm"), DateUtil.showDate(dayAgo));
    }
}
