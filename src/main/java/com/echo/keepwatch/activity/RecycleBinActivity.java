/*
 * Shows the signed-in user's given-up watch entries, newest first, or an empty-state view instead.
 * The layout is inflated and the list, header spacer and loading indicator are wired once in
 * setContentView. Each onResume then either detaches the list when no user is signed in, or starts
 * a background query. That query's callback refills the shared movieList and creates or notifies
 * the adapter. Because every resume reloads from the server, the list reflects server state each
 * time the activity returns to the foreground.
 */
package com.echo.keepwatch.activity;

import android.view.View;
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
 * 不再看的电影
 */

public class RecycleBinActivity extends BaseActivity{
    private ListView lvWatchGiveup;
    private AVUser currentUser;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place and only created
     * once, so any adapter built later still wraps this same instance.
     */
    private List<WatchContentObj> movieList;
    private WatchListAdapter adapter;
    private LinearLayout llContentNull;
    private AVLoadingIndicatorView aiv;

    @Override
    public View setContentView() {
        View view = View.inflate(activity, R.layout.activity_recycle_bin, null);
        setTitle("回收站");
        initView(view);

        return view;
    }

    private void initView(View view) {
        lvWatchGiveup = view.findViewById(R.id.lv_watch);

        //列表顶部占位，留出 4dp 的背景色间距
        View placeHolderView = new View(activity);
        placeHolderView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                UiUtils.dip2px(activity, 4));
        placeHolderView.setLayoutParams(params);
        lvWatchGiveup.addHeaderView(placeHolderView);//header也是一个占满宽度的list item，只需要设置固定高度就可以了

        llContentNull = view.findViewById(R.id.ll_content_null);

        aiv = view.findViewById(R.id.aiv);
        // The indicator is shown only here, once per activity instance; later resumes reload the
        // list without showing it again.
        aiv.show();
    }

    private void initWatched(){
        System.out.println("添加首页数据");
        // Selects rows owned by currentUser whose watchType is GIVE_UP, embeds the referenced
        // movie object in each result, and sorts by lastWatchedAt with the most recent first.
        AVQuery<WatchContentObj> query = AVQuery.getQuery(WatchContentObj.class);
        query.whereEqualTo("owner", currentUser);
        query.whereEqualTo("watchType", WatchType.GIVE_UP);
        query.include("movie");
        query.orderByDescending("lastWatchedAt");
        query.findInBackground(new FindCallback<WatchContentObj>() {
            @Override
            public void done(List<WatchContentObj> objects, AVException e) {
                // Hidden on every outcome, success or failure, before the result is examined.
                aiv.hide();
                if (e == null){

                    // On an empty result the rows of an earlier load are cleared under the empty
                    // view.
                    if(objects == null || objects.size()==0){
                        llContentNull.setVisibility(View.VISIBLE);
                        if (adapter != null){
                            // A non-null adapter implies movieList already exists, because the
                            // adapter is only built after movieList has been created and filled.
                            movieList.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        llContentNull.setVisibility(View.GONE);
                        if (movieList == null){
                            movieList = new ArrayList<>();
                        }

                        movieList.clear();
                        movieList.addAll(objects);
                        // The adapter is created on the first non-empty result, and again after a
                        // logout detached it; later resumes only notify it.
                        if (adapter == null){
                            adapter = new WatchListAdapter(activity, movieList, WatchType.GIVE_UP);
                            lvWatchGiveup.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else {
                    // On a query error the empty view is shown over whatever rows remain from an
                    // earlier load; the list itself is not cleared.
                    llContentNull.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume so a logout since the last resume is picked up here.
        currentUser = AVUser.getCurrentUser();
        if(currentUser == null){
            //用户已经退出的情况
            lvWatchGiveup.setAdapter(null);
            adapter = null;
            aiv.setVisibility(View.GONE);
            llContentNull.setVisibility(View.VISIBLE);
        }else{
            // 刷新，从服务端更新User
            currentUser.refreshInBackground(new RefreshCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                }
            });

            initWatched();
        }
    }
}
