/*
 * Covers the launch path and the login form. Sign-up from a fresh start reaches NavMainActivity
 * with the new user current. Log-in rejects a wrong password and an unknown name, and in sign-up
 * mode a name already taken, before the right credentials open the main screen. The go button
 * keeps a non-active background colour until both fields hold text. tv_change switches the form
 * between log-in and sign-up, so it is tapped twice to get back to log-in.
 */
package com.echo.keepwatch.activity;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J1 and J2: the launcher start, sign-up into the main screen, and what log-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withNoUserTheStartShowsLoginAndSignUpOpensTheMainScreen() {
        assertTrue(AppHost.signUp("reader", "secret1") instanceof NavMainActivity);
        assertEquals("reader", AVUser.getCurrentUser().getUsername());
    }

    @Test
    public void logInRefusesWrongPasswordUnknownNameTakenNameAndEmptyFields() {
        AppHost.signUp("reader", "secret1");
        // The account stays in storage after logging out, so the next start shows the login form
        // with a name that exists.
        AVUser.logOut();
        Activity login = AppHost.start();
        assertTrue(login instanceof LoginActivity);

        AppHost.type(login, R.id.tiet_username, "reader");
        assertFalse("an empty password keeps the button off", login.findViewById(R.id.tv_go).isClickable());

        AppHost.logIn(login, "reader", "wrong");
        // These two errors are looked for as text inside the window rather than as toasts.
        assertTrue(AppHost.shows(login.getWindow().getDecorView(), "密码错误，请重新输入"));
        AppHost.logIn(login, "nobody", "secret1");
        assertTrue(AppHost.shows(login.getWindow().getDecorView(), "用户不存在"));

        // Switches the form to sign-up; reusing the existing name is refused by a toast and no
        // user becomes current.
        AppHost.click(login, R.id.tv_change);
        AppHost.logIn(login, "reader", "other");
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(AVUser.getCurrentUser() == null);

        // Switches back to log-in for the correct credentials.
        AppHost.click(login, R.id.tv_change);
        AppHost.logIn(login, "reader", "secret1");
        assertTrue(AppHost.next(login) instanceof NavMainActivity);
    }

    /** The go button has the active look exactly while it can be pressed: both fields hold text. */
    @Test
    public void theGoButtonLooksActiveOnlyWhileBothFieldsHoldText() {
        Activity login = AppHost.start();
        View go = login.findViewById(R.id.fl_go);
        // colorMain is the active colour the background must take only while both fields hold
        // text.
        int active = login.getResources().getColor(R.color.colorMain);
        assertNotEquals(active, color(go));
        AppHost.type(login, R.id.tiet_username, "reader");
        assertNotEquals(active, color(go));
        AppHost.type(login, R.id.tiet_password, "secret1");
        assertEquals(active, color(go));
        // Clearing one field must turn the active look off again.
        AppHost.type(login, R.id.tiet_username, "");
        assertNotEquals(active, color(go));
    }

    private static int color(View view) {
        // Reads the fill colour of the view's background, which must be a GradientDrawable or the
        // cast fails.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }
}
