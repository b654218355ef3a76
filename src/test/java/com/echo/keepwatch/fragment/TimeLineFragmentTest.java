/*
 * Robolectric tests of the "发现" feed tab of the main screen. Posts and articles are mostly created
 * by driving the real edit screens through helpers, or are saved in bulk. The feed is refreshed by
 * calling the SwipeRefreshLayout listener directly, and paged by scrolling its NestedScrollView
 * and pulling up. The checks read rows that AppHost lays out from the RecyclerView, verify which
 * activity a tap starts and with which extras, and use the long-press menu overlay and the delete
 * dialog. The tests expect a page of 20 rows, so 22 posts make one full page and then two more.
 */
package com.echo.keepwatch.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.CompoundButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.ArticleDetailsActivity;
import com.echo.keepwatch.activity.ContentDetailsActivity;
import com.echo.keepwatch.activity.EditArticleActivity;
import com.echo.keepwatch.activity.EditContentActivity;
import com.echo.keepwatch.activity.MovieDetailsActivity;
import com.echo.keepwatch.activity.NavMainActivity;
import com.echo.keepwatch.logic.OnlineDataHelper;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J6: the "发现" feed of public posts, its refresh and pages, what a row opens, and its long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineFragmentTest {

    @Test
    public void feedShowsPublicPostsNewestFirstPagesAndOpensTheirScreens() {
        NavMainActivity main = AppHost.signUp("writer", "secret1");
        // The saved title's name, "星海巡逻队", is expected to show on the row of the post written
        // about it.
        MovieObj movie = movie("720101", "tv");
        List<ContentObj> posts = new ArrayList<>();
        // The 20 plain posts are saved first, then the title post, then the article, 22 in all.
        // Newest first puts the article at 0, the title post at 1 and "动态19" at 2.
        for (int i = 0; i < 20; i++) posts.add(post("动态" + i));
        ContentObj.saveAllInBackground(posts, null);
        post(main, "好看的剧", movie);
        article(main, "长文标题", "长文内容");

        TimeLineFragment feed = feed(main);
        refresh(feed);
        RecyclerView list = feed.getView().findViewById(R.id.rv_time_line);
        // Only the first page of 20 rows is loaded.
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(AppHost.shows(AppHost.laidOut(list, 0), "长文标题"));
        assertTrue(AppHost.shows(AppHost.laidOut(list, 1), "好看的剧"));
        assertTrue(AppHost.shows(AppHost.laidOut(list, 1), "星海巡逻队"));
        assertTrue(AppHost.shows(AppHost.laidOut(list, 2), "动态19"));
        AppHost.pullUp(feed.getView().findViewById(R.id.refreshLayout)); // at the top of a long feed: no more
        assertEquals(20, list.getAdapter().getItemCount());

        // After scrolling to the end, the two remaining posts arrive, giving 22, with the oldest
        // post "动态0" at position 21.
        loadMore(feed);
        assertEquals(22, list.getAdapter().getItemCount());
        assertTrue(AppHost.shows(AppHost.laidOut(list, 21), "动态0"));

        // Tapping the article card opens ArticleDetailsActivity with the article's objectId in
        // "contentObjId".
        AppHost.laidOut(list, 0).findViewById(R.id.cv_watch_view).performClick();
        Activity details = AppHost.expect(ArticleDetailsActivity.class);
        assertEquals(idOf("长文标题"), details.getIntent().getStringExtra("contentObjId"));
        AppHost.laidOut(list, 1).findViewById(R.id.cv_watch_view).performClick();
        AppHost.expect(ContentDetailsActivity.class);
        // On the title post, the title area opens MovieDetailsActivity with the title's objectId,
        // while the card itself opens ContentDetailsActivity.
        AppHost.laidOut(list, 1).findViewById(R.id.ll_comment_movie).performClick();
        Activity title = AppHost.expect(MovieDetailsActivity.class);
        assertEquals(movie.getObjectId(), title.getIntent().getStringExtra("objectId"));
    }

    @Test
    public void longPressCopiesAnyPostAndLetsOnlyTheOwnerEditOrDeleteIt() {
        // Another user posts first and is then logged out, so the second sign-up owns only "我的动态",
        // which is the newer post at row 0.
        post(AppHost.signUp("other", "secret1"), "别人的动态", null);
        AVUser.logOut();
        NavMainActivity main = AppHost.signUp("owner", "secret1");
        post(main, "我的动态", null);
        TimeLineFragment feed = feed(main);
        refresh(feed);
        RecyclerView list = feed.getView().findViewById(R.id.rv_time_line);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 belongs to the other user, so its menu hides edit and delete but still allows
        // copying.
        View menu = longPress(feed, AppHost.laidOut(list, 1));
        assertEquals(View.GONE, menu.findViewById(R.id.cv_menu_edit).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.cv_menu_del).getVisibility());
        menu.findViewById(R.id.cv_menu_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("别人的动态", clipboard.getText().toString());
        assertEquals("已经复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // The own post's id is looked up in the store before editing and deleting, so both the
        // edit intent and the deletion can be checked against it.
        String mine = AppHost.all(ContentObj.class, "content", "我的动态").get(0).getObjectId();
        // Editing opens EditContentActivity filled with the post's text, and passes the ContentObj
        // as the parcelable "myContent".
        longPress(feed, AppHost.laidOut(list, 0)).findViewById(R.id.cv_menu_edit).performClick();
        Activity edit = AppHost.expect(EditContentActivity.class);
        assertEquals("我的动态", AppHost.text(edit, R.id.et_article_content));
        assertEquals(mine, ((ContentObj) edit.getIntent().getParcelableExtra("myContent")).getObjectId());

        // Delete asks for confirmation through a dialog. Only after "删除" is clicked does the row
        // disappear and the object leave the store.
        longPress(feed, AppHost.laidOut(list, 0)).findViewById(R.id.cv_menu_del).performClick();
        AppHost.settle();
        click(ShadowDialog.getLatestDialog(), "删除");
        AppHost.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppHost.shows(AppHost.laidOut(list, 0), "别人的动态"));
        assertTrue(AppHost.all(ContentObj.class, "objectId", mine).isEmpty());
    }

    @Test
    public void feedLeavesOutPrivatePostsAndDraftsAndShowsNothingWhenEmpty() {
        NavMainActivity main = AppHost.signUp("quiet", "secret1");
        TimeLineFragment feed = feed(main);
        refresh(feed);
        RecyclerView list = feed.getView().findViewById(R.id.rv_time_line);
        // A new user with no posts gets an adapter with zero rows, not an unset adapter.
        assertEquals(0, list.getAdapter().getItemCount());

        Activity edit = AppHost.open(new Intent(main, EditContentActivity.class));
        AppHost.type(edit, R.id.et_article_content, "私密动态");
        ((CompoundButton) edit.findViewById(R.id.switch_open)).setChecked(false);
        // Saving with switch_open unchecked stores a post that is not open.
        AppHost.click(edit, R.id.iv_save);
        Activity draft = AppHost.open(new Intent(main, EditArticleActivity.class));
        AppHost.type(draft, R.id.et_title, "草稿");
        AppHost.type(draft, R.id.et_article_content, "未完成");
        // On the article screen tv_watch is clicked instead of iv_save, which is expected to store
        // the article without publishing it.
        AppHost.click(draft, R.id.tv_watch);
        // Both objects are in the store, so the empty feed afterwards comes from filtering and not
        // from failed saves.
        assertEquals(2, AppHost.results(AVQuery.getQuery(ContentObj.class)).size());
        refresh(feed);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Long-presses a row of the feed and returns the menu it shows. */
    private static View longPress(TimeLineFragment feed, View row) {
        // The long-press targets the card. The menu is expected to appear in the fl_show_item
        // overlay, which then holds two children, with the menu at index 0.
        row.findViewById(R.id.cv_watch_view).performLongClick();
        AppHost.settle();
        ViewGroup shown = feed.getView().findViewById(R.id.fl_show_item);
        assertEquals(2, shown.getChildCount());
        return shown.getChildAt(0);
    }

    /** Clicks the last view of the dialog that shows this text (the sheet's title may show it too). */
    private static void click(Dialog dialog, String text) {
        List<View> found = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), text, found);
        assertFalse(found.isEmpty());
        // find walks the views depth-first in pre-order, and the last match is clicked because the
        // sheet's title can show the same text earlier in the tree.
        found.get(found.size() - 1).performClick();
    }

    private static void find(View root, String text, List<View> found) {
        // Matching is exact string equality on the shown text, with no trimming.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), text, found);
            }
        }
    }

    /** The TMDB stand-in's title saved as the app saves it. */
    static MovieObj movie(String tmdbId, String type) {
        MovieObj movie = new MovieObj();
        // The object is passed later as an intent extra, and its objectId is compared against what
        // a row opens, so the test relies on this save giving it an id.
        movie.addMovieWithMovieModel(OnlineDataHelper.Companion.getMovieInfo(tmdbId, type));
        movie.saveInBackground();
        return movie;
    }

    /** A standalone post with the fields the post screen gives it. */
    private static ContentObj post(String text) {
        ContentObj post = new ContentObj();
        post.setIsWithMovie(false);
        post.setType(3);
        post.setOwner(com.avos.avoscloud.AVUser.getCurrentUser());
        post.setContent(text);
        // isOpen true is what lets these posts appear in the feed; the private-post test shows
        // that a post saved with the switch off is left out.
        post.setIsOpen(true);
        post.setIsAnonymity(false);
        return post;
    }

    /** A short post written on the post screen, on a title or (movie null) standalone. */
    private static void post(Activity from, String text, MovieObj movie) {
        Intent intent = new Intent(from, EditContentActivity.class);
        // Without a movie extra the screen writes a standalone post.
        if (movie != null) intent.putExtra("movie", movie);
        Activity edit = AppHost.open(intent);
        AppHost.type(edit, R.id.et_article_content, text);
        AppHost.click(edit, R.id.iv_save);
        // Waiting for the edit screen to finish keeps posts created in the order called, and the
        // feed's newest-first order depends on that order.
        AppHost.await(edit::isFinishing);
    }

    /** A long article written and published on the article screen. */
    private static void article(Activity from, String title, String text) {
        Activity edit = AppHost.open(new Intent(from, EditArticleActivity.class));
        AppHost.type(edit, R.id.et_title, title);
        AppHost.type(edit, R.id.et_article_content, text);
        AppHost.click(edit, R.id.iv_save);
        AppHost.await(edit::isFinishing);
    }

    private static String idOf(String title) {
        // The first post stored with that title is used.
        return AppHost.all(ContentObj.class, "title", title).get(0).getObjectId();
    }

    static TimeLineFragment feed(NavMainActivity main) {
        // Tab index 1 is the feed.
        AppHost.tab(main, 1);
        return AppHost.fragment(main, TimeLineFragment.class);
    }

    /** The end of a pull-down: SwipeRefreshLayout tells its listener. */
    static void refresh(TimeLineFragment feed) {
        try {
            // SwipeRefreshLayout keeps its listener in the private field mListener. Calling
            // onRefresh directly behaves as if a pull-down had just ended, with no gesture needed.
            // Reflection failures are rethrown unchecked, so the test fails at once.
            Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(feed.getView().findViewById(R.id.refreshLayout))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppHost.settle();
    }

    /** Scrolls the feed to its end and pulls up there. */
    static void loadMore(TimeLineFragment feed) {
        // The cast expects the RecyclerView's grandparent to be the NestedScrollView. Scrolling it
        // to the list's bottom puts the end in view, so the following pull-up counts as being at
        // the end.
        View list = feed.getView().findViewById(R.id.rv_time_line);
        ((NestedScrollView) list.getParent().getParent()).scrollTo(0, list.getBottom());
        AppHost.pullUp(feed.getView().findViewById(R.id.refreshLayout));
    }
}
