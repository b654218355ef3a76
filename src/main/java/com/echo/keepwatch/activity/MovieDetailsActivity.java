/*
 * Shows the detail page for one title (movie, TV show or book) and mirrors the current user's
 * watch state, vote and comments for it through the LeanCloud (AVOS) backend. setContentView
 * builds the list and its header, then initMovieInfo picks a source: a TMDB id from the intent, a
 * MovieObj passed in the intent, or an objectId queried from the server. The TMDB paths save or
 * merge a MovieObj first, and every successful path ends in refreshWatchInfo, which fills the
 * header and starts the comment, recommendation and audience-count queries. Fields such as
 * movieObj, tmdbId, MyRecommend, upCount/downCount and the isWatching/isWatchPlan/isWatched flags
 * are written by asynchronous callbacks and read later by click handlers, so most actions depend
 * on movieObj having been loaded. When movieObj has a scrape source older than a day, getHtmlData
 * re-reads its web page on a background thread and saves the result.
 */
package com.echo.keepwatch.activity;

import android.animation.Animator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.adapter.LabelAdapter;
import com.echo.keepwatch.adapter.NineGridImageAdapter;
import com.echo.keepwatch.logic.ContentType;
import com.echo.keepwatch.logic.OnlineDataHelper;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.logic.Worker;
import com.echo.keepwatch.logic.WorkerManager;
import com.echo.keepwatch.model.DBMovieModel;
import com.echo.keepwatch.model.MovieModel;
import com.echo.keepwatch.model.PosterModel;
import com.echo.keepwatch.model.TMDBCollectionModel;
import com.echo.keepwatch.model.TMDBTvInfoModel;
import com.echo.keepwatch.object.ContentLabelObj;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.object.WatchContentObj;
import com.echo.keepwatch.util.MovieHelper;
import com.echo.navigationbar.utils.StatusBarMode;
import com.echo.navigationbar.utils.UiUtils;
import com.echo.navigationbar.view.UiSheetView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The detail screen; it implements OnClickListener only for the close icon, which initView
 * registers and onClick handles.
 */
