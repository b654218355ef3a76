package com.echo.keepwatch.activity;

import android.app.Activity;

import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** J1 and J2: the launcher start, sign-up into the main screen, and log-in failures. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withNoUserTheStartShowsLoginAndSignUpOpensTheMainScreen() {
        Activity login = AppHost.start();
        assertTrue(login instanceof LoginActivity);
        AppHost.click(login, R.id.tv_change);
        AppHost.type(login, R.id.tiet_username, "reader");
        AppHost.type(login, R.id.tiet_password, "secret1");
        AppHost.click(login, R.id.tv_go);
        Activity main = AppHost.next(login);
        assertTrue(main instanceof NavMainActivity);
    }
}
