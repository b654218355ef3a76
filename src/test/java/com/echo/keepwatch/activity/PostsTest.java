package com.echo.keepwatch.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.fragment.SearchFragment;
import com.echo.keepwatch.object.ContentLabelObj;
import com.echo.keepwatch.object.ContentObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15-J19 and J22: short posts, articles, tags, reading a post, pictures, my columns and posts,
 * each reached from the app's start through the title details page, the menu tab and the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    // ---------------------------------------------------------------- J15 short post

    @Test
    public void shortPostWithPictureAndNewTagIsSavedAsType0OfTheTitle() throws Exception {
        MovieDetailsActivity details = openTitle(AppHost.signUp("writer", "secret1"));
        EditContentActivity edit = write(details, R.id.tvSelectTv, EditContentActivity.class);

        AppHost.type(edit, R.id.et_article_content, "一部好看的片子");
        pickPicture(edit, 40, 30);
        addNewTag(edit, "科幻");
        ((android.widget.CompoundButton) edit.findViewById(R.id.switch_open)).setChecked(true);
        ((android.widget.CompoundButton) edit.findViewById(R.id.switch_anonymity)).setChecked(true);
        AppHost.click(edit, R.id.iv_save);
        AppHost.await(edit::isFinishing);
        assertEquals(100, shadowOf(edit).getResultCode());

        ContentObj post = onlyPost();
        assertEquals(0, post.getType());
        assertEquals("一部好看的片子", post.getContent());
        assertEquals("星海拾遗", post.getMovie().getTitle());
        assertTrue(post.isWithMovie() && post.isOpen() && post.isAnonymity());
        assertEquals("科幻", post.getLabel().get(0).getTitle());
        AVFile pic = post.getPics().get(0);
        assertEquals(40, pic.getMetaData("width"));
        assertEquals(30, pic.getMetaData("height"));
    }

    @Test
    public void emptyTextIsRefusedAndEditingKeepsThePictures() throws Exception {
        MovieDetailsActivity details = openTitle(AppHost.signUp("writer", "secret1"));
        EditContentActivity edit = write(details, R.id.tvSelectTv, EditContentActivity.class);
        pickPicture(edit, 20, 20);
        AppHost.click(edit, R.id.iv_save);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, find(AVQuery.getQuery(ContentObj.class)).size());

        AppHost.type(edit, R.id.et_article_content, "第一版");
        AppHost.click(edit, R.id.iv_save);
        AppHost.await(edit::isFinishing);
        String url = onlyPost().getPics().get(0).getUrl();
        shadowOf(details).receiveResult(new Intent(details, EditContentActivity.class), 100, null);
        AppHost.settle();

        // A second short post of the same title opens the stored one for editing.
        EditContentActivity again = write(details, R.id.tvSelectTv, EditContentActivity.class);
        assertTrue(AppHost.shows(again.getWindow().getDecorView(), "编辑评论"));
        AppHost.type(again, R.id.et_article_content, "第二版");
        AppHost.click(again, R.id.iv_save);
        AppHost.await(again::isFinishing);
        ContentObj post = onlyPost();
        assertEquals("第二版", post.getContent());
        assertEquals(1, post.getPics().size());
        assertEquals(url, post.getPics().get(0).getUrl());
    }

    // ---------------------------------------------------------------- helpers

    /** From the main screen, searches the TMDB stand-in on the search tab and opens the film. */
    private static MovieDetailsActivity openTitle(NavMainActivity main) {
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(2);
        AppHost.settle();
        SearchFragment search = fragment(main, SearchFragment.class);
        EditText input = search.getView().findViewById(R.id.et_search_input);
        input.setText("星海拾遗");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView list = search.getView().findViewById(R.id.lv_search_movie);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_add_view).performClick();
        MovieDetailsActivity details = AppHost.expect(MovieDetailsActivity.class);
        AppHost.await(() -> details.findViewById(R.id.fl_loding).getVisibility() == View.GONE);
        return details;
    }

    /** "写剧评" on the details page, then the sheet's short (tvSelectTv) or long (tvSelectMovie) choice. */
    private static <T extends Activity> T write(MovieDetailsActivity details, int choice, Class<T> cls) {
        AppHost.click(details, R.id.ll_add_comment);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(choice).performClick();
        AppHost.settle();
        return AppHost.expect(cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(NavMainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The add-picture cell, the picker answering with one photo of the phone's media store. */
    private static void pickPicture(EditContentActivity edit, int width, int height) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView pics = edit.findViewById(R.id.rv_content_img);
        View add = pics.findViewHolderForAdapterPosition(pics.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.fl_img_add);
        add.performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent data = new Intent().setData(PhoneMedia.add(png(width, height)));
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, data);
        AppHost.settle();
    }

    /** The add-tag cell opens SelectLabelActivity; a title that matches nothing is created there. */
    private static void addNewTag(EditContentActivity edit, String title) {
        RecyclerView labels = edit.findViewById(R.id.rv_content_label);
        labels.findViewHolderForAdapterPosition(labels.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.label_title).performClick();
        SelectLabelActivity select = AppHost.expect(SelectLabelActivity.class);
        AppHost.type(select, R.id.et_label_search, title);
        AppHost.await(() -> select.findViewById(R.id.tv_label_add).getVisibility() == View.VISIBLE);
        AppHost.click(select, R.id.tv_label_add);
        AppHost.await(select::isFinishing);
        shadowOf(edit).receiveResult(new Intent(edit, SelectLabelActivity.class),
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        AppHost.settle();
    }

    private static ContentObj onlyPost() throws Exception {
        AVQuery<ContentObj> query = AVQuery.getQuery(ContentObj.class);
        query.include("movie");
        query.include("label");
        query.include("pics");
        List<ContentObj> all = find(query);
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static <T extends AVObject> List<T> find(AVQuery<T> query) {
        List<List<T>> box = new ArrayList<>();
        query.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> list, AVException e) {
                box.add(list);
            }
        });
        AppHost.await(() -> !box.isEmpty());
        return box.get(0);
    }

    private static File png(int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The phone's media store as a picker's content Uri reaches it: the file path and rotation. */
    public static class PhoneMedia extends ContentProvider {
        private static final List<String> PATHS = new ArrayList<>();

        static Uri add(File file) {
            Robolectric.setupContentProvider(PhoneMedia.class, "media");
            PATHS.add(file.getPath());
            return Uri.parse("content://media/external/images/media/" + PATHS.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.ImageColumns.ORIENTATION});
            cursor.addRow(new Object[]{PATHS.get(Integer.parseInt(uri.getLastPathSegment()) - 1), "0"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
