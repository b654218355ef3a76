package com.echo.keepwatch.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVQuery;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.MovieDetailsActivity;
import com.echo.keepwatch.activity.NavMainActivity;
import com.echo.keepwatch.activity.WatchDetailsActivity;
import com.echo.keepwatch.object.WatchContentObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J23: the "追剧" tab lists my titles being watched and planned and opens a title's tracking page. */
@RunWith(RobolectricTestRunner.class)
public class WatchGroupFragmentTest {

    @Test
    public void theTabListsWatchingAndPlannedTitlesAndOpensTheTrackingPage() {
        NavMainActivity main = signedIn();
        add(main, 720102, "tv", R.id.tv_md_header_watching);
        add(main, 510301, "movie", R.id.ll_watch_plan);
        backTo(main);

        WatchGroupFragment tab = (WatchGroupFragment) main.getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = tab.getView().findViewById(R.id.viewPager);
        ListView watching = (ListView) ((ViewGroup) pager).getChildAt(0);
        AppHost.await(() -> watching.getAdapter() != null && watching.getAdapter().getCount() == 2);
        View row = watching.getAdapter().getView(1, null, watching);
        assertEquals("雾港往事", title(row));

        row.findViewById(R.id.cv_watch_view).performClick();
        WatchDetailsActivity details = AppHost.expect(WatchDetailsActivity.class);
        assertEquals("雾港往事", ((TextView) details.findViewById(R.id.tv_wd_title)).getText().toString());

        pager.setCurrentItem(1);
        ListView plan = (ListView) ((ViewGroup) pager).getChildAt(1);
        AppHost.await(() -> plan.getAdapter() != null && plan.getAdapter().getCount() == 1);
        assertEquals("长街灯火", title(plan.getAdapter().getView(0, null, plan)));
    }

    @Test
    public void withNothingTrackedTheTabShowsItsEmptyView() {
        NavMainActivity main = signedIn();
        WatchGroupFragment tab = (WatchGroupFragment) main.getSupportFragmentManager().getFragments().get(0);
        AppHost.await(() -> tab.getView().findViewById(R.id.ll_content_null).getVisibility() == View.VISIBLE);
        ListView watching = (ListView) ((ViewGroup) tab.getView().findViewById(R.id.viewPager)).getChildAt(0);
        assertEquals(null, watching.getAdapter());
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_watch_title)).getText().toString();
    }

    /** Signs up and passes the one-time update screen that a new user meets. */
    private static NavMainActivity signedIn() {
        NavMainActivity main = AppHost.signUp("viewer", "secret1");
        Activity tip = AppHost.next(main);
        AppHost.await(tip::isFinishing);
        return main;
    }

    /** Opens the title's details page for a TMDB id and confirms its watching or plan button. */
    private static void add(Activity from, int tmdbId, String type, int button) {
        Intent intent = new Intent(from, MovieDetailsActivity.class).putExtra("tmdbId", tmdbId).putExtra("type", type);
        MovieDetailsActivity details = AppHost.open(intent);
        AppHost.await(() -> "开始追剧".equals(text(details, R.id.tv_md_header_watching)));
        int before = stored(WatchContentObj.class);
        details.findViewById(button).performClick();
        AppHost.settle();
        clickText(ShadowDialog.getLatestDialog(), "确定");
        AppHost.await(() -> stored(WatchContentObj.class) > before);
        details.finish();
    }

    /** Returns to the main screen as the system does when the screen on top closes. */
    private static void backTo(Activity main) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        });
        AppHost.settle();
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static int stored(Class<WatchContentObj> cls) {
        List<WatchContentObj> found = new ArrayList<>();
        boolean[] done = new boolean[1];
        AVQuery.getQuery(cls).findInBackground(new com.avos.avoscloud.FindCallback<WatchContentObj>() {
            @Override
            public void done(List<WatchContentObj> list, com.avos.avoscloud.AVException e) {
                if (list != null) found.addAll(list);
                done[0] = true;
            }
        });
        AppHost.await(() -> done[0]);
        return found.size();
    }

    private static void clickText(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no " + text, view != null);
        view.performClick();
        AppHost.settle();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
