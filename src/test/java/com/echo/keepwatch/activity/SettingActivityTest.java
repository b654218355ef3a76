/*
 * Checks the settings screen opened from the menu row of the main screen. Its two switches start
 * off, write to SPManager when tapped, and show as on when a second settings screen is opened. The
 * account row opens AccountSafeActivity, and the sign-out row asks for confirmation: cancelling
 * keeps the current AVUser and the screen, confirming clears the user, finishes the screen and
 * makes the next launcher start land on LoginActivity. Stored settings are reset before each test.
 */
package com.echo.keepwatch.activity;

import android.support.v7.widget.SwitchCompat;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.util.SPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J5 settings and J2 log-out, from the settings row of the "我的" tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Before
    public void freshSettings() {
        // Resets stored settings before each test so the switches' unchecked start does not depend
        // on an earlier test.
        AppHost.freshSettings();
    }

    @Test
    public void theSwitchesAreStoredAndShownWhenReopened() {
        NavMainActivity main = AppHost.signedIn("switcher");
        SettingActivity setting = settings(main);
        SwitchCompat uCrop = setting.findViewById(R.id.switch_setting_ucrop);
        SwitchCompat watching = setting.findViewById(R.id.switch_setting_watching);
        assertFalse(uCrop.isChecked());
        assertFalse(watching.isChecked());
        uCrop.performClick();
        watching.performClick();
        // Only the latest toast is read, so this proves the message for the second tap at least.
        assertEquals("下次打开应用时生效", ShadowToast.getTextOfLatestToast());
        assertTrue(SPManager.instance(setting).getOpenUCrop());
        assertTrue(SPManager.instance(setting).getDefaultWatching());

        // A second SettingActivity from the same main screen can only show the switches on if it
        // reads them back from SPManager.
        SettingActivity again = settings(main);
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_setting_ucrop)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_setting_watching)).isChecked());
    }

    @Test
    public void theAccountRowOpensTheAccountAndSignOutLeadsToTheLoginOnTheNextStart() {
        NavMainActivity main = AppHost.signedIn("leaver");
        SettingActivity setting = settings(main);
        AppHost.click(setting, R.id.ll_setting_account);
        AppHost.expect(AccountSafeActivity.class);

        AppHost.click(setting, R.id.llSingeOut);
        // The cancel choice of the sign-out dialog must leave the user signed in and the screen
        // open.
        AppHost.press("点错了");
        assertNotNull(AVUser.getCurrentUser());
        assertFalse(setting.isFinishing());

        AppHost.click(setting, R.id.llSingeOut);
        // The confirm choice clears the current user and finishes the screen.
        AppHost.press("退出");
        assertNull(AVUser.getCurrentUser());
        assertTrue(setting.isFinishing());
        // Running the launcher again with no current user must route to the login screen.
        assertTrue(AppHost.start() instanceof LoginActivity);
    }

    /**
     * Taps the settings row on the main screen and returns the SettingActivity that tap started.
     */
    private static SettingActivity settings(NavMainActivity main) {
        AppHost.click(main, R.id.ll_menu_setting);
        return AppHost.expect(SettingActivity.class);
    }
}
