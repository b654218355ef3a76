/*
 * Robolectric tests for MovieDetailsActivity opened three ways: from search, by a tmdbId and type
 * pair, or by the objectId of a stored title. They check what reaches the store (MovieObj,
 * WatchContentObj and ContentObj rows) and what the page's list header shows after each tap. The
 * helpers read the header view, the resource an ImageView's drawable came from, and the stored
 * rows. movie also asserts that exactly one MovieObj has the given tmdbId, which is how duplicates
 * are caught. Counters on the title are checked only by awaiting them, and some only after the
 * screen is destroyed.
 */
package com.echo.keepwatch.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.model.TMDBTvInfoModel;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.object.WatchContentObj;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J11 title details (TMDB and stored titles), J12 want / watching / watched / out of plan,
 * J13 recommend / not recommend.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {

    @Test
    public void tmdbFilmFromSearchIsStoredAndShowsInfoCollectionPostersStaffAndComments() {
        NavMainActivity main = AppHost.signUp("viewer", "secret1");
        // movie(510202) is read right after openFromSearch returns, so the searched film must
        // already be stored by then.
        ActivityController<MovieDetailsActivity> screen = AppHost.openFromSearch(main, "归航");
        MovieDetailsActivity details = screen.get();
        MovieObj stored = movie(510202);
        assertEquals("星海拾遗2：归航", stored.getTitle());
        assertEquals("英语", stored.getLanguage());
        View header = header(details);
        // The test waits for the seasons list to get its adapter before checking the header's
        // text.
        AppHost.await(() -> ((RecyclerView) header.findViewById(R.id.rv_seasons)).getAdapter() != null);
        assertTrue(AppHost.shows(header, "星海拾遗2：归航"));
        // The list's own text with brackets and quotes taken out ("科幻/ 冒险/ 动作").
        assertEquals("科幻/冒险/动作", AppHost.text(header, R.id.tv_md_header_genres).replace(" ", ""));
        assertEquals(stored.getPlot(), AppHost.text(header, R.id.tv_wd_plot));
        assertFalse(stored.getPlot().isEmpty());
        // The edit bar stays hidden for a TMDB title; a title added by hand shows it, as the next
        // test checks.
        assertEquals(View.GONE, details.findViewById(R.id.ll_movie_edit).getVisibility());
        // The header holds 3 items in recycler_view and 2 in the actor grid, and the director
        // grid's first name is Mara Quell.
        assertEquals(3, ((RecyclerView) header.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Mara Quell", gridName(header, R.id.gv_md_header_header, 0));
        assertEquals(2, ((GridView) header.findViewById(R.id.gv_md_actor_header)).getAdapter().getCount());

        // The collection's films; one opens its own details page by tmdbId.
        assertEquals("星海拾遗（系列）", AppHost.text(header, R.id.tv_seasons));
        RecyclerView parts = header.findViewById(R.id.rv_seasons);
        assertEquals(3, parts.getAdapter().getItemCount());
        // The click on the collection's first image starts an activity; its Intent is read back
        // from the shadow application and is not opened.
        AppHost.bound(parts, 0).findViewById(R.id.sdv_seasons_img).performClick();
        Intent part = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(510201, part.getIntExtra("tmdbId", 0));
        assertEquals("movie", part.getStringExtra("type"));

        // A short comment written from the page is listed as the title's public comment.
        details.findViewById(R.id.ll_add_comment).performClick();
        // The comment button offers a choice, and 短评 picks the short comment.
        AppHost.press("短评");
        Intent write = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EditContentActivity edit = AppHost.open(write);
        ((EditText) edit.findViewById(R.id.et_article_content)).setText("归航很好看");
        AppHost.click(edit, R.id.iv_save);
        AppHost.await(edit::isFinishing);
        // The editor's result code is handed to the details page through receiveResult, after
        // which the header must read 评论(1).
        Shadows.shadowOf(details).receiveResult(write, Shadows.shadowOf(edit).getResultCode(), null);
        AppHost.await(() -> "评论(1)".equals(AppHost.text(header, R.id.tv_md_header_comment)));
        ListView comments = details.findViewById(R.id.lv_md_comment);
        // Position 1, after the header, is the first comment.
        View row = comments.getAdapter().getView(1, null, comments);
        assertEquals("归航很好看", AppHost.text(row, R.id.tv_comment_content));
        assertEquals("viewer", AppHost.text(row, R.id.tv_comment_username));
    }

    @Test
    public void seriesShowsSeasonsIsUpdatedNotDuplicatedAndStoredTitlesOpenByObjectId() {
        NavMainActivity main = AppHost.signUp("viewer", "secret1");
        Intent series = new Intent(main, MovieDetailsActivity.class).putExtra("tmdbId", 720101).putExtra("type", "tv");
        MovieDetailsActivity first = AppHost.open(series);
        AppHost.await(() -> "共 3 季".equals(AppHost.text(header(first), R.id.tv_seasons)));
        assertEquals(3, ((RecyclerView) header(first).findViewById(R.id.rv_seasons)).getAdapter().getItemCount());
        assertEquals("第2季已完结", AppHost.text(header(first), R.id.tv_md_header_update_status));
        // Wanting it, then taking it out of the plan refreshes the page; the seasons are listed once still.
        header(first).findViewById(R.id.ll_watch_plan).performClick();
        AppHost.press("确定");
        AppHost.await(() -> "已想看".equals(AppHost.text(header(first), R.id.tv_md_header_plan)));
        header(first).findViewById(R.id.ll_watch_plan).performClick();
        AppHost.press("确定");
        AppHost.await(() -> "想看".equals(AppHost.text(header(first), R.id.tv_md_header_plan)));
        // After two refreshes the season list still has 3 items, not 6 or 9.
        assertEquals(3, ((RecyclerView) header(first).findViewById(R.id.rv_seasons)).getAdapter().getItemCount());
        MovieDetailsActivity again = AppHost.open(series);
        AppHost.await(() -> "共 3 季".equals(AppHost.text(header(again), R.id.tv_seasons)));
        // Opening the same tmdbId again must reuse the stored title, so exactly one MovieObj has
        // 720101.
        assertEquals(1, AppHost.all(MovieObj.class, "tmdbId", 720101).size());

        // A title added by hand is read by objectId and can be edited.
        MovieObj own = new MovieObj();
        own.setTitle("自家小剧");
        own.setSubType("tv");
        own.setImagesLUrl("http://file.media-host.example/d5d0bf567995ac208093.png");
        own.setIsAdd(true);
        AppHost.save(own);
        // Only an objectId is passed, with no tmdbId or type.
        MovieDetailsActivity byId = AppHost.open(new Intent(main, MovieDetailsActivity.class).putExtra("objectId", own.getObjectId()));
        AppHost.await(() -> "自家小剧".equals(AppHost.text(header(byId), R.id.tv_md_header_title)));
        // setIsAdd(true) marks the title as added by hand, and the edit bar shows for it.
        assertEquals(View.VISIBLE, byId.findViewById(R.id.ll_movie_edit).getVisibility());

        // An unknown objectId leaves the page empty; recommending there is refused.
        MovieDetailsActivity unknown = AppHost.open(new Intent(main, MovieDetailsActivity.class).putExtra("objectId", "nope"));
        // No title loads for the id nope, so recommending must fail with a toast and store no
        // ContentObj.
        unknown.findViewById(R.id.iv_md_recommend).performClick();
        assertEquals("操作失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.all(ContentObj.class, "notContent", true).size());
    }

    @Test
    public void wantUnplanWatchedAndWatchingAreStoredCountedAndShownOnReopen() {
        NavMainActivity main = AppHost.signUp("viewer", "secret1");
        ActivityController<MovieDetailsActivity> screen = AppHost.openFromSearch(main, "长街");
        MovieDetailsActivity details = screen.get();
        // A one-element array lets the await lambdas store the freshly read title; a plain local
        // used in a lambda must be effectively final.
        MovieObj[] movie = {movie(510301)};
        View header = header(details);

        header.findViewById(R.id.ll_watch_plan).performClick();
        AppHost.press("确定");
        AppHost.await(() -> "已想看".equals(AppHost.text(header, R.id.tv_md_header_plan)));
        assertEquals("添加到想看列表啦", ShadowToast.getTextOfLatestToast());
        assertEquals(1, watch(movie[0]).getWatchType());
        // The stored watchPlan counter is re-read until it becomes 1, since it may be written
        // after the header has changed.
        AppHost.await(() -> (movie[0] = movie(510301)).getWatchPlan() == 1);

        header.findViewById(R.id.ll_watch_plan).performClick();
        AppHost.press("确定");
        AppHost.await(() -> "想看".equals(AppHost.text(header, R.id.tv_md_header_plan)));
        assertEquals(-1, watch(movie[0]).getWatchType());
        AppHost.await(() -> (movie[0] = movie(510301)).getWatchPlan() == 0);

        // Marking the title watched needs no confirmation dialog, unlike the plan and watching
        // buttons.
        details.findViewById(R.id.ll_md_watched).performClick();
        AppHost.await(() -> watch(movie[0]).isWatched());
        assertEquals(R.mipmap.icon_wd_looked_true, imageRes(details, R.id.iv_md_watched));

        // The time is taken just before the tap, so both stored dates must be at or after it.
        long before = System.currentTimeMillis();
        header.findViewById(R.id.tv_md_header_watching).performClick();
        AppHost.press("确定");
        AppHost.await(() -> "追剧中".equals(AppHost.text(header, R.id.tv_md_header_watching)));
        assertEquals("添加到追剧列表啦", ShadowToast.getTextOfLatestToast());
        // Once the title is being watched, the want button is hidden.
        assertEquals(View.GONE, header.findViewById(R.id.ll_watch_plan).getVisibility());
        WatchContentObj watching = watch(movie[0]);
        assertEquals(2, watching.getWatchType());
        assertTrue(watching.getDate("lastWatchedAt").getTime() >= before);
        assertTrue(watching.getDate("startWatchAt").getTime() >= before);
        assertEquals(0, watching.getWatchCount());
        AppHost.await(() -> (movie[0] = movie(510301)).getWatching() == 1);
        // Only one WatchContentObj exists for this title: starting to watch reuses the row made by
        // wanting.
        assertEquals(1, AppHost.all(WatchContentObj.class, "movie", movie[0]).size());
        // A second tap asks nothing and adds nothing.
        header.findViewById(R.id.tv_md_header_watching).performClick();
        AppHost.settle();
        // The second tap shows no dialog, and the stored watching counter stays at 1.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, movie(510301).getWatching());

        MovieDetailsActivity reopened = AppHost.open(details.getIntent());
        View again = header(reopened);
        // On reopening, the button reads 正在看, not the 追剧中 shown right after the tap.
        AppHost.await(() -> "正在看".equals(AppHost.text(again, R.id.tv_md_header_watching)));
        assertEquals(View.GONE, again.findViewById(R.id.ll_watch_plan).getVisibility());
        assertEquals(R.mipmap.icon_wd_looked_true, imageRes(reopened, R.id.iv_md_watched));
        AppHost.await(() -> "1".equals(AppHost.text(again, R.id.tv_watching_count)));
    }

    @Test
    public void recommendIsStoredAsType5CountedIntoTheMovieAndShownAgain() {
        NavMainActivity main = AppHost.signUp("viewer", "secret1");
        ActivityController<MovieDetailsActivity> screen = AppHost.openFromSearch(main, "长街");
        MovieDetailsActivity details = screen.get();
        details.findViewById(R.id.iv_md_recommend).performClick();
        AppHost.await(() -> "(1)".equals(AppHost.text(details.getWindow().getDecorView(), R.id.tv_md_recommend_count)));
        // Recommendations are found by notContent = true; with one user there is exactly one.
        ContentObj rec = AppHost.all(ContentObj.class, "notContent", true).get(0);
        assertEquals(5, rec.getType());
        assertTrue(rec.isRecommend());
        assertEquals(AVUser.getCurrentUser().getObjectId(), rec.getOwner().getObjectId());
        // One recommend and no not-recommend gives 1 of 1, shown as 100%.
        assertEquals("100%", AppHost.text(header(details), R.id.tv_watch_recommend_rate));
        assertEquals(R.mipmap.icon_suggest_agree, imageRes(details, R.id.iv_md_recommend_status));
        Intent intent = details.getIntent();
        // The title's upCount is awaited only after pause, stop and destroy, so the test ties the
        // counter reaching the MovieObj to leaving the page.
        screen.pause().stop().destroy();
        AppHost.await(() -> movie(510301).getUpCount() == 1);

        MovieDetailsActivity reopened = AppHost.open(intent);
        // The test waits for the status row because the recommend state is loaded after the page
        // opens.
        AppHost.await(() -> reopened.findViewById(R.id.ll_md_recommend_status).getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.icon_suggest_agree, imageRes(reopened, R.id.iv_md_recommend_status));
    }

    @Test
    public void cancelledRecommendIsDeletedAndNotRecommendIsADraftCountedDown() {
        NavMainActivity main = AppHost.signUp("viewer", "secret1");
        ActivityController<MovieDetailsActivity> screen = AppHost.openFromSearch(main, "长街");
        MovieDetailsActivity details = screen.get();
        details.findViewById(R.id.iv_md_recommend).performClick();
        AppHost.await(() -> details.findViewById(R.id.ll_md_recommend_status).getVisibility() == View.VISIBLE);
        // Tapping the status row cancels the recommend: the row hides and the stored
        // recommendation is deleted, leaving no notContent row.
        details.findViewById(R.id.ll_md_recommend_status).performClick();
        AppHost.await(() -> details.findViewById(R.id.ll_md_recommend_status).getVisibility() == View.GONE);
        assertEquals(0, AppHost.all(ContentObj.class, "notContent", true).size());

        details.findViewById(R.id.iv_md_un_recommend).performClick();
        // One not-recommend out of one vote is shown as 0%.
        AppHost.await(() -> "0%".equals(AppHost.text(header(details), R.id.tv_watch_recommend_rate)));
        ContentObj rec = AppHost.all(ContentObj.class, "notContent", true).get(0);
        assertFalse(rec.isRecommend());
        // A not-recommend is stored as a draft with isRecommend false.
        assertTrue(rec.isDraft());
        assertEquals(R.mipmap.icon_suggest_oppose, imageRes(details, R.id.iv_md_recommend_status));
        assertEquals("(1)", AppHost.text(details.getWindow().getDecorView(), R.id.tv_md_recommend_count));
        screen.pause().stop().destroy();
        AppHost.await(() -> movie(510301).getDownCount() == 1);
        // downCount 1 and upCount 0: the cancelled recommend never reached upCount.
        assertEquals(0, movie(510301).getUpCount());
    }

    /** The list header that holds the title's information. */
    private static View header(MovieDetailsActivity details) {
        ListView list = details.findViewById(R.id.lv_md_comment);
        // Position 0 of the comment list's adapter is the header with the title's information.
        return list.getAdapter().getView(0, null, list);
    }

    private static int imageRes(Activity activity, int id) {
        ImageView view = activity.findViewById(id);
        // getCreatedFromResId gives the resource id the drawable was made from, which the tests
        // compare with mipmap ids.
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String gridName(View header, int id, int position) {
        GridView grid = header.findViewById(id);
        Adapter adapter = grid.getAdapter();
        // The grid's adapter gives the view at that position, with no convertView, and its
        // tv_actor_name text is returned.
        return AppHost.text(adapter.getView(position, null, grid), R.id.tv_actor_name);
    }

    private static MovieObj movie(int tmdbId) {
        List<MovieObj> found = AppHost.all(MovieObj.class, "tmdbId", tmdbId);
        // A second stored MovieObj for the same tmdbId fails here.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static WatchContentObj watch(MovieObj movie) {
        // Takes the first WatchContentObj stored for that title.
        return AppHost.all(WatchContentObj.class, "movie", movie).get(0);
    }

    /** A stored title's own seasons (no tmdbId) are listed once, also after plan toggles refresh the page. */
    @Test
    public void storedSeasonsAreListedOnceAfterARefresh() {
        NavMainActivity main = AppHost.signUp("viewer", "secret1");
        MovieObj own = new MovieObj();
        own.setTitle("自家长剧");
        own.setSubType("tv");
        // Two seasons are stored as parsed SeasonsBean objects under the key seasons, on a title
        // with no tmdbId.
        own.put("seasons", Arrays.asList(new Gson().fromJson("[{\"id\":1,\"season_number\":1,\"name\":\"第1季\"},{\"id\":2,\"season_number\":2,\"name\":\"第2季\"}]", TMDBTvInfoModel.SeasonsBean[].class)));
        AppHost.save(own);
        MovieDetailsActivity details = AppHost.open(new Intent(main, MovieDetailsActivity.class).putExtra("objectId", own.getObjectId()));
        // Two rounds: want shows 已想看, then unwant shows 想看; each round first waits for 开始追剧 so the
        // header has loaded.
        for (String shown : new String[]{"已想看", "想看"}) {
            AppHost.await(() -> "开始追剧".equals(AppHost.text(header(details), R.id.tv_md_header_watching)));
            header(details).findViewById(R.id.ll_watch_plan).performClick();
            AppHost.press("确定");
            AppHost.await(() -> shown.equals(AppHost.text(header(details), R.id.tv_md_header_plan)));
        }
        // After two refreshes the list still holds 2 seasons, not 4 or 6.
        assertEquals(2, ((RecyclerView) header(details).findViewById(R.id.rv_seasons)).getAdapter().getItemCount());
    }

    /** A tmdbId that TMDB does not know: the loading overlay goes and the user is told. */
    @Test
    public void unknownTmdbIdHidesTheLoadingAndSaysSo() {
        NavMainActivity main = AppHost.signUp("viewer", "secret1");
        MovieDetailsActivity details = AppHost.open(new Intent(main, MovieDetailsActivity.class).putExtra("tmdbId", 999999).putExtra("type", "movie"));
        // The overlay must hide even though loading failed; only then is the toast checked.
        AppHost.await(() -> details.findViewById(R.id.fl_loding).getVisibility() == View.GONE);
        assertEquals("获取信息失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
