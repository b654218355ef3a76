/*
 * Settings screen that shows two stored preferences as switches and, depending on whether a cloud
 * user is signed in, offers sign-out and sends the account row to login or account management. The
 * user is read when the content is built and again on every resume, and initData reapplies
 * visibility, switch states and listeners each time. Switch changes are written straight to
 * SPManager.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.R;
import com.echo.keepwatch.util.SPManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null means nobody is signed in, which hides the sign-out row and sends the account row to
     * login.
     */
    public AVUser currentUser = null;

    private SwitchCompat switchUCrop;

    private SwitchCompat switchWatching;

    private LinearLayout llAccount;
    private LinearLayout singeOut;// 退出按钮

    @Override
    public View setContentView() {
        // Read before initView, because initView calls initData, which uses this field for the
        // sign-out visibility.
        this.currentUser = AVUser.getCurrentUser();
        View view = View.inflate(this, R.layout.activity_setting, null);
        setTitle("设置");
        initView(view);
        return view;
    }

    public final void initView(View view) {

        llAccount = view.findViewById(R.id.ll_setting_account);

        switchUCrop = view.findViewById(R.id.switch_setting_ucrop);
        switchWatching = view.findViewById(R.id.switch_setting_watching);


        singeOut = view.findViewById(R.id.llSingeOut);
        // 初始化数据
        initData();
    }

    public void initData() {

        if (currentUser == null) {
            singeOut.setVisibility(View.GONE);
        } else {
            singeOut.setVisibility(View.VISIBLE);
        }

        // On the first call no listener is attached yet, so loading the stored values writes
        // nothing back.
        switchUCrop.setChecked(SPManager.instance(this).getOpenUCrop());
        switchWatching.setChecked(SPManager.instance(this).getDefaultWatching());

        // 设置监听器
        llAccount.setOnClickListener(this);
        singeOut.setOnClickListener(this);
        switchUCrop.setOnCheckedChangeListener((compoundButton, isChecked) -> SPManager.instance(activity).setOpenUCrop(isChecked));
        switchWatching.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SPManager.instance(activity).setDefaultWatching(isChecked);
            Toast.makeText(activity, "下次打开应用时生效", Toast.LENGTH_SHORT).show();
        });
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSingeOut:
                // The cancel choice has no handler; confirming logs out, closes the sheet and
                // leaves settings.
                showSheetView("退出登录", "点击退出后您的追剧信息不会在本地显示", "点错了", null, "退出", v1 -> {
                    AVUser.logOut();
                    uiSheetView.dismiss();
                    SettingActivity.this.finish();
                });
                break;
            case R.id.ll_setting_account:
                if (currentUser == null) {
                    startActivity(new Intent(this.activity, LoginActivity.class));
                    // Settings is closed behind the login screen; when signed in it stays open,
                    // and onResume refreshes it on return.
                    SettingActivity.this.finish();
                } else {
                    startActivity(new Intent(this.activity, AccountSafeActivity.class));
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read because the user may have signed in or out on a screen opened from here.
        this.currentUser = AVUser.getCurrentUser();
        initData();

    }
}
