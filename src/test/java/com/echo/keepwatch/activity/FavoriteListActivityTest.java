/*
 * Robolectric tests for popular public folders. The first test saves ten titles from the TMDB hot
 * list and has one user fill a public folder with all ten and a second public folder with one. A
 * second user then sees only the ten-title folder, both in the strip on feed tab 1 and in
 * FavoriteListActivity opened with "isHot", and each card opens FavoriteActivity on it. The second
 * test checks that both stay empty when no folder exists. addToFolder drives AddToFavoriteActivity
 * as a user would, so folder rows come from the app's own save path.
 */
package com.echo.keepwatch.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.logic.OnlineDataHelper;
import com.echo.keepwatch.model.TMDBHotModel;
import com.echo.keepwatch.object.MovieObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9: popular public folders in the feed's strip and on FavoriteListActivity (isHot), each opening FavoriteActivity. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListActivityTest {

    @Test
    public void publicFoldersWithTenTitlesAreShownAndOpen() {
        AppHost.tmdb();
        List<MovieObj> titles = new ArrayList<>();
        // Takes the first ten results of hot page 1 and looks up each by id and media type. Order
        // is kept, so titles.get(9) is the last one added to the folder.
        for (TMDBHotModel.ResultsBean bean : OnlineDataHelper.Companion.getTMDBHot(1).getResults().subList(0, 10)) {
            MovieObj movie = new MovieObj();
            movie.addMovieWithMovieModel(OnlineDataHelper.Companion.getMovieInfo("" + bean.getId(), bean.getMedia_type()));
            movie.saveInBackground();
            titles.add(movie);
        }
        NavMainActivity collector = AppHost.signUp("collector", "secret1");
        // Only the first call creates the folder; the nine calls after it tick the existing row,
        // leaving "公开片单" with ten contents.
        addToFolder(collector, titles.get(0), "公开片单", true);
        for (MovieObj movie : titles.subList(1, 10)) addToFolder(collector, movie, "公开片单", false);
        // A second public folder with a single title. The strip count of 1 below shows it is not
        // listed.
        addToFolder(collector, titles.get(0), "小片单", true);
        // Logging out lets the next sign-up browse as a different account from the folders' owner.
        AVUser.logOut();

        NavMainActivity main = AppHost.signUp("browser", "secret1");
        AppHost.tab(main, 1);
        RecyclerView strip = main.findViewById(R.id.rv_hot_favorite);
        // The strip's adapter is set later, so reading it before this wait could hit a null
        // adapter.
        AppHost.await(() -> strip.getAdapter() != null);
        assertEquals(1, strip.getAdapter().getItemCount());
        View card = AppHost.row(strip, 0);
        assertEquals("公开片单", AppHost.text(card, R.id.tv_favorite_title));
        card.findViewById(R.id.sdv_favorite_img).performClick();
        FavoriteActivity folder = AppHost.expect(FavoriteActivity.class);
        ListView content = folder.findViewById(R.id.lv_favorite_content);
        assertEquals(10, content.getAdapter().getCount());
        // Row 0 is titles.get(9), the last title added, so the folder lists its newest content
        // first.
        assertEquals(titles.get(9).getTitle(), AppHost.text(content.getAdapter().getView(0, null, content), R.id.tv_watch_title));

        AppHost.click(main, R.id.iv_favorite_more);
        FavoriteListActivity hot = AppHost.expect(FavoriteListActivity.class);
        // The "isHot" extra, read with a false default, is what marks this screen as the popular
        // list rather than a user's own folders.
        assertTrue(hot.getIntent().getBooleanExtra("isHot", false));
        RecyclerView cards = hot.findViewById(R.id.rv_favorite_list);
        assertEquals(1, cards.getAdapter().getItemCount());
        View hotCard = AppHost.row(cards, 0);
        assertEquals("共10个内容", AppHost.text(hotCard, R.id.tvSize));
        hotCard.findViewById(R.id.ll_favorite).performClick();
        // The card passes the folder as the parcelable AVObject extra "favorite"; its name shows
        // the right folder was opened.
        assertEquals("公开片单", ((FavoriteActivity) AppHost.expect(FavoriteActivity.class)).getIntent()
                .<com.avos.avoscloud.AVObject>getParcelableExtra("favorite").getString("name"));
    }

    @Test
    public void withNoPopularFolderTheStripAndTheHotListAreEmpty() {
        NavMainActivity main = AppHost.signUp("early", "secret1");
        AppHost.tab(main, 1);
        RecyclerView strip = main.findViewById(R.id.rv_hot_favorite);
        AppHost.await(() -> strip.getAdapter() != null);
        assertEquals(0, strip.getAdapter().getItemCount());
        AppHost.click(main, R.id.iv_favorite_more);
        FavoriteListActivity hot = AppHost.expect(FavoriteListActivity.class);
        assertEquals(0, ((RecyclerView) hot.findViewById(R.id.rv_favorite_list)).getAdapter().getItemCount());
    }

    /** On the add-to-folder screen of a title: makes the folder first if asked, ticks it and saves. */
    private static void addToFolder(Activity from, MovieObj movie, String name, boolean create) {
        // The "movie" extra is the title the chooser adds to the ticked folders.
        Intent intent = new Intent(from, AddToFavoriteActivity.class);
        intent.putExtra("movie", movie);
        AddToFavoriteActivity add = AppHost.open(intent);
        if (create) {
            AppHost.click(add, R.id.tv_addto_favorite_new);
            Dialog sheet = ShadowDialog.getLatestDialog();
            ((TextView) sheet.findViewById(R.id.et_favorite_title)).setText(name);
            ((CompoundButton) sheet.findViewById(R.id.switch_favorite)).setChecked(true);
            sheet.findViewById(R.id.tv_favorite_save).performClick();
            AppHost.settle();
        }
        ListView list = add.findViewById(R.id.lv_addto_favorite_list);
        // Waits for more than one row: the default folder plus the folder being filled.
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Rows are matched by their tvTitle text, so every row carrying that name gets ticked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(AppHost.text(row, R.id.tvTitle))) ((CheckBox) row.findViewById(R.id.checkBox)).setChecked(true);
        }
        // Toolbar image 1 is the save action. Waiting until the activity finishes keeps each
        // call's save done before the next chooser opens.
        add.getToolbarImageView(1).performClick();
        AppHost.await(add::isFinishing);
    }
}
