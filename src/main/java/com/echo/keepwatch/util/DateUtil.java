/*
 * Turns a past Date into a short Chinese label relative to now. There are two variants, and they
 * differ only in whether the full-date fallback shows the year. Both split the elapsed
 * milliseconds into whole days, leftover hours and leftover minutes, then pick the first case that
 * matches. format is the shared SimpleDateFormat helper they use.
 */
package com.echo.keepwatch.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间获取处理工具类
 */
public class DateUtil {

    /**
     * 根据传来的时间格式化为 XX小时前/昨天XX:XX/XX分钟前/刚刚，超过一天则显示XXXX年XX月XX日 XX:XX
     * @param dateTime
     * @return
     */
    public static String showDate(Date dateTime){
        // getDay is the weekday, 0 to 6, in the device time zone; matching it with today's weekday
        // separates a same-day time from one before midnight.
        int day = dateTime.getDay();
        int hour = dateTime.getHours();
        int min = dateTime.getMinutes();

        long timeModel = 1000;
        long dateModel = timeModel * 24 * 60 * 60;
        long hourModel = timeModel * 60 * 60;
        long minModel = timeModel * 60 ;
        long secModel = timeModel;

        long nowTime = System.currentTimeMillis();
        int today = new Date(nowTime).getDay();

        long divTime = nowTime - dateTime.getTime();
        // Worked case: 90 minutes ago is 5,400,000 ms, giving dateClock 0, hourClock 1 and
        // minClock 30, so the result is "1小时前" when the weekday has not changed.
        long dateClock = divTime / dateModel;
        long hourClock = divTime / hourModel - dateClock*24;
        long minClock = divTime / minModel - dateClock*60*24 - hourClock*60;
        long secClock = divTime / secModel ;

        String res = "";
        // A gap of 24 hours or more shows the full date. A gap of 1 to 24 hours shows hours ago,
        // or "昨天" with an unpadded hour and minute such as 9:5 if the weekday differs. Under a
        // minute shows "刚刚", and otherwise minutes ago is shown. A future date truncates to zero
        // days and hours with a negative minute count, so it also reads "刚刚".
        if(dateClock > 0)
            res = DateUtil.format(dateTime, "yyyy年MM月dd日 HH:mm");
        else if (hourClock > 0)
            res = day==today?(hourClock + "小时前"):("昨天"+hour+":"+min);
        else if (minClock < 1)
            res = "刚刚";
        else
            res = minClock+ "分钟前" ;
        return res;

    }

    /**
     * 根据传来的时间格式化为 XX小时前/昨天XX:XX/XX分钟前/刚刚，超过一天则显示MM月dd日 HH:mm
     * @param dateTime
     * @return
     */
    public static String showDateNotYear(Date dateTime){
        int day = dateTime.getDay();
        int hour = dateTime.getHours();
        int min = dateTime.getMinutes();

        long timeModel = 1000;
        long dateModel = timeModel * 24 * 60 * 60;
        long hourModel = timeModel * 60 * 60;
        long minModel = timeModel * 60 ;
        long secModel = timeModel;

        long nowTime = System.currentTimeMillis();
        int today = new Date(nowTime).getDay();

        long divTime = nowTime - dateTime.getTime();
        long dateClock = divTime / dateModel;
        long hourClock = divTime / hourModel - dateClock*24;
        long minClock = divTime / minModel - dateClock*60*24 - hourClock*60;
        long secClock = divTime / secModel ;

        String res = "";
        // Same branches as showDate; only the full-date pattern leaves out the year.
        if(dateClock > 0)
            res = DateUtil.format(dateTime, "MM月dd日 HH:mm");
        else if (hourClock > 0)
            res = day==today?(hourClock + "小时前"):("昨天"+hour+":"+min);
        else if (minClock < 1)
            res = "刚刚";
        else
            res = minClock+ "分钟前" ;
        return res;

    }

    public static String format(Date date, String pattern){
        // Builds a new formatter on each call, using the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }
}
