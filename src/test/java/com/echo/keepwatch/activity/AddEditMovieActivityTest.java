/*
 * Tests the add and edit screen for titles. Each test signs up a user and opens
 * AddEditMovieActivity from an add-menu row or from a stored title's details page. It fills fields
 * through dialogs, tag sheets and a plot fragment, then saves with the toolbar's second image
 * view. After the screen finishes, it reads the saved MovieObj rows back with AppHost.all. The
 * add-menu row chosen sets the type extra, which decides which rows show and which subType is
 * stored: film, book and series are each checked. dialog() and chooseTags() work on the newest
 * dialog.
 */
package com.echo.keepwatch.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.MovieObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J14: adding a film, series or book by hand from the add menu, and editing a stored title. */
@RunWith(RobolectricTestRunner.class)
public class AddEditMovieActivityTest {

    @Test
    public void filmFromAddMenuWithFieldsDialogsPlotAndCoverIsStored() throws IOException {
        NavMainActivity main = AppHost.signUp("maker", "secret1");
        AppHost.click(main, R.id.fl_add);
        AppHost.click(main, R.id.ll_add_movie);
        AddEditMovieActivity add = AppHost.expect(AddEditMovieActivity.class);
        // The film row passes WatchType.MOVIE as the type extra. A film hides the episode count
        // row and uses the premiere-date label.
        assertEquals(WatchType.MOVIE, add.getIntent().getIntExtra("type", 0));
        assertEquals(View.GONE, add.findViewById(R.id.tr_aem_count).getVisibility());
        assertEquals("首映日期：", AppHost.text(add, R.id.tv_aem_date_title));

        AppHost.type(add, R.id.et_aem_title, "晚风");
        AppHost.type(add, R.id.et_aem_title_en, "Evening Wind");
        AppHost.click(add, R.id.tv_aem_length);
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("98");
        AppHost.press("确定");
        AppHost.click(add, R.id.iv_aem_date_select);
        ((DatePicker) dialog().findViewById(R.id.dialog_date_picker)).updateDate(2020, 4, 1);
        AppHost.press("确认");
        assertEquals("2020-5-1", AppHost.text(add, R.id.tv_aem_date));
        // Positions 0 and 12 of the genre sheet are expected to be 剧情 and 科幻. The row joins them
        // with a slash, and they are stored as a list.
        chooseTags(add, R.id.tv_aem_genres, 0, 12);
        assertEquals("剧情/科幻", AppHost.text(add, R.id.tv_aem_genres));
        chooseTags(add, R.id.tv_aem_countries, 0);
        chooseTags(add, R.id.tv_aem_language, 0);
        AppHost.click(add, R.id.tv_aem_plot);
        // The plot editor is a DialogFragment found by its tag. Its field is set directly and its
        // save button pressed, then settle lets the row update run.
        DialogFragment plot = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("plot");
        ((EditText) plot.getView().findViewById(R.id.et_aem_input_plot)).setText("一阵晚风吹过小城。");
        plot.getView().findViewById(R.id.btn_aem_save_plot).performClick();
        AppHost.settle();
        assertEquals("一阵晚风吹过小城。", AppHost.text(add, R.id.tv_aem_plot));
        RecyclerView directors = add.findViewById(R.id.rv_aem_directer);
        // bound(directors, 0) gives the first laid-out item of the director list, and clicking its
        // label opens a name dialog.
        AppHost.bound(directors, 0).findViewById(R.id.label_title).performClick();
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("林导");
        AppHost.press("确定");

        // The cover: picked, halved and uploaded as a file.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission already granted, the cover click starts the picker, and a 40x20
        // image is returned as its result.
        AppHost.click(add, R.id.sdvMovieImg);
        Intent pick = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppHost.png(40, 20))));
        // The test polls until imgUrl no longer starts with the host prefix it held before the
        // upload finished.
        AppHost.await(() -> !add.imgUrl.startsWith("http://file.media-host.example/"));

        // Toolbar image view 1 is the save action, and the screen finishes only after the save
        // completes.
        add.getToolbarImageView(1).performClick();
        AppHost.await(add::isFinishing);
        // The saved row is found by its title. Its subType, a count of 1, isAdd and the owner all
        // reflect a film added by hand by the signed-up user.
        MovieObj film = AppHost.all(MovieObj.class, "title", "晚风").get(0);
        assertEquals("movie", film.getSubType());
        assertEquals("Evening Wind", film.getTitle_en());
        assertEquals("98分钟", film.getLength());
        assertEquals("2020-5-1", film.getPremiere());
        assertEquals(Arrays.asList("剧情", "科幻"), film.getGenres());
        assertEquals("汉语普通话", film.getLanguage());
        assertEquals("一阵晚风吹过小城。", film.getPlot());
        assertEquals(Arrays.asList("林导"), film.getDirecter());
        assertEquals("1", film.getCount());
        assertTrue(film.isAdd());
        assertEquals(AVUser.getCurrentUser().getObjectId(), film.getAVUser("owner").getObjectId());
        // The stored cover URL matches the uploaded one and names a non-empty local file.
        assertEquals(add.imgUrl, film.getImagesLUrl());
        assertTrue(new File(Uri.parse(film.getImagesLUrl()).getPath()).length() > 0);
    }

    @Test
    public void bookEntryShowsBookRowsRefusesAMissingTitleAndANotGrantedPicker() {
        NavMainActivity main = AppHost.signUp("maker", "secret1");
        AppHost.click(main, R.id.fl_add);
        AppHost.click(main, R.id.ll_add_with_douban);
        AddEditMovieActivity add = AppHost.expect(AddEditMovieActivity.class);
        // This add-menu row opens a book entry. The director label reads 作者, and the actor and
        // date rows are hidden.
        assertEquals("作者", AppHost.text(add, R.id.tv_aem_directer));
        assertEquals(View.GONE, add.findViewById(R.id.ll_aem_actors).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.tr_aem_date).getVisibility());

        // Saving without a title is refused: a message shows, the screen stays open and no
        // hand-added title is stored.
        add.getToolbarImageView(1).performClick();
        AppHost.settle();
        assertTrue(AppHost.shows(add.getWindow().getDecorView(), "请至少输入作品名称"));
        assertFalse(add.isFinishing());
        assertTrue(AppHost.all(MovieObj.class, "isAdd", true).isEmpty());

        AppHost.click(add, R.id.sdvMovieImg);
        // The cover click asks for permission. The test answers request code 100 with a denial,
        // which must end in a toast.
        add.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有权限选取您的图片哦", ShadowToast.getTextOfLatestToast());

        // A title alone is enough to save, and the book is stored with subType book and a count of
        // 1.
        AppHost.type(add, R.id.et_aem_title, "无名书");
        add.getToolbarImageView(1).performClick();
        AppHost.await(add::isFinishing);
        MovieObj book = AppHost.all(MovieObj.class, "title", "无名书").get(0);
        assertEquals("book", book.getSubType());
        assertEquals("1", book.getCount());
    }

    @Test
    public void storedTitleIsEditedFromItsDetailsPageInPlace() {
        NavMainActivity main = AppHost.signUp("maker", "secret1");
        AppHost.click(main, R.id.fl_add);
        AppHost.click(main, R.id.ll_add_tv);
        AddEditMovieActivity add = AppHost.expect(AddEditMovieActivity.class);
        AppHost.type(add, R.id.et_aem_title, "自家小剧");
        // Two clicks on the plus raise the count from 1 to 3.
        AppHost.click(add, R.id.tv_aem_count_add);
        AppHost.click(add, R.id.tv_aem_count_add);
        add.getToolbarImageView(1).performClick();
        AppHost.await(add::isFinishing);
        MovieObj own = AppHost.all(MovieObj.class, "title", "自家小剧").get(0);
        assertEquals("tv", own.getSubType());
        assertEquals("3", own.getCount());

        // The details page is opened directly by object id, and the test waits until its edit row
        // becomes visible.
        MovieDetailsActivity details = AppHost.open(new Intent(main, MovieDetailsActivity.class)
                .putExtra("objectId", own.getObjectId()));
        AppHost.await(() -> details.findViewById(R.id.ll_movie_edit).getVisibility() == View.VISIBLE);
        AppHost.click(details, R.id.ll_movie_edit);
        AddEditMovieActivity edit = AppHost.expect(AddEditMovieActivity.class);
        // Editing passes the stored type back as WatchType.TV. The form fills asynchronously, so
        // the test waits for the title before typing over it.
        assertEquals(WatchType.TV, edit.getIntent().getIntExtra("type", 0));
        AppHost.await(() -> "自家小剧".equals(AppHost.text(edit, R.id.et_aem_title)));
        assertEquals("3", AppHost.text(edit, R.id.tv_aem_count));
        AppHost.type(edit, R.id.et_aem_title, "自家小剧第二季");
        AppHost.click(edit, R.id.tv_aem_count_add);
        edit.getToolbarImageView(1).performClick();
        AppHost.await(edit::isFinishing);
        // An edit updates the same row in place: there is still one hand-added title with the same
        // object id, the new title, a count of 3 + 1 = 4, and the owner kept.
        List<MovieObj> movies = AppHost.all(MovieObj.class, "isAdd", true);
        assertEquals(1, movies.size());
        assertEquals(own.getObjectId(), movies.get(0).getObjectId());
        assertEquals("自家小剧第二季", movies.get(0).getTitle());
        assertEquals("4", movies.get(0).getCount());
        assertNotNull(movies.get(0).getAVUser("owner"));
    }

    /** Opens the tag sheet of that row and picks the tags at these positions. */
    private static void chooseTags(Activity activity, int row, int... positions) {
        AppHost.click(activity, row);
        // Tags are children of tfl_tag in sheet order, so each position is a child index. Pressing
        // 确认 confirms the choice.
        ViewGroup tags = dialog().findViewById(R.id.tfl_tag);
        for (int position : positions) tags.getChildAt(position).performClick();
        AppHost.press("确认");
    }

    private static View dialog() {
        // The decor view of the latest dialog lets findViewById reach every view that dialog
        // holds.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }
}
