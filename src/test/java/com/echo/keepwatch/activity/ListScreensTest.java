package com.echo.keepwatch.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.fragment.RecommendTopFragment;
import com.echo.keepwatch.fragment.WatchTopFragment;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.MovieObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

/** Issue 20: the list screens from other versions, each opened as its code expects, show stored rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListScreensTest {

    @Test
    public void eachListScreenShowsStoredRows() throws IOException {
        NavMainActivity main = AppHost.signedInPastTip();
        AppHost.addFromTmdb(main, 720102, "tv", R.id.tv_md_header_watching);
        MovieObj added = new MovieObj();
        added.setTitle("晚风");
        added.setIsAdd(true);
        added.setImagesLUrl(Uri.fromFile(AppHost.png(40, 60)).toString());
        added.put("owner", AVUser.getCurrentUser());
        AppHost.save(added);

        // The screen (an activity, or a fragment that no screen hosts), and a title that its list shows from the store.
        Object[][] screens = {
                {HotMovieActivity.class, "雾港往事"},
                {new WatchTopFragment(WatchType.HOT), "雾港往事"},
                {new RecommendTopFragment(), "雾港往事"},
                {WatchListActivity.class, "雾港往事"},
                {IsAddMovieActivity.class, "晚风"},
        };
        for (Object[] screen : screens) {
            Activity activity = screen[0] instanceof Fragment ? AppHost.host((Fragment) screen[0])
                    : AppHost.open(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) screen[0]));
            View root = activity.getWindow().getDecorView();
            AppHost.await(() -> AppHost.shows(root, (String) screen[1]));
            AppHost.picture(activity, (screen[0] instanceof Class ? (Class<?>) screen[0] : screen[0].getClass()).getSimpleName());
        }
    }
}
