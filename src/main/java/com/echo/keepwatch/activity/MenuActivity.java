package com.echo.keepwatch.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.echo.keepwatch.fragment.MenuFragment;
import com.echo.keepwatch.util.BitmapHelper;
import com.echo.navigationbar.utils.UiUtils;

/**
 * The menu screen opened from HomeActivity's menu button: the "我的" tab's body, MenuFragment,
 * over a blurred picture of the screen that opened it (BitmapHelper.tempBitmap).
 */
public class MenuActivity extends BaseActivity {
    @Override
    public View setContentView() {
        hideToolbar();
        FrameLayout view = new FrameLayout(this);
        // A fragment transaction needs a container with an id. generateViewId gives a unique one
        // without a layout resource.
        view.setId(View.generateViewId());
        // With no captured bitmap the window keeps its default background. The captured screen is
        // blurred with radius 25 before being used.
        if (BitmapHelper.tempBitmap != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), UiUtils.blur(this, BitmapHelper.tempBitmap, 25f)));
        }
        // The fragment is added in code, so it is the only body of this screen.
        getSupportFragmentManager().beginTransaction().add(view.getId(), new MenuFragment()).commit();
        return view;
    }
}
