package com.echo.keepwatch.activity;

import android.content.Intent;

/**
 * Shows one long post (Content of type 1 or 2) fetched by the "contentObjId" extra: the screen of
 * ContentDetailsActivity, with the post's title above its markdown text, and editing in
 * EditArticleActivity.
 */
public class ArticleDetailsActivity extends ContentDetailsActivity {

    /**
     * 文章标题和内容
     */
    @Override
    protected void showContent() {
        String title = contentObj.getTitle();
        String content = contentObj.getContent();
        // A null or empty title shows the content alone. Otherwise an empty line separates the
        // title from the content: "T" and "body" become "T\n\nbody".
        if (title != null && title.length() > 0) {
            tvContent.setText(title + "\n\n" + content);
        } else {
            tvContent.setText(content);
        }
    }

    /**
     * 文章编辑
     */
    @Override
    protected void setEdit() {
        Intent intent = new Intent(activity, EditArticleActivity.class);
        // The editor receives the post as "myContent" and its movie as "movie".
        intent.putExtra("movie", contentObj.getMovie());
        intent.putExtra("myContent", contentObj);
        startActivity(intent);
    }
}
