package com.echo.keepwatch;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (README): the launcher screen, a sign-up on it, then each of
 * the main screen's four tabs; each screen is named and saved as target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static void show(Activity activity, String name) throws Exception {
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + AppHost.picture(activity, name));
    }

    @Test
    public void start() throws Exception {
        Activity login = AppHost.start();
        show(login, "1-login");
        AppHost.click(login, R.id.tv_change);
        AppHost.logIn(login, "guest", "guest123");
        Activity main = AppHost.next(login);
        String[] tabs = {"追剧", "发现", "搜索", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            AppHost.tab(main, i);
            show(main, "2-main-tab" + i + "-" + tabs[i]);
        }
    }
}
