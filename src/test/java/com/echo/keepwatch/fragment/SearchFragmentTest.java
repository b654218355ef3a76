/*
 * Robolectric tests of the search tab of the main screen. Each test saves titles through AppHost,
 * signs a user up and switches to the search tab. A search is made by typing into the input and
 * dispatching an Enter key. The test then waits with AppHost.await until the result adapter
 * reaches an expected count. After that it checks rows, the empty and loading views, the
 * "search_history" preferences and the intents that rows start. The row and title helpers build a
 * row view straight from the adapter, so the checks do not depend on which rows the ListView has
 * laid out.
 */
package com.echo.keepwatch.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.MovieDetailsActivity;
import com.echo.keepwatch.activity.NavMainActivity;
import com.echo.keepwatch.logic.OnlineDataHelper;
import com.echo.keepwatch.object.MovieObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J10: the search tab: hot words, history, TMDB merged with own titles, load more, empty term. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void searchMergesTmdbWithOwnTitlesKeepsHistoryAndRowsOpenDetails() {
        AppHost.tmdb();
        // A title the details page stored from TMDB (has a tmdbId) and one added by hand (none).
        MovieObj fromTmdb = new MovieObj();
        // Built from the model for id 510201, this title gets a tmdbId. The search must therefore
        // merge it with the matching TMDB result and not list it a second time.
        fromTmdb.addMovieWithMovieModel(OnlineDataHelper.Companion.getMovieInfo("510201", "movie"));
        AppHost.save(fromTmdb);
        MovieObj own = ownTitle("星海日记");
        AppHost.save(own);

        NavMainActivity main = AppHost.signUp("seeker", "secret1");
        View tab = searchTab(main);
        ViewGroup hot = tab.findViewById(R.id.fl_search_hot);
        // The hot-word layout is expected to hold exactly two TextViews, in this order.
        assertEquals(2, hot.getChildCount());
        assertEquals("星海日记", ((TextView) hot.getChildAt(0)).getText().toString());
        assertEquals("星海拾遗", ((TextView) hot.getChildAt(1)).getText().toString());

        // A hot word searches: 4 TMDB rows, then the own title (the stored TMDB one is not repeated).
        hot.getChildAt(0).performClick();
        // Clicking the first hot word searches for that word, and its only result is the own
        // title.
        ListView list = tab.findViewById(R.id.lv_search_movie);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("星海日记 (剧集)", title(list, 0));
        search(tab, "星海");
        // The search for "星海" gives 4 TMDB rows plus the own title, 5 in all. The stored 510201
        // title is not counted again; if merging broke, the count would reach 6.
        AppHost.await(() -> list.getAdapter().getCount() == 5);
        assertEquals("星海巡逻队 (剧集)", title(list, 0));
        assertEquals("星海日记 (剧集)", title(list, 4));
        assertEquals(View.GONE, tab.findViewById(R.id.fl_search_empty).getVisibility());

        // History: kept in "search_history", newest first, shown again.
        assertEquals("星海日记##星海", main.getSharedPreferences("search_history", Context.MODE_PRIVATE)
                .getString("history", null));
        // The stored string joins the terms with "##" in the order they were searched, while the
        // history list shows the newest term, "星海", at position 0.
        ListView history = tab.findViewById(R.id.lv_search_history);
        assertEquals("星海", ((TextView) history.getAdapter().getView(0, null, history)
                .findViewById(R.id.tv_history_title)).getText().toString());

        // A TMDB row opens details by tmdbId and type, an own row by objectId.
        row(list, 1).findViewById(R.id.ll_add_view).performClick();
        // Row 1 is the TMDB result 510201, so its intent carries the tmdbId as an int and the type
        // "movie".
        Intent tmdbRow = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), tmdbRow.getComponent().getClassName());
        assertEquals(510201, tmdbRow.getIntExtra("tmdbId", 0));
        assertEquals("movie", tmdbRow.getStringExtra("type"));
        // Row 4 is the own title, whose intent carries only the objectId.
        row(list, 4).findViewById(R.id.ll_add_view).performClick();
        Intent ownRow = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(own.getObjectId(), ownRow.getStringExtra("objectId"));
        assertFalse(ownRow.hasExtra("tmdbId"));
    }

    @Test
    public void emptyTermIsRefusedNothingFoundShowsEmptyAndOwnTitlesLoadMore() {
        AppHost.tmdb();
        // There are 21 own titles, one more than the page of 20, so the 21st appears only after a
        // load-more.
        for (int i = 1; i <= 21; i++) AppHost.save(ownTitle("手记" + i));
        NavMainActivity main = AppHost.signUp("seeker", "secret1");
        View tab = searchTab(main);
        ListView list = tab.findViewById(R.id.lv_search_movie);

        // An empty term is expected to show a prompt, write no history and leave the adapter
        // unset.
        search(tab, "");
        AppHost.settle();
        assertTrue(AppHost.shows(main.getWindow().getDecorView(), "请输入搜索内容"));
        assertNull(main.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", null));
        assertNull(list.getAdapter());

        search(tab, "没有这部片");
        // The test waits on both views, because the loading view is expected to be hidden only
        // once the search has finished.
        AppHost.await(() -> tab.findViewById(R.id.fl_search_empty).getVisibility() == View.VISIBLE
                && tab.findViewById(R.id.fl_search_loading).getVisibility() == View.GONE);
        assertNull(list.getAdapter());

        // No TMDB match: 20 own titles first, the 21st when the list is scrolled to its end.
        search(tab, "手记");
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // Selecting position 19 moves to the last of the 20 rows, which is expected to trigger
        // loading the next page.
        list.setSelection(19);
        AppHost.await(() -> list.getAdapter().getCount() == 21);
        // Position 20, counted from zero, is the 21st title.
        assertEquals("手记21 (剧集)", title(list, 20));
    }

    /** A title as AddEditMovieActivity stores it. */
    private static MovieObj ownTitle(String title) {
        MovieObj movie = new MovieObj();
        movie.put("owner", AVUser.getCurrentUser());
        movie.setImagesLUrl("http://file.media-host.example/d5d0bf567995ac208093.png");
        movie.setImagesMUrl("http://file.media-host.example/d5d0bf567995ac208093.png");
        movie.setTitle(title);
        movie.setCount("1");
        // No tmdbId is set, so rows for these titles are expected to open details by objectId.
        movie.setIsAdd(true);
        movie.setSubType("tv");
        return movie;
    }

    private static View searchTab(NavMainActivity main) {
        // Tab index 2 is the search tab. The fragment is looked up after switching so that its
        // view exists.
        AppHost.tab(main, 2);
        return AppHost.fragment(main, SearchFragment.class).getView();
    }

    /** Types the term and presses Enter, as on the keyboard. */
    private static void search(View tab, String term) {
        EditText input = tab.findViewById(R.id.et_search_input);
        input.setText(term);
        // Only ACTION_DOWN is sent, so the input's key handling has to act on the down event.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static View row(ListView list, int position) {
        // Passing a null convertView builds a fresh row on every call, so clicks reach the
        // listeners the adapter sets up and not a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ListView list, int position) {
        return AppHost.text(row(list, position), R.id.tv_watch_title);
    }
}
