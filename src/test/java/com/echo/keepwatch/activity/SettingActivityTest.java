package com.echo.keepwatch.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.util.SPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J5 settings and J2 log-out, from the settings row of the "我的" tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /** SPManager keeps the preferences of the first Application in statics; each test has its own. */
    @Before
    public void freshSettings() throws Exception {
        for (String name : new String[]{"manager", "mSharedPreferences", "editor"}) {
            Field field = SPManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void theSwitchesAreStoredAndShownWhenReopened() {
        NavMainActivity main = signedIn("switcher");
        SettingActivity setting = settings(main);
        SwitchCompat uCrop = setting.findViewById(R.id.switch_setting_ucrop);
        SwitchCompat watching = setting.findViewById(R.id.switch_setting_watching);
        assertFalse(uCrop.isChecked());
        assertFalse(watching.isChecked());
        uCrop.performClick();
        watching.performClick();
        assertEquals("下次打开应用时生效", ShadowToast.getTextOfLatestToast());
        assertTrue(SPManager.instance(setting).getOpenUCrop());
        assertTrue(SPManager.instance(setting).getDefaultWatching());

        SettingActivity again = settings(main);
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_setting_ucrop)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_setting_watching)).isChecked());
    }

    @Test
    public void theAccountRowOpensTheAccountAndSignOutLeadsToTheLoginOnTheNextStart() {
        NavMainActivity main = signedIn("leaver");
        SettingActivity setting = settings(main);
        AppHost.click(setting, R.id.ll_setting_account);
        AppHost.expect(AccountSafeActivity.class);

        AppHost.click(setting, R.id.llSingeOut);
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "点错了");
        assertNotNull(AVUser.getCurrentUser());
        assertFalse(setting.isFinishing());

        AppHost.click(setting, R.id.llSingeOut);
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出");
        assertNull(AVUser.getCurrentUser());
        assertTrue(setting.isFinishing());
        assertTrue(AppHost.start() instanceof LoginActivity);
    }

    /** Signs up on the login screen and passes the one-time update gate's start. */
    private static NavMainActivity signedIn(String name) {
        NavMainActivity main = AppHost.signUp(name, "secret1");
        assertEquals(TipUpdateActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    private static SettingActivity settings(NavMainActivity main) {
        AppHost.click(main, R.id.ll_menu_setting);
        return AppHost.expect(SettingActivity.class);
    }

    private static void press(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        view.performClick();
        AppHost.settle();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
