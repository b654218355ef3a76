/*
 * Shows the signed-in user's watch items on two pages, "watching" and "plan", which the user
 * switches by swiping a ViewPager or tapping two tab labels. onCreateView builds everything in
 * init, and onResume reads the current user: with no user it clears both lists, otherwise it calls
 * initWatching. The watchType field is shared state, and tab taps and page changes set it before
 * initWatching reads it to query the cloud store by owner and type. initWatching then hands the
 * rows to one of two adapters. Scrolling the watching list also slides the top bar up, fades in
 * the title and shows or hides the host's bottom bar.
 */
package com.echo.keepwatch.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.RefreshCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.NavMainActivity;
import com.echo.keepwatch.activity.SearchActivity;
import com.echo.keepwatch.adapter.WatchListAdapter;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.WatchContentObj;
import com.echo.navigationbar.utils.StatusBarUtil;
import com.echo.navigationbar.utils.UiUtils;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class WatchGroupFragment extends Fragment implements View.OnClickListener {
    /**
     * Feeds lvHomeWatchPlan, just as adapter feeds lvHomeWatching; both stay null until the first
     * non-empty result of their type, and onResume sets them back to null when no user is signed
     * in.
     */
    private WatchListAdapter planAdapter;
    /**
     * Holds the latest non-empty result of whichever type loaded last, so it can belong to either
     * page.
     */
    private List<WatchContentObj> movieList;

    private FloatingActionButton fab;
    private LinearLayout llContentNull;
    private FrameLayout flContent;
    private FrameLayout flHomeTop;
    private TextView tvHomeTopTitle;
    private ImageView ivHomeSearch;
    private TextView tvHomeWatching;
    private TextView tvHomeWatchPlan;
    private AVLoadingIndicatorView aiv;
    private ViewPager viewPager;
    /**
     * The pager's pages in order: index 0 is the watching list and index 1 the plan list, matching
     * setCurrentItem(0/1) and onPageSelected.
     */
    private List<ListView> lvWatchList;
    private ListView lvHomeWatching;
    private ListView lvHomeWatchPlan;
    /**
     * The type that the next initWatching query asks for; callers set it before calling
     * initWatching.
     */
    private int watchType = WatchType.WATCHING;
    /**
     * Set in onResume; initWatching filters by this owner, so a load only follows a resume that
     * found a user.
     */
    private AVUser currentUser;
    private WatchListAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_home, null);
        init(view);
        return view;
    }


    private void init(View view) {
        fab = view.findViewById(R.id.fab);
        ivHomeSearch = view.findViewById(R.id.iv_home_search);
        flHomeTop = view.findViewById(R.id.fl_home_top);
        flContent = view.findViewById(R.id.fl_content);
        tvHomeTopTitle = view.findViewById(R.id.tv_home_top_title);
        llContentNull = view.findViewById(R.id.ll_content_null);
        tvHomeWatching = view.findViewById(R.id.tv_home_watching);
        tvHomeWatchPlan = view.findViewById(R.id.tv_home_watch_plan);
        aiv = view.findViewById(R.id.aiv);
        viewPager = view.findViewById(R.id.viewPager);
        // Both lists are made in code instead of the layout; WatchAdapter adds them to the pager
        // when it asks for their pages.
        lvHomeWatching = new ListView(getActivity());
        lvHomeWatchPlan = new ListView(getActivity());
        lvWatchList = new ArrayList<>();
        lvWatchList.add(lvHomeWatching);
        lvWatchList.add(lvHomeWatchPlan);
        // Set after both lists are added, because getCount reads the size of lvWatchList.
        viewPager.setAdapter(new WatchAdapter());
        ivHomeSearch.setOnClickListener(this);
        //去除沉浸式状态栏造成的空白间隙
        flHomeTop.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
        tvHomeTopTitle.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, UiUtils.dip2px(getActivity(), 4));
        tvHomeTopTitle.setText("正在");
        // 给 ListView 添加一个头部 View，高度为 flHomeTop 的高度加 4dp
        final View header = new View(getActivity());
        header.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                UiUtils.getViewHeight(flHomeTop) + UiUtils.dip2px(getActivity(), 4)));
        // Only the watching list gets the header and the scroll listener, so the top bar only
        // moves while that page scrolls.
        lvHomeWatching.addHeaderView(header);
        final float flHomeTopShowHeight = UiUtils.getViewHeight(flHomeTop);
        // The distance over which the title fades in: the top bar's height minus the title's
        // height. With a 100 px bar and a 40 px title it is 60 px.
        final float tvHeight = flHomeTopShowHeight - UiUtils.getViewHeight(tvHomeTopTitle);
        // Only NavMainActivity has a bottom bar to show or hide; other hosts (MainActivity) keep theirs.
        fab.attachToListView(lvHomeWatching, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                if (getActivity() instanceof NavMainActivity) ((NavMainActivity) getActivity()).showBottomNavigation();
            }

            @Override
            public void onScrollUp() {
                if (getActivity() instanceof NavMainActivity) ((NavMainActivity) getActivity()).hideBottomNavigation();
            }
        }, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 顶部 FrameLayout 随滑动上移，标题随之渐显
                int offset = Math.abs(header.getTop());
                float alpha = 0;
                if (offset != 0) {
                    System.out.println("------------------aaa: " + offset);
                    flHomeTop.setTranslationY(-offset);
                    // The alpha grows linearly with offset and is capped at 1. With tvHeight 60,
                    // an offset of 30 gives 0.5 and an offset of 75 gives 1. Past the bar's full
                    // height, say 100, the translation is pinned at -100, so the bar stays just
                    // out of view.
                    alpha = (1.f / tvHeight) * offset;
                    if (offset > tvHeight) {
                        alpha = 1;
                    }
                    if (offset > flHomeTopShowHeight) {
                        flHomeTop.setTranslationY(-flHomeTopShowHeight);
                    }
                } else {
                    // 列表回到顶部时复位
                    flHomeTop.setTranslationY(0);
                }
                tvHomeTopTitle.setAlpha(alpha);
            }
        });

        // Sets the type first because initWatching reads it. If the page really changes,
        // setCurrentItem also fires onPageSelected, which calls initWatching again.
        tvHomeWatching.setOnClickListener(v -> {
            watchType = WatchType.WATCHING;
            viewPager.setCurrentItem(0);
            initWatching();
            tvHomeWatching.setBackgroundResource(R.drawable.bg_home_group_true);
            tvHomeWatching.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvHomeWatchPlan.setBackgroundResource(R.drawable.bg_home_group_false);
            tvHomeWatchPlan.setTextColor(getResources().getColor(R.color.colorSubText));
            tvHomeTopTitle.setText("正在");
        });
        tvHomeWatchPlan.setOnClickListener(v -> {
            watchType = WatchType.WATCH_PLAN;
            viewPager.setCurrentItem(1);
            initWatching();
            tvHomeWatchPlan.setBackgroundResource(R.drawable.bg_home_group_true);
            tvHomeWatchPlan.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvHomeWatching.setBackgroundResource(R.drawable.bg_home_group_false);
            tvHomeWatching.setTextColor(getResources().getColor(R.color.colorSubText));
            tvHomeTopTitle.setText("计划");

        });
        //页面滑动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist; any other value would leave watchType as it was.
                if (position == 0) {
                    watchType = WatchType.WATCHING;
                }
                if (position == 1) {
                    watchType = WatchType.WATCH_PLAN;
                }
                initWatching();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initWatching() {
        // Shown for every query; the callback hides it on success and on error alike.
        aiv.show();
        System.out.println("添加首页数据");
        AVQuery<WatchContentObj> query = AVQuery.getQuery(WatchContentObj.class);
        query.whereEqualTo("owner", currentUser);
        query.whereEqualTo("watchType", watchType);
        // Including "movie" and "updateSet" fetches the linked objects in the same request so the
        // adapter and the tracking page can read them without another query.
        query.include("movie");
        query.include("updateSet");
        // Watching items come most recently watched first, plan items newest created first.
        if (watchType == WatchType.WATCHING) {
            query.orderByDescending("lastWatchedAt");
        } else {
            query.orderByDescending("createdAt");
        }
        // The type is taken when the query is sent, so the result goes to the list of the type it
        // was asked for, even when the user has switched lists before it arrives.
        final int type = watchType;
        query.findInBackground(new FindCallback<WatchContentObj>() {
            @Override
            public void done(List<WatchContentObj> avObjects, AVException e) {
                aiv.hide();
                if (e == null) {
                    // An empty result shows the empty view and takes the old rows off this type's
                    // list. On an error only the empty view is shown.
                    if (avObjects == null || avObjects.size() == 0) {
                        // One empty view serves both pages, so it shows the state of whichever
                        // query answered last.
                        llContentNull.setVisibility(View.VISIBLE);
                        WatchListAdapter shown = type == WatchType.WATCHING ? adapter : planAdapter;
                        if (shown != null) {
                            shown.setMovieList(new ArrayList<>());
                            shown.notifyDataSetChanged();
                        }
                    } else {
                        llContentNull.setVisibility(View.GONE);
                        // Each result is a list of its own, so loading one type leaves the rows
                        // behind the other type's adapter as they were.
                        movieList = avObjects;
                        // The result is routed by the captured type rather than the current
                        // watchType, which the user may already have changed.
                        if (type == WatchType.WATCHING) {
                            // Each adapter is created once and then reused. Later loads hand it the
                            // new list and call notifyDataSetChanged.
                            if (adapter == null) {
                                adapter = new WatchListAdapter(getActivity(), movieList, type);
                                lvHomeWatching.setAdapter(adapter);
                            } else {
                                adapter.setMovieList(movieList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (planAdapter == null) {
                                planAdapter = new WatchListAdapter(getActivity(), movieList, type);
                                lvHomeWatchPlan.setAdapter(planAdapter);
                            } else {
                                planAdapter.setMovieList(movieList);
                                planAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // On an error both adapters keep the rows they had, and only the empty view is
                    // shown over them.
                    llContentNull.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the search icon registers this fragment as its click listener.
        if (v.getId() == R.id.iv_home_search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // 判断版本，使用动画
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The shared-element transition moves ivHomeSearch into the view of the opened
                // activity that has the transition name "shareTransition"; below Lollipop the
                // activity opens without it.
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity(), ivHomeSearch, "shareTransition").toBundle());
            } else {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on each resume, so a login or logout made on another screen is picked up
        // here.
        currentUser = AVUser.getCurrentUser();
        // 未登录时清空列表并显示空页面
        if (currentUser == null) {
            // Both lists are cleared, and their adapters dropped so that the next login sets
            // them again.
            lvHomeWatching.setAdapter(null);
            adapter = null;
            lvHomeWatchPlan.setAdapter(null);
            planAdapter = null;
            aiv.setVisibility(View.GONE);
            llContentNull.setVisibility(View.VISIBLE);
        } else {
            // 已登录处理
            currentUser.refreshInBackground(new RefreshCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                }
            });

            // Reloads the page of the type last chosen, so coming back shows fresh rows for the
            // same tab.
            initWatching();
        }
    }

    // 从别的页面切换进来
    public void willBeDisplayed() {
        // The null check covers calls made before onCreateView has run init and set flContent.
        if (flContent != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            flContent.startAnimation(fadeIn);
        }
    }

    // 从此页面切到别的页面
    public void willBeHidden() {
        if (flContent != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            flContent.startAnimation(fadeOut);
        }
    }

    /**
     * Serves the two ListViews made in init as pages; each page object is the view itself, which
     * is why isViewFromObject compares them by identity.
     */
    class WatchAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return lvWatchList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The same ListView instance is added again in
            // instantiateItem, so it keeps its adapter and rows.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(lvWatchList.get(position));
            return lvWatchList.get(position);
        }
    }
}
