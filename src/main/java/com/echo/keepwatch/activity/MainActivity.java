/*
 * Hosts the app's three main tabs in a CustomViewPager driven by a BottomNavigationView. onCreate
 * sets up the status bar, builds the fragments and adds them in the order watch group, time line,
 * menu, so that page indices 0, 1 and 2 match the three menu items. Selecting an item switches
 * pages without animation and calls willBeDisplayed on the fragment shown. creationFragment stays
 * outside the pager and is only asked to hide its add menu when the page leaves index 1. On each
 * resume the current user is refreshed, and TipUpdateActivity opens when the isUpdateWatched flag
 * is false.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RefreshCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.adapter.ViewPagerAdapter;
import com.echo.keepwatch.fragment.CreationFragment;
import com.echo.keepwatch.fragment.MenuFragment;
import com.echo.keepwatch.fragment.TimeLineFragment;
import com.echo.keepwatch.fragment.WatchGroupFragment;
import com.echo.keepwatch.view.BottomNavigationViewHelper;
import com.echo.keepwatch.view.CustomViewPager;
import com.echo.navigationbar.utils.StatusBarMode;
import com.echo.navigationbar.utils.UiUtils;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;

    private CustomViewPager viewPager;
    private LinearLayout llAdd;
    private TimeLineFragment timeLineFragment;
    private CreationFragment creationFragment;
    private WatchGroupFragment watchGroupFragment;
    private MenuFragment menuFragment;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // The light status-bar mode is applied again on every tab selection.
            StatusBarMode.setLightMode(MainActivity.this);
            switch (item.getItemId()) {
                case R.id.menu_watch:
                    // Selecting the tab already shown skips the page switch and the
                    // willBeDisplayed call, but still returns true so the item stays selected.
                    if (viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(0, false);
                        watchGroupFragment.willBeDisplayed();
                    }
                    return true;
                case R.id.menu_rec:
                    if (viewPager.getCurrentItem() != 1) {
                        viewPager.setCurrentItem(1, false);
                        timeLineFragment.willBeDisplayed();
                    }
                    return true;
                case R.id.menu_account:
                    if (viewPager.getCurrentItem() != 2) {
                        viewPager.setCurrentItem(2, false);
                        menuFragment.willBeDisplayed();
                    }
                    return true;
            }
            // Any other item id returns false, so the navigation bar does not mark it as selected.
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and up the layout extends under a transparent status bar; older versions use a
        // translucent status bar instead. requestFeature must run before setContentView, which is
        // why this block comes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Allows vector drawables to be loaded from resources on versions before API 21.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

        StatusBarMode.setLightMode(this);

        AVUser.getCurrentUser();
        setContentView(R.layout.activity_main);

        llAdd = findViewById(R.id.ll_add);
        viewPager = findViewById(R.id.view_pager);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // A null tint list lets the menu icons keep their own colours.
        navigation.setItemIconTintList(null);
        // 声明监听事件
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        //去除bottomNavigationView的切换动画
        BottomNavigationViewHelper.disableShiftMode(navigation);

        timeLineFragment = new TimeLineFragment();
        creationFragment = new CreationFragment();
        watchGroupFragment = new WatchGroupFragment();
        menuFragment = new MenuFragment();
        // The order of these three adds fixes the page indices that the navigation listener and
        // onPageSelected use.
        fragments.add(watchGroupFragment);
        fragments.add(timeLineFragment);
        fragments.add(menuFragment);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(viewPagerAdapter);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild a fragment.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving page 1 (time line) for any other page closes the creation add menu.
                if (position != 1) {
                    if (creationFragment != null) {
                        creationFragment.hideAddMenu();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sizes the add area to 48dp tall and a quarter of the window width; on a 1080 px wide
        // window that gives a width of 270 px.
        ViewGroup.LayoutParams layoutParams = llAdd.getLayoutParams();
        layoutParams.height = UiUtils.dip2px(this, 48);
        layoutParams.width = UiUtils.getWindowWidth(this) / 4;
        llAdd.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        final AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser != null) {
            // The isUpdateWatched flag is read inside the refresh callback, so while it is false
            // the tip screen opens on every resume.
            currentUser.refreshInBackground(new RefreshCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (!currentUser.getBoolean("isUpdateWatched")) {
                        startActivity(new Intent(MainActivity.this, TipUpdateActivity.class));
                    }
                }
            });
        }
        super.onResume();
    }
}
