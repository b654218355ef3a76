package com.echo.keepwatch.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.fragment.CreationFragment;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.ContentObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Screens from other versions that nothing opens: each opens with the intent it reads and shows its content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionScreensTest {

    @Test
    public void eachScreenShowsItsContent() throws Exception {
        AppHost.signedInPastTip();
        AppHost.putOnList("Going", WatchType.WATCHING, false);
        post(3, "今天的动态", false);
        post(2, "写了一半的文章", true);
        Application app = RuntimeEnvironment.getApplication();
        CreationFragment creation = new CreationFragment();
        // An entry: the intent that starts the screen (or a fragment, which a plain activity hosts),
        // then a text that the screen must show.
        Object[][] screens = {
                {new Intent(app, CropImageActivity.class).setData(Uri.fromFile(AppHost.png(300, 200))), "裁剪图片"},
                {new Intent(app, ProvideMovieActivity.class), "解析"},
                {new Intent(app, SearchProvideMovieActivity.class).putExtra("value", "星海"), "星海"},
                {new Intent(app, MainActivity.class), "Going"},
                {new Intent(app, HomeActivity.class), "Going"},
                {new Intent(app, MenuActivity.class), "viewer"},
                {creation, "今天的动态"},
        };
        List<Activity> opened = new ArrayList<>();
        for (Object[] screen : screens) {
            Activity activity = screen[0] instanceof Intent ? AppHost.open((Intent) screen[0]) : AppHost.host((Fragment) screen[0]);
            AppHost.await(() -> AppHost.shows(activity.getWindow().getDecorView(), (String) screen[1]));
            opened.add(activity);
        }
        // the crop's save: the user's header is the largest centred square cut from the picture, and
        // the caller gets success with the crop put in the phone's media store (Robolectric has none)
        Shadows.shadowOf(opened.get(0).getContentResolver()).registerOutputStreamSupplier(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), ByteArrayOutputStream::new);
        AppHost.press(opened.get(0).getWindow().getDecorView(), "保存");
        assertEquals(1, Shadows.shadowOf(opened.get(0)).getResultCode());
        Bitmap header = BitmapFactory.decodeStream(new FileInputStream(
                Uri.parse(AVUser.getCurrentUser().getString("headerUrl")).getPath()));
        assertEquals(200, header.getWidth());
        assertEquals(200, header.getHeight());
        assertEquals(0xff3366cc, header.getPixel(100, 100));
        // CreationFragment's drafts card is the one way to the list of drafts.
        creation.getView().findViewById(R.id.ll_top_creation_draft).performClick();
        Activity drafts = AppHost.expect(CommentActivity.class);
        AppHost.await(() -> AppHost.shows(drafts.getWindow().getDecorView(), "写了一半的文章"));
    }

    /** A post of the user's of this type, its title and text both the given text. */
    private static void post(int type, String text, boolean draft) {
        ContentObj post = new ContentObj();
        post.setOwner(AVUser.getCurrentUser());
        post.setType(type);
        post.setTitle(text);
        post.setContent(text);
        post.setIsDraft(draft);
        AppHost.save(post);
    }
}
