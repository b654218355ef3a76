/*
 * Drives the account screen through AppHost. Each test signs a user in and opens the account
 * screen from the main screen's menu row with account(). It then acts on the screen's rows and
 * sheets, or on the phone and password screens they open. Results are checked through toasts,
 * visible text and the user's row read back from the backend by stored(). stored() looks the row
 * up by the current user's object id and waits for the asynchronous callback, so it needs a
 * signed-in user. SMS codes come from the AVSMS log tag through lastSmsCode().
 */
package com.echo.keepwatch.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J28: the account screen (AccountSafeActivity) and the phone and password screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeActivityTest {

    @Test
    public void renameIsRefusedWhenTheNameIsTakenAndStoredOtherwise() {
        // The first user only has to exist so that its name is taken. Logging it out before the
        // second signedIn call lets "renamer" become the current user, which is the one stored()
        // reads.
        AppHost.signedIn("taken");
        AVUser.logOut();
        AccountSafeActivity account = account(AppHost.signedIn("renamer"));
        // A refused rename must leave the stored username unchanged, which the toast and the
        // backend row both confirm.
        rename(account, "taken");
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
        assertEquals("renamer", stored().getUsername());

        // The same account screen is reused. After this rename, both the visible username row and
        // the stored row must carry the new name.
        rename(account, "renamed");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("renamed", AppHost.text(account, R.id.tvUsername));
        assertEquals("renamed", stored().getUsername());
    }

    @Test
    public void anAvatarIsPickedCroppedUploadedAndStoredAsHeaderUrl() throws Exception {
        AccountSafeActivity account = account(AppHost.signedIn("face"));
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted in advance so that the header click starts the picker intent
        // that the next lines expect.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.click(account, R.id.llHeader);
        Intent pick = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult hands an 8x8 PNG back to the activity as the picker's result, and the crop
        // screen is expected to start next.
        Shadows.shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppHost.png(8, 8))));

        Intent crop = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertTrue(output.getPath().endsWith("face-header.png"));
        // UCropActivity never runs here, so the test writes the output PNG itself before reporting
        // a successful crop with that URI.
        AppHost.png(new File(output.getPath()), 8, 8);
        Shadows.shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // The upload and the save finish asynchronously, so the test polls until the stored row
        // gains a headerUrl.
        AppHost.await(() -> stored().getString("headerUrl") != null);

        // headerUrl is parsed as a URI whose path names a local file, which lets the test check
        // the file's extension and that it is not empty.
        File uploaded = new File(Uri.parse(stored().getString("headerUrl")).getPath());
        assertTrue(uploaded.getName().endsWith(".png"));
        assertTrue(uploaded.length() > 0);
    }

    @Test
    public void aPhoneIsBoundWithTheSmsCodeAndAResetPasswordLogsInInsteadOfTheOldOne() {
        NavMainActivity main = AppHost.signedIn("phoner");
        AccountSafeActivity account = account(main);
        AppHost.click(account, R.id.llPhoneNumber);
        BindPhoneActivity bind = AppHost.expect(BindPhoneActivity.class);
        AppHost.type(bind, R.id.et_bp_phone, "13812345678");
        AppHost.click(bind, R.id.btn_bp_get_code);
        String code = lastSmsCode();
        // The wrong code must differ from the real one. If the sent code is 000000 the test types
        // 111111, otherwise it types 000000.
        AppHost.type(bind, R.id.et_bp_code, code.equals("000000") ? "111111" : "000000");
        submit(bind);
        assertTrue(AppHost.shows(bind.getWindow().getDecorView(), "验证码不一致"));
        // A mismatched code must not mark the phone as verified on the backend.
        assertFalse(stored().isMobilePhoneVerified());
        AppHost.type(bind, R.id.et_bp_code, code);
        submit(bind);
        AppHost.await(bind::isFinishing);
        assertTrue(stored().isMobilePhoneVerified());

        // The account screen is opened again so that it reads the newly verified phone.
        // 13812345678 shows as 138****5678, keeping the first three and last four digits.
        account = account(main);
        assertEquals("138****5678", AppHost.text(account, R.id.tvPhone));
        AppHost.click(account, R.id.llPassword);
        ResetPwdActivity reset = AppHost.expect(ResetPwdActivity.class);
        AppHost.click(reset, R.id.btn_pwd_get_code);
        AppHost.type(reset, R.id.et_pwd_code, lastSmsCode());
        AppHost.type(reset, R.id.et_pwd_new, "newpass");
        AppHost.type(reset, R.id.et_pwd_new2, "newpass");
        submit(reset);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        // A successful reset signs the user out, so no current user remains.
        assertNull(AVUser.getCurrentUser());

        Activity login = AppHost.start();
        assertTrue(login instanceof LoginActivity);
        AppHost.logIn(login, "phoner", "secret1");
        // Logging in with the old password must start no activity and set no current user. Only
        // the new password reaches the main screen.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(AVUser.getCurrentUser());
        AppHost.logIn(login, "phoner", "newpass");
        assertTrue(AppHost.next(login) instanceof NavMainActivity);
    }

    @Test
    public void phoneAndPasswordScreensRefuseIncompleteInput() {
        NavMainActivity main = AppHost.signedIn("careless");
        AccountSafeActivity account = account(main);
        AppHost.click(account, R.id.llPassword);
        // With no bound phone, the password row shows a prompt instead of opening the reset
        // screen, so no activity is started.
        assertTrue(AppHost.shows(account.getWindow().getDecorView(), "请先绑定手机号"));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppHost.click(account, R.id.llPhoneNumber);
        BindPhoneActivity bind = AppHost.expect(BindPhoneActivity.class);
        // A seven-digit number is refused before any code is sent, which the empty AVSMS log
        // proves.
        AppHost.type(bind, R.id.et_bp_phone, "1381234");
        AppHost.click(bind, R.id.btn_bp_get_code);
        assertTrue(AppHost.shows(bind.getWindow().getDecorView(), "请输入正确的手机号"));
        assertTrue(ShadowLog.getLogsForTag("AVSMS").isEmpty());
        // Submitting with an empty code field shows the prompt for a code.
        submit(bind);
        assertTrue(AppHost.shows(bind.getWindow().getDecorView(), "请输入验证码"));
    }

    @Test
    public void qqIsBoundThenUnbound() {
        AccountSafeActivity account = account(AppHost.signedIn("qq"));
        AppHost.click(account, R.id.llQQ);
        // authData is read back as a map keyed by provider. Clicking the QQ row must add a qq
        // entry that holds an openid.
        Map<String, Object> bound = (Map<String, Object>) stored().get("authData");
        assertNotNull(((Map<String, Object>) bound.get("qq")).get("openid"));

        AppHost.click(account, R.id.btnBundlingQQ);
        assertEquals("解绑QQ", ShadowToast.getTextOfLatestToast());
        Map<String, Object> unbound = (Map<String, Object>) stored().get("authData");
        assertFalse(unbound.containsKey("qq"));
    }

    private static AccountSafeActivity account(NavMainActivity main) {
        AppHost.click(main, R.id.ll_menu_account);
        return AppHost.expect(AccountSafeActivity.class);
    }

    private static void rename(AccountSafeActivity account, String name) {
        AppHost.click(account, R.id.llUsername);
        // The rename sheet is a dialog holding an edit_text, and the newest dialog is the one this
        // click opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edit_text)).setText(name);
        AppHost.press(sheet, "确定");
    }

    private static void submit(BaseActivity activity) {
        // Index 2 of the toolbar text views is the submit action on both BindPhoneActivity and
        // ResetPwdActivity. The settle call runs the resulting work before the caller asserts.
        activity.getToolbarTextView(2).performClick();
        AppHost.settle();
    }

    /** The code that the LeanCloud stand-in "sent" last (it logs it under the tag AVSMS). */
    private static String lastSmsCode() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("AVSMS");
        // Every sent code is logged under AVSMS, and the last entry is the latest. Its last six
        // characters are the code, so a message ending in 123456 yields 123456. The test fails if
        // nothing was sent.
        assertFalse(sent.isEmpty());
        String message = sent.get(sent.size() - 1).msg;
        return message.substring(message.length() - 6);
    }

    /** The current user's row as the backend keeps it. */
    private static AVUser stored() {
        // A one-element array lets the anonymous callback hand the user out, since captured locals
        // must be effectively final.
        AVUser[] found = {null};
        AVQuery<AVUser> query = AVObject.getQuery(AVUser.class);
        query.getInBackground(AVUser.getCurrentUser().getObjectId(), new GetCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                // A failed lookup fails the test from inside the callback.
                assertNull(e);
                found[0] = user;
            }
        });
        // The test waits until the callback has delivered a non-null user.
        AppHost.await(() -> found[0] != null);
        return found[0];
    }

    @Test
    public void aSheetWithoutANegativeButtonShowsNoneLeftFromAnEarlierSheet() {
        AccountSafeActivity account = account(AppHost.signedIn("sheets"));
        AppHost.click(account, R.id.llSingeOut);
        // The sign-out row opens a sheet whose negative button is labelled 点错了, and pressing it
        // closes that sheet.
        AppHost.press("点错了");
        // With a null negative label, the new sheet must not show the earlier sheet's 点错了 button.
        account.showSheetView("提示", "已保存", "好", null);
        AppHost.settle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppHost.shows(sheet, "好"));
        assertFalse(AppHost.shows(sheet, "点错了"));
    }
}
