/*
 * Robolectric tests for favourite folders and followed titles. The helpers drive real screens.
 * openDetails searches from tab 2 and opens the first hit, openChooser opens AddToFavoriteActivity
 * from the details, and newFolder fills and saves the most recent dialog sheet. folder and
 * rowShowing find a stored Favorite by name or a laid-out row by its text. Each test then checks
 * both the UI and the stored Favorite, FavoriteContent and Movie rows. followed() writes a
 * followed FavoriteContent row straight to the store, bypassing the chooser, so the follow tests
 * start from known data.
 */
package com.echo.keepwatch.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.object.MovieObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 favourite folders and J21 followed titles. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /** From the search tab, opens the details of the first title found and waits for its Movie row. */
    private static MovieDetailsActivity openDetails(NavMainActivity main, String words) {
        AppHost.tab(main, 2);
        EditText input = main.findViewById(R.id.et_search_input);
        input.setText(words);
        // The search runs on an Enter key press in the input; no button is clicked.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView results = main.findViewById(R.id.lv_search_movie);
        // A laid-out child is needed, not just an adapter, because row 0 is clicked next.
        AppHost.await(() -> results.getAdapter() != null && results.getChildCount() > 0);
        results.getChildAt(0).findViewById(R.id.ll_add_view).performClick();
        MovieDetailsActivity details = AppHost.expect(MovieDetailsActivity.class);
        // Callers later read the first Movie row as this title, so the details screen must have
        // stored it before this returns.
        AppHost.await(() -> !AppHost.results(new AVQuery<>("Movie")).isEmpty());
        return details;
    }

    /** The folders' sheet (from FavoriteListActivity or AddToFavoriteActivity): fills it and saves. */
    private static Dialog newFolder(String name, String mark, boolean open) {
        // Takes the most recent dialog, so the caller must have just opened the sheet; the assert
        // fails if it is not showing.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.et_favorite_title)).setText(name);
        ((EditText) sheet.findViewById(R.id.et_favorite_mark)).setText(mark);
        ((Switch) sheet.findViewById(R.id.switch_favorite)).setChecked(open);
        sheet.findViewById(R.id.tv_favorite_save).performClick();
        AppHost.settle();
        return sheet;
    }

    /**
     * Scans only laid-out children, so an off-screen row gives null. Callers dereference the
     * result directly, so a missing row fails with a NullPointerException.
     */
    private static View rowShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Returns the first match in query order, or null when none exists. With duplicate names,
     * which row is returned depends on that order.
     */
    private static AVObject folder(String name) {
        AVQuery<AVObject> query = new AVQuery<>("Favorite");
        query.whereEqualTo("name", name);
        List<AVObject> found = AppHost.results(query);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void folderListMakesTheDefaultAndItsSheetAddsAFolder() {
        // A new account starts with no folders. Opening the list is what leaves the default
        // "我喜欢的影视" in the store.
        NavMainActivity main = AppHost.signUp("fan", "secret1");
        AppHost.tab(main, 3);
        AppHost.click(main, R.id.ll_menu_favorite);
        FavoriteListActivity list = AppHost.expect(FavoriteListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_favorite_list);
        assertNotNull(rowShowing(rv, "我喜欢的影视"));
        AVObject def = folder("我喜欢的影视");
        assertTrue(def.getBoolean("isDefault"));
        // Exactly one Favorite row shows the default folder was made once, not once per load.
        assertEquals(1, AppHost.results(new AVQuery<>("Favorite")).size());

        // Toolbar image 1 opens the new-folder sheet.
        list.getToolbarImageView(1).performClick();
        AppHost.settle();
        // A blank name keeps the sheet open and saves nothing.
        Dialog sheet = newFolder("  ", "备注", true);
        assertTrue(sheet.isShowing());
        assertEquals(1, AppHost.results(new AVQuery<>("Favorite")).size());

        // The name is typed with spaces around it. The lookup by "科幻片" finds it, so the name is
        // stored trimmed.
        sheet = newFolder(" 科幻片 ", "太空题材", true);
        assertFalse(sheet.isShowing());
        AVObject added = folder("科幻片");
        assertEquals("太空题材", added.getString("mark"));
        assertTrue(added.getBoolean("isOpen"));
        assertFalse(added.getBoolean("isDefault"));
        // The new folder's owner matches the default folder's owner, which is the signed-in user.
        assertEquals(def.getAVUser("owner").getObjectId(), added.getAVUser("owner").getObjectId());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertNotNull(rowShowing(rv, "科幻片"));
        // Only the private default folder shows its "not open" mark.
        assertEquals(View.GONE, rowShowing(rv, "科幻片").findViewById(R.id.tvNotOpen).getVisibility());
        assertEquals(View.VISIBLE, rowShowing(rv, "我喜欢的影视").findViewById(R.id.tvNotOpen).getVisibility());
    }

    @Test
    public void titleAddedFromItsDetailsShowsInItsFoldersAndOpensAgain() {
        NavMainActivity main = AppHost.signUp("fan", "secret1");
        MovieDetailsActivity details = openDetails(main, "星海");
        AddToFavoriteActivity add = openChooser(details);
        ListView folders = add.findViewById(R.id.lv_addto_favorite_list);
        assertNotNull(rowShowing(folders, "我喜欢的影视"));
        AppHost.click(add, R.id.tv_addto_favorite_new);
        // A private folder with an empty mark, made from the chooser. It is listed at once, giving
        // two rows.
        newFolder("科幻片", "", false);
        assertEquals(2, folders.getAdapter().getCount());

        // performClick toggles each box, ticking both folders for one save.
        rowShowing(folders, "我喜欢的影视").findViewById(R.id.checkBox).performClick();
        rowShowing(folders, "科幻片").findViewById(R.id.checkBox).performClick();
        // The single mark typed on the chooser is copied to every content row made by this save.
        AppHost.type(add, R.id.etaddto_favorite_mark, "周末看");
        add.getToolbarImageView(1).performClick();
        AppHost.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        List<AVObject> contents = AppHost.results(new AVQuery<>("FavoriteContent"));
        // Two ticked folders give two FavoriteContent rows for the same Movie, one per folder.
        assertEquals(2, contents.size());
        MovieObj movie = (MovieObj) AppHost.results(new AVQuery<>("Movie")).get(0);
        for (AVObject content : contents) {
            assertEquals("周末看", content.getString("mark"));
            assertEquals(movie.getObjectId(), content.getAVObject("movie").getObjectId());
        }
        for (String name : new String[]{"我喜欢的影视", "科幻片"}) {
            // Each folder's contentSize goes from 0 to 1, and its imageUrl becomes the title's
            // large image URL.
            assertEquals(1, folder(name).getInt("contentSize"));
            assertEquals(movie.getImagesLUrl(), folder(name).getString("imageUrl"));
        }

        // Back on the details: both folders now hold the title and offer no checkbox.
        AddToFavoriteActivity again = openChooser(details);
        ListView held = again.findViewById(R.id.lv_addto_favorite_list);
        assertEquals(View.INVISIBLE, rowShowing(held, "科幻片").findViewById(R.id.checkBox).getVisibility());
        assertEquals(View.INVISIBLE, rowShowing(held, "我喜欢的影视").findViewById(R.id.checkBox).getVisibility());

        // The folder list counts it; the folder lists the title and opens its details.
        AppHost.tab(main, 3);
        AppHost.click(main, R.id.ll_menu_favorite);
        FavoriteListActivity list = AppHost.expect(FavoriteListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_favorite_list);
        View row = rowShowing(rv, "科幻片");
        assertTrue(AppHost.shows(row, "共1个内容"));
        row.findViewById(R.id.ll_favorite).performClick();
        AppHost.settle();
        FavoriteActivity folder = AppHost.expect(FavoriteActivity.class);
        ListView titles = folder.findViewById(R.id.lv_favorite_content);
        // The folder's contents load after the activity starts, so the test waits until exactly
        // one row is laid out.
        AppHost.await(() -> titles.getChildCount() == 1);
        assertTrue(AppHost.shows(titles.getChildAt(0), movie.getTitle()));
        assertTrue(AppHost.shows(titles.getChildAt(0), "周末看"));
        titles.getChildAt(0).findViewById(R.id.ll_watch_view).performClick();
        Intent opened = shadowOf(folder).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The details are opened with the same Movie, matched by objectId, carried in the "movie"
        // extra.
        assertEquals(movie.getObjectId(), ((MovieObj) opened.getParcelableExtra("movie")).getObjectId());
    }

    @Test
    public void addingWithNoFolderCheckedIsRefused() {
        NavMainActivity main = AppHost.signUp("fan", "secret1");
        MovieDetailsActivity details = openDetails(main, "星海");
        AddToFavoriteActivity add = openChooser(details);
        ListView folders = add.findViewById(R.id.lv_addto_favorite_list);
        View box = rowShowing(folders, "我喜欢的影视").findViewById(R.id.checkBox);
        box.performClick();
        box.performClick(); // checked, then unchecked again
        add.getToolbarImageView(1).performClick();
        AppHost.settle();
        // The refusal tip is looked up in the activity's own view tree; the screen stays open and
        // nothing is stored.
        assertTrue(AppHost.shows(add.getWindow().getDecorView(), "请选择收藏夹"));
        assertFalse(add.isFinishing());
        assertTrue(AppHost.results(new AVQuery<>("FavoriteContent")).isEmpty());
        // The default folder's contentSize stays 0 after the refused save.
        assertEquals(0, folder("我喜欢的影视").getInt("contentSize"));
    }

    @Test
    public void followedListStaysEmptyForFavouritesThatNothingMarksFollowed() {
        NavMainActivity main = AppHost.signUp("fan", "secret1");
        MovieDetailsActivity details = openDetails(main, "星海");
        AddToFavoriteActivity add = openChooser(details);
        ListView folders = add.findViewById(R.id.lv_addto_favorite_list);
        rowShowing(folders, "我喜欢的影视").findViewById(R.id.checkBox).performClick();
        add.getToolbarImageView(1).performClick();
        AppHost.settle();
        AVObject content = AppHost.results(new AVQuery<>("FavoriteContent")).get(0);
        // The chooser leaves both follow fields unset, so nothing marks this title followed.
        assertNull(content.get("follow"));
        assertNull(content.get("followStatus"));

        FollowActivity follow = openFollowed(main);
        ListView lv = follow.findViewById(R.id.lv_watch);
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.GONE, follow.findViewById(R.id.aiv).getVisibility());
    }

    @Test
    public void aCheckedFolderStaysCheckedOnItsRowMadeAgainAndIsSavedOnce() {
        NavMainActivity main = AppHost.signUp("fan", "secret1");
        MovieDetailsActivity details = openDetails(main, "星海");
        AddToFavoriteActivity add = openChooser(details);
        ListView folders = add.findViewById(R.id.lv_addto_favorite_list);
        rowShowing(folders, "我喜欢的影视").findViewById(R.id.checkBox).performClick();
        // Scrolled off and back, the row is inflated anew.
        CheckBox again = folders.getAdapter().getView(0, null, folders).findViewById(R.id.checkBox);
        assertTrue(again.isChecked());
        add.getToolbarImageView(1).performClick();
        AppHost.settle();
        // One FavoriteContent row and a contentSize of 1 show the re-inflated checked row did not
        // cause a second save.
        assertEquals(1, AppHost.results(new AVQuery<>("FavoriteContent")).size());
        assertEquals(1, folder("我喜欢的影视").getInt("contentSize"));
    }

    /** Opens the folder chooser from a title's details. */
    private static AddToFavoriteActivity openChooser(MovieDetailsActivity details) {
        AppHost.click(details, R.id.ll_md_collection);
        return AppHost.expect(AddToFavoriteActivity.class);
    }

    /** Opens the followed titles from the "我的" tab. */
    private static FollowActivity openFollowed(NavMainActivity main) {
        AppHost.tab(main, 3);
        AppHost.click(main, R.id.ll_menu_follow);
        return AppHost.expect(FollowActivity.class);
    }

    /** A title the current user follows: a FavoriteContent row marked followed. */
    private static AVObject followed(String title) {
        MovieObj movie = new MovieObj();
        movie.setTitle(title);
        movie.setDbStars("80");
        // Sets both follow and followStatus to true, the two fields the chooser path leaves null.
        // The movie is put unsaved, with only a title and a star value.
        AVObject content = new AVObject("FavoriteContent");
        content.put("owner", AVUser.getCurrentUser());
        content.put("movie", movie);
        content.put("follow", true);
        content.put("followStatus", true);
        AppHost.save(content);
        return content;
    }

    @Test
    public void followedListDropsTheLastTitleOnceItIsUnfollowed() {
        NavMainActivity main = AppHost.signUp("fan", "secret1");
        AVObject content = followed("夜航");
        FollowActivity follow = openFollowed(main);
        ListView lv = follow.findViewById(R.id.lv_watch);
        assertEquals(1, lv.getAdapter().getCount());
        // Only follow is cleared; followStatus stays true, yet the title drops from the list.
        content.put("follow", false);
        AppHost.save(content);
        // The list reloads when the screen comes back to the front, not while it stays open.
        AppHost.backTo(follow);
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void followedListComesBackWhenTheUserLogsInAgain() {
        NavMainActivity main = AppHost.signUp("fan", "secret1");
        followed("夜航");
        FollowActivity follow = openFollowed(main);
        ListView lv = follow.findViewById(R.id.lv_watch);
        AVUser.logOut();
        AppHost.backTo(follow);
        // After log-out the list has no adapter at all, not an empty one, so no rows from the old
        // user remain.
        assertNull(lv.getAdapter());
        AppHost.logInAgain("fan");
        AppHost.backTo(follow);
        assertNotNull(lv.getAdapter());
        // Logging in again as the same user brings back the one followed row.
        assertEquals(1, lv.getAdapter().getCount());
    }
}
