/*
 * Checks that titles are ranked by their upCount, highest first, in the feed tab's rv_top_movie
 * strip and on RecTopActivity's list, and that tapping a ranked title opens MovieDetailsActivity
 * with that title's objectId. The first test saves two titles through the movie helper before
 * sign-up, then walks from the feed's strip to the full list through the iv_top_more button. The
 * second test checks that a user with no saved titles sees the empty-state view, whether the
 * screen is reached from the feed or started directly.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.logic.OnlineDataHelper;
import com.echo.keepwatch.object.MovieObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J8: the recommendation top, titles by upCount, in the feed's strip and on RecTopActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecTopActivityTest {

    @Test
    public void titlesComeMostRecommendedFirstInTheStripAndOnTheTopScreen() {
        AppHost.tmdb();
        movie("720101", "tv", 1);
        // The movie gets 5 recommendations against the series' 1, so it must come first in both
        // lists even though it was built second.
        MovieObj top = movie("510201", "movie", 5);
        NavMainActivity main = AppHost.signUp("fan", "secret1");
        // Bottom-bar position 1 is the tab whose layout holds both rv_top_movie and iv_top_more.
        AppHost.tab(main, 1);
        RecyclerView strip = main.findViewById(R.id.rv_top_movie);
        // The strip may not have an adapter yet when the tab first shows, so the count on the next
        // line is read only after waiting.
        AppHost.await(() -> strip.getAdapter() != null);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("星海拾遗", AppHost.text(AppHost.row(strip, 0), R.id.tv_movie_title));
        assertEquals("星海巡逻队", AppHost.text(AppHost.row(strip, 1), R.id.tv_movie_title));
        // The poster image inside the row is the view that is clicked, and the details screen it
        // starts must carry the top title's objectId.
        AppHost.row(strip, 0).findViewById(R.id.sdv_movie_img).performClick();
        assertEquals(top.getObjectId(), AppHost.expect(MovieDetailsActivity.class).getIntent().getStringExtra("objectId"));

        AppHost.click(main, R.id.iv_top_more);
        RecTopActivity rec = AppHost.expect(RecTopActivity.class);
        ListView list = rec.findViewById(R.id.lv_watch);
        // The list has a header row before the titles.
        assertEquals(3, list.getAdapter().getCount());
        // With position 0 taken by the header, index 1 is the top-ranked title; passing null makes
        // the adapter build a new row.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("星海拾遗", AppHost.text(first, R.id.tv_watch_title));
        // The line combines a watched total of 0 with the upCount of 5 given to top; the next row
        // shows the series' 1.
        assertEquals("共0看过，5人推荐", AppHost.text(first, R.id.tv_watch_actors));
        assertEquals("共0看过，1人推荐", AppHost.text(list.getAdapter().getView(2, null, list), R.id.tv_watch_actors));
        // On this screen the row's ll_add_view area is what opens the details.
        first.findViewById(R.id.ll_add_view).performClick();
        assertEquals(top.getObjectId(), AppHost.expect(MovieDetailsActivity.class).getIntent().getStringExtra("objectId"));
    }

    @Test
    public void withNoTitlesTheTopScreenShowsItsEmptyState() {
        // A fresh user with no titles saved, so both routes below must find nothing to rank.
        NavMainActivity main = AppHost.signUp("early", "secret1");
        AppHost.tab(main, 1);
        AppHost.click(main, R.id.iv_top_more);
        RecTopActivity fromFeed = AppHost.expect(RecTopActivity.class);
        assertEquals(View.VISIBLE, fromFeed.findViewById(R.id.ll_content_null).getVisibility());
        // Started directly rather than through the feed, the screen must reach the same empty
        // state.
        RecTopActivity alone = AppHost.open(new Intent(main, RecTopActivity.class));
        assertEquals(View.VISIBLE, alone.findViewById(R.id.ll_content_null).getVisibility());
    }

    /** A TMDB stand-in title saved as the app saves it, with its count of recommendations. */
    private static MovieObj movie(String tmdbId, String type, int upCount) {
        MovieObj movie = new MovieObj();
        // Fills the object from the info OnlineDataHelper returns for this id and type before the
        // count is set.
        movie.addMovieWithMovieModel(OnlineDataHelper.Companion.getMovieInfo(tmdbId, type));
        // upCount is the value both lists order by.
        movie.setUpCount(upCount);
        movie.saveInBackground();
        return movie;
    }
}
