package com.echo.keepwatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.activity.MovieDetailsActivity;
import com.echo.keepwatch.activity.NavMainActivity;
import com.echo.keepwatch.activity.SplashActivity;
import com.echo.keepwatch.activity.TipUpdateActivity;
import com.echo.keepwatch.activity.WatchDetailsActivity;
import com.echo.keepwatch.fragment.SearchFragment;
import com.echo.keepwatch.fragment.WatchGroupFragment;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.object.WatchContentObj;
import com.echo.keepwatch.util.SPManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
import tmdb.TmdbServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * The host side of the app under Robolectric: the TMDB stand-in with the setting pointed at it,
 * the launcher start, following the screens that the app starts, and pictures of them; then the
 * small helpers that the test classes share: finding and pressing views, reading the store.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the TMDB stand-in once for the JVM and points OnlineDataHelper's setting at it. */
    public static void tmdb() {
        // The property serves as the once-per-JVM guard: later calls return here without starting
        // another server.
        if (System.getProperty("tmdb.url") != null) return;
        try {
            System.setProperty("tmdb.url", TmdbServer.start().getBaseUrl());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and lets background work finish until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // The wait is capped at 10 s. After that the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the tasks posted to the main looper, where callbacks from background
            // work arrive. The 10 ms sleep gives background threads time to post them.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets queued and background work settle for a while. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        // The condition depends only on time, so this always idles for about 300 ms.
        await(() -> System.currentTimeMillis() > end);
    }

    /** Starts the launcher activity as a phone would and returns the screen it opens. */
    public static Activity start() {
        tmdb();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 2 s, so work the splash screen posted with a delay
        // of up to 2 s runs now.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return next(splash);
    }

    /** From the start, signs up a new user on the login screen; returns the main screen. */
    public static NavMainActivity signUp(String name, String password) {
        Activity login = start();
        // This is pressed before the fields are filled in, and logIn then presses the go button.
        click(login, R.id.tv_change);
        logIn(login, name, password);
        return next(login);
    }

    /** Fills in the login screen's name and password and presses its go button. */
    public static void logIn(Activity login, String name, String password) {
        type(login, R.id.tiet_username, name);
        type(login, R.id.tiet_password, password);
        click(login, R.id.tv_go);
    }

    /** Logs a signed-up user (password secret1) in again in the background and waits until it is current. */
    public static void logInAgain(String name) {
        // The callback is left empty. The wait below watches the current user instead, so a failed
        // login ends in the 10 s timeout.
        AVUser.logInInBackground(name, "secret1", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
            }
        });
        await(() -> AVUser.getCurrentUser() != null);
    }

    /** Signs up with password secret1; the update gate that a new user meets is started, not opened. */
    public static NavMainActivity signedIn(String name) {
        NavMainActivity main = signUp(name, "secret1");
        // Taking the intent off the started list checks the gate and leaves it unopened. A later
        // next() or expect() will not see it.
        assertEquals(TipUpdateActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    /** Signs up as "viewer" and lets the one-time update screen open and close itself. */
    public static NavMainActivity signedInPastTip() {
        NavMainActivity main = signUp("viewer", "secret1");
        // next() builds the update screen itself. The wait then relies on that screen finishing on
        // its own.
        Activity tip = next(main);
        await(tip::isFinishing);
        return main;
    }

    /** True when a view under the root shows exactly this text. */
    public static boolean shows(View root, String text) {
        // isShown also requires every ancestor to be visible, so hidden text does not count here.
        // find() does not check visibility.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) return true;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent[] holder = new Intent[1];
        // The array lets the lambda store the intent it found. Each getNextStartedActivity call
        // removes one intent, so calls return screens in the order they were started.
        await(() -> (holder[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return (T) open(holder[0]);
    }

    /** Opens the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume before the settle.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            settle();
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asserts the next started screen's class and opens it. */
    public static <T extends Activity> T expect(Class<T> cls) {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** Returns to the main screen as the system does when the screen on top closes. */
    public static void backTo(Activity main) {
        // Pause and then resume on the main thread. This replays what the main screen receives
        // when a screen on top of it closes, so its resume-time work runs.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        });
        settle();
    }

    /** Selects this item of the main screen's bottom bar and lets its tab settle. */
    public static void tab(Activity main, int position) {
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(position);
        settle();
    }

    /** The screen's fragment of this class. */
    public static <T extends Fragment> T fragment(FragmentActivity main, Class<T> cls) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) return cls.cast(fragment);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** A plain activity showing the fragment, for a fragment that no screen hosts. */
    public static Activity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment before this returns. android.R.id.content is the activity's
        // content frame.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        settle();
    }

    /** Saves a picture of the screen under target/screens (a real picture in NATIVE graphics mode). */
    public static File picture(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // An activity that was never laid out has zero size, and createBitmap rejects zero width
        // or height. So 1080×1920 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ---- views ----

    /** The first view under the root (depth first) that is a TextView showing exactly this text. */
    public static View find(View root, String text) {
        // contentEquals compares the CharSequence directly. Unlike shows(), visibility is not
        // checked.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view under the root (depth first) of this class. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T first(View root, Class<T> cls) {
        // The root itself counts as a match.
        if (cls.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the first view under the root that shows this text, then settles. */
    public static void press(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        view.performClick();
        settle();
    }

    /** Clicks the first view of the dialog that shows this text, then settles. */
    public static void press(Dialog dialog, String text) {
        press(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the first view of the dialog shown last that shows this text, then settles. */
    public static void press(String text) {
        press(ShadowDialog.getLatestDialog(), text);
    }

    /** The text of the screen's TextView with this id, or null when it has none. */
    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The text of the TextView with this id under the root, or null when there is none. */
    public static String text(View root, int id) {
        View view = root.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The list's row shown at a position, or else one made and bound for it. */
    public static View row(RecyclerView list, int position) {
        // The holder is null when the row is off screen or the list was never laid out. The row
        // from bound() is then a fresh view that is not attached to the list.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : bound(list, position);
    }

    /** The list's row at a position as laid out, laying the whole list out first when it is not shown. */
    public static View laidOut(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // An exact 1080 px width with unspecified height lets the list lay out every row in
            // one tall pass. After this, the position must still be below the adapter's item
            // count.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /** A new row of the list's adapter, made and bound for a position. */
    @SuppressWarnings("unchecked")
    public static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // This goes straight through the adapter, bypassing the list's recycler, so the returned
        // row is never attached.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Drags a finger up over the view (as to pull up for the next page), then settles. */
    public static void pullUp(View layout) {
        // All events share downTime t, so they form one gesture: down at y 400, moves to 300 and
        // then 100, and up at 100. That is a 300 px upward drag over 30 ms.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        settle();
    }

    /** A new one-colour PNG of this size in the cache folder. */
    public static File png(int width, int height) throws IOException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // nanoTime in the name gives each call its own file.
        return png(new File(dir, "picture" + System.nanoTime() + ".png"), width, height);
    }

    /** Writes a one-colour PNG of this size to the file (making its folders); returns the file. */
    public static File png(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ---- the app's data ----

    /** SPManager keeps the first Application's preferences in statics: forgets them for this test. */
    public static void freshSettings() {
        try {
            // The names must match SPManager's static fields, or this throws
            // IllegalStateException. Call it before the app reads its settings.
            for (String name : new String[]{"manager", "mSharedPreferences", "editor"}) {
                Field field = SPManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the query finds in the store. */
    public static <T extends AVObject> List<T> results(AVQuery<T> query) {
        List<T> found = new ArrayList<>();
        boolean[] done = new boolean[1];
        query.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> list, AVException e) {
                // On an error the list is null, so the result is empty and the error is not
                // reported.
                if (list != null) found.addAll(list);
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return found;
    }

    /** The stored rows of this class whose key holds the value. */
    public static <T extends AVObject> List<T> all(Class<T> cls, String key, Object value) {
        return results(AVQuery.getQuery(cls).whereEqualTo(key, value));
    }

    /** Saves the object and waits until the store has it. */
    public static void save(AVObject object) {
        boolean[] done = new boolean[1];
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // Only a successful save sets done. A failed save ends in the 10 s timeout instead
                // of returning.
                done[0] = e == null;
            }
        });
        await(() -> done[0]);
    }

    /** Saves the object, then reads it back from the store as a new object. */
    @SuppressWarnings("unchecked")
    public static <T extends AVObject> T storeAndReload(T object) {
        object.saveInBackground();
        // The read back is a query on objectId through all(), and it takes the first match.
        return (T) all(object.getClass(), "objectId", object.getObjectId()).get(0);
    }

    /** A title put on the current user's list as the details page does it. */
    public static WatchContentObj putOnList(String title, int type, boolean watched) {
        MovieObj movie = new MovieObj();
        movie.setTitle(title);
        WatchContentObj content = new WatchContentObj();
        content.setMovie(movie);
        content.setOwner();
        content.setWatchType(type);
        content.setCount("1");
        if (watched) content.setWatched(true);
        save(content);
        return content;
    }

    // ---- the user's paths ----

    /** Opens the details page of a TMDB title and confirms its watching or plan button. */
    public static void addFromTmdb(Activity from, int tmdbId, String type, int button) {
        Intent intent = new Intent(from, MovieDetailsActivity.class).putExtra("tmdbId", tmdbId).putExtra("type", type);
        startWatching(open(intent), button);
    }

    /** On a title's details page, confirms its watching or plan button, waits for the row and closes the page. */
    public static void startWatching(MovieDetailsActivity details, int button) {
        // Waits for the header's button text before counting rows, so the count below reflects the
        // page as loaded.
        await(() -> "开始追剧".equals(text(details, R.id.tv_md_header_watching)));
        // Rows are counted before the click so the wait below can tell when the new row lands.
        int before = results(AVQuery.getQuery(WatchContentObj.class)).size();
        details.findViewById(button).performClick();
        settle();
        // Presses the confirming button of the dialog shown last.
        press("确定");
        await(() -> results(AVQuery.getQuery(WatchContentObj.class)).size() > before);
        details.finish();
    }

    /** Back on the main screen, the "追剧" tab's row for the title opens its tracking page. */
    public static WatchDetailsActivity openFromTab(NavMainActivity main, String title) {
        backTo(main);
        tab(main, 0);
        WatchGroupFragment tab = fragment(main, WatchGroupFragment.class);
        // The pager's first child is the list that is read here.
        ListView watching = (ListView) ((ViewGroup) tab.getView().findViewById(R.id.viewPager)).getChildAt(0);
        // Exactly two items are expected, with the title's row at position 1.
        await(() -> watching.getAdapter() != null && watching.getAdapter().getCount() == 2);
        // getView with a null view builds a fresh row for position 1 rather than reusing the one
        // on screen.
        View row = watching.getAdapter().getView(1, null, watching);
        assertEquals(title, text(row, R.id.tv_watch_title));
        row.findViewById(R.id.cv_watch_view).performClick();
        return expect(WatchDetailsActivity.class);
    }

    /** From the main screen: the search tab, the term, Enter, the first result; its details page once loaded. */
    public static ActivityController<MovieDetailsActivity> openFromSearch(NavMainActivity main, String term) {
        tab(main, 2);
        View search = fragment(main, SearchFragment.class).getView();
        EditText input = search.findViewById(R.id.et_search_input);
        input.setText(term);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView list = search.findViewById(R.id.lv_search_movie);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_add_view).performClick();
        // The intent is read directly instead of through expect() because the caller gets the
        // controller to drive the page's lifecycle.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MovieDetailsActivity> details = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup();
        // The page counts as loaded once fl_loding is GONE.
        await(() -> details.get().findViewById(R.id.fl_loding).getVisibility() == View.GONE);
        return details;
    }
}
