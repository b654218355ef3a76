package com.echo.keepwatch.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J7: the feed's strip of TMDB's weekly trending titles and HotActivity, which pages through them. */
@RunWith(RobolectricTestRunner.class)
public class HotActivityTest {

    @Test
    public void trendingStripAndHotScreenPageThroughTitlesAndOpenTheirDetails() {
        NavMainActivity main = AppHost.signUp("viewer", "secret1");
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(1);
        AppHost.settle();
        RecyclerView strip = main.findViewById(R.id.rv_add_movie);
        AppHost.await(() -> strip.getAdapter() != null);
        assertEquals(20, strip.getAdapter().getItemCount());
        View first = row(strip, 1);
        assertEquals("星海拾遗", text(first, R.id.tv_movie_title));
        first.findViewById(R.id.sdv_movie_img).performClick();
        Activity details = AppHost.expect(MovieDetailsActivity.class);
        assertEquals(510201, details.getIntent().getIntExtra("tmdbId", 0));
        assertEquals("movie", details.getIntent().getStringExtra("type"));

        AppHost.click(main, R.id.iv_add_more);
        HotActivity hot = AppHost.expect(HotActivity.class);
        ListView list = hot.findViewById(R.id.lv_search_movie);
        AppHost.await(() -> list.getAdapter() != null);
        assertEquals(View.GONE, hot.findViewById(R.id.fl_search_loading).getVisibility());
        assertEquals(20, list.getAdapter().getCount());
        pullUpAtEnd(hot, list);
        assertEquals(24, list.getAdapter().getCount());
        pullUpAtEnd(hot, list);
        assertEquals(24, list.getAdapter().getCount());

        View top = list.getAdapter().getView(0, null, list);
        assertEquals("星海巡逻队 (剧集)", text(top, R.id.tv_watch_title));
        top.findViewById(R.id.cv_watch_view).performClick();
        details = AppHost.expect(MovieDetailsActivity.class);
        assertEquals(720101, details.getIntent().getIntExtra("tmdbId", 0));
        assertEquals("tv", details.getIntent().getStringExtra("type"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    /** Scrolls the list to its last row and pulls up there, as for the next page. */
    private static void pullUpAtEnd(Activity activity, ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.settle();
        View layout = activity.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        AppHost.settle();
    }
}
