/*
 * Launch screen that waits 1.5 seconds on a background thread, then opens the main screen if a
 * cloud user is signed in or the login screen otherwise, and closes itself with a custom exit
 * animation.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.R;

public class SplashActivity extends BaseActivity {
    private Handler handler = new Handler();

    @Override
    public View setContentView() {
        View view = View.inflate(this, R.layout.activity_splash, null);
        hideToolbar(false);
        new Thread(() -> {
            SystemClock.sleep(1500);
            // Posted through the Handler created on the main thread, so the activity start and
            // finish run there rather than on the sleeping worker.
            handler.post(() -> {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, NavMainActivity.class));
                }
                SplashActivity.this.finish();
            });
        }).start();
        return view;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_in, R.anim.slide_out_to_top);
    }
}
