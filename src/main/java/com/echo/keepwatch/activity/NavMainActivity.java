/*
 * Main screen after sign-in: a view pager holds four tab fragments and is driven by a bottom
 * navigation bar, and a floating add button opens a blurred overlay menu for creating entries.
 * onCreate sets up the window, views, fragments and all listeners in one pass. showAddMenu and
 * hideAddMenu open and close the overlay and share the isAddShow flag, which the add button reads
 * to pick one of them. showBottomNavigation and hideBottomNavigation keep isBottomHide in step
 * with the bar. onResume re-checks the signed-in user on every return to the screen.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RefreshCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.adapter.ViewPagerAdapter;
import com.echo.keepwatch.fragment.MenuFragment;
import com.echo.keepwatch.fragment.SearchFragment;
import com.echo.keepwatch.fragment.TimeLineFragment;
import com.echo.keepwatch.fragment.WatchGroupFragment;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.util.BackHandlerHelper;
import com.echo.navigationbar.utils.StatusBarMode;
import com.echo.navigationbar.utils.UiUtils;

import java.util.ArrayList;

public class NavMainActivity extends AppCompatActivity{

    /**
     * The order of this list must match the order of tabs added to bottomNavigation, because a tab
     * position is passed straight to viewPager.setCurrentItem as a page index.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;
    private FrameLayout flAdd;
    private ImageView ivAdd;
    private FrameLayout flShowBg;
    private LinearLayout llAddMovie;
    private LinearLayout llAddTv;
    private LinearLayout llAddBook;
    private LinearLayout llAddWithDouban;
    private AHBottomNavigation bottomNavigation;
    private AHBottomNavigationViewPager viewPager;

    /**
     * True while the add overlay is open; the add button toggles on this flag, so any code that
     * opens or closes the overlay has to go through showAddMenu or hideAddMenu to keep it right.
     */
    private boolean isAddShow=false;
    /**
     * Mirrors whether the bar was hidden through hideBottomNavigation, so repeated show or hide
     * calls only animate when the state actually changes.
     */
    private boolean isBottomHide=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //1、初始化状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the app draws the system bar backgrounds itself, so the layout
            // can extend under a transparent status bar; older versions fall back to the
            // translucent status flag.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置状态栏与布局融合
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏透明
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(getResources().getColor(R.color.colorYellow));
        } else {
            // requestFeature only works before content is added, which is why all window setup
            // runs ahead of super.onCreate and setContentView.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_main);
        if (Build.VERSION.SDK_INT < 21) {
            //注意：必须要使用AppCompatVectorDrawable的版本，否则不能使用矢量图。
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        StatusBarMode.setLightMode(this);//白色压暗模式
        // With no signed-in user the login screen is started and this activity is finishing, but
        // the rest of onCreate still runs, so views and listeners are set up either way.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(NavMainActivity.this, LoginActivity.class));
            finish();
        }
        bottomNavigation = findViewById(R.id.navigation);
        viewPager = findViewById(R.id.view_pager);
        flAdd = findViewById(R.id.fl_add);
        ivAdd = findViewById(R.id.iv_add);
        flShowBg = findViewById(R.id.fl_show_bg);
        llAddMovie = findViewById(R.id.ll_add_movie);
        llAddTv = findViewById(R.id.ll_add_tv);
        llAddBook = findViewById(R.id.ll_add_book);
        llAddWithDouban = findViewById(R.id.ll_add_with_douban);
        // The list order below fixes the page indexes: 0 watch group, 1 timeline, 2 search, 3
        // menu, matching the four tabs added after it.
        TimeLineFragment timeLineFragment = new TimeLineFragment();
        WatchGroupFragment watchGroupFragment = new WatchGroupFragment();
        SearchFragment searchFragment = new SearchFragment();
        MenuFragment menuFragment = new MenuFragment();
        fragments.add(watchGroupFragment);
        fragments.add(timeLineFragment);
        fragments.add(searchFragment);
        fragments.add(menuFragment);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 3 with four pages keeps every page within range of any current page, so
        // switching tabs never recreates a fragment.
        viewPager.setOffscreenPageLimit(3);
        AHBottomNavigationItem watchGroupTab = new AHBottomNavigationItem("追剧", R.mipmap.icon_home_my);
        AHBottomNavigationItem timeLineTab = new AHBottomNavigationItem("发现", R.mipmap.icon_home_rec);
        AHBottomNavigationItem searchTab = new AHBottomNavigationItem("搜索", R.mipmap.icon_home_search);
        AHBottomNavigationItem menuTab = new AHBottomNavigationItem("我的", R.mipmap.icon_home_account);
        bottomNavigation.addItem(watchGroupTab);
        bottomNavigation.addItem(timeLineTab);
        bottomNavigation.addItem(searchTab);
        bottomNavigation.addItem(menuTab);
        bottomNavigation.setDefaultBackgroundResource(R.drawable.bg_nav_yellow);
        bottomNavigation.setBehaviorTranslationEnabled(true);//滚动的时候，底部显隐藏
        bottomNavigation.setTranslucentNavigationEnabled(false);//透明底部
        bottomNavigation.setAccentColor(getResources().getColor(R.color.colorNavIcon));//图标的颜色
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.colorNavIconFalse));//未选中图标的颜色
        bottomNavigation.setForceTint(false);
        bottomNavigation.setColored(false);//是否有背景颜色
        bottomNavigation.setUseElevation(true, 32f);//阴影
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);//始终隐藏标签
        bottomNavigation.setTitleTextSizeInSp(11f, 10f);//选中的文字大小、未选中的文字大小
        // Only a change of tab switches the page, without a scroll animation, tells the matching
        // fragment it is about to be shown and resets the light status bar; reselecting the
        // current tab changes nothing.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            if (!wasSelected) {
                viewPager.setCurrentItem(position, false);
                switch (position) {
                    case 0:
                        watchGroupFragment.willBeDisplayed();
                        StatusBarMode.setLightMode(NavMainActivity.this);
                        break;
                    case 1:
                        timeLineFragment.willBeDisplayed();
                        StatusBarMode.setLightMode(NavMainActivity.this);
                        break;
                    case 2:
                        searchFragment.willBeDisplayed();
                        StatusBarMode.setLightMode(NavMainActivity.this);
                        break;
                    case 3:
                        menuFragment.willBeDisplayed();
                        StatusBarMode.setLightMode(NavMainActivity.this);
                        break;
                }
            }
            return true;
        });
        // One button both opens and closes the overlay, chosen by isAddShow.
        flAdd.setOnClickListener(v -> {
            if (isAddShow) {
                hideAddMenu();
            } else {
                showAddMenu();
            }
        });
        // Tapping the blurred background closes the menu without choosing an entry.
        flShowBg.setOnClickListener(view -> hideAddMenu());
        // Each add entry opens the editor with a "type" extra naming what to create, then closes
        // the menu behind it.
        llAddMovie.setOnClickListener(v -> {
            Intent intent = new Intent(NavMainActivity.this, AddEditMovieActivity.class);
            intent.putExtra("type", WatchType.MOVIE);
            startActivity(intent);
            hideAddMenu();
        });
        llAddTv.setOnClickListener(v -> {
            Intent intent = new Intent(NavMainActivity.this, AddEditMovieActivity.class);
            intent.putExtra("type", WatchType.TV);
            startActivity(intent);
            hideAddMenu();
        });
        // The entry bound to llAddWithDouban passes WatchType.BOOK; llAddBook itself gets no click
        // listener here, though showAddMenu animates it in.
        llAddWithDouban.setOnClickListener(v -> {
            Intent intent = new Intent(NavMainActivity.this, AddEditMovieActivity.class);
            intent.putExtra("type", WatchType.BOOK);
            startActivity(intent);
            hideAddMenu();
        });
    }

    /**
     * Rotates the plus icon 225 degrees about its centre and holds it there, covers the screen
     * with a blurred copy of it, then slides the three entries up from below one after another.
     */
    public void showAddMenu() {
        isAddShow = true;
        RotateAnimation rotateAnimation = new RotateAnimation(0, 225, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);//设置动画持续时间
        rotateAnimation.setFillAfter(true);
        ivAdd.startAnimation(rotateAnimation);

        // The overlay background is a blurred capture of the screen taken at the moment the menu
        // opens, so it shows whichever tab was current.
        Bitmap blur = UiUtils.blur(this, UiUtils.getSmallSizeBitmap(UiUtils.getScreenImage(this), 0.1f), 25);
        Drawable blurDrawable = new BitmapDrawable(blur);
        flShowBg.setBackground(blurDrawable);
        flShowBg.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
        alphaAnimation.setDuration(400);
        flShowBg.startAnimation(alphaAnimation);

        // Each entry starts one parent height below its place (Y from +1.0 to -0.01 of the parent)
        // and rises over 600 ms; start offsets of 0, 100 and 200 ms stagger movie, TV and book.
        TranslateAnimation showMovieAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, -0.01f);
        showMovieAnimation.setDuration(600);
        TranslateAnimation showTvAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, -0.01f);
        showTvAnimation.setDuration(600);
        showTvAnimation.setStartOffset(100);
        TranslateAnimation showBookAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, -0.01f);
        showBookAnimation.setDuration(600);
        showBookAnimation.setStartOffset(200);
        // Each entry is made visible before its animation starts so the slide is drawn from the
        // first frame.
        llAddMovie.setVisibility(View.VISIBLE);
        llAddMovie.startAnimation(showMovieAnimation);
        llAddTv.setVisibility(View.VISIBLE);
        llAddTv.startAnimation(showTvAnimation);
        llAddBook.setVisibility(View.VISIBLE);
        llAddBook.startAnimation(showBookAnimation);
    }

    /**
     * Reverses showAddMenu: the icon turns back from 225 to 0 degrees, the entries slide down in
     * reverse order, and the blurred background fades away.
     */
    private void hideAddMenu() {
        isAddShow = false;
        RotateAnimation rotateAnimation = new RotateAnimation(225, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        //依次表示旋转的开始角度fromDegrees 、结束角度toDegrees 、x轴中心点的类型、x轴中心点的值、y轴中心点的类型、y轴中心点的值，这里以自身中心为旋转中心
        rotateAnimation.setDuration(400);//设置动画持续时间
        rotateAnimation.setFillAfter(true);//如果fillAfter的值为true，则动画执行后，控件将停留在执行结束的状态。
        ivAdd.startAnimation(rotateAnimation);

        // Hide animations move each entry down by one parent height from its place; book leaves
        // first, TV after 100 ms and movie after 200 ms.
        TranslateAnimation hideBookAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f);
        hideBookAnimation.setDuration(600);
        TranslateAnimation hideTvAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f);
        hideTvAnimation.setDuration(600);
        hideTvAnimation.setStartOffset(100);
        TranslateAnimation hideMovieAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f);
        hideMovieAnimation.setDuration(600);
        hideMovieAnimation.setStartOffset(200);
        // Setting INVISIBLE right after starting an animation still lets the view be drawn while
        // that animation runs, and hides it once it ends.
        llAddBook.startAnimation(hideBookAnimation);
        llAddBook.setVisibility(View.INVISIBLE);
        llAddTv.startAnimation(hideTvAnimation);
        llAddTv.setVisibility(View.INVISIBLE);
        llAddMovie.startAnimation(hideMovieAnimation);
        llAddMovie.setVisibility(View.INVISIBLE);
        // The background fade is tied to the start of the book slide, so both begin together;
        // attaching the listener after startAnimation still works because the animation only
        // starts on the next drawn frame.
        hideBookAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(300);
                flShowBg.startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the background drops the blurred bitmap, and GONE takes the
                        // overlay out of layout so it no longer catches touches.
                        flShowBg.setBackground(null);
                        flShowBg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Restores the bar, animated, only when it was hidden through hideBottomNavigation.
     */
    public void showBottomNavigation() {
        if (isBottomHide) {
            bottomNavigation.restoreBottomNavigation(true);
            isBottomHide = false;
        }
    }

    /**
     * Hides the bar, animated, only when it is not already marked hidden.
     */
    public void hideBottomNavigation() {
        if (!isBottomHide) {
            bottomNavigation.hideBottomNavigation(true);
            isBottomHide = true;
        }
    }

    /**
     * Runs on every return to the screen: a signed-in user is refreshed from the server in the
     * background, and with no user the login screen opens and this activity finishes.
     */
    @Override
    protected void onResume() {
        final AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser != null) {
            currentUser.refreshInBackground(new RefreshCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    // The check runs whether or not the refresh reported an error, using whatever
                    // values currentUser holds at that point; when isUpdateWatched is not true the
                    // tip screen opens.
                    if (!currentUser.getBoolean("isUpdateWatched")) {
                        startActivity(new Intent(NavMainActivity.this, TipUpdateActivity.class));
                    }
                }
            });
        } else {
            startActivity(new Intent(NavMainActivity.this, LoginActivity.class));
            finish();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // 因为Activity管理多个Fragment，Fragment又有可能有子Fragment，所以采用递归方式让子Fragment优先处理，如果子Fragment不处理，则由自身处理。
        if (!BackHandlerHelper.handleBackPress(this)) {
            // The default back action only runs when no fragment consumed the press.
            super.onBackPressed();
        }
    }
}
