package com.echo.keepwatch.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.fragment.RecommendTopFragment;
import com.echo.keepwatch.fragment.WatchTopFragment;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.object.WatchContentObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Issue 20: the list screens from other versions, each opened as its code expects, show stored rows; their rows open previews and details (issue 23). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListScreensTest {

    @Test
    public void eachListScreenShowsStoredRows() throws IOException {
        NavMainActivity main = AppHost.signedInPastTip();
        AppHost.addFromTmdb(main, 720102, "tv", R.id.tv_md_header_watching);
        // a TMDB title stored by opening its page, on none of my lists
        MovieDetailsActivity seen = AppHost.open(new Intent(main, MovieDetailsActivity.class).putExtra("tmdbId", 510301).putExtra("type", "movie"));
        AppHost.await(() -> "长街灯火".equals(AppHost.text(seen, R.id.tv_md_title)));
        // the series gets a schedule in its tracking page's dialog, opened from the 追剧 tab
        AppHost.click(AppHost.openFromTab(main, "雾港往事"), R.id.iv_wd_set_update);
        ShadowDialog.getLatestDialog().findViewById(R.id.arb_update).performClick();
        AppHost.press("确认");
        MovieObj added = new MovieObj();
        added.setTitle("晚风");
        added.setIsAdd(true);
        added.setImagesLUrl(Uri.fromFile(AppHost.png(40, 60)).toString());
        added.put("owner", AVUser.getCurrentUser());
        AppHost.save(added);

        // The screen (an activity, or a fragment that no screen hosts), and a title that its list shows from the store.
        WatchTopFragment top = new WatchTopFragment(WatchType.HOT);
        Object[][] screens = {
                {HotMovieActivity.class, "雾港往事"},
                {top, "雾港往事"},
                {new RecommendTopFragment(), "雾港往事"},
                {WatchListActivity.class, "雾港往事"},
                {IsAddMovieActivity.class, "晚风"},
        };
        List<Activity> opened = new ArrayList<>();
        for (Object[] screen : screens) {
            Activity activity = screen[0] instanceof Fragment ? AppHost.host((Fragment) screen[0])
                    : AppHost.open(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) screen[0]));
            View root = activity.getWindow().getDecorView();
            AppHost.await(() -> AppHost.shows(root, (String) screen[1]));
            AppHost.picture(activity, (screen[0] instanceof Class ? (Class<?>) screen[0] : screen[0].getClass()).getSimpleName());
            opened.add(activity);
        }
        // A long press on a title that has no director or rating shows its preview and the menu that adds it.
        row(opened.get(1), "长街灯火").performLongClick();
        AppHost.settle();
        assertEquals("长街灯火", AppHost.text(top.getPopupMovie().getContentView(), R.id.tv_watch_title));
        for (String item : new String[]{"想看", "在看", "看过"}) assertNotNull(AppHost.find(top.getPopupMenu().getContentView(), item));
        top.getPopupMenu().dismiss();
        // A row's tap in WatchHotFragment and in WatchTopFragment opens the details of that title.
        for (Activity list : opened.subList(0, 2)) {
            row(list, "雾港往事").performClick();
            MovieDetailsActivity details = AppHost.expect(MovieDetailsActivity.class);
            AppHost.await(() -> "雾港往事".equals(AppHost.text(details, R.id.tv_md_title)));
        }
    }

    /** The row (its ll_add_view) of the screen's list that shows this title. */
    private static View row(Activity list, String title) {
        View view = AppHost.find(list.getWindow().getDecorView(), title);
        while (view.getId() != R.id.ll_add_view) view = (View) view.getParent();
        return view;
    }

    /** The recycle bin and the watched list, left open while the user logs out and in again, show their rows again. */
    @Test
    public void binAndWatchedListShowTheirRowsAgainAfterLoggingOutAndIn() {
        AppHost.signedInPastTip();
        AppHost.putOnList("晚风", WatchType.GIVE_UP, false);
        AppHost.putOnList("长街灯火", WatchType.WATCHED, true);
        for (Activity screen : new Activity[]{shown(RecycleBinActivity.class), shown(WatchedActivity.class)}) {
            AVUser.logOut();
            AppHost.backTo(screen);
            AVUser.logInInBackground("viewer", "secret1", new LogInCallback<AVUser>() {
                @Override
                public void done(AVUser user, AVException e) {
                }
            });
            AppHost.backTo(screen);
            assertEquals(2, ((ListView) screen.findViewById(R.id.lv_watch)).getAdapter().getCount());
        }
    }

    /** A title that left the recycle bin or the watched list is gone from it when the screen comes back. */
    @Test
    public void aTitleThatLeftTheBinOrTheWatchedListIsGoneOnReturn() {
        AppHost.signedInPastTip();
        WatchContentObj given = AppHost.putOnList("晚风", WatchType.GIVE_UP, false);
        WatchContentObj seen = AppHost.putOnList("长街灯火", WatchType.WATCHED, true);
        Activity[] screens = {shown(RecycleBinActivity.class), shown(WatchedActivity.class)};
        given.setWatchType(WatchType.WATCHING);
        AppHost.save(given);
        seen.setWatched(false);
        AppHost.save(seen);
        for (Activity screen : screens) {
            AppHost.backTo(screen);
            assertEquals(1, ((ListView) screen.findViewById(R.id.lv_watch)).getAdapter().getCount());
        }
    }

    /** Opens the list screen and waits until it shows its one row under the header. */
    private static Activity shown(Class<? extends Activity> screen) {
        Activity activity = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), screen));
        ListView list = activity.findViewById(R.id.lv_watch);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return activity;
    }
}
