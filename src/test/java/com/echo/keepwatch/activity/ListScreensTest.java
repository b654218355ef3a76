package com.echo.keepwatch.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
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
        AppHost.signedInPastTip();
        AppHost.putOnList("雾港往事", WatchType.WATCHING, false);
        MovieObj added = new MovieObj();
        added.setTitle("晚风");
        added.setIsAdd(true);
        added.put("owner", AVUser.getCurrentUser());
        AppHost.save(added);

        // The screen, and a title that its list shows from the store.
        Object[][] screens = {
                {WatchListActivity.class, "雾港往事"},
                {IsAddMovieActivity.class, "晚风"},
        };
        for (Object[] screen : screens) {
            Class<?> cls = (Class<?>) screen[0];
            Activity activity = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), cls));
            View root = activity.getWindow().getDecorView();
            AppHost.await(() -> AppHost.shows(root, (String) screen[1]));
            AppHost.picture(activity, cls.getSimpleName());
        }
    }
}
