/*
 * Robolectric tests of the "我的" tab of the main screen. Each test prepares a user and list data
 * through AppHost, then clicks the tab's rows. It checks the header text and counts, which screen
 * each row starts, the stored night-mode flag and recreation, and the share and donate intents.
 * Settings are reset before each test. The default night mode is set back to follow-system after
 * each test, because AppCompatDelegate keeps it in static state that would otherwise carry into
 * later tests in the same run.
 */
package com.echo.keepwatch.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.AboutActivity;
import com.echo.keepwatch.activity.AccountSafeActivity;
import com.echo.keepwatch.activity.CommentActivity;
import com.echo.keepwatch.activity.ContentFolderActivity;
import com.echo.keepwatch.activity.FavoriteListActivity;
import com.echo.keepwatch.activity.FeedBackActivity;
import com.echo.keepwatch.activity.FollowActivity;
import com.echo.keepwatch.activity.NavMainActivity;
import com.echo.keepwatch.activity.RecycleBinActivity;
import com.echo.keepwatch.activity.SettingActivity;
import com.echo.keepwatch.activity.WatchedActivity;
import com.echo.keepwatch.logic.WatchType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J4: the "我的" tab (MenuFragment) of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    @Before
    public void freshSettings() {
        AppHost.freshSettings();
    }

    @After
    public void dayAgain() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void theHeaderShowsTheUserAndTheCountsOfTheWatchLists() {
        AppHost.signedIn("counter");
        // The four titles give one planned title and three WATCHING titles, one of which is marked
        // done. The header expects 3 watching, 1 planned and 1 watched, so the done title counts
        // under both watching and watched.
        AppHost.putOnList("Planned", WatchType.WATCH_PLAN, false);
        AppHost.putOnList("Going", WatchType.WATCHING, false);
        AppHost.putOnList("Going too", WatchType.WATCHING, false);
        AppHost.putOnList("Done", WatchType.WATCHING, true);
        Activity main = AppHost.start();
        View root = main.getWindow().getDecorView();
        assertTrue(AppHost.shows(root, "counter"));
        // A user signed in during the test is expected to show zero days since joining.
        assertTrue(AppHost.shows(root, "您已加入追不0天"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_menu_header).getVisibility());
        assertEquals("在看（3）", AppHost.text(main, R.id.tv_watching_count));
        assertEquals("想看（1）", AppHost.text(main, R.id.tv_watch_plan_count));
        assertEquals("看过（1）", AppHost.text(main, R.id.tv_watched_count));
    }

    @Test
    public void everyRowOpensItsScreen() {
        NavMainActivity main = AppHost.signedIn("rows");
        // rows and screens are parallel arrays: clicking rows[i] must open screens[i], so a new
        // row needs its screen at the same index. The login row and the account row both lead to
        // AccountSafeActivity.
        int[] rows = {R.id.ll_menu_login, R.id.ll_menu_favorite, R.id.ll_menu_follow, R.id.ll_menu_folder,
                R.id.ll_menu_comment, R.id.ll_menu_watched, R.id.ll_menu_giveup, R.id.ll_menu_account,
                R.id.ll_menu_setting, R.id.ll_menu_feed, R.id.ll_menu_about};
        Class<?>[] screens = {AccountSafeActivity.class, FavoriteListActivity.class, FollowActivity.class,
                ContentFolderActivity.class, CommentActivity.class, WatchedActivity.class, RecycleBinActivity.class,
                AccountSafeActivity.class, SettingActivity.class, FeedBackActivity.class, AboutActivity.class};
        // Every row is clicked on the same main activity, one after another, so a row that starts
        // nothing or the wrong screen fails at its own index.
        for (int i = 0; i < rows.length; i++) {
            AppHost.click(main, rows[i]);
            // The cast is unchecked because the array holds Class<?>.
            AppHost.expect((Class<? extends Activity>) screens[i]);
        }
    }

    @Test
    public void theNightRowStoresTheModeAndRecreatesTheScreenInIt() throws Exception {
        NavMainActivity main = AppHost.signedIn("owl");
        // The label is read before the toggle so that the later "日间模式" check shows that the text
        // changed with the mode.
        assertEquals("夜间模式", AppHost.text(main, R.id.tv_menu_light_night));
        // One click is expected to store IS_NIGHT_MODE in the "config" preferences and destroy the
        // activity so it can be rebuilt in night mode.
        AppHost.click(main, R.id.ll_menu_theme);
        assertTrue(main.getSharedPreferences("config", 0).getBoolean("IS_NIGHT_MODE", false));
        assertTrue(main.isDestroyed());
        // The destroyed instance is no longer usable, so the rebuilt one is fetched from
        // Robolectric's controller.
        Activity night = recreated(main);
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits. A configuration whose
        // uiMode is the normal type plus night-yes therefore masks to UI_MODE_NIGHT_YES.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals("日间模式", AppHost.text(night, R.id.tv_menu_light_night));
        // The mode is reset to follow-system first, so the next assertion passes only if the
        // application's onCreate reads the stored flag back.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        RuntimeEnvironment.getApplication().onCreate(); // the app starts again in the stored mode
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The second toggle is clicked directly on the rebuilt activity. It is expected to clear
        // the flag and switch the default mode to MODE_NIGHT_NO.
        night.findViewById(R.id.ll_menu_theme).performClick();
        AppHost.settle();
        // The default passed here is true, so a missing key fails the check as well as a true
        // value.
        assertTrue(!night.getSharedPreferences("config", 0).getBoolean("IS_NIGHT_MODE", true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void shareSendsAChooserAndDonateCopesWithAndWithoutAlipay() {
        NavMainActivity main = AppHost.signedIn("giver");
        Application app = RuntimeEnvironment.getApplication();
        AppHost.click(main, R.id.ll_menu_share);
        // The share row is expected to start a chooser. The actual ACTION_SEND intent is wrapped
        // inside the chooser's EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));

        // Before any payment app is registered, donating only shows a toast.
        // getNextStartedActivity then returns null.
        AppHost.click(main, R.id.ll_menu_help);
        AppHost.press("捐赠");
        assertEquals("您未安装支付宝哦", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        // Registering a package under this name with the shadow package manager makes the
        // installed-app check succeed. The second donate attempt must then start an intent aimed
        // at that package with the alipayqr scheme.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        Shadows.shadowOf(app.getPackageManager()).installPackage(alipay);
        AppHost.click(main, R.id.ll_menu_help);
        AppHost.press("捐赠");
        Intent pay = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.eg.android.AlipayGphone", pay.getPackage());
        assertEquals("alipayqr", pay.getScheme());
    }

    /** The activity that Robolectric's controller made when the given one was recreated. */
    private static Activity recreated(Activity old) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(old);
        // getDeclaredField throws NoSuchFieldException if ShadowActivity has no field by this
        // name, which fails the test.
        Field field = ShadowActivity.class.getDeclaredField("controller");
        field.setAccessible(true);
        // After recreate the controller holds the new activity, so get() returns it rather than
        // the old one.
        Activity now = ((ActivityController<?>) field.get(shadow)).get();
        // An identity comparison proves that a new instance was made.
        assertTrue(now != old);
        // AppHost.settle runs before the caller reads the new instance's views.
        AppHost.settle();
        return now;
    }
}
