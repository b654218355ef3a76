package com.echo.keepwatch.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.feedback.ThreadActivity;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.adapter.HomeWatchAdapter;
import com.echo.keepwatch.fragment.CreationFragment;
import com.echo.keepwatch.fragment.WatchGroupFragment;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.model.WatchSeasonsModel;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.object.WatchContentObj;
import com.echo.navigationbar.view.BottomNavBarView;
import com.echo.navigationbar.view.NavBarItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Screens from other versions that nothing opens: each opens with the intent it reads and shows its content;
 * then MainActivity's list scrolls, and HomeActivity's grid, update row and feedback row do their jobs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionScreensTest {

    @Test
    public void eachScreenShowsItsContent() throws Exception {
        NavMainActivity main = AppHost.signedInPastTip();
        AppHost.putOnList("Going", WatchType.WATCHING, false);
        // Together with "Going", seven titles are being watched, enough rows for MainActivity's
        // list to scroll below.
        for (int i = 1; i < 7; i++) AppHost.putOnList("第" + i + "部", WatchType.WATCHING, false);
        AppHost.addFromTmdb(main, 720102, "tv", R.id.tv_md_header_watching);
        post(3, "今天的动态", false);
        // This draft must not reach the timeline. It is only reached through the drafts card.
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
            // A fragment is put in a host activity, so every entry yields a window to search for
            // its text.
            Activity activity = screen[0] instanceof Intent ? AppHost.open((Intent) screen[0]) : AppHost.host((Fragment) screen[0]);
            AppHost.await(() -> AppHost.shows(activity.getWindow().getDecorView(), (String) screen[1]));
            opened.add(activity);
        }
        // the crop's save: the user's header is the largest centred square cut from the picture, and
        // the caller gets success with the crop put in the phone's media store (Robolectric has none)
        Shadows.shadowOf(opened.get(0).getContentResolver()).registerOutputStreamSupplier(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), ByteArrayOutputStream::new);
        AppHost.press(opened.get(0).getWindow().getDecorView(), "保存");
        // 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1).
        assertEquals(1, Shadows.shadowOf(opened.get(0)).getResultCode());
        // headerUrl is a file Uri, and the crop is read back from its path.
        Bitmap header = BitmapFactory.decodeStream(new FileInputStream(
                Uri.parse(AVUser.getCurrentUser().getString("headerUrl")).getPath()));
        // A 300×200 picture gives a largest square of 200×200, cut from x 50 to 250.
        assertEquals(200, header.getWidth());
        assertEquals(200, header.getHeight());
        assertEquals(0xff3366cc, header.getPixel(100, 100));
        // CreationFragment's drafts card is the one way to the list of drafts.
        creation.getView().findViewById(R.id.ll_top_creation_draft).performClick();
        Activity drafts = AppHost.expect(CommentActivity.class);
        AppHost.await(() -> AppHost.shows(drafts.getWindow().getDecorView(), "写了一半的文章"));

        // MainActivity's watching list scrolls both ways; only NavMainActivity has a bottom bar to hide.
        ListView watching = (ListView) ((ViewGroup) AppHost.fragment((FragmentActivity) opened.get(3),
                WatchGroupFragment.class).getView().findViewById(R.id.viewPager)).getChildAt(0);
        // 3000 px lies past the seven rows. Scrolling back by as much must return to the top row.
        watching.scrollListBy(3000);
        assertTrue(watching.getFirstVisiblePosition() > 0);
        watching.scrollListBy(-3000);
        assertEquals(0, watching.getFirstVisiblePosition());

        // HomeActivity's grid: a title opens its tracking page.
        Activity home = opened.get(4);
        GridView grid = home.findViewById(R.id.gv_home_watch);
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.ll_add_view).performClick();
        WatchDetailsActivity tracking = AppHost.expect(WatchDetailsActivity.class);
        assertEquals(AppHost.text(cell, R.id.tv_watch_title), AppHost.text(tracking, R.id.tv_wd_title));

        // The menu's update row, with a newer version stored: 更新 downloads it and starts the installer on a content Uri.
        AVObject update = new AVObject("AppUpdate");
        update.put("versionCode", 41);
        update.put("updateFile", new AVFile("keepwatch.apk", new byte[]{1, 2, 3}));
        AppHost.save(update);
        menuRow(home, R.id.ll_menu_update);
        AppHost.press("更新");
        Intent install = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());

        // The menu's 反馈 row opens the feedback thread; a message sent there is shown, stored, and shown again.
        menuRow(home, R.id.ll_menu_feed);
        View thread = AppHost.expect(ThreadActivity.class).getWindow().getDecorView();
        AppHost.first(thread, EditText.class).setText("希望加入提醒");
        AppHost.press(thread, "发送");
        assertTrue(AppHost.shows(thread, "希望加入提醒"));
        // Feedback is stored in _Feedback under contact = the username, with the messages in
        // replies.
        List<?> replies = AppHost.results(new AVQuery<>("_Feedback").whereEqualTo("contact", "viewer")).get(0).getList("replies");
        assertEquals("希望加入提醒", ((Map<?, ?>) replies.get(0)).get("content"));
        menuRow(home, R.id.ll_menu_feed);
        View again = AppHost.expect(ThreadActivity.class).getWindow().getDecorView();
        // The reopened thread loads the stored reply, not the one held by the first screen.
        AppHost.await(() -> AppHost.shows(again, "希望加入提醒"));
    }

    /** Opens HomeActivity's menu and taps this row. */
    private static void menuRow(Activity home, int row) {
        AppHost.click(home, R.id.navbar_menu);
        // The menu is a PopupWindow, reached through the application's latest popup.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        AppHost.settle();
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

    /** HomeActivity's grid drops the last watched title when nothing is being watched any more on return. */
    @Test
    public void homeGridEmptiesWhenNothingIsWatchedAnyMore() {
        AppHost.signedInPastTip();
        WatchContentObj going = AppHost.putOnList("Going", WatchType.WATCHING, false);
        Activity home = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        GridView grid = home.findViewById(R.id.gv_home_watch);
        // The adapter is null until the first load.
        AppHost.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Stored directly, not through the UI, so only the reload on return can notice it.
        going.setWatchType(WatchType.GIVE_UP);
        AppHost.save(going);
        AppHost.backTo(home);
        // No await: the grid must be empty once backTo has resumed the screen.
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void navBarSwitchesTabsWithAndWithoutFragmentsAndShowsAtOnceDuringASlide() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(activity);
        // The bar places its fragments in the view with this id, so the container must carry it.
        container.setId(com.echo.navigationbar.R.id.fragment_parent);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        BottomNavBarView bar = new BottomNavBarView(activity);
        // 100 px high, asserted after layout below.
        root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, 100);
        activity.setContentView(root);
        // The first tab, like a menu tab, has no fragment.
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        bar.add(new NavBarItemModel(null, "菜单", new ColorDrawable()))
                .add(new NavBarItemModel(first, "一", new ColorDrawable()))
                .add(new NavBarItemModel(second, "二", new ColorDrawable()));
        bar.commit(activity);
        // Children follow the add order: 0 menu, 1 first, 2 second.
        bar.getChildAt(1).performClick();
        AppHost.settle();
        assertTrue(first.isAdded() && !first.isHidden());
        // Through the tab without a fragment, which leaves the container as it is, to the next one.
        bar.getChildAt(0).performClick();
        AppHost.settle();
        assertTrue(first.isAdded() && !first.isHidden());
        bar.getChildAt(2).performClick();
        AppHost.settle();
        assertTrue(second.isAdded() && !second.isHidden());
        // Switching hides the previous fragment rather than removing it.
        assertTrue(first.isHidden());

        // Shown without animation while the slide out still runs: the bar stays.
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // This lets the bar lay out at its 100 px before hiding.
        looper.idleFor(Duration.ofMillis(100));
        assertEquals(100, bar.getHeight());
        bar.hide(true);
        // The show without animation must win over the slide out still running. After 1000 ms,
        // well past the slide, the bar is visible.
        bar.show(false);
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void homeWatchAdapterShowsAnEntryWithAnEmptySeasonList() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MovieObj movie = new MovieObj();
        movie.setTitle("空季");
        WatchContentObj watch = new WatchContentObj();
        watch.setMovie(movie);
        watch.setCount("12");
        // With an empty season list, the row reads the last watched episode, 3, from these counts.
        watch.setWatchCounts(new ArrayList<>(Arrays.asList(1, 2, 3)));
        WatchSeasonsModel seasons = new WatchSeasonsModel();
        seasons.setWatchSeasons(new ArrayList<>());
        // Empty, not null: the adapter must bind without any season.
        watch.setWatchSeasons(seasons);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new HomeWatchAdapter(activity, Collections.singletonList(watch), WatchType.WATCHING, false));
        View row = AppHost.bound(list, 0);
        assertEquals("观看至第3集", AppHost.text(row, R.id.tv_watch_count));
    }

    @Test
    public void cropThatTheMediaStoreRefusesStillEndsInSuccess() throws Exception {
        AppHost.signedInPastTip();
        Activity crop = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .setData(Uri.fromFile(AppHost.png(300, 200))));
        // no output stream registered: the media store gives no path for the crop
        AppHost.press(crop.getWindow().getDecorView(), "保存");
        assertEquals(1, Shadows.shadowOf(crop).getResultCode());
        // The media store gave nothing, yet the crop still reports success, finishes and sets
        // headerUrl.
        assertTrue(crop.isFinishing());
        assertNotNull(AVUser.getCurrentUser().getString("headerUrl"));
    }

    @Test
    public void creationLoadsTheNextPageAfterTheFirst() {
        AppHost.signedInPastTip();
        // 25 posts: the first page holds 20, and scrolling to the end loads the other 5.
        for (int i = 0; i < 25; i++) post(3, "动态" + i, false);
        CreationFragment creation = new CreationFragment();
        AppHost.host(creation);
        RecyclerView list = creation.getView().findViewById(R.id.rv_time_line);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        // 100000 px lies far past the last row, which triggers the next page.
        list.scrollBy(0, 100000);
        AppHost.settle();
        assertEquals(25, list.getAdapter().getItemCount());
    }
}
