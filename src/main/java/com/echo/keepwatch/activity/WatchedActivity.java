/*
 * Lists the signed-in user's cloud watch records flagged as watched, newest first, with each
 * linked movie loaded. Every resume reads the current user again: with a user it refreshes that
 * user in the background and reruns the query; without one it drops the adapter and shows the
 * empty view. Loaded records live in movieList, which the adapter shares, so updates refill that
 * list in place and notify. A loading indicator shows from view creation until the first query
 * answer.
 */
package com.echo.keepwatch.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.RefreshCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.adapter.WatchListAdapter;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.WatchContentObj;
import com.echo.navigationbar.utils.UiUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已观看视频界面
 */
public class WatchedActivity extends BaseActivity {

    /**
     * Null until the first non-empty load and again after a logout; initWatched uses null to
     * choose between creating the adapter and notifying it.
     */
    private WatchListAdapter adapter;

    private ListView lvWatched;
    private LinearLayout llContentNull;
    /**
     * Stays null until a non-empty result arrives; the empty branch touches it only when an
     * adapter, and so the list, exists.
     */
    private List<WatchContentObj> movieList;
    private AVLoadingIndicatorView aiv;
    private AVUser currentUser;


    @Override
    public View setContentView() {

        View view = View.inflate(activity, R.layout.activity_watched, null);
        setTitle("看过");
        initView(view);
        return view;
    }

    private void initView(View view) {
        // find View
        lvWatched = view.findViewById(R.id.lv_watch);

        // A 4dp spacer in the background colour, added above the first row as a list header.
        View header = new View(activity);
        header.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dip2px(activity, 4.0F));
        header.setLayoutParams(lp);

        lvWatched.addHeaderView(header);
        llContentNull = view.findViewById(R.id.ll_content_null);
        aiv = view.findViewById(R.id.aiv);
        // Hidden by the first query callback, or set to GONE in onResume when nobody is signed in.
        aiv.show();
    }




    /**
     * 已观看列表
     */
    private void initWatched() {
        System.out.println("添加首页数据");
        // Filters by owner and watched=true, fetches the linked movie in the same request through
        // include, caps the result at 1000 and sorts by creation time, newest first.
        AVQuery<WatchContentObj> query = AVQuery.getQuery(WatchContentObj.class);
        query.whereEqualTo("owner", currentUser);
        query.whereEqualTo("watched", true);
        query.include("movie");
        query.limit(1000);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<WatchContentObj>() {
            @Override
            public void done(List<WatchContentObj> watchContentObjects, AVException avException) {
                // Hidden in every outcome: results, no results or an error.
                aiv.hide();
                if (avException == null) {
                    // An empty result or an error shows the empty view; an empty result also
                    // clears the adapter's previous items.
                    if (watchContentObjects != null && watchContentObjects.size() != 0) {
                        llContentNull.setVisibility(View.GONE);
                        if (movieList == null) {
                            movieList = new ArrayList<WatchContentObj>();
                        }
                        // 这里由于当前类的list与Adapter的list是同一个对象，所以指向不能发生变化
                        movieList.clear();
                        movieList.addAll(watchContentObjects);
                        // Created on the first load and again after a logout detached it; later
                        // loads only notify, since the adapter holds this same list.
                        if (adapter == null) {
                            adapter = new WatchListAdapter(activity, movieList, WatchType.WATCHED);
                            lvWatched.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        llContentNull.setVisibility(View.VISIBLE);
                        if (adapter != null) {
                            movieList.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // On error the current list and adapter are kept as they are; only the empty
                    // view is made visible.
                    llContentNull.setVisibility(View.VISIBLE);
                }

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        currentUser = AVUser.getCurrentUser();
        if (currentUser != null) {
            // The callback is empty and the refresh is not awaited; the query below runs at once
            // with the user object already held.
            currentUser.refreshInBackground(new RefreshCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {

                }
            });
            initWatched();
        } else {
            // Detaching and nulling the adapter makes the next signed-in resume build a fresh one
            // on movieList.
            lvWatched.setAdapter(null);
            adapter = null;
            aiv.setVisibility(View.GONE);
            llContentNull.setVisibility(View.VISIBLE);
        }
    }
}
