/*
 * Integer codes for the kinds of entry, from comment to recommendation, held as plain int
 * constants.
 */
package com.echo.keepwatch.logic;

public class ContentType {
    //条目类型
    public static final int COMMENT = 0;//评论
    public static final int COMMENT_ARTICLE = 1;//评论
    public static final int ARTICLE = 2;//文章
    public static final int CONTENT = 3;
    public static final int DRAFT = 4;//草稿
    public static final int RECOMMEND = 5;//推荐


}
