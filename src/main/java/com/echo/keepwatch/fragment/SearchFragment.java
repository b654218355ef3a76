/*
 * Searches titles by name and merges two sources into one list. First come pages of TMDB results
 * fetched through OnlineDataHelper; after them come LeanCloud Movie records that have no TMDB id.
 * Pressing Enter, tapping a history entry or tapping a hot tag all go through doSearch(). That
 * method records the term in a "##"-separated history string in SharedPreferences, resets paging
 * and requests TMDB page 1. Once the last TMDB page arrives, or nothing matches, searchMovie()
 * reads stored records twenty at a time. Pull-up load-more continues whichever source still has
 * rows, and the adapter tells the two kinds of row apart by comparing position with totalResults.
 */
package com.echo.keepwatch.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.MovieDetailsActivity;
import com.echo.keepwatch.logic.OnlineDataHelper;
import com.echo.keepwatch.logic.Worker;
import com.echo.keepwatch.logic.WorkerManager;
import com.echo.keepwatch.model.MovieModel;
import com.echo.keepwatch.model.TMDBMovieListModel;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.util.MovieHelper;
import com.echo.keepwatch.view.FlowLayout;
import com.echo.navigationbar.view.UiTipView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchFragment extends Fragment {

    /**
     * Static, so every instance shares them; each initView() points them again at the
     * "search_history" file.
     */
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;
    private TextView tvSearchNonono, tvSearchClearHistory;
    private EditText etSearchInput;
    private ImageView ivSearchClose;
    private ListView lvSearchMovie;
    private FrameLayout flSearchLoading;
    private FrameLayout flSearchEmpty;
    private RefreshLayout refreshLayout;
    private LinearLayout llSearchTop, llSearchHistory;
    private FlowLayout flSearchHot;
    private ListView lvSearchHistory;
    /**
     * The last history string read, oldest term first, for example "a##b##c".
     */
    private String history;

    private TMDBMovieListModel tmdbMovieListModel;
    /**
     * Stays null until a search returns rows, and is set back to null by each new search;
     * getCount() then reports zero.
     */
    private ArrayList<MovieModel> searchMovieList;
    private AddListAdapter adapter;
    private InputMethodManager imm;
    /**
     * Skip offset into the stored-record query; each load-more of stored records moves it on by
     * 20.
     */
    private int start = 0;
    private String searchTitle;
    private int totalPage = 1, nowPage = 1;
    /**
     * TMDB rows fill positions 0 to totalResults - 1 of searchMovieList, and stored records follow
     * them.
     */
    private int totalResults = 0;

    private Context activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = View.inflate(activity, R.layout.fragment_search, null);
        initView(view);
        return view;
    }

    /**
     * Plays the fade-in on the fragment's view, but only once onCreateView has created it.
     */
    public void willBeDisplayed() {
        if (getView() != null) {
            getView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        }
    }

    private void initView(View view) {
        mSharedPreferences = activity.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        tvSearchNonono = view.findViewById(R.id.tv_search_nonono);
        etSearchInput = view.findViewById(R.id.et_search_input);
        ivSearchClose = view.findViewById(R.id.iv_search_close);
        lvSearchMovie = view.findViewById(R.id.lv_search_movie);
        flSearchLoading = view.findViewById(R.id.fl_search_loading);
        flSearchEmpty = view.findViewById(R.id.fl_search_empty);
        llSearchTop = view.findViewById(R.id.ll_search_top);
        llSearchHistory = view.findViewById(R.id.ll_search_history);
        flSearchHot = view.findViewById(R.id.fl_search_hot);
        lvSearchHistory = view.findViewById(R.id.lv_search_history);
        tvSearchClearHistory = view.findViewById(R.id.tv_clear_history);

        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard first, because going back alone can leave it open over the previous
        // screen.
        ivSearchClose.setOnClickListener(v -> {
            imm.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
            getActivity().onBackPressed();
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // More TMDB pages remain, so the next page is requested and appended.
            if (this.totalPage > 1 && this.nowPage < this.totalPage) {
                searchTmdbMovieList(this.searchTitle, this.nowPage + 1);
            }
            // A list longer than the TMDB total means stored records have already been appended.
            // For example, 25 TMDB rows plus 20 records gives 45, which is more than 25, so the
            // next twenty records are fetched.
            if (this.searchMovieList != null && this.searchMovieList.size() > this.totalResults) {
                searchMovie(this.searchTitle, true);
            }
        });

        etSearchInput.addTextChangedListener(this.mTextWatcher);
        etSearchInput.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down half of Enter counts, so one press starts one search.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                String searchValue = etSearchInput.getText().toString();
                if (searchValue == null || searchValue.equals("") || searchValue.length() <= 0) {
                    imm.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
                    UiTipView.makeTip(activity, "请输入搜索内容", R.mipmap.icon_tip, 0).show(14);
                } else {
                    this.searchTitle = searchValue;
                    this.doSearch(searchValue);
                }
            }
            // Returning false lets the EditText handle every key, Enter included, as usual.
            return false;
        });
        tvSearchClearHistory.setOnClickListener(v -> {
            // Removing the key makes getHistory() read the empty default and hide the history
            // block.
            editor.remove("history").commit();
            getHistory();
        });
        tvSearchNonono.setOnClickListener(v -> {

        });
        getHistory();
        initHot();
    }

    /**
     * Fills the hot-tag row with the titles of the ten newest Movie records; tapping a tag runs
     * doSearch() with its title.
     */
    private void initHot() {
        AVQuery<AVObject> query = new AVQuery<>("Movie");
        query.limit(10); // 最多返回 10 条结果
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> avObjects, AVException avException) {
                if (avException == null && avObjects.size() > 0) {
                    for (AVObject hot : avObjects) {
                        // Inflated against flSearchHot so it gets FlowLayout's layout params, but
                        // it is added only by addView below.
                        TextView topTextView = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_search_hot, flSearchHot, false);
                        topTextView.setText(hot.getString("title"));
                        String title = topTextView.getText().toString();
                        topTextView.setOnClickListener(v -> {
                            doSearch(title);
                        });
                        flSearchHot.addView(topTextView);
                    }
                }
            }
        });
    }

    private void getHistory() {
        // A missing key reads as the empty string, which hides the history block.
        history = mSharedPreferences.getString("history", "");
        if (history.length() > 0) {
            llSearchHistory.setVisibility(View.VISIBLE);
            String[] histories = history.split("##");
            // Arrays.asList is a view backed by the array, so reversing it also reverses histories
            // and the list shows the newest term first: "a##b##c" lists c, b, a.
            List list = Arrays.asList(histories);
            Collections.reverse(list);
            lvSearchHistory.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // Shows at most ten entries even if the stored string holds more.
                    return histories.length <= 10 ? histories.length : 10;
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = View.inflate(activity, R.layout.item_search_history, null);
                    TextView item_history_title = view.findViewById(R.id.tv_history_title);
                    item_history_title.setText(histories[position]);
                    item_history_title.setOnClickListener(v -> {
                        doSearch(histories[position]);
                    });
                    return view;
                }
            });
        } else {
            llSearchHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Brings back the history and hot-tag block whenever the input is cleared; temp holds the text
     * from the last onTextChanged.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if ((temp.length() == 0)) {
                llSearchTop.setVisibility(View.VISIBLE);
                tvSearchNonono.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Records the term, clears the previous results and paging state, and starts the TMDB search
     * at page 1.
     */
    public void doSearch(String value) {
        boolean exist = false;
        if (history.length() > 0) {
            String[] histories = history.split("##");
            // Exact, case-sensitive match; a term already present is not appended a second time.
            for (String item : histories) {
                if (item.equals(value)) {
                    exist = true;
                }
            }
            // With exactly ten stored entries, the oldest one and its separator are cut before the
            // new term is added: "t1##…##t10" followed by a search for "t11" is written as
            // "t2##…##t11".
            if (histories.length == 10) {
                history = history.replace(histories[0] + "##", "");
            }
            if (!exist) {
                editor.putString("history", history + "##" + value);
            }
        } else {
            editor.putString("history", value);
        }
        // commit() writes synchronously, so the getHistory() call below reads the new string.
        editor.commit();
        getHistory();
        etSearchInput.setText(value);
        llSearchTop.setVisibility(View.GONE);
        searchMovieList = null;
        totalResults = 0;
        totalPage = 1;
        nowPage = 1;
        start = 0;
        flSearchLoading.setVisibility(View.VISIBLE);
        if (this.adapter != null) {
            // With the list now null, the adapter reports zero rows, so the old results disappear
            // while loading.
            this.adapter.notifyDataSetChanged();
        }
        searchTmdbMovieList(value, 1);
    }

    /**
     * run() fetches one TMDB page into tmdbMovieListModel, and onPostRun() applies it to the
     * views.
     */
    private void searchTmdbMovieList(String title, int page) {
        this.searchTitle = title;
        WorkerManager.submit(
                new Worker() {
                    @Override
                    protected void run() {
                        tmdbMovieListModel = OnlineDataHelper.Companion.getSearchTMDBMovie(title, page);
                    }

                    @Override
                    protected void onPostRun() {
                        super.onPostRun();
                        flSearchLoading.setVisibility(View.GONE);
                        // A page counts only when the model reports at least one result; otherwise
                        // the else branch treats the search as having no TMDB match.
                        if (tmdbMovieListModel != null && tmdbMovieListModel.getTotal_results() > 0) {
                            nowPage = page;
                            flSearchEmpty.setVisibility(View.GONE);
                            totalPage = tmdbMovieListModel.getTotal_pages();
                            totalResults = tmdbMovieListModel.getTotal_results();
                            if (searchMovieList == null) {
                                searchMovieList = new ArrayList<>();
                            }
                            searchMovieList.addAll(OnlineDataHelper.Companion.getMovieListFromTMLM(tmdbMovieListModel));
                            // The adapter is created on the first results and only notified after
                            // that.
                            if (lvSearchMovie.getAdapter() == null) {
                                adapter = new AddListAdapter();
                                lvSearchMovie.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // Pages after the first come from load-more, so the footer is closed.
                            if (page > 1) {
                                refreshLayout.finishLoadMore();
                            }
                            // Stored records are fetched only after the last TMDB page, so they
                            // always come after every TMDB row.
                            if (page == totalPage) {
                                searchMovie(searchTitle, false);
                            }
                        } else {
                            // With no TMDB match, the empty view is shown and the search falls
                            // through to stored records. Their callback hides the view again if it
                            // finds any.
                            flSearchEmpty.setVisibility(View.VISIBLE);
                            searchMovie(searchTitle, false);
                        }
                    }
                }
        );
    }

    /**
     * Queries Movie records whose tmdbId is 0 or missing and whose title contains the term, twenty
     * per page. It appends them after the TMDB rows.
     */
    private void searchMovie(String title, boolean isLoadMore) {
        if (isLoadMore) {
            // Load-more moves past the twenty records already shown; a first call keeps start at
            // 0, as set by doSearch().
            start = start + 20;
        }
        AVQuery<MovieObj> zeroTmdbIdQuery = AVQuery.getQuery(MovieObj.class);
        zeroTmdbIdQuery.whereEqualTo("tmdbId", 0);
        AVQuery<MovieObj> noTmdbIdQuery = AVQuery.getQuery(MovieObj.class);
        noTmdbIdQuery.whereDoesNotExist("tmdbId");
        AVQuery<MovieObj> mainQuery = AVQuery.or(Arrays.asList(zeroTmdbIdQuery, noTmdbIdQuery));
        // A substring match, so "星" matches any stored title containing it.
        mainQuery.whereContains("title", title);
        mainQuery.skip(start);
        mainQuery.limit(20);
        mainQuery.findInBackground(new FindCallback<MovieObj>() {
            @Override
            public void done(List<MovieObj> list, AVException e) {
                if (isLoadMore) {
                    refreshLayout.finishLoadMore();
                }
                flSearchLoading.setVisibility(View.GONE);
                flSearchEmpty.setVisibility(View.GONE);
                if (e == null && list != null && list.size() > 0) {
                    // Fewer than twenty rows means this is the last page, so load-more is switched
                    // off.
                    if (list.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    if (searchMovieList == null) {
                        searchMovieList = new ArrayList<>();
                    }
                    List<MovieModel> movieModels = new ArrayList<>();
                    for (MovieObj temp : list) {
                        // Only records with a TMDB id of 0 or below are kept. Each is converted to
                        // a MovieModel so that both sources share one row type.
                        if (temp.getTmdbId() <= 0) {
                            movieModels.add(MovieHelper.getMovieFromAVObject(temp));
                        }
                    }
                    searchMovieList.addAll(movieModels);
                    if (adapter == null) {
                        adapter = new AddListAdapter();
                        lvSearchMovie.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (!isLoadMore && (searchMovieList == null || searchMovieList.size() == 0)) {
                    // Shown only when a first search found nothing in either source; an empty
                    // load-more keeps the rows already on screen.
                    flSearchEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Renders both kinds of row from searchMovieList. A row's position decides its background and
     * which id its tap passes on.
     */
    class AddListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (searchMovieList != null) {
                return searchMovieList.size();
            } else {
                return 0;
            }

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
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_add_search, null, true);
                viewHolder = new ViewHolder();
                viewHolder.mAddView = convertView.findViewById(R.id.ll_add_view);
                viewHolder.mTitle = convertView.findViewById(R.id.tv_watch_title);
                viewHolder.mDate = convertView.findViewById(R.id.tv_date);
                viewHolder.mPlot = convertView.findViewById(R.id.tv_plot);
                viewHolder.mImg = convertView.findViewById(R.id.iv_watch_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MovieModel temp = searchMovieList.get(position);

            if (temp.getSubType() != null) {
                String type = "剧集";
                // Maps the sub-type to a label, for example "book" gives "title (图书)". Any other
                // value keeps the default "剧集".
                switch (temp.getSubType()) {
                    case "movie":
                        type = "影片";
                        break;
                    case "tv":
                        type = "剧集";
                        break;
                    case "book":
                        type = "图书";
                        break;
                }
                viewHolder.mTitle.setText(temp.getTitle() + " (" + type + ")");
            } else {
                viewHolder.mTitle.setText(temp.getTitle());
            }

            if (temp.getYear() != null) {
                // A missing year or plot still shows its label, followed by nothing.
                viewHolder.mDate.setText("首播时间：" + temp.getYear());
            } else {
                viewHolder.mDate.setText("首播时间：");
            }
            if (temp.getPlot() != null) {
                viewHolder.mPlot.setText("内容简介：" + temp.getPlot());
            } else {
                viewHolder.mPlot.setText("内容简介：");
            }

            Uri loadUri = Uri.parse(temp.getImagesLUrl());
            viewHolder.mImg.setImageURI(loadUri);

            // Positions from totalResults onward are stored records, opened by objectId; the
            // earlier ones are TMDB titles, opened by tmdbId and type. With totalResults 25,
            // position 25 is the first stored record, and with no TMDB match every row is one.
            if (position > totalResults - 1) {
                viewHolder.mAddView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
                viewHolder.mAddView.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("objectId", temp.getObjectId());
                    SearchFragment.this.startActivity(intent);
                });
            } else {
                viewHolder.mAddView.setBackgroundColor(getResources().getColor(R.color.color_item_watch_bg));
                viewHolder.mAddView.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("tmdbId", temp.getTmdbId());
                    intent.putExtra("type", temp.getSubType());
                    SearchFragment.this.startActivity(intent);
                });
            }
            return convertView;
        }

    }

    class ViewHolder {
        TextView mDate;
        TextView mPlot;
        TextView mTitle;
        SimpleDraweeView mImg;
        LinearLayout mAddView;
    }
}
