/*
 * Integer codes for list views (all, hot, add), personal watch states and media kinds, kept as
 * non-final static ints. GIVE_UP has no initializer, so it holds the default 0, and NOT (-1) means
 * the title is in no list.
 */
package com.echo.keepwatch.logic;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WatchType {
    public static int ALL = 100;
    // 热门
    public static int HOT = 200;
    // 添加
    public static int ADD = 300;

    // 想看
    public static int WATCH_PLAN = 1;
    // 看过
    public static int WATCHED = 3;
    // 在看
    public static int WATCHING = 2;
    // 放弃
    public static int GIVE_UP;
    // 删除
    public static int DEL = 4;
    // 移出想看，不在任何列表
    public static int NOT = -1;
    // 电影类型
    public static int MOVIE = 7;
    // 电视剧类型
    public static int TV = 8;

    // 图书类型
    public static int BOOK = 9;

    // 影视类别注解
    @Retention(RetentionPolicy.SOURCE)
    public @interface WatchTypeAnnotation {
    }

}
