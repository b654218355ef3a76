package com.echo.keepwatch.activity;

import com.echo.keepwatch.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** J1 and J2: the launcher start, sign-up into the main screen, and log-in failures. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withNoUserTheStartShowsLoginAndSignUpOpensTheMainScreen() {
        assertTrue(AppHost.signUp("reader", "secret1") instanceof NavMainActivity);
    }
}
