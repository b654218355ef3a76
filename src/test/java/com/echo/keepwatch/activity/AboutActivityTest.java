package com.echo.keepwatch.activity;

import android.view.View;

import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.BuildConfig;
import com.echo.keepwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J30: the about row of the "我的" tab opens the about screen with the app's name and version. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void aboutRowShowsTheNameAndVersion() {
        NavMainActivity main = AppHost.signUp("about", "secret1");
        // the one-time update gate that the first start opens (TipUpdateActivityTest)
        assertEquals(TipUpdateActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        AppHost.click(main, R.id.ll_menu_about);
        AboutActivity about = AppHost.expect(AboutActivity.class);
        View root = about.getWindow().getDecorView();
        assertTrue(AppHost.shows(root, about.getString(R.string.app_name)));
        assertTrue(AppHost.shows(root, "版本 " + BuildConfig.VERSION_NAME));
    }
}
