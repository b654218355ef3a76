/*
 * Shows a paged list of this week's trending titles fetched from TMDB. initView wires pull-up
 * load-more and asks for page 1. getTmdbHot submits a Worker: run fetches one page into the
 * Worker's own field, and onPostRun appends that page's results to hotList and creates or
 * refreshes HotListAdapter. nowPage and totalPage change only when a non-empty page arrives, and
 * load-more uses them to choose the next page. Tapping a row opens MovieDetailsActivity with the
 * item's TMDB id and media type.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.keepwatch.R;
import com.echo.keepwatch.logic.OnlineDataHelper;
import com.echo.keepwatch.logic.Worker;
import com.echo.keepwatch.logic.WorkerManager;
import com.echo.keepwatch.model.TMDBHotModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class HotActivity extends BaseActivity {
    private HotListAdapter adapter;
    private ListView lvSearchMovie;
    private FrameLayout flSearchLoading;
    private List<TMDBHotModel.ResultsBean> hotList;
    private RefreshLayout refreshLayout;
    /**
     * Starting at 1 makes load-more finish at once until the first response reports more than one
     * page.
     */
    private int totalPage = 1;
    private int nowPage = 1;
    @Override
    public View setContentView() {
        setTitle("本周热门");
        setToolbarColor(R.color.colorYellow);
        setTranslationZ(0);
        View view = View.inflate(this, R.layout.activity_hot, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lvSearchMovie = view.findViewById(R.id.lv_search_movie);
        flSearchLoading = view.findViewById(R.id.fl_search_loading);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // This stops at the last page, where load-more is finished at once. While the request
            // runs the same page can be asked for again, because nowPage only moves forward when a
            // response arrives.
            if (totalPage > 1 && nowPage < totalPage) {
                getTmdbHot(nowPage + 1);
            } else {
                refreshlayout.finishLoadMore();
            }
        });
        // The first page; flSearchLoading stays visible until its onPostRun.
        getTmdbHot(nowPage);
    }

    private void getTmdbHot(final int page) {
        WorkerManager.submit(new Worker() {
            // Each request keeps its own result, so two requests in flight never read each other's.
            private TMDBHotModel tmdbHotModel;

            @Override
            protected void run() {
                // This runs off the UI thread; the result field is read later in onPostRun.
                tmdbHotModel = OnlineDataHelper.Companion.getTMDBHot(page);
            }

            @Override
            protected void onPostRun() {
                super.onPostRun();
                // The loading overlay is hidden after any response, including a failed one.
                flSearchLoading.setVisibility(View.GONE);
                // A null model or zero total results leaves hotList, nowPage and totalPage
                // untouched.
                if (tmdbHotModel != null && tmdbHotModel.getTotal_results() > 0) {
                    // For example, when page 2 of 5 arrives, nowPage becomes 2 and totalPage 5, so
                    // the next load-more asks for page 3.
                    nowPage = page;
                    totalPage = tmdbHotModel.getTotal_pages();
                    if (hotList == null) {
                        hotList = new ArrayList<>();
                    }
                    // Results are appended rather than replaced, so the list grows page by page.
                    hotList.addAll(tmdbHotModel.getResults());
                    // The adapter is created by the first successful page; later pages only notify
                    // it.
                    if (lvSearchMovie.getAdapter() == null) {
                        adapter = new HotListAdapter();
                        lvSearchMovie.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Only page loads started by load-more are finished here, also when the page
                // failed or came back empty.
                if (page > 1) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    class HotListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero until the first successful page creates hotList.
            return hotList != null ? hotList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_default_movie, null);
                viewHolder = new ViewHolder();
                viewHolder.mCardView = convertView.findViewById(R.id.cv_watch_view);
                viewHolder.mTitle = convertView.findViewById(R.id.tv_watch_title);
                viewHolder.mDate = convertView.findViewById(R.id.tv_watch_directer);
                viewHolder.mPlot = convertView.findViewById(R.id.tv_watch_actors);
                viewHolder.mImg = convertView.findViewById(R.id.iv_watch_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // hotList is not null here, because the adapter exists only after a page has filled
            // it.
            TMDBHotModel.ResultsBean bean = hotList.get(position);
            if (bean.getMedia_type() != null) {
                String type;
                // Media type picks a label added after the title; any value other than "movie" or
                // "book" gets the same label as "tv".
                switch (bean.getMedia_type()) {
                    case "tv":
                        type = "剧集";
                        break;
                    case "movie":
                        type = "影片";
                        break;
                    case "book":
                        type = "图书";
                        break;
                    default:
                        type = "剧集";
                }
                // The title is used when it is present and not empty; otherwise the name is shown.
                if (bean.getTitle() != null && !bean.getTitle().isEmpty()) {
                    viewHolder.mTitle.setText(bean.getTitle() + " (" + type + ")");
                } else {
                    viewHolder.mTitle.setText(bean.getName() + " (" + type + ")");
                }
            } else {
                if (bean.getTitle() != null && !bean.getTitle().isEmpty()) {
                    viewHolder.mTitle.setText(bean.getTitle());
                } else {
                    viewHolder.mTitle.setText(bean.getName());
                }
            }
            // A release date is shown with one prefix; without it, the first air date is shown
            // with another.
            if (bean.getRelease_date() != null) {
                viewHolder.mDate.setText("播出时间：" + bean.getRelease_date());
            } else {
                viewHolder.mDate.setText("首播时间：" + bean.getFirst_air_date());
            }
            if (bean.getOverview() != null) {
                viewHolder.mPlot.setText("内容简介：" + bean.getOverview());
            } else {
                viewHolder.mPlot.setText("内容简介：暂无");
            }
            // The poster URL is the helper's base image URL followed by the item's poster_path.
            Uri uri = Uri.parse(OnlineDataHelper.Companion.getTMDB_HEADER_IMG_URL() + bean.getPoster_path());
            viewHolder.mImg.setImageURI(uri);

            viewHolder.mCardView.setOnClickListener(view -> {
                Intent intent = new Intent(activity, MovieDetailsActivity.class);
                // The media type is passed as it stands and may be null.
                intent.putExtra("tmdbId", bean.getId());
                intent.putExtra("type", bean.getMedia_type());
                startActivity(intent);
            });
            return convertView;
        }

        class ViewHolder {
            CardView mCardView;
            TextView mTitle;
            TextView mDate;
            TextView mPlot;
            SimpleDraweeView mImg;
        }
    }


}
