package com.echo.keepwatch.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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
        assertEquals(WatchType.MOVIE, add.getIntent().getIntExtra("type", 0));
        assertEquals(View.GONE, add.findViewById(R.id.tr_aem_count).getVisibility());
        assertEquals("首映日期：", text(add, R.id.tv_aem_date_title));

        AppHost.type(add, R.id.et_aem_title, "晚风");
        AppHost.type(add, R.id.et_aem_title_en, "Evening Wind");
        AppHost.click(add, R.id.tv_aem_length);
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("98");
        press("确定");
        AppHost.click(add, R.id.iv_aem_date_select);
        ((DatePicker) dialog().findViewById(R.id.dialog_date_picker)).updateDate(2020, 4, 1);
        press("确认");
        assertEquals("2020-5-1", text(add, R.id.tv_aem_date));
        chooseTags(add, R.id.tv_aem_genres, 0, 12);
        assertEquals("剧情/科幻", text(add, R.id.tv_aem_genres));
        chooseTags(add, R.id.tv_aem_countries, 0);
        chooseTags(add, R.id.tv_aem_language, 0);
        AppHost.click(add, R.id.tv_aem_plot);
        DialogFragment plot = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("plot");
        ((EditText) plot.getView().findViewById(R.id.et_aem_input_plot)).setText("一阵晚风吹过小城。");
        plot.getView().findViewById(R.id.btn_aem_save_plot).performClick();
        AppHost.settle();
        assertEquals("一阵晚风吹过小城。", text(add, R.id.tv_aem_plot));
        RecyclerView directors = add.findViewById(R.id.rv_aem_directer);
        bound(directors, 0).findViewById(R.id.label_title).performClick();
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("林导");
        press("确定");

        // The cover: picked, halved and uploaded as a file.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.click(add, R.id.sdvMovieImg);
        Intent pick = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png()));
        AppHost.await(() -> !add.imgUrl.startsWith("http://file.media-host.example/"));

        add.getToolbarImageView(1).performClick();
        AppHost.await(add::isFinishing);
        MovieObj film = all(MovieObj.class, "title", "晚风").get(0);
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
        assertEquals(add.imgUrl, film.getImagesLUrl());
        assertTrue(new File(Uri.parse(film.getImagesLUrl()).getPath()).length() > 0);
    }

    @Test
    public void bookEntryShowsBookRowsRefusesAMissingTitleAndANotGrantedPicker() {
        NavMainActivity main = AppHost.signUp("maker", "secret1");
        AppHost.click(main, R.id.fl_add);
        AppHost.click(main, R.id.ll_add_with_douban);
        AddEditMovieActivity add = AppHost.expect(AddEditMovieActivity.class);
        assertEquals("作者", text(add, R.id.tv_aem_directer));
        assertEquals(View.GONE, add.findViewById(R.id.ll_aem_actors).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.tr_aem_date).getVisibility());

        add.getToolbarImageView(1).performClick();
        AppHost.settle();
        assertTrue(AppHost.shows(add.getWindow().getDecorView(), "请至少输入作品名称"));
        assertFalse(add.isFinishing());
        assertTrue(all(MovieObj.class, "isAdd", true).isEmpty());

        AppHost.click(add, R.id.sdvMovieImg);
        add.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有权限选取您的图片哦", ShadowToast.getTextOfLatestToast());

        AppHost.type(add, R.id.et_aem_title, "无名书");
        add.getToolbarImageView(1).performClick();
        AppHost.await(add::isFinishing);
        MovieObj book = all(MovieObj.class, "title", "无名书").get(0);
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
        AppHost.click(add, R.id.tv_aem_count_add);
        AppHost.click(add, R.id.tv_aem_count_add);
        add.getToolbarImageView(1).performClick();
        AppHost.await(add::isFinishing);
        MovieObj own = all(MovieObj.class, "title", "自家小剧").get(0);
        assertEquals("tv", own.getSubType());
        assertEquals("3", own.getCount());

        MovieDetailsActivity details = AppHost.open(new Intent(main, MovieDetailsActivity.class)
                .putExtra("objectId", own.getObjectId()));
        AppHost.await(() -> details.findViewById(R.id.ll_movie_edit).getVisibility() == View.VISIBLE);
        AppHost.click(details, R.id.ll_movie_edit);
        AddEditMovieActivity edit = AppHost.expect(AddEditMovieActivity.class);
        assertEquals(WatchType.TV, edit.getIntent().getIntExtra("type", 0));
        AppHost.await(() -> "自家小剧".equals(text(edit, R.id.et_aem_title)));
        assertEquals("3", text(edit, R.id.tv_aem_count));
        AppHost.type(edit, R.id.et_aem_title, "自家小剧第二季");
        AppHost.click(edit, R.id.tv_aem_count_add);
        edit.getToolbarImageView(1).performClick();
        AppHost.await(edit::isFinishing);
        List<MovieObj> movies = all(MovieObj.class, "isAdd", true);
        assertEquals(1, movies.size());
        assertEquals(own.getObjectId(), movies.get(0).getObjectId());
        assertEquals("自家小剧第二季", movies.get(0).getTitle());
        assertEquals("4", movies.get(0).getCount());
        assertNotNull(movies.get(0).getAVUser("owner"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the tag sheet of that row and picks the tags at these positions. */
    private static void chooseTags(Activity activity, int row, int... positions) {
        AppHost.click(activity, row);
        ViewGroup tags = dialog().findViewById(R.id.tfl_tag);
        for (int position : positions) tags.getChildAt(position).performClick();
        press("确认");
    }

    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    private static void press(String label) {
        find(dialog(), label).performClick();
        AppHost.settle();
    }

    private static View find(View root, String label) {
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A small picture as a gallery would hand it over. */
    private static Uri png() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static <T extends AVObject> List<T> all(Class<T> cls, String key, Object value) {
        List<T> result = new ArrayList<>();
        boolean[] done = new boolean[1];
        AVQuery<T> query = AVQuery.getQuery(cls);
        query.whereEqualTo(key, value);
        query.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> list, AVException e) {
                if (list != null) result.addAll(list);
                done[0] = true;
            }
        });
        AppHost.await(() -> done[0]);
        return result;
    }
}