public class MovieDetailsActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Blurred full-width backdrop; refreshMovieInfo loads the large poster URL into it through
     * showUrlBlur.
     */
    private SimpleDraweeView sdvMovieBg;
    private ListView lvMdComment;
    private TextView tvSeasons;
    /**
     * Rows for the comment list; refreshComment replaces it with the query result, and
     * ContentAdapter reads it by position. It starts empty, so until the query returns the list
     * shows only the header.
     */
    private List<ContentObj> commentList;
    private ImageView ivMdClose;
    private ImageView ivMdCollection;
    private LinearLayout llAddComment;
    private TextView tvWdPlot;
    /**
     * Created in initView and bound to lvMdComment; refreshComment only calls notifyDataSetChanged
     * on it once it exists.
     */
    private ContentAdapter adapter;
    private FrameLayout flMdToolbar;
    /**
     * Background strip behind the toolbar; the list scroll listener sets its alpha from 0 to 1
     * over fadeDistance.
     */
    private LinearLayout llMdToolbarBg;
    private LinearLayout llMdHeaderPoster;
    private LinearLayout llMdRecommendStatus;
    private RecyclerView rvMdHeaderPoster;

    /**
     * Used both as the request code and as the result code that onActivityResult expects, so an
     * editor screen must finish with this value as its result for the comments to reload.
     */
    private static final int ADD_COMMENT = 100;

    /**
     * Caches the views of one comment row; ContentAdapter keeps it as the tag of each recycled
     * convertView so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        LinearLayout ll_comment;
        SimpleDraweeView sdv_header;
        TextView tv_username;
        TextView tv_date;
        TextView tv_title, tv_content;
        RecyclerView rv_content_img;
        RecyclerView rv_content_label;
    }

    /**
     * tmdbId holds the intent's integer id as a string, and "0" means no TMDB id; setSeasons and
     * setGridView compare against "0" to choose their data source. type is sent with the id to the
     * TMDB lookup.
     */
    private String tmdbId,type;
    private String objectId;//没有tmdbId时用此值从服务器查询

    /********
     * header
     * *********/
    private View mHeader;
    private LinearLayout llRoot;
    private SimpleDraweeView iv_md_header_img;
    private TextView tv_md_header_title;
    private TextView tv_md_header_title_en;
    private TextView tv_md_header_year_country;
    private TextView tv_md_header_genres;
    private TextView tv_md_header_count;
    private TextView tv_md_header_update_status;
    private TextView tv_watching_count;
    private TextView tvWatchPlanCount;
    private TextView tv_watched_count;
    TextView tvMdHeaderPlan, tvMdHeaderWatching;
    private GridView gvMdHeaderHeader;
    private GridView gvMdActorHeader;
    private LinearLayout llMdHeaderHeader, llMdActorHeader;
    private LinearLayout llMovieEdit;
    LinearLayout llWatchPlan;
    private View viewWdPlot;
    private TextView tvMdComment;
    private TextView tvMdHeaderRecommendRate;// 推荐率

    /**
     * Null until one of the loading paths assigns it; the edit, review, watch and favorite
     * handlers all read it.
     */
    MovieObj movieObj;

    /**
     * Read once when the activity is built and used as the owner filter in the watch-state queries
     * and for spotting the user's own comment.
     */
    private AVUser currentUser = AVUser.getCurrentUser();
    /**
     * Set once after the header's first layout to header height divided by 6.9; it stays 0 before
     * that.
     */
    private float fadeDistance;//工具栏背景渐变的滚动距离
    /**
     * These flags mirror the user's watch record as last read by refreshWatchInfo; doWatching acts
     * only while isWatching is false, and doWatchPlan picks add or remove from isWatchPlan.
     */
    boolean isWatching = false;//是否正在追剧
    boolean isWatchPlan = false;
    /**
     * Changed only after a save succeeds in setWatched or a query returns in refreshWatchInfo; the
     * watched button sends its inverse to setWatched.
     */
    private boolean isWatched = false;//是否已阅/已看
    /**
     * Set by refreshComment when one of the loaded comments belongs to the current user, together
     * with myContent; the review sheet uses both to open that content for editing.
     */
    private boolean isHasComment = false;

    /**
     * Totals of positive and negative vote records for this title, filled by the two count queries
     * in refreshRecommendCount; refreshRecommendRate shows them and onDestroy writes them to
     * movieObj.
     */
    private int upCount = 0;
    private int downCount = 0;
    /**
     * The current user's vote record (a ContentObj with notContent true), or null when the user
     * has not voted; setRecommend creates it only when null and setCancelRecommend deletes it and
     * sets it back to null.
     */
    private ContentObj MyRecommend;
    private ImageView ivMdUnRecommend;
    private ImageView ivMdRecommendStatus;
    private TextView tvMdRecommendCount;
    private ImageView ivMdWatched;
    private ContentObj myContent;
    /**
     * Cast and crew shown in the two header grids; setGridView reassigns both from movieObj each
     * time the header is refreshed.
     */
    private List<DBMovieModel.CastsBean> castsList;
    private List<DBMovieModel.DirectorsBean> directorsList;


    private ImageView ivMdRecommend;
    private View ivMdRecommendLine;
    private LinearLayout llMdWatched;
    private TextView tvMdWatched;
    /**
     * 电视剧季列表可能用到的类***********
     **/
    private List<Object> seasonsBeanList;
    private LinearLayout llSeasons;
    private RecyclerView rvSeasons;


    /**
     * Large-image URLs handed to PictureBrowserActivity with the tapped position as the start
     * index; PosterAdapter adds TMDB paths in its constructor and scraped image URLs when a row is
     * bound.
     */
    private ArrayList<String> picsUrl = new ArrayList<>();

    boolean isCommentRefresh = false;
    private FrameLayout flRoot;
    private TextView tvMdTitle;
    private LinearLayout llMdCollection;
    private CoordinatorLayout root;
    /**
     * Full-screen loading overlay; it is hidden when the comment query returns or when a loading
     * step reports failure.
     */
    private FrameLayout flLoding;

    /**
     * Order matters here: initView creates the list and its adapter, initHeaderView then attaches
     * the header to that list and wires the buttons, and initMovieInfo starts the loading that
     * writes into views from both.
     */
    @Override
    public View setContentView() {
        hideToolbar(false);
        View view = View.inflate(activity, R.layout.activity_movie_details,
                null);
        initView(view);
        initHeaderView();
        initMovieInfo();
        return view;
    }

    /**
     * Finds the screen's own views, registers the close icon and binds the comment adapter; the
     * header views are set up separately in initHeaderView.
     */
    private void initView(View view) {
        commentList = new ArrayList<ContentObj>();
        directorsList = new ArrayList<>();
        castsList = new ArrayList<>();
        sdvMovieBg = view.findViewById(R.id.sdvMovieBg);
        lvMdComment = view.findViewById(R.id.lv_md_comment);
        flMdToolbar = view.findViewById(R.id.fl_md_toolbar);
        llMdToolbarBg = view.findViewById(R.id.ll_md_toolbar_bg);
        ivMdClose = view.findViewById(R.id.iv_md_close);
        tvMdTitle = view.findViewById(R.id.tv_md_title);
        ivMdWatched = view.findViewById(R.id.iv_md_watched);
        llMdWatched = view.findViewById(R.id.ll_md_watched);
        tvMdWatched = view.findViewById(R.id.tv_md_watched);
        llMdCollection = view.findViewById(R.id.ll_md_collection);
        ivMdCollection = view.findViewById(R.id.iv_md_collection);
        llAddComment = view.findViewById(R.id.ll_add_comment);
        llMovieEdit = view.findViewById(R.id.ll_movie_edit);
        ivMdRecommend = view.findViewById(R.id.iv_md_recommend);
        ivMdRecommendLine = view.findViewById(R.id.iv_md_recommend_line);
        ivMdUnRecommend = view.findViewById(R.id.iv_md_un_recommend);
        llMdRecommendStatus = view.findViewById(R.id.ll_md_recommend_status);
        ivMdRecommendStatus = view.findViewById(R.id.iv_md_recommend_status);
        tvMdRecommendCount = view.findViewById(R.id.tv_md_recommend_count);
        flLoding = view.findViewById(R.id.fl_loding);
        setPadding(flMdToolbar);
        ivMdClose.setOnClickListener(this);

        // Reuses an adapter that already exists instead of replacing it, so the list keeps
        // whatever data it is showing.
        if (adapter == null) {
            adapter = new ContentAdapter();
        }
        lvMdComment.setAdapter(adapter);
    }


    /**
     * Inflates the header that scrolls with the comment list, connects the scroll-driven toolbar
     * fade to it, and registers every action button on the page.
     */
    private void initHeaderView() {
        mHeader = View.inflate(activity, R.layout.header_movie_details, null);
        llRoot = mHeader.findViewById(R.id.ll_root);
        iv_md_header_img = mHeader
                .findViewById(R.id.iv_md_header_img);
        tv_md_header_title = mHeader
                .findViewById(R.id.tv_md_header_title);
        tv_md_header_title_en = mHeader
                .findViewById(R.id.tv_md_header_title_en);
        tv_md_header_year_country = mHeader
                .findViewById(R.id.tv_md_header_year_country);
        tv_md_header_genres = mHeader
                .findViewById(R.id.tv_md_header_genres);
        tv_md_header_count = mHeader
                .findViewById(R.id.tv_md_header_count);
        tv_md_header_update_status = mHeader.findViewById(R.id.tv_md_header_update_status);
        tv_watching_count = mHeader.findViewById(R.id.tv_watching_count);
        tvWatchPlanCount = mHeader.findViewById(R.id.tv_watch_plan_count);
        tv_watched_count = mHeader.findViewById(R.id.tv_watched_count);
        llWatchPlan = mHeader.findViewById(R.id.ll_watch_plan);
        tvMdHeaderPlan = mHeader.findViewById(R.id.tv_md_header_plan);
        tvMdHeaderWatching = mHeader.findViewById(R.id.tv_md_header_watching);
        tvWdPlot = mHeader.findViewById(R.id.tv_wd_plot);
        viewWdPlot = mHeader.findViewById(R.id.view_wd_plot);
        gvMdHeaderHeader = mHeader
                .findViewById(R.id.gv_md_header_header);
        gvMdActorHeader = mHeader.findViewById(R.id.gv_md_actor_header);
        llMdHeaderHeader = mHeader.findViewById(R.id.ll_md_header_header);
        llMdActorHeader = mHeader.findViewById(R.id.ll_md_actor_header);
        llMdHeaderPoster = mHeader.findViewById(R.id.ll_md_header_poster);
        rvMdHeaderPoster = mHeader.findViewById(R.id.recycler_view);

        // 播放季
        llSeasons = mHeader.findViewById(R.id.ll_md_header_seasons);
        tvSeasons = mHeader.findViewById(R.id.tv_seasons);
        rvSeasons = mHeader.findViewById(R.id.rv_seasons);
        tvMdComment = mHeader.findViewById(R.id.tv_md_header_comment);
        tvMdHeaderRecommendRate = mHeader.findViewById(R.id.tv_watch_recommend_rate);


        setPadding(llRoot);

        // Adding the header makes it position 0 of the list, so mHeader.getTop() tells how far the
        // page has scrolled.
        lvMdComment.addHeaderView(mHeader);
        // The header height is known only after layout, so the listener removes itself and runs
        // once. Example: a header 1380 px tall gives fadeDistance = 1380 / 6.9 = 200.
        mHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                fadeDistance = (float) (1.0 * mHeader.getHeight() / 6.9);
            }
        });
        lvMdComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Distance in pixels the header has moved up from the top of the list.
                float nowY = Math.abs(mHeader.getTop());
                // Three bands, taking fadeDistance = 200: nowY 50 is below 200/3, so alpha is 0.25
                // with primary-colored icons and a dark status bar; nowY 120 gives alpha 0.6 with
                // text-colored icons and a light status bar; nowY 250 gives an opaque toolbar with
                // the title shown.
                if (nowY <= fadeDistance) {
                    llMdToolbarBg.setAlpha(1 * ((float) 1 / fadeDistance) * nowY);
                    tvMdTitle.setVisibility(View.INVISIBLE);
                    ivMdClose.setColorFilter(getResources().getColor(R.color.colorText));
                    tvMdTitle.setTextColor(getResources().getColor(R.color.colorText));
                    StatusBarMode.setLightMode(activity);

                    // Near the top the toolbar is still mostly clear over the backdrop, so this
                    // overrides the colors just set and switches the status bar back to dark.
                    if (nowY < fadeDistance / 3) {
                        ivMdClose.setColorFilter(getResources().getColor(R.color.colorPrimary));
                        tvMdTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                        StatusBarMode.setDarkMode(activity);
                    }
                } else {
                    llMdToolbarBg.setAlpha(1);
                    tvMdTitle.setVisibility(View.VISIBLE);
                    ivMdClose.setColorFilter(getResources().getColor(R.color.colorText));
                    tvMdTitle.setTextColor(getResources().getColor(R.color.colorText));
                    StatusBarMode.setLightMode(activity);

                }
            }
        });

        //"修改信息"按钮点击事件
        llMovieEdit.setOnClickListener(v -> {
            // Maps the subtype to the editor's type: "tv" to TV, "movie" to MOVIE, and any other
            // value, "book" included, to BOOK. movieObj must already be loaded with a subtype.
            Intent intent = new Intent(activity, AddEditMovieActivity.class);
            if (movieObj.getSubType().equals("tv")) {
                intent.putExtra("type", WatchType.TV);
            } else if (movieObj.getSubType().equals("movie")) {
                intent.putExtra("type", WatchType.MOVIE);
            } else {
                intent.putExtra("type", WatchType.BOOK);
            }
            intent.putExtra("objectId", movieObj.getObjectId());
            startActivity(intent);
        });

        //"写剧评"按钮点击事件
        llAddComment.setOnClickListener(v -> {
            // Reuses the add-movie selection layout and relabels its two options as short review
            // and long review.
            UiSheetView sheetView = new UiSheetView(activity, 0);
            View dialogView = View.inflate(activity, R.layout.dialog_add_movie_select, null);
            TextView tvSelectTv = dialogView.findViewById(R.id.tvSelectTv);
            TextView tvSelectMovie = dialogView.findViewById(R.id.tvSelectMovie);

            tvSelectTv.setText("短评");
            tvSelectMovie.setText("长评");

            // Short review: the user's existing content is passed for editing only when it is not
            // a long article, so an existing article is never loaded into the short editor.
            tvSelectTv.setOnClickListener(v1 -> {
                Intent intent = new Intent(activity, EditContentActivity.class);
                intent.putExtra("movie", movieObj);
                if (isHasComment) {//评论过
                    if (myContent != null) {
                        if (myContent.getType() != ContentType.COMMENT_ARTICLE) {
                            intent.putExtra("myContent", myContent);
                        }
                    }
                }
                startActivityForResult(intent, ADD_COMMENT);
                sheetView.dismiss();

            });
            // Long review: the mirror of the short branch, passing existing content only when it
            // is an article.
            tvSelectMovie.setOnClickListener(v1 -> {
                Intent intent = new Intent(activity, EditArticleActivity.class);
                intent.putExtra("movie", movieObj);
                if (isHasComment) {//评论过
                    if (myContent != null) {
                        if (myContent.getType() == ContentType.COMMENT_ARTICLE) {
                            intent.putExtra("myContent", myContent);
                        }
                    }
                }
                startActivityForResult(intent, ADD_COMMENT);
                sheetView.dismiss();

            });
            sheetView.setView(dialogView);
            sheetView.show();
        });
        //"追剧"点击事件
        tvMdHeaderWatching.setOnClickListener(v -> {
            doWatching();
        });

        //"想看"点击事件
        llWatchPlan.setOnClickListener(v -> {
            doWatchPlan();
        });

        //"已看"点击事件
        llMdWatched.setOnClickListener(v -> {
            // Asks for the opposite of the last known state; isWatched changes only after the save
            // succeeds.
            setWatched(!isWatched);

        });

        //"收藏"
        llMdCollection.setOnClickListener(v -> {
            Intent intent = new Intent(activity, AddToFavoriteActivity.class);
            intent.putExtra("movie", movieObj);
            startActivity(intent);
        });

        //"推荐"点击事件
        ivMdRecommend.setOnClickListener(v -> {
            // Both vote buttons go through setRecommend, which does nothing while the user already
            // has a vote record.
            setRecommend(true);
        });

        //"不推荐"点击事件
        ivMdUnRecommend.setOnClickListener(v -> {
            setRecommend(false);
        });

        //推荐状态
        llMdRecommendStatus.setOnClickListener(v -> {
            // The status view shows the user's current vote, and tapping it deletes that vote.
            setCancelRecommend();
        });
    }

    //设置推荐/不推荐
    private void setRecommend(boolean isRecommend) {
        // Creates the user's vote record when there is none; an existing vote must first be
        // removed through setCancelRecommend before the other side can be chosen. A null movieObj
        // means loading has not finished yet, so the tap is refused with a retry message.
        if (movieObj == null) {
            Toast.makeText(activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (MyRecommend == null) {

            MyRecommend = new ContentObj();
            // A single space stands in as the content, and notContent marks the record as a vote:
            // refreshComment skips records that have that field, and refreshRecommendCount counts
            // only records that have it.
            MyRecommend.setContent(" ");
            MyRecommend.setType(ContentType.RECOMMEND);
            MyRecommend.notContent(true);
            //不推荐时设为草稿
            if (!isRecommend) {
                // A negative vote is saved as a draft; a positive one keeps the default.
                MyRecommend.setIsDraft(true);
            }
            MyRecommend.isRecommend(isRecommend);
            MyRecommend.setOwner(AVUser.getCurrentUser());
            MyRecommend.setMovie(movieObj);
            // After a successful save the counts are reloaded and the status icon shows which way
            // the user voted; on failure only the status view is hidden.
            MyRecommend.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        refreshRecommendCount();
                        llMdRecommendStatus.setVisibility(View.VISIBLE);
                        if (isRecommend) {
                            ivMdRecommendStatus.setImageResource(R.mipmap.icon_suggest_agree);
                        } else {
                            ivMdRecommendStatus.setImageResource(R.mipmap.icon_suggest_oppose);
                        }
                    } else {
                        llMdRecommendStatus.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    //设置取消推荐/不推荐
    private void setCancelRecommend() {
        // Deletes the user's vote record and, once the server confirms, clears MyRecommend so a
        // new vote can be created; with no record, it just hides the status view.
        if (MyRecommend != null) {
            MyRecommend.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // Cleared only after the delete succeeds, so a failed delete leaves the
                        // local record in place and the user can tap again.
                        MyRecommend = null;
                        llMdRecommendStatus.setVisibility(View.GONE);
                        refreshRecommendCount();
                    } else {
                        Toast.makeText(activity, "请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            llMdRecommendStatus.setVisibility(View.GONE);
        }
    }

    /**
     * 分三种方式获取信息
     **/
    private void initMovieInfo() {
        // getIntExtra defaults to 0, so a missing id becomes the string "0"; that is taken as
        // "no tmdbId" and falls back to the objectId or a passed-in movie.
        tmdbId = "" + getIntent().getIntExtra("tmdbId", 0);
        if (tmdbId == null || tmdbId.equals("0")) {
            // With no TMDB id the page needs either a MovieObj passed in the intent or an objectId
            // to look one up by.
            objectId = getIntent().getStringExtra("objectId");
            movieObj = getIntent().getParcelableExtra("movie");
            // Nothing was passed in, so the record is looked up on the server by objectId.
            if (movieObj == null) {//没有传过来从数据库查找
                getDataFromServer();
            } else {
                // A passed-in record that has a TMDB id is fetched again from TMDB so the stored
                // copy gets updated; a record without one is shown as it is.
                if (movieObj != null && movieObj.getTmdbId() > 0) {
                    tmdbId = movieObj.getTmdbId() + "";
                    type = movieObj.getSubType();
                    getDataFromTmdb();
                } else {
                    refreshWatchInfo();
                }
            }
        } else {
            // The intent carried a TMDB id, so its type extra goes with it to the lookup.
            type = getIntent().getStringExtra("type");

            getDataFromTmdb();
        }

    }

    //从服务器获取信息
    private void getDataFromServer() {
        // Looks up one MovieObj by objectId and then branches like a passed-in record: with a TMDB
        // id it goes to getDataFromTmdb, otherwise to refreshWatchInfo. An error or an empty
        // result stops here without further calls.
        AVQuery<MovieObj> query = AVQuery.getQuery(MovieObj.class);
        query.whereEqualTo("objectId", objectId);
        query.findInBackground(new FindCallback<MovieObj>() {
            @Override
            public void done(List<MovieObj> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        movieObj = list.get(0);
                        if (movieObj != null && movieObj.getTmdbId() > 0) {
                            tmdbId = movieObj.getTmdbId() + "";
                            type = movieObj.getSubType();
                            getDataFromTmdb();
                        } else {
                            refreshWatchInfo();
                        }
                    }
                }
            }
        });
    }

    /**********************
     * 获取tmdb 接口
     ***************************/
    private void getDataFromTmdb() {
        // Fetches the full TMDB record for tmdbId and type: run stores the result in the worker's
        // movieInfo field, and onPostRun either hands it to saveMovieData or hides the loader and
        // shows a failure message.
        WorkerManager.submit(
                new Worker() {
                    // Carries the fetched model from run to onPostRun.
                    MovieModel movieInfo = null;

                    @Override
                    protected void run() {
                        movieInfo = OnlineDataHelper.Companion.getMovieInfo(tmdbId, type);
                    }

                    @Override
                    protected void onPostRun() {
                        super.onPostRun();
                        // A failed or empty answer (an unknown id, no network) comes back without
                        // an id and counts as a failure.
                        if (movieInfo != null && movieInfo.getTmdbId() > 0) {
                            saveMovieData(movieInfo);
                        } else {
                            Log.e("MovieDetailsActivity", "从TMDB获取详细信息失败");
                            flLoding.setVisibility(View.GONE);
                            Toast.makeText(activity, "获取信息失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /*
    保存数据到服务器
     */
    //如果已经传进来了movieobj，则不会再存在一个
    private void saveMovieData(MovieModel movieModel) {
        // The TMDB images are shown in the poster strip at once, before the save below finishes.
        if (movieModel.getImages() != null && movieModel.getImages().size() > 0) {
            setPoster(movieModel.getImages());
        }

        AVQuery<MovieObj> query = AVQuery.getQuery(MovieObj.class);
        // Looks for a stored record with the same TMDB id; a match is updated in place and a miss
        // creates a new MovieObj, and both are saved before refreshWatchInfo runs.
        query.whereEqualTo("tmdbId", movieModel.getTmdbId());
        query.findInBackground(new FindCallback<MovieObj>() {
            @Override
            public void done(List<MovieObj> list, AVException e) {
                if (e == null) {
                    // A new record is built with the one-argument form; an existing one is updated
                    // with the two-argument form and true.
                    if (list == null || list.size() == 0) {
                        movieObj = new MovieObj();
                        movieObj.addMovieWithMovieModel(movieModel);
                    } else {
                        movieObj = list.get(0);
                        movieObj.addMovieWithMovieModel(movieModel, true);
                    }
                    //需要首先查询，判断电影有无存过，只加到一个新电影对象中，避免重复添加
                    movieObj.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // Only a saved record, which has an objectId, reaches
                                // refreshWatchInfo, whose queries point at movieObj.
                                refreshWatchInfo();
                            } else {
                                flLoding.setVisibility(View.GONE);
                                Toast.makeText(activity, "获取信息失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    flLoding.setVisibility(View.GONE);
                    Toast.makeText(activity, "获取信息失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void refreshWatchInfo() {
        // Reads the user's watch record for this title to set the three buttons, then starts the
        // other refreshes; those calls run right after the query is sent and do not wait for it.
        AVQuery<WatchContentObj> query = AVQuery.getQuery(WatchContentObj.class);
        query.whereEqualTo("movie", movieObj);
        query.whereEqualTo("owner", currentUser);
        query.findInBackground(new FindCallback<WatchContentObj>() {
            @Override
            public void done(List<WatchContentObj> list, AVException e) {
                if (e == null) {
                    // Only the first matching record is used.
                    if (list != null && list.size() != 0) {
                        WatchContentObj watchObj = list.get(0);
                        isWatching = false;
                        isWatchPlan = false;
                        // Watching hides the want-to-watch button; want-to-watch shows it in its
                        // chosen state; any other type, such as a record moved to NOT, shows both
                        // buttons in their unset state.
                        if (watchObj.getWatchType() == WatchType.WATCHING) {
                            llWatchPlan.setVisibility(View.GONE);
                            tvMdHeaderWatching.setText("正在看");
                            isWatching = true;
                        } else if (watchObj.getWatchType() == WatchType.WATCH_PLAN) {
                            isWatchPlan = true;
                            llWatchPlan.setVisibility(View.VISIBLE);
                            tvMdHeaderPlan.setText("已想看");
                            tvMdHeaderWatching.setText("开始追剧");
                        } else {
                            llWatchPlan.setVisibility(View.VISIBLE);
                            tvMdHeaderPlan.setText("想看");
                            tvMdHeaderWatching.setText("开始追剧");
                        }

                        // The watched flag is stored apart from watchType, so a record can be both
                        // planned and watched.
                        if (watchObj.isWatched()) {
                            isWatched = true;
                        } else {
                            isWatched = false;
                        }
                    } else {
                        // No record means none of the three states applies, so both buttons go
                        // back to their default labels.
                        isWatchPlan = false;
                        isWatched = false;
                        isWatchPlan = false;
                        llWatchPlan.setVisibility(View.VISIBLE);
                        tvMdHeaderPlan.setText("想看");
                        tvMdHeaderWatching.setText("开始追剧");
                    }
                }

                // Runs even when the query failed, so the icon still matches the isWatched value
                // already held.
                if (isWatched) {
                    ivMdWatched.setImageResource(R.mipmap.icon_wd_looked_true);
                } else {
                    ivMdWatched.setImageResource(R.mipmap.icon_wd_looked_false);
                }
            }
        });
        // These refreshes depend only on movieObj, not on the user's watch state, so they start
        // while the query above is still running.
        refreshMovieInfo();
        refreshComment();
        refreshRecommend();
        refreshRecommendCount();
        refreshWatchTypeCount();
        if (movieObj.getDbId() != null && movieObj.getDbId().length() > 0) {//下载时间超过一天，重新更新
            // Both sides are in seconds. Example: stored stamp 1000 and now 90000 give 89000,
            // which is more than 86400, so the page is scraped again.
            if ((System.currentTimeMillis() / 1000) - movieObj.getUpdateFromDbDate() > 86400) {
                getHtmlData();
            }
        }

    }

    /**
     * 刷新主要信息
     */
    final void refreshMovieInfo() {
        // Copies every header field from movieObj into the views; it is called once per load from
        // refreshWatchInfo and ends by building the seasons row and the crew grids.
        if (movieObj != null) {
            String imagesLUrl = movieObj.getImagesLUrl();
            if (imagesLUrl != null) {
                // The same large poster URL feeds both the blurred backdrop and the header poster.
                showUrlBlur(sdvMovieBg, imagesLUrl, 5, 15);
                iv_md_header_img.setImageURI(imagesLUrl);
            }
            if (movieObj.getTitle() != null) {
                tv_md_header_title.setText(movieObj.getTitle());
                tvMdTitle.setText(movieObj.getTitle());
            }
            if (movieObj.getTitle_en() != null) {
                tv_md_header_title_en.setText(movieObj.getTitle_en());
            }

            String data = "";

            // A premiere string is shown as it is; without one the line is year plus "/" plus the
            // countries joined by "/". Example: year 2019 and countries US and UK give
            // "2019/US/UK".
            if (movieObj.getPremiere() != null) {
                data = movieObj.getPremiere();
            } else {
                if (movieObj.getYear() != null) {
                    data = movieObj.getYear() + "/";
                }
                if (movieObj.getCountries() != null) {
                    // getCountries returns an Object, so a String[] and an ArrayList are both
                    // joined the same way.
                    Object objCountries = movieObj.getCountries();
                    if (objCountries instanceof String[]) {
                        String[] countries = (String[]) objCountries;
                        if (countries != null && countries.length > 0) {
                            String country = "";
                            for (int i = 0; i < countries.length; i++) {
                                country += countries[i];
                                if (i < countries.length - 1) {
                                    country += "/";
                                }
                            }
                            data += country;
                        }
                    }
                    if (objCountries instanceof ArrayList) {
                        ArrayList<String> countriesArrs = (ArrayList<String>) objCountries;
                        if (countriesArrs != null && countriesArrs.size() > 0) {
                            String country = "";
                            for (int i = 0; i < countriesArrs.size(); i++) {
                                country += countriesArrs.get(i);
                                if (i < countriesArrs.size() - 1) {
                                    country += "/";
                                }
                            }
                            data += country;
                        }
                    }
                } else {
                    data.replaceAll("/", "");
                }

            }

            tv_md_header_year_country.setText(data);

            if (movieObj.getGenres() != null) {
                // Removes brackets and quotes from the genre list's text and turns commas into
                // slashes. Example: ["Drama","Crime"] becomes Drama/Crime.
                tv_md_header_genres.setText(movieObj.getGenres().toString().replace("[", "").replace("]", "").replace("\"", "").replace(",", "/"));
            }
            String count = "";
            // Books count chapters with 话 and everything else episodes with 集, and a missing count
            // shows as 1. Example: count "24" gives "共24集", and with a length of 45min the line
            // reads "共24集/片长45分钟" style, count first, then "/片长" and the length.
            if (movieObj.getSubType().equals("book")) {
                if (movieObj.getCount() != null && movieObj.getCount().length() > 0) {
                    count = "共" + movieObj.getCount() + "话";
                } else {
                    count = "共1话";
                }
            } else {
                if (movieObj.getCount() != null && movieObj.getCount().length() > 0) {
                    count = "共" + movieObj.getCount() + "集";
                } else {
                    count = "共1集";
                }
            }
            // Length is appended only for non-book titles that have one.
            if (!isNull(movieObj.getLength()) && (!movieObj.getSubType().equals("book"))) {
                tv_md_header_count.setText(count + "/" + "片长" + movieObj.getLength());
            } else {
                tv_md_header_count.setText(count);
            }

            // A next air date means the show is still airing. With more than one season, the
            // season matching the last aired season number is checked: if its episode count equals
            // the last aired episode the season is shown as finished, otherwise as updated to that
            // season and episode. Example: lastAirSeason 2, a season-2 episode count of 10 and
            // lastAirEpisode 7 give "更新至第2季7集".
            if (movieObj.getNextAirDate() != null && movieObj.getNextAirDate().length() > 0) {

                List<TMDBTvInfoModel.SeasonsBean> seasons = movieObj.getSeasons();
                if (seasons != null && seasons.size() > 1) {
                    for (TMDBTvInfoModel.SeasonsBean bean : seasons) {
                        if (bean.getSeason_number() == movieObj.getLastAirSeason()) {
                                if(bean.getEpisode_count() == movieObj.getLastAirEpisode()){
                                    tv_md_header_update_status.setText("第" + movieObj.getLastAirSeason() + "季已完结");
                                }else{
                                    tv_md_header_update_status.setText("更新至第" + movieObj.getLastAirSeason() + "季" + movieObj.getLastAirEpisode() + "集");
                                }

                        }
                    }
                }else{
                    // With zero or one season, only the last aired episode number is shown.
                    tv_md_header_update_status.setText("更新至第" + movieObj.getLastAirEpisode() + "集");
                }


            } else {
                // Without a next air date the stored status text is shown, with "更新中" replaced by
                // the finished-latest-season text.
                String status = movieObj.getStatus();
                if (!isNull(status)) {
                    if (status.equals("更新中")) {
                        tv_md_header_update_status.setText("最新季已完结");
                    } else {
                        tv_md_header_update_status.setText(status);
                    }
                }
            }
            // Editing is offered only for titles that were not loaded from TMDB.
            if (movieObj.getTmdbId() > 0) {//tmdb中数据
                llMovieEdit.setVisibility(View.GONE);
            } else {
                llMovieEdit.setVisibility(View.VISIBLE);
            }

            // A plot longer than four lines is folded: the tag true means folded, and each tap
            // switches between 100 and 4 max lines and shows the fade view only while folded.
            if (movieObj.getPlot() != null && movieObj.getPlot().length() > 0) {

                tvWdPlot.setText(movieObj.getPlot());
                if (tvWdPlot.getLineCount() <= 4) {
                    viewWdPlot.setVisibility(View.GONE);
                } else {
                    viewWdPlot.setVisibility(View.VISIBLE);
                    tvWdPlot.setTag(true);
                    tvWdPlot.setOnClickListener(v -> {
                        //首先判断按钮是否打开
                        if ((Boolean) tvWdPlot.getTag()) {
                            tvWdPlot.setTag(false);
                            tvWdPlot.setMaxLines(100);
                            viewWdPlot.setVisibility(View.GONE);
                        } else {
                            tvWdPlot.setTag(true);
                            tvWdPlot.setMaxLines(4);
                            viewWdPlot.setVisibility(View.VISIBLE);

                        }
                    });
                }

            } else {
                viewWdPlot.setVisibility(View.GONE);
            }

            // Negative stored counts are shown as 0.
            if (movieObj.getWatching() < 0) {
                tv_watching_count.setText("0");
            } else {
                tv_watching_count.setText(movieObj.getWatching() + "");
            }

            if (movieObj.getWatched() < 0) {
                tv_watched_count.setText("0");
            } else {
                tv_watched_count.setText(movieObj.getWatched() + "");
            }

            if (movieObj.getWatchPlan() < 0) {
                tvWatchPlanCount.setText("0");
            } else {
                tvWatchPlanCount.setText(movieObj.getWatchPlan() + "");
            }

            // Both of these read movieObj and tmdbId as set above, so they must run after the load
            // has finished.
            setSeasons();

            setGridView();


        }

    }

    private void setSeasons() {
        // Picks one of three sources for the horizontal row: a TMDB collection (a film series)
        // fetched in a worker, a raw "seasons" JSON array on records without a TMDB id, or the
        // typed season list of a TMDB record. seasonsBeanList can hold either season or
        // collection-part objects, which SeasonsAdapter tells apart.
        if (movieObj.getCollectionId() > 0) {
            llSeasons.setVisibility(View.VISIBLE);
            // The row is shown with the collection name straight away and hidden again if the
            // fetch returns nothing or no parts.
            tvSeasons.setText(movieObj.getCollectionName());
            WorkerManager.submit(
                    new Worker() {
                        TMDBCollectionModel collectionModel = null;

                        @Override
                        protected void run() {
                            collectionModel = OnlineDataHelper.Companion.getTMDBCollection(movieObj.getCollectionId());
                        }

                        @Override
                        protected void onPostRun() {
                            super.onPostRun();
                            if (collectionModel != null) {
                                List<TMDBCollectionModel.PartsBean> parts = collectionModel.getParts();
                                if (parts != null && parts.size() > 0) {
                                    if (seasonsBeanList == null) {
                                        seasonsBeanList = new ArrayList<>();
                                    } else {
                                        seasonsBeanList.clear();
                                    }

                                    // The collection's parts fill the list that SeasonsAdapter
                                    // reads, and each part becomes a card that opens its own
                                    // detail page.
                                    seasonsBeanList.addAll(parts);

                                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                    rvSeasons.setLayoutManager(layoutManager);
                                    rvSeasons.setAdapter(new SeasonsAdapter());
                                } else {
                                    llSeasons.setVisibility(View.GONE);
                                }
                            } else {
                                llSeasons.setVisibility(View.GONE);
                            }
                        }
                    }
            );
        } else {
            if (tmdbId.equals("0")) {
                // Records without a TMDB id keep their seasons as a raw JSON array, so each
                // element is parsed into a season object.
                JSONArray jsonArray = movieObj.getJSONArray("seasons");
                if (jsonArray != null) {
                    if (seasonsBeanList == null) {
                        seasonsBeanList = new ArrayList<Object>();
                    } else {
                        seasonsBeanList.clear();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // Each element goes through its JSON text and Gson; an element that
                            // cannot be read is logged and skipped, and the rest are kept.
                            TMDBTvInfoModel.SeasonsBean seasonsBean = new Gson().fromJson(jsonArray.get(i).toString(), TMDBTvInfoModel.SeasonsBean.class);
                            seasonsBeanList.add(seasonsBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    if (seasonsBeanList != null && seasonsBeanList.size() > 0) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        rvSeasons.setLayoutManager(layoutManager);
                        rvSeasons.setAdapter(new SeasonsAdapter());
                    }

                }
            } else {
                if (seasonsBeanList == null) {
                    seasonsBeanList = new ArrayList<>();
                } else {
                    seasonsBeanList.clear();
                }

                if (movieObj.getSeasons() != null) {
                    seasonsBeanList.addAll(movieObj.getSeasons());
                }

                if (seasonsBeanList != null && seasonsBeanList.size() > 0) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    rvSeasons.setLayoutManager(layoutManager);
                    rvSeasons.setAdapter(new SeasonsAdapter());
                }


            }
            // The row is shown only with more than one season, and its label uses the stored
            // total, not the list size. Example: a total of 3 gives "共 3 季".
            if (seasonsBeanList != null && seasonsBeanList.size() > 1) {
                llSeasons.setVisibility(View.VISIBLE);
                tvSeasons.setText("共 " + movieObj.getTotalSeasons() + " 季");
            } else {
                tvSeasons.setText("共 1 季");
                llSeasons.setVisibility(View.GONE);
            }
        }
    }

    /************评论区************/

    private void refreshComment() {
        // Loads public content attached to this title (isWithMovie true), leaves out vote records
        // (those with notContent), includes the pointed-to movie, labels, pictures and owner so
        // the rows can read them without further fetches, and orders newest first.
        AVQuery<ContentObj> query = AVQuery.getQuery(ContentObj.class);
        query.whereEqualTo("movie", movieObj);
        query.whereEqualTo("isWithMovie", true);
        query.whereDoesNotExist("notContent");
        query.include("movie");
        query.include("label");
        query.include("pics");
        query.include("owner");

        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ContentObj>() {
            @Override
            public void done(List<ContentObj> list, AVException e) {
                // The overlay is hidden whatever the outcome, since this is the last step of a
                // successful load.
                flLoding.setVisibility(View.GONE);
                if (e == null) {
                    if (list != null && list.size() > 0) {

                        // The count label and the list change only when at least one item came
                        // back.
                        tvMdComment.setText("评论(" + list.size() + ")");
                        commentList = list;
                        // Every item is checked, so with several of the user's own items the last
                        // one in newest-first order, which is the oldest, ends up in myContent.
                        for (ContentObj content : commentList) {
                            if (content.getOwner().equals(currentUser)) {
                                isHasComment = true;
                                myContent = content;
                            }
                        }

                    }
                }

                // Rebinds only if the adapter is missing; otherwise the new commentList is picked
                // up through notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new ContentAdapter();
                    lvMdComment.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }


    /**
     * Adapter for the comment list; getItem returns the position rather than the content, and
     * getView reads commentList directly.
     */
    class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (commentList != null) {
                return commentList.size();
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                convertView = LayoutInflater.from(activity).inflate(R.layout.item_comment_content, null, true);
                holder = new ViewHolder();
                holder.ll_comment = convertView.findViewById(R.id.ll_comment);
                holder.sdv_header = convertView.findViewById(R.id.iv_comment_header);
                holder.tv_username = convertView.findViewById(R.id.tv_comment_username);
                holder.tv_date = convertView.findViewById(R.id.tv_comment_date);
                holder.tv_title = convertView.findViewById(R.id.tv_comment_title);
                holder.tv_content = convertView.findViewById(R.id.tv_comment_content);
                holder.rv_content_img = convertView.findViewById(R.id.rv_comment_img);
                holder.rv_content_label = convertView.findViewById(R.id.rv_comment_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            final ContentObj contentObj = commentList.get(position);
            AVUser user = contentObj.getOwner();
            // The owner's avatar comes from the headerUrl field of the included user, with a fixed
            // default image when that is empty.
            String headerUrl = user.getString("headerUrl");
            if (headerUrl != null && headerUrl.length() > 0) {
                holder.sdv_header.setImageURI(Uri.parse(headerUrl));
            } else {
                holder.sdv_header.setImageURI(Uri.parse("http://files.example/1508097ab64d9e84ae00.png"));
            }
            holder.tv_username.setText(user.getUsername());
            holder.tv_date.setText(contentObj.getDateCreatedAt());

            // HTML tags are stripped for the preview. Example: "<p>Great <b>film</b></p>" shows as
            // "Great film".
            holder.tv_content.setText(contentObj.getContent().replaceAll("<[^>]+>", ""));

            // Short comments and plain content show no title and up to 10 lines; articles show
            // their title and up to 5 lines.
            if (contentObj.getType() == ContentType.COMMENT || contentObj.getType() == ContentType.CONTENT) {
                holder.tv_title.setVisibility(View.GONE);
                holder.tv_content.setMaxLines(10);

            } else {
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.tv_title.setText(contentObj.getTitle());
                holder.tv_content.setMaxLines(5);
            }

            // The grid column count follows the picture count: 1 picture uses 1 column, 4 use 2 (a
            // 2 by 2 square), and any other count uses 3. Example: 5 pictures give rows of 3 and
            // 2.
            ArrayList<AVFile> pics = (ArrayList<AVFile>) contentObj.getPics();

            if (pics != null && pics.size() > 0) {//图片==================
                holder.rv_content_img.setVisibility(View.VISIBLE);
                int column = 0;
                if (pics.size() == 1) {//一张时显示最大尺寸
                    column = 1;
                } else if (pics.size() == 4) {
                    column = 2;

                } else {
                    column = 3;
                }

                GridLayoutManager layoutManager = new GridLayoutManager(activity, column);
                holder.rv_content_img.setLayoutManager(layoutManager);
                NineGridImageAdapter adapter = new NineGridImageAdapter(activity, pics, 72, column);

                holder.rv_content_img.setAdapter(adapter);
            } else {
                holder.rv_content_img.setVisibility(View.GONE);
            }

            List<ContentLabelObj> label = contentObj.getLabel();

            // The label row is shown when the item has labels or a linked movie, and LabelAdapter
            // gets both.
            if ((label != null && label.size() != 0) || contentObj.getMovie() != null) {//标签
                holder.rv_content_label.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.rv_content_label.setLayoutManager(layoutManager);

                LabelAdapter adapter = new LabelAdapter(activity, label, contentObj.getMovie());
                holder.rv_content_label.setAdapter(adapter);
            } else {
                holder.rv_content_label.setVisibility(View.GONE);
            }
            holder.ll_comment.setOnClickListener(v -> {
                Intent intent;
                // Items other than short comments and plain content open the article page; the
                // rest open the content page, and both receive the objectId when there is one.
                if (contentObj.getType() != ContentType.COMMENT && contentObj.getType() != ContentType.CONTENT) {
                    intent = new Intent(activity, ArticleDetailsActivity.class);
                } else {
                    intent = new Intent(activity, ContentDetailsActivity.class);
                }

                String objectId = contentObj.getObjectId();
                if (objectId != null && objectId.length() > 0) {
                    intent.putExtra("contentObjId", objectId);
                }

                startActivity(intent);
            });


            return convertView;
        }
    }

    private void refreshRecommend() {
        // Finds the current user's vote record for this title; if one exists, it becomes
        // MyRecommend and the status icon and count are shown, and otherwise the status view is
        // hidden.
        AVQuery<ContentObj> query = AVQuery.getQuery(ContentObj.class);
        query.whereEqualTo("movie", movieObj);
        query.whereEqualTo("owner", AVUser.getCurrentUser());
        query.whereEqualTo("notContent", true);
        query.findInBackground(new FindCallback<ContentObj>() {
            @Override
            public void done(List<ContentObj> list, AVException e) {
                if (list != null && list.size() > 0) {
                    MyRecommend = list.get(0);
                    llMdRecommendStatus.setVisibility(View.VISIBLE);
                    if (MyRecommend.isRecommend()) {
                        ivMdRecommendStatus.setImageResource(R.mipmap.icon_suggest_agree);

                    } else {
                        ivMdRecommendStatus.setImageResource(R.mipmap.icon_suggest_oppose);
                    }
                    // Shows the count for the side the user voted on, using whatever upCount and
                    // downCount hold at this moment.
                    refreshRecommendRate();
                } else {
                    llMdRecommendStatus.setVisibility(View.GONE);
                }
            }
        });
    }

    private void refreshRecommendCount() {

        // Two separate count queries, one for positive votes and one for negative votes; each
        // callback calls refreshRecommendRate, so the rate is drawn twice and is up to date once
        // both have returned.
        AVQuery<ContentObj> queryUp = AVObject.getQuery(ContentObj.class);

        queryUp.whereEqualTo("movie", movieObj);
        queryUp.whereEqualTo("notContent", true);
        queryUp.whereEqualTo("isRecommend", true);
        queryUp.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null) {
                    upCount = count;
                    refreshRecommendRate();
                }
            }
        });

        AVQuery<ContentObj> queryDown = AVObject.getQuery(ContentObj.class);

        queryDown.whereEqualTo("movie", movieObj);
        queryDown.whereEqualTo("notContent", true);
        queryDown.whereEqualTo("isRecommend", false);
        queryDown.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null) {
                    downCount = count;
                    refreshRecommendRate();
                }
            }
        });
    }

    //刷新推荐按钮上的数字和推荐率
    private void refreshRecommendRate() {
        // The number in brackets beside the status icon is the total for the side the user chose.
        if (MyRecommend != null) {
            if (MyRecommend.isRecommend()) {
                tvMdRecommendCount.setText("(" + upCount + ")");
            } else {
                tvMdRecommendCount.setText("(" + downCount + ")");
            }
        }

        System.out.println("推荐：" + upCount + "；不推荐：" + downCount);
        // Both zero, or no negative votes, shows 100%, and no positive votes shows 0%. Otherwise
        // the share of positive votes is rounded half up. Example: 7 up and 2 down give 77.78,
        // shown as 78%; 1 and 1 give 50%.
        if (this.upCount == 0 && this.downCount == 0) {
            tvMdHeaderRecommendRate.setText("100%");
        } else if (this.upCount == 0) {
            tvMdHeaderRecommendRate.setText("0%");
        } else if (this.downCount == 0) {
            tvMdHeaderRecommendRate.setText("100%");
        } else {
            // The share is computed in float and then rounded to a whole number through
            // BigDecimal.
            BigDecimal bigDecimal = new BigDecimal((float) upCount / (upCount + downCount) * 100.0F);
            BigDecimal rounded = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
            tvMdHeaderRecommendRate.setText(rounded + "%");

        }

    }

    private void getHtmlData() {
        movieObj.getString("scriptwriter");
        movieObj.getString("language");
        movieObj.getString("premiere");
        movieObj.getString("length");
        // The scrape runs on a plain thread: it reads the title's web page, fills posters, cast,
        // info fields, plot, title and poster into movieObj, stamps the time and saves. Any
        // exception ends it with a printed message, and the save at the end is then skipped.
        new Thread(() -> {
            try {
                System.out.println("开始解析");
                // Every "/mobile" part is removed from the stored page address so the desktop
                // layout is read.
                String desktopUrl = movieObj.getDbUrl().replaceAll("/mobile", "");
                Document document = Jsoup.connect(desktopUrl).get();
                if (document != null) {
                    PosterModel posterModel = new PosterModel();
                    //获取预告片+剧照的链接地址
                    Element h2 = document.select("div.related-pic>h2>span").first();

                    // Links in the related-pictures heading are told apart by their ending: the
                    // one ending in "trailer" becomes the trailer page and the one ending in
                    // "all_photos" the photo page.
                    if (h2 != null) {
                        Elements select = h2.select("a");
                        for (Element e : select) {
                            if (e != null) {
                                String href = e.attr("href");
                                if (href != null) {
                                    if (href.endsWith("trailer")) {
                                        posterModel.setTrailerUrl(href);
                                    }
                                    if (href.endsWith("all_photos")) {
                                        posterModel.setPosterUrl(href);
                                    }
                                }
                            }
                        }
                    }
                    //剧照和预告链接地址
                    Elements divPics = document.select("div.related-pic>ul>li");

                    // Only thumbnails whose alt text is "图片" are kept, each with its link, image
                    // URL and that alt text as its type.
                    if (divPics != null) {
                        List<PosterModel.DataBean> dataBeanList = new ArrayList<>();
                        for (Element li : divPics) {
                            if (li != null) {
                                Element aHref = li.select("a").first();
                                Element imgUrl = li.select("img").first();
                                if (imgUrl != null && aHref != null) {
                                    String alt = imgUrl.attr("alt");
                                    if (alt.equals("图片")) {
                                        PosterModel.DataBean dataBean = new PosterModel.DataBean();
                                        String href = aHref.attr("href");
                                        dataBean.setLargeUrl(href);
                                        String src = imgUrl.attr("src");
                                        dataBean.setImgUrl(src);
                                        dataBean.setType(alt);
                                        dataBeanList.add(dataBean);
                                    }
                                }
                            }
                        }
                        posterModel.setDataBeanList(dataBeanList);
                        // Views may be touched only on the main thread, so the new strip is built
                        // there; it replaces any TMDB strip shown earlier.
                        runOnUiThread(() -> {
                            setPoster(posterModel);
                        });
                    }
                }

                //演员和导演
                Elements cast = document.select("div.celebrities>ul>li");
                // Each list item becomes a crew entry when its role is 导演 or 编剧 and a cast entry
                // otherwise. An item without a name or role span throws here and the outer catch
                // ends the whole scrape.
                if (cast != null) {
                    List<Object> celebrities = new ArrayList<>();
                    for (Element li : cast) {
                        if (li != null) {
                            Elements name = li.getElementsByAttributeValue("class", "info");
                            if (name != null) {
                                String personName = li.select("span.name").first().text();
                                String role = li.select("span.role").first().text();
                                li.getElementsByAttributeValue("class", "name");
                                li.getElementsByAttributeValue("class", "role");


                                if (role.equals("导演") || role.equals("编剧")) {
                                    DBMovieModel.DirectorsBean directorsBean = new DBMovieModel.DirectorsBean();
                                    directorsBean.setName(personName);
                                    directorsBean.setJob(role);
                                    Elements img = li.getElementsByAttributeValue("class", "avatar");
                                    if (img != null) {
                                        String avatar = img.attr("style");
                                        if (avatar != null) {
                                            // The avatar URL is pulled from the inline style by
                                            // removing the "background-image: url(" prefix and
                                            // every ")". Example: "background-image: url(a.jpg)"
                                            // gives "a.jpg", which is used for all three sizes.
                                            String avatarUrl = avatar.replaceAll("background-image: url\\(", "").replaceAll("\\)", "");
                                            DBMovieModel.DirectorsBean.AvatarsBeanX avatarsBean = new DBMovieModel.DirectorsBean.AvatarsBeanX();
                                            avatarsBean.setLarge(avatarUrl);
                                            avatarsBean.setMedium(avatarUrl);
                                            avatarsBean.setSmall(avatarUrl);
                                            directorsBean.setAvatars(avatarsBean);
                                        }
                                    }
                                    celebrities.add(directorsBean);
                                } else {
                                    DBMovieModel.CastsBean castsBean = new DBMovieModel.CastsBean();
                                    castsBean.setName(personName);
                                    castsBean.setCharacter(role);
                                    Elements img = li.getElementsByAttributeValue("class", "avatar");
                                    if (img != null) {
                                        String avatar = img.attr("style");
                                        if (avatar != null) {
                                            String avatarUrl = avatar.replaceAll("background-image: url\\(", "").replaceAll("\\)", "");
                                            DBMovieModel.CastsBean.AvatarsBean avatarsBean = new DBMovieModel.CastsBean.AvatarsBean();
                                            avatarsBean.setLarge(avatarUrl);
                                            avatarsBean.setMedium(avatarUrl);
                                            avatarsBean.setSmall(avatarUrl);
                                            castsBean.setAvatars(avatarsBean);
                                        }
                                    }

                                    celebrities.add(castsBean);
                                }
                            }
                        }
                    }
                    List<DBMovieModel.DirectorsBean> directorsBeanList = new ArrayList<>();
                    List<DBMovieModel.CastsBean> castsBeanList = new ArrayList<>();
                    // The mixed list is split by type into the crew and cast lists saved on
                    // movieObj.
                    for (Object o : celebrities) {
                        if (o instanceof DBMovieModel.DirectorsBean) {
                            directorsBeanList.add((DBMovieModel.DirectorsBean) o);
                        }
                        if (o instanceof DBMovieModel.CastsBean) {
                            castsBeanList.add((DBMovieModel.CastsBean) o);
                        }
                    }
                    movieObj.setDirectors(directorsBeanList);
                    movieObj.setCasts(castsBeanList);
                }
                //制片国家/地区:,语言:,首播:,集数:,单集片长:,又名
                Element info = document.getElementById("info");
                // Each child of the info block is matched on its label text; most values are then
                // taken from the whole page HTML with a regex, and the text between the first
                // "</span>" and the following "<br>" is trimmed.
                for (Element e : info.children()) {
                    if (e.childNodeSize() > 0) {
                        String labelTitle = e.getElementsByAttributeValue("class", "pl").text();
                        if ("导演".equals(labelTitle)) {
                            String director = e.getElementsByAttributeValue("class", "attrs").text().trim();
                            // The director text is split at "/" into the array stored on movieObj.
                            String[] directorArr = director.split("/");
                            movieObj.setDirecter(directorArr);
                            System.out.println(director);
                        }

                        if ("编剧".equals(labelTitle)) {
                            // The writer text goes straight into the "scriptwriter" field.
                            movieObj.put("scriptwriter", e.getElementsByAttributeValue("class", "attrs").text().trim());
                            System.out.println(e.getElementsByAttributeValue("class", "attrs").text());
                        }

                        if ("语言:".equals(labelTitle)) {
                            // The language pattern matches only when the value contains CJK
                            // characters in the places the regex asks for; without a match the
                            // field stays as it was.
                            String regex = ".语言:</span>.+[\\u4e00-\\u9fa5]+.+[\\u4e00-\\u9fa5]+\\s+<br>";
                            Pattern pattern = Pattern.compile(regex);
                            Matcher matcher = pattern.matcher(document.html());
                            if (matcher.find()) {
                                movieObj.put("language", matcher.group().split("</span>")[1].split("<br>")[0].trim());
                                System.out.println(matcher.group().split("</span>")[1].split("<br>")[0].trim());
                            }
                        }

                        if ("制片国家/地区:".equals(labelTitle)) {
                            String regex = ".制片国家/地区:</span>.+[\\u4e00-\\u9fa5]+.+[\\u4e00-\\u9fa5]+\\s+<br>";
                            Pattern pattern = Pattern.compile(regex);
                            Matcher matcher = pattern.matcher(document.html());
                            if (matcher.find()) {
                                String countryText = matcher.group().split("</span>")[1].split("<br>")[0].trim();
                                // Countries are split at "/" and stored as a String[], which
                                // refreshMovieInfo handles next to the ArrayList form.
                                String[] countries = countryText.split("/");
                                movieObj.setCountries(countries);
                                System.out.println(countryText);
                            }

                        }

                        if ("首播:".equals(labelTitle)) {
                            // The premiere date comes from the release-date property element
                            // rather than from a regex.
                            movieObj.put("premiere", document.getElementsByAttributeValue("property", "v:initialReleaseDate").text().trim());
                            System.out.println(document.getElementsByAttributeValue("property", "v:initialReleaseDate").text());
                        }

                        if ("又名:".equals(labelTitle)) {
                            String regex = ".又名:</span>.+[\\s\\S]+<br>";
                            Pattern pattern = Pattern.compile(regex);
                            Matcher matcher = pattern.matcher(document.html());
                            if (matcher.find()) {
                                // Alternative titles are stored in title_en, which the header
                                // shows under the main title.
                                movieObj.setTitle_en(matcher.group().split("</span>")[1].split("<br>")[0].trim());
                                System.out.println(matcher.group().split("</span>")[1].split("<br>")[0].trim());
                            }
                        }

                        if ("集数:".equals(labelTitle)) {
                            String regex = ".集数:</span>.+[\\s\\S]+<br>";
                            Pattern pattern = Pattern.compile(regex);
                            Matcher matcher = pattern.matcher(document.html());
                            if (matcher.find()) {
                                // The episode count is kept as text, and refreshMovieInfo puts it
                                // into the count line.
                                movieObj.setCount(matcher.group().split("</span>")[1].split("<br>")[0].trim());
                                System.out.println(matcher.group().split("</span>")[1].split("<br>")[0].trim());
                            }

                        }
                        if ("单集片长:".equals(labelTitle)) {
                            String regex = ".单集片长:</span>.+[\\s\\S]+<br>";
                            Pattern pattern = Pattern.compile(regex);
                            Matcher matcher = pattern.matcher(document.html());
                            if (matcher.find()) {
                                movieObj.put("length", matcher.group().split("</span>")[1].split("<br>")[0].trim());
                                System.out.println(matcher.group().split("</span>")[1].split("<br>")[0].trim());
                            }

                        }

                    }
                }

                //纯文本简介
                Element pureDoc = document.getElementById("link-report");
                if (pureDoc.children() != null) {
                    // The plot is read from the summary property as plain text.
                    movieObj.setPlot(document.getElementsByAttributeValue("property", "v:summary").text().trim());
                    System.out.println(document.getElementsByAttributeValue("property", "v:summary").text());
                }

                //获取电影名称（中文），TITLE中含有"(豆瓣)"字样，去掉该字样
                String movieTitle = document.title();
                if (movieTitle != null && !movieTitle.isEmpty()) {
                    if (movieTitle.endsWith("(豆瓣)")) {
                        // The page title ends with a four-character marker, so cutting four
                        // characters removes exactly that marker.
                        movieTitle = movieTitle.substring(0, movieTitle.length() - 4);
                    }
                    movieObj.setTitle(movieTitle);
                }
                //获取电影的海报
                Element mainPic = document.getElementById("mainpic");
                Elements mainPicChildren = mainPic.children();
                if (mainPicChildren != null) {
                    // Each child's image source is written to both poster sizes, so the last image
                    // found wins.
                    for (Element e : mainPicChildren) {
                        if (e != null) {
                            Element img = e.select("img").first();
                            if (img != null) {
                                movieObj.setImagesLUrl(img.attr("src"));
                                movieObj.setImagesMUrl(img.attr("src"));
                            }
                        }
                    }
                }
                // Stored in seconds to match the one-day check in refreshWatchInfo.
                long time = System.currentTimeMillis() / 1000;
                movieObj.setUpdateFromDbDate(time);
                movieObj.saveInBackground(new MovieDetailsRefreshCallback(MovieDetailsActivity.this));

            } catch (Exception e) {
                System.out.println("Exception：" + e.toString());
            }
        }).start();

    }

    private void getMovieInfoFromDBHtml(String url) {
        new Thread(() -> {

        }).start();
    }

    //任一参数为空时返回true
    private boolean isNull(String... args) {
        // Returns true as soon as any argument is null or empty. A call with no arguments returns
        // false because the loop does not run. Example: isNull("a", "") is true and isNull("a") is
        // false.
        if (args == null) {
            return true;
        }
        for (String info : args) {
            if (info == null || info.isEmpty() || info.equals("") || info.length() == 0) {
                return true;
            }
        }
        return false;

    }

    //加入追剧列表
    private void doWatching() {
        // Adding is offered only while the user is not already watching; after the confirm sheet
        // the user's record is looked up and handed to WatchingFindCallback.
        if (!isWatching) {
            showSheetView("提示", "确定要加入追剧列表吗", "取消", null, "确定", v -> {
                uiSheetView.dismiss();
                AVQuery<WatchContentObj> query = AVQuery.getQuery(WatchContentObj.class);
                query.whereEqualTo("movie", movieObj);
                query.whereEqualTo("owner", currentUser);
                query.findInBackground(new WatchingFindCallback(MovieDetailsActivity.this));
            });
        }
    }

    //加入/移出想看列表
    private void doWatchPlan() {
        // Removal path: an existing record is set to NOT rather than deleted, which keeps its
        // watched flag. If no record is found, a new one is created as WATCH_PLAN. Either
        // successful save calls refreshWatchInfo to reset the buttons.
        if (isWatchPlan) {
            showSheetView("提示", "确定要移出想看列表吗", "取消", null, "确定", v -> {
                uiSheetView.dismiss();
                AVQuery<WatchContentObj> query = AVQuery.getQuery(WatchContentObj.class);
                query.whereEqualTo("movie", movieObj);
                query.whereEqualTo("owner", currentUser);
                query.findInBackground(new FindCallback<WatchContentObj>() {
                    @Override
                    public void done(List<WatchContentObj> list, AVException e) {
                        if (e == null) {
                            WatchContentObj wObj;
                            if (list == null || list.size() == 0) {
                                wObj = new WatchContentObj();
                                wObj.setMovie(movieObj);
                                // setOwner takes no argument here; the record's count is copied
                                // from the title.
                                wObj.setOwner();
                                wObj.setWatchType(WatchType.WATCH_PLAN);
                                wObj.setCount(movieObj.getCount());
                                wObj.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            refreshWatchInfo();
                                        } else {
                                            Toast.makeText(activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                });
                            } else {
                                wObj = list.get(0);
                                wObj.setWatchType(WatchType.NOT);
                                wObj.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            refreshWatchInfo();
                                        } else {
                                            Toast.makeText(activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            });
        } else {
            // Adding path: the user's record, if any, goes to WatchPlanFindCallback.
            showSheetView("提示", "确定要加入想看列表吗？", "取消", null, "确定", v -> {
                uiSheetView.dismiss();
                AVQuery<WatchContentObj> query = AVQuery.getQuery(WatchContentObj.class);
                query.whereEqualTo("movie", movieObj);
                query.whereEqualTo("owner", currentUser);
                query.findInBackground(new WatchPlanFindCallback(MovieDetailsActivity.this));
            });

        }
    }

    //添加/移出已阅/已看/
    private void setWatched(boolean watched) {
        // Finds or creates the user's watch record and sets only its watched flag; a new record
        // gets movie, owner and count but no watchType. isWatched and the icon change only after
        // the save succeeds, and a failed query changes nothing.
        AVQuery<WatchContentObj> query = AVQuery.getQuery(WatchContentObj.class);
        query.whereEqualTo("movie", movieObj);
        query.whereEqualTo("owner", currentUser);
        query.findInBackground(new FindCallback<WatchContentObj>() {
            @Override
            public void done(List<WatchContentObj> list, AVException e) {
                if (e == null) {
                    WatchContentObj content;
                    if (list == null || list.size() == 0) {
                        content = new WatchContentObj();
                        content.setMovie(movieObj);
                        content.setOwner();
                        content.setCount(movieObj.getCount());
                    } else {
                        content = list.get(0);
                    }
                    content.setWatched(watched);
                    content.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                if (watched) {
                                    isWatched = true;
                                } else {
                                    isWatched = false;
                                }
                            } else {
                                Toast.makeText(MovieDetailsActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (isWatched) {
                                ivMdWatched.setImageResource(R.mipmap.icon_wd_looked_true);
                            } else {
                                ivMdWatched.setImageResource(R.mipmap.icon_wd_looked_false);
                            }
                        }
                    });
                }


            }
        });


    }

    /**
     * 导演&编剧列表
     **********************/
    private void setGridView() {
        // Records without a TMDB id keep crew and cast in their own fields, which MovieHelper
        // converts; TMDB records already hold typed lists.
        if (movieObj.getTmdbId() == 0 || tmdbId.equals("0")) {
            //添加导演
            directorsList = MovieHelper.getDirectorsFromMovieObj(movieObj);
//添加演员
            castsList = MovieHelper.getCastsFromMovieObj(movieObj);

        } else {
            directorsList = movieObj.getDirectors();
            castsList = movieObj.getCasts();
        }


        /****
         * GridView
         * **********/
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        if (movieObj.getDirectors() != null && movieObj.getDirectors().size() > 0) {
            // The grid is sized so each member gets a 79 dp slot with a 75 dp column inside it,
            // letting it scroll sideways. Example: 3 entries at density 2 give a width of 474 px
            // and columns of 150 px.
            int allWidth = (int) (79 * (movieObj.getDirectors().size()) * density);
            int itemWidth = (int) (75 * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            gvMdHeaderHeader.setLayoutParams(params);
            gvMdHeaderHeader.setColumnWidth(itemWidth);
            gvMdHeaderHeader.setHorizontalSpacing(0);
            gvMdHeaderHeader.setStretchMode(GridView.NO_STRETCH);
            gvMdHeaderHeader.setNumColumns(directorsList.size());

            gvMdHeaderHeader.setAdapter(new BaseAdapter() {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = View.inflate(activity, R.layout.item_md_actors, null);
                    SimpleDraweeView actorImg = view
                            .findViewById(R.id.iv_actor_img);
                    TextView actorType = view
                            .findViewById(R.id.tv_actor_type);
                    TextView actorName = view
                            .findViewById(R.id.tv_actor_name);
                    TextView actorOther = view
                            .findViewById(R.id.tv_actor_other);

                    // Only the first cell shows the section label; for books that label reads 作者
                    // and the actor row is hidden.
                    if (position == 0) {
                        actorType.setVisibility(View.VISIBLE);
                        if (movieObj.getSubType().equals("book")) {
                            actorType.setText("作者");
                            llMdActorHeader.setVisibility(View.GONE);
                        } else {
                            actorType.setText("工作人员");
                        }
                    } else {
                        actorType.setVisibility(View.INVISIBLE);
                    }

                    DBMovieModel.DirectorsBean bean = directorsList.get(position);
                    if (bean.getAvatars() != null
                            && bean.getAvatars().getMedium() != null) {
                        actorImg.setImageURI(bean.getAvatars().getMedium());
                    } else {
                        // A fixed default avatar stands in when the member has no medium image.
                        actorImg.setImageURI("http://img3.doubanio.com/f/movie/8dd0c794499fe925ae2ae89ee30cd225750457b4/pics/movie/celebrity-default-medium.png");
                    }
                    if (bean.getName() != null) {
                        actorName.setText(bean.getName());
                    }
                    if (bean.getJob() != null) {
                        actorOther.setText(bean.getJob());
                    }
                    return view;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public int getCount() {
                    return directorsList.size();
                }
            });
        } else {
            llMdHeaderHeader.setVisibility(View.GONE);
        }
        if (movieObj.getCasts() != null && movieObj.getCasts().size() > 0) {
            // Same sizing as the crew grid: the entry count times 79 dp, with 75 dp columns.
            int allWidth = (int) (79 * (movieObj.getCasts().size()) * density);
            int itemWidth = (int) (75 * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            gvMdActorHeader.setLayoutParams(params);
            gvMdActorHeader.setColumnWidth(itemWidth);
            gvMdActorHeader.setHorizontalSpacing(0);
            gvMdActorHeader.setStretchMode(GridView.NO_STRETCH);
            gvMdActorHeader.setNumColumns(movieObj.getCasts().size());

            gvMdActorHeader.setAdapter(new BaseAdapter() {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = View.inflate(activity, R.layout.item_md_actors, null);
                    SimpleDraweeView actorImg = view
                            .findViewById(R.id.iv_actor_img);
                    TextView actorName = view
                            .findViewById(R.id.tv_actor_name);
                    TextView actorType = view
                            .findViewById(R.id.tv_actor_type);
                    TextView actorOther = view
                            .findViewById(R.id.tv_actor_other);

                    // Only the first cast cell shows the 演员 label.
                    if (position == 0) {
                        actorType.setVisibility(View.VISIBLE);
                        actorType.setText("演员");
                    } else {
                        actorType.setVisibility(View.INVISIBLE);
                    }
                    DBMovieModel.CastsBean bean = castsList.get(position);
                    // A null cast entry leaves the inflated row empty instead of failing.
                    if (bean != null) {
                        if (bean.getAvatars() != null
                                && bean.getAvatars().getMedium() != null) {
                            actorImg.setImageURI(bean.getAvatars().getMedium());
                        } else {
                            actorImg.setImageURI("http://img3.doubanio.com/f/movie/8dd0c794499fe925ae2ae89ee30cd225750457b4/pics/movie/celebrity-default-medium.png");
                        }
                        if (bean.getName() != null) {
                            actorName.setText(bean.getName());
                        }
                        if (bean.getCharacter() != null) {
                            actorOther.setText(bean.getCharacter());
                        }
                    }

                    return view;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public int getCount() {
                    return castsList.size();
                }
            });
        } else {
            llMdActorHeader.setVisibility(View.GONE);
        }

    }

    //设置海报页
    private void setPoster(PosterModel model) {
        // Shows the scraped poster strip when a model is given and hides the strip section
        // otherwise.
        if (model != null) {
            List<PosterModel.DataBean> dataBeanList = model.getDataBeanList();
            rvMdHeaderPoster.setVisibility(View.VISIBLE);
            llMdHeaderPoster.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvMdHeaderPoster.setLayoutManager(layoutManager);
            rvMdHeaderPoster.setAdapter(new PosterAdapter(dataBeanList));
        } else {
            rvMdHeaderPoster.setVisibility(View.GONE);
            llMdHeaderPoster.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the TMDB image strip when there is at least one image and hides the section otherwise.
     */
    private void setPoster(List<MovieModel.ImagesBean> images) {
        if (images != null && images.size() > 0) {
            rvMdHeaderPoster.setVisibility(View.VISIBLE);
            llMdHeaderPoster.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvMdHeaderPoster.setLayoutManager(layoutManager);
            rvMdHeaderPoster.setAdapter(new PosterAdapter(images));
        } else {
            rvMdHeaderPoster.setVisibility(View.GONE);
            llMdHeaderPoster.setVisibility(View.GONE);
        }

    }

    //统计各观看状态的人数，与记录不同时回写
    private void refreshWatchTypeCount() {
        // Counts records for each watch state and, for any count that differs from the stored one,
        // writes it back and saves. The four queries and saves run on their own. Example: 5
        // watching records against a stored 3 sets watching to 5 and saves.
        AVQuery<WatchContentObj> queryWatching = AVQuery.getQuery(WatchContentObj.class);
        queryWatching.whereEqualTo("movie", movieObj.getObjectId());
        queryWatching.whereEqualTo("watchType", WatchType.WATCHING);
        queryWatching.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null && count != movieObj.getWatching()) {
                    movieObj.setWatching(count);
                    movieObj.saveInBackground();
                }
            }
        });

        AVQuery<WatchContentObj> queryWatchPlan = AVQuery.getQuery(WatchContentObj.class);
        queryWatchPlan.whereEqualTo("movie", movieObj.getObjectId());
        queryWatchPlan.whereEqualTo("watchType", WatchType.WATCH_PLAN);
        queryWatchPlan.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null && count != movieObj.getWatchPlan()) {
                    movieObj.setWatchPlan(count);
                    movieObj.saveInBackground();
                }
            }
        });

        AVQuery<WatchContentObj> queryWatched = AVQuery.getQuery(WatchContentObj.class);
        queryWatched.whereEqualTo("movie", movieObj.getObjectId());
        queryWatched.whereEqualTo("watchType", WatchType.WATCHED);
        queryWatched.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null && count != movieObj.getWatched()) {
                    movieObj.setWatched(count);
                    movieObj.saveInBackground();
                }
            }
        });

        AVQuery<WatchContentObj> queryGiveUp = AVQuery.getQuery(WatchContentObj.class);
        queryGiveUp.whereEqualTo("movie", movieObj.getObjectId());
        queryGiveUp.whereEqualTo("watchType", WatchType.GIVE_UP);
        queryGiveUp.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null && count != movieObj.getGiveup()) {
                    movieObj.setGiveup(count);
                    movieObj.saveInBackground();
                }
            }
        });
    }

    /**
     * Holds the poster, title and date views of one card in the seasons or collection row.
     */
    public static class SeasonsViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivImg;
        public TextView tvSeasonsTitle;
        public TextView tvSeasonsDate;

        public SeasonsViewHolder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.sdv_seasons_img);
            tvSeasonsTitle = itemView.findViewById(R.id.tv_seasons_title);
            tvSeasonsDate = itemView.findViewById(R.id.tv_seasons_date);
        }

    }

    /**
     * Binds seasonsBeanList: season objects show their poster and episode count with no click
     * action, and any other entry is treated as a collection part that opens its own detail page.
     */
    private class SeasonsAdapter extends RecyclerView.Adapter<SeasonsViewHolder> {

        @Override
        public SeasonsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(activity, R.layout.item_tv_seasons, null);
            return new SeasonsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SeasonsViewHolder holder, int position) {
            Object o = seasonsBeanList.get(position);
            if (o instanceof TMDBTvInfoModel.SeasonsBean) {
                TMDBTvInfoModel.SeasonsBean seasonsBean = (TMDBTvInfoModel.SeasonsBean) o;
                if (isNull(seasonsBean.getPoster_path())) {
                    // A fixed placeholder image is used when there is no poster path; otherwise
                    // the path is added to the TMDB image base URL.
                    holder.ivImg.setImageURI("http://files.example/d5d0bf567995ac208093.png");
                } else {
                    holder.ivImg.setImageURI(OnlineDataHelper.Companion.getTMDB_HEADER_IMG_URL() + seasonsBean.getPoster_path());
                }

                // Example: name "Season 1 " with 10 episodes shows "Season 1(10集)".
                holder.tvSeasonsTitle.setText(seasonsBean.getName().trim() + "(" + seasonsBean.getEpisode_count() + "集)");
                holder.tvSeasonsDate.setText(seasonsBean.getAir_date());

            } else {
                TMDBCollectionModel.PartsBean parts = (TMDBCollectionModel.PartsBean) o;
                if (isNull(parts.getPoster_path())) {
                    holder.ivImg.setImageURI("http://files.example/d5d0bf567995ac208093.png");
                } else {
                    holder.ivImg.setImageURI(OnlineDataHelper.Companion.getTMDB_HEADER_IMG_URL() + parts.getPoster_path());
                }

                holder.tvSeasonsTitle.setText(parts.getTitle().trim());
                holder.tvSeasonsDate.setText(parts.getRelease_date());
                holder.ivImg.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    // initMovieInfo reads this back as tmdbId, so the new page takes the TMDB
                    // branch with type "movie".
                    intent.putExtra("tmdbId", parts.getId());
                    intent.putExtra("isFromWD", false);
                    intent.putExtra("type", "movie");
                    startActivity(intent);
                });
            }
        }

        @Override
        public int getItemCount() {
            return seasonsBeanList.size();
        }
    }

    /**
     * Holds the frame, image and play-icon views of one item in the poster strip.
     */
    public static class PosterViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout flPoster;
        public SimpleDraweeView ivImg;
        public ImageView ivVideo;

        public PosterViewHolder(View itemView) {
            super(itemView);
            flPoster = itemView.findViewById(R.id.fl_poster);
            ivImg = itemView.findViewById(R.id.iv_poster_img);
            ivVideo = itemView.findViewById(R.id.iv_poster_video);
        }

    }

    /**
     * Poster strip adapter whose list holds either TMDB image models or scraped picture models.
     */
    private class PosterAdapter extends RecyclerView.Adapter<PosterViewHolder> {
        private List<?> list;

        public PosterAdapter(List<?> list) {
            this.list = list;

            //获取图片的大图的URL
            for (Object o : list) {
                if (o instanceof MovieModel.ImagesBean) {
                    MovieModel.ImagesBean bean = (MovieModel.ImagesBean) o;
                    picsUrl.add(bean.getFile_path());

                }
            }


        }

        @Override
        public PosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = View.inflate(activity, R.layout.item_md_poster, null);
            return new PosterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PosterViewHolder holder, int position) {
            if (list.get(position) instanceof PosterModel.DataBean) {
                PosterModel.DataBean dataBean = (PosterModel.DataBean) list.get(position);
                holder.ivImg.setImageURI(dataBean.getImgUrl());
                // Scraped thumbnails are added when bound, with "sqxs" swapped for "l" to get the
                // large image. Example: ".../sqxs/p1.jpg" becomes ".../l/p1.jpg".
                picsUrl.add(dataBean.getImgUrl().replaceAll("sqxs", "l"));
                if (dataBean.getType().equals("预告片")) {
                    holder.ivVideo.setVisibility(View.VISIBLE);
                } else {
                    holder.ivVideo.setVisibility(View.GONE);
                }

                holder.ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A trailer item loads its page on a background thread, takes the first
                        // video source and starts the player with it; picture items open the
                        // browser at this position.
                        if (dataBean.getType().equals("预告片")) {
                            showLoading();
                            new Thread(() -> {
                                try {
                                    Document document = Jsoup.connect(dataBean.getLargeUrl()).get();
                                    if (document != null) {
                                        Elements video = document.select("video");
                                        if (video != null) {
                                            runOnUiThread(() -> hideLoading());
                                            Element source = video.select("source").first();
                                            Intent intent = new Intent(MovieDetailsActivity.this, VideoPlayerActivity.class);
                                            intent.putExtra("videoUrl", source.attr("src"));
                                            startActivity(intent);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }).start();

                        } else {
                            Intent intent = new Intent(MovieDetailsActivity.this, PictureBrowserActivity.class);
                            intent.putExtra("currentItem", position);
                            intent.putExtra("picsUrl", picsUrl);
                            // On API 21 and above the tapped image is passed as a shared element
                            // named "shareTransition" for the transition into the picture browser.
                            if (Build.VERSION.SDK_INT >= 21) {
                                startActivity(intent,
                                        ActivityOptions.makeSceneTransitionAnimation(MovieDetailsActivity.this, holder.ivImg, "shareTransition").toBundle());
                            } else {
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                // TMDB items open the picture browser with the same position and list.
                MovieModel.ImagesBean bean = (MovieModel.ImagesBean) list.get(position);
                holder.ivImg.setImageURI(bean.getFile_path());
                holder.ivImg.setOnClickListener(v -> {
                    Intent intent = new Intent(MovieDetailsActivity.this, PictureBrowserActivity.class);
                    intent.putExtra("currentItem", position);
                    intent.putExtra("picsUrl", picsUrl);
                    if (Build.VERSION.SDK_INT >= 21) {
                        startActivity(intent,
                                ActivityOptions.makeSceneTransitionAnimation(MovieDetailsActivity.this, holder.ivImg, "shareTransition").toBundle());
                    } else {
                        startActivity(intent);
                    }

                });
            }


        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /******************
     * 按钮事件
     *************************/
    @Override
    public void onClick(View view) {
        // Only the close icon is routed here, and it behaves like the back key.
        switch (view.getId()) {
            case R.id.iv_md_close:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        // The page opens with the clear toolbar over the dark backdrop, so the status bar is set
        // back to dark mode on each resume.
        StatusBarMode.setDarkMode(activity);
        if (movieObj != null) {
            // Reloads movieObj's fields from the server in the background; the callback does
            // nothing with the result.
            movieObj.refreshInBackground(new RefreshCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {

                }
            });
        }
        super.onResume();
    }

    private void openAnim() {
        //为圆形进入动画
        if (Build.VERSION.SDK_INT >= 21) {
            // Reveals flRoot in a circle growing from its top-right corner to the length of its
            // diagonal. Example: 1080 by 1920 gives a radius of about 2203 px, over 500 ms.
            int x = flRoot.getMeasuredWidth();
            int y = flRoot.getMeasuredHeight();
            float max = (float) Math.sqrt(x * x + y * y);
            Animator animator = ViewAnimationUtils.createCircularReveal(flRoot, UiUtils.getWindowWidth(this), 0, 0, max);
            animator.setDuration(500);
            animator.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the comments only when the editor finished with ADD_COMMENT as its result code.
        if (requestCode == ADD_COMMENT && resultCode == ADD_COMMENT) {

            refreshComment();
            isCommentRefresh = true;

        }

    }

    @Override
    protected void onDestroy() {
        if (movieObj != null) {
            // The vote totals are copied to the title only when at least one vote was counted;
            // with 0 and 0 nothing is saved.
            if (upCount > 0 || downCount > 0) {
                movieObj.setUpCount(upCount);
                movieObj.setDownCount(downCount);
                movieObj.saveInBackground();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Just delegates; the close icon calls this too.
        super.onBackPressed();
    }
}
