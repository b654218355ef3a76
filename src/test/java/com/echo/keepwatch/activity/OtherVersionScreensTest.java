package com.echo.keepwatch.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;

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
import static org.junit.Assert.assertTrue;

/** Screens from other versions that nothing opens: each opens with the intent it reads and shows its content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionScreensTest {

    @Test
    public void eachScreenShowsItsContent() throws Exception {
        AppHost.signUp("cropper", "secret1");
        Object[][] screens = {
                {new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).setData(Uri.fromFile(AppHost.png(300, 200))), "裁剪图片"},
                {new Intent(RuntimeEnvironment.getApplication(), ProvideMovieActivity.class), "解析"},
                {new Intent(RuntimeEnvironment.getApplication(), SearchProvideMovieActivity.class).putExtra("value", "星海"), "星海"},
        };
        List<Activity> opened = new ArrayList<>();
        for (Object[] screen : screens) {
            Activity activity = AppHost.open((Intent) screen[0]);
            assertTrue((String) screen[1], AppHost.shows(activity.getWindow().getDecorView(), (String) screen[1]));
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
    }
}
