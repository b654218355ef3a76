/*
 * Shows a scrolling timeline of public posts under three horizontal strips: trending titles
 * fetched from TMDB on a worker thread, the 20 most recommended titles, and public collections,
 * the last two read from the cloud backend. init wires the views and starts all four loads. The
 * timeline rows in commentList and the paging offset skip are shared state: refreshComment (first
 * load and pull-to-refresh) and initComment (load more) write them, and TimeLineAdapter reads
 * them. Each strip gets its adapter only inside its own callback, so a strip stays empty until its
 * data arrives, or for good if its query fails. A long press on a card lays a blurred screenshot
 * over the screen, redraws a copy of the card in place and slides out a copy/edit/delete menu;
 * tapping the blurred layer closes it.
 */
package com.echo.keepwatch.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.ArticleDetailsActivity;
import com.echo.keepwatch.activity.ContentDetailsActivity;
import com.echo.keepwatch.activity.EditArticleActivity;
import com.echo.keepwatch.activity.EditContentActivity;
import com.echo.keepwatch.activity.FavoriteActivity;
import com.echo.keepwatch.activity.FavoriteListActivity;
import com.echo.keepwatch.activity.HotActivity;
import com.echo.keepwatch.activity.MovieDetailsActivity;
import com.echo.keepwatch.activity.RecTopActivity;
import com.echo.keepwatch.adapter.LabelAdapter;
import com.echo.keepwatch.adapter.NineGridImageAdapter;
import com.echo.keepwatch.logic.ContentType;
import com.echo.keepwatch.logic.OnlineDataHelper;
import com.echo.keepwatch.logic.Worker;
import com.echo.keepwatch.logic.WorkerManager;
import com.echo.keepwatch.model.TMDBHotModel;
import com.echo.keepwatch.object.ContentLabelObj;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.view.ShadowDrawable;
import com.echo.navigationbar.utils.StatusBarUtil;
import com.echo.navigationbar.utils.UiUtils;
import com.echo.navigationbar.view.UiSheetView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class TimeLineFragment extends Fragment implements View.OnClickListener {
    /**
     * Besides being padded below the status bar, root is the view that is screenshotted for the
     * long-press blur.
     */
    private CoordinatorLayout root;//布局根节点
    private FrameLayout flContent;
    private RefreshLayout refreshLayout;
    /**
     * flShowItem holds the long-press card copy and its menu, and flShowItemBg is the blurred
     * backdrop behind them; both are emptied together whenever the overlay closes.
     */
    private FrameLayout flShowItem;
    private FrameLayout flShowItemBg;
    private RecyclerView rvTimeLine;
    private RecyclerView rvTopProvide;
    private RecyclerView rvTopWatchHot;
    private RecyclerView rvTopFavorite;
    private AVLoadingIndicatorView aiv;
    /**
     * Filled on a worker thread by initHotMovie and read by HotAdapter, which is only installed
     * once the results are non-empty.
     */
    private TMDBHotModel tmdbHotModel;
    /**
     * Copies of the top-recommended and collection query results, handed to the "more" screens in
     * onClick; each stays null until its query succeeds.
     */
    private ArrayList<MovieObj> movieList;
    private ArrayList<AVObject> favList;
    /**
     * Rows shown by TimeLineAdapter; refreshComment replaces the whole list and initComment
     * appends pages to it.
     */
    private List<ContentObj> commentList;
    /**
     * Created on first use by showSheetView and reused for every later prompt.
     */
    public UiSheetView uiSheetView;
    /**
     * Read once when the view is created; the long-press menu compares it with each post's owner.
     */
    private AVUser currentUser;
    private ImageView ivAddMore;
    private ImageView ivHotMore;
    private ImageView ivFavoriteMore;
    /**
     * Created by whichever timeline query returns first; later results only call
     * notifyDataSetChanged, so the adapter always reads the current commentList field.
     */
    private TimeLineAdapter adapter;
    /**
     * Number of timeline rows held; it is the server offset for the next load-more page and the
     * row count that a refresh reloads.
     */
    private int skip = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied to the root.
        View view = View.inflate(getActivity(), R.layout.fragment_time_line, null);
        currentUser=AVUser.getCurrentUser();
        init(view);
        return view;
    }

    private void init(View view) {
        root = view.findViewById(R.id.root);
        flContent = view.findViewById(R.id.fl_content);

        rvTimeLine = view.findViewById(R.id.rv_time_line);
        rvTimeLine.setLayoutManager(new LinearLayoutManager(getActivity()));
        aiv = view.findViewById(R.id.aiv);

        // Pads the root by the status bar height so content starts below the bar; the long-press
        // overlay subtracts the same height when it turns screen coordinates into margins.
        root.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Pull-down reloads from the newest row through refreshComment, and pull-up fetches the
        // next 20 rows after skip through initComment; each query callback ends its own indicator.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            refreshComment();
        });
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            initComment();
        });

        flShowItem = view.findViewById(R.id.fl_show_item);
        flShowItemBg = view.findViewById(R.id.fl_show_item_bg);
        // Tapping the blurred backdrop closes the long-press overlay: it drops the card copy and
        // menu, releases the blurred bitmap drawable and hides the layer.
        flShowItemBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flShowItem.removeAllViews();
                flShowItemBg.setBackground(null);
                flShowItemBg.setVisibility(View.GONE);
            }
        });

        ivAddMore = view.findViewById(R.id.iv_add_more);
        ivHotMore = view.findViewById(R.id.iv_top_more);
        ivFavoriteMore = view.findViewById(R.id.iv_favorite_more);
        ivAddMore.setOnClickListener(this);
        ivHotMore.setOnClickListener(this);
        ivFavoriteMore.setOnClickListener(this);

        rvTopProvide = view.findViewById(R.id.rv_add_movie);
        rvTopWatchHot = view.findViewById(R.id.rv_top_movie);
        rvTopFavorite = view.findViewById(R.id.rv_hot_favorite);
        // The four loads run independently and their callbacks may arrive in any order; the first
        // timeline load goes through refreshComment, which asks for 20 rows while skip is still 0.
        initHotMovie();
        initTopMovie();
        initHotFavorite();
        refreshComment();
    }

    /**
     * Fetches page 1 of TMDB trending on a WorkerManager thread; the layout manager is set at once
     * so the empty list can lay out while it waits.
     */
    private void initHotMovie() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTopProvide.setLayoutManager(manager);
        WorkerManager.submit(new Worker() {
            @Override
            protected void run() {
                tmdbHotModel = OnlineDataHelper.Companion.getTMDBHot(1);
            }

            // onPostRun reads the field that run wrote, and sets the adapter only when there is at
            // least one result, because HotAdapter counts and binds straight from that list.
            @Override
            protected void onPostRun() {
                super.onPostRun();
                if (tmdbHotModel != null && tmdbHotModel.getResults() != null && tmdbHotModel.getResults().size() > 0) {
                    rvTopProvide.setAdapter(new HotAdapter());
                }
            }
        });
    }

    /**
     * Reads the 20 MovieObj rows with the highest upCount, highest first.
     */
    private void initTopMovie() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTopWatchHot.setLayoutManager(manager);
        AVQuery<MovieObj> query = AVQuery.getQuery(MovieObj.class);
        query.orderByDescending("upCount");
        query.limit(20);
        query.findInBackground(new FindCallback<MovieObj>() {
            @Override
            public void done(List<MovieObj> movieObjs, AVException e) {
                if (e == null) {
                    // Keeps its own copy for the RecTopActivity hand-off, while the adapter binds
                    // the callback's list directly.
                    movieList = new ArrayList();
                    movieList.addAll(movieObjs);
                    rvTopWatchHot.setAdapter(new MovieAdapter(movieObjs));
                }
            }
        });
    }

    /**
     * Lists Favorite rows that are open, not owned by one fixed owner id and hold at least 10
     * entries, most recently updated first. The query sets no limit, so every match is kept in
     * favList even though the strip shows at most 10.
     */
    private void initHotFavorite() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTopFavorite.setLayoutManager(manager);
        AVQuery query = new AVQuery("Favorite");
        query.whereEqualTo("isOpen", true);
        query.whereNotEqualTo("owner","596745378d6d810057448127");
        query.whereGreaterThanOrEqualTo("contentSize", 10);
        query.orderByDescending("updatedAt");
        query.findInBackground(new FindCallback() {
            @Override
            public void done(List list, AVException e) {
                if (e == null) {
                    favList = new ArrayList();
                    favList.addAll(list);
                    rvTopFavorite.setAdapter(new FavoriteAdapter(favList));
                }
            }
        });
    }




    /**
     * Each "more" button opens a full list. The top and collection screens receive the lists
     * already loaded here, which are null if their query has not yet succeeded; the hot screen
     * gets no extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_more:
                Intent intentHotMovie = new Intent(getActivity(), HotActivity.class);
                startActivity(intentHotMovie);
                break;
            case R.id.iv_top_more:
                Intent intent = new Intent(getActivity(), RecTopActivity.class);
                intent.putParcelableArrayListExtra("movieList", movieList);
                startActivity(intent);
                break;
            case R.id.iv_favorite_more:
                Intent intentFavorite = new Intent(getActivity(), FavoriteListActivity.class);
                intentFavorite.putParcelableArrayListExtra("favList", favList);
                intentFavorite.putExtra("isHot", true);
                startActivity(intentFavorite);
                break;
        }
    }

    /**
     * Loads the next page: the same filters and includes as refreshComment, 20 rows starting at
     * offset skip, newest first. Drafts, posts marked not open and posts whose content is exactly
     * "弃" are left out, and include brings the linked movie, labels, pictures and owner in the
     * same response so binding needs no further fetch.
     */
    private void initComment() {
        AVQuery query = AVQuery.getQuery(ContentObj.class);
        query.whereNotEqualTo("content", "弃");
        query.whereNotEqualTo("isDraft", true);
        query.whereNotEqualTo("isOpen", false);
        query.include("movie");
        query.include("label");
        query.include("pics");
        query.include("owner");
        query.limit(20);
        query.skip(skip);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ContentObj>() {
            @Override
            public void done(List<ContentObj> list, AVException e) {
                // Hides the loading indicator on every outcome, including errors and empty pages.
                aiv.hide();
                // An error or an empty page leaves commentList and skip unchanged, so the next
                // pull-up asks for the same offset again. Example: with 40 rows held and 15
                // returned, the list grows to 55 rows and skip becomes 55.
                if (e == null && list != null && list.size() > 0) {
                    if (commentList == null) {
                        commentList = new ArrayList<>();
                    }
                    // skip is 0 only when no rows are held, so this page is treated as the first
                    // and any earlier contents are dropped before appending.
                    if (skip == 0) {
                        commentList.clear();
                    }
                    commentList.addAll(list);
                    skip = skip + list.size();
                }
                // Creates the adapter if no earlier query has done so; otherwise a full rebind
                // shows the appended rows.
                if (adapter == null) {
                    adapter = new TimeLineAdapter();
                    rvTimeLine.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Ends the load-more indicator even when nothing new arrived, so the footer does
                // not keep spinning.
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Reloads the timeline from its newest row with the same filters as initComment; it runs on
     * first load, on pull-to-refresh and after a delete.
     */
    final void refreshComment() {
        AVQuery query = AVQuery.getQuery(ContentObj.class);
        query.whereNotEqualTo("content", "弃");
        query.whereNotEqualTo("isDraft", true);
        query.whereNotEqualTo("isOpen", false);
        query.include("movie");
        query.include("label");
        query.include("pics");
        query.include("owner");
        // This reloads as many rows as the timeline already holds, so a refresh keeps the user's
        // loaded depth. For example, after two load-more pages skip is 40, so the refresh asks for
        // 40 rows. It asks for at least 20. Afterwards skip is the number of rows now held, so the
        // next load-more page follows them.
        query.limit(Math.max(skip, 20));
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ContentObj>() {
            @Override
            public void done(List<ContentObj> list, AVException e) {
                aiv.hide();
                // A successful non-empty result replaces the list object itself, a successful
                // empty result clears what is held, and an error leaves the current rows on
                // screen.
                if (e == null && list != null && list.size() > 0) {
                    commentList = list;
                } else if (e == null && commentList != null) {
                    commentList.clear();
                }
                // Example: 35 rows returned sets skip to 35; an error before any list exists sets
                // it to 0.
                skip = commentList == null ? 0 : commentList.size();
                if (adapter == null) {
                    adapter = new TimeLineAdapter();
                    rvTimeLine.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Ends the pull-to-refresh indicator on every outcome.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Fades the content in or out when the host shows or hides this page; this method and
     * willBeHidden do nothing until init has set flContent.
     */
    public void willBeDisplayed() {
        if (flContent != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            flContent.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if (flContent != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            flContent.startAnimation(fadeOut);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * One UiSheetView serves every prompt, and each call overwrites its title, message and
     * buttons. A null negativeText leaves the negative button unset, while the positive button is
     * always set; animMode is passed straight to show.
     */
    public void showSheetView(String title, String message, String negativeText,
                              View.OnClickListener negativeClick, String positiveText,
                              View.OnClickListener positiveClick, boolean cancelable, int animMode) {
        if (uiSheetView == null) {
            uiSheetView = new UiSheetView(getActivity(), 0);
        }
        uiSheetView.setTitle(title);
        uiSheetView.setMessage(message);
        if (negativeText != null) {
            uiSheetView.setNegativeButton(negativeText, negativeClick);
        }
        uiSheetView.setPositiveButton(positiveText, positiveClick);
        uiSheetView.setCancelable(cancelable);
        uiSheetView.show(animMode);
    }

    private String getTextFromMarkdown(String str) {
        String strTemp = str.replaceAll("\n", "").replaceAll(" ", "");
        strTemp = strTemp.replaceAll("[*]", "");
        strTemp = strTemp.replaceAll(String.valueOf('#'), "");
        strTemp = strTemp.replaceAll("`", "");
        strTemp = strTemp.replaceAll("~", "");
        strTemp = strTemp.replaceAll(">", "");
        strTemp = strTemp.replaceAll("-", "");
        // Each pass finds the first ".png)" and the first ".jpg)" in the whole string and cuts
        // through whichever lies after the link start, taking the nearer one if both do; the +5 is
        // the length of ".png)". If neither lies after the start, the loop breaks so it cannot
        // spin forever.
        while (strTemp.contains("![](http://")) {
            Log.i("Markdown格式化：1", strTemp);
            int pictureStart = strTemp.indexOf("![](http");
            int pictureEndPng = strTemp.indexOf(".png)");
            int pictureEndJpg = strTemp.indexOf(".jpg)");
            if (pictureEndPng > pictureStart && pictureEndJpg > pictureStart) {//有图片
                if (pictureEndPng < pictureEndJpg) {
                    strTemp = strTemp.substring(0, pictureStart) + "[图片]" + strTemp.substring(pictureEndPng + 5, strTemp.length());
                } else {
                    strTemp = strTemp.substring(0, pictureStart) + "[图片]" + strTemp.substring(pictureEndJpg + 5, strTemp.length());
                }
            } else if (pictureEndPng > pictureStart) {//有图片
                strTemp = strTemp.substring(0, pictureStart) + "[图片]" + strTemp.substring(pictureEndPng + 5, strTemp.length());
            } else if (pictureEndJpg > pictureStart) {//有图片
                strTemp = strTemp.substring(0, pictureStart) + "[图片]" + strTemp.substring(pictureEndJpg + 5, strTemp.length());
            } else {
                break;
            }
        }
        return strTemp;
    }

    /**
     * times is the number of blur passes and radius is the blur radius. Any failure, such as a bad
     * URL, is printed and leaves the view as it was.
     */
    public void showUrlBlur(SimpleDraweeView sdvBg, String url, int times, int radius) {
        // Building the new controller over the old one lets Fresco reuse the view's existing
        // controller; the blur runs as a pipeline postprocessor on the decoded image.
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(times, radius)).build();//参数二：模糊预览
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(sdvBg.getController());
            controllerBuilder.setImageRequest(request);
            sdvBg.setController(controllerBuilder.build());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Binds each commentList row into a card with the author, a type line with date, preview text,
     * image grid, labels and the linked title. Every optional part is shown or hidden on each
     * bind, because holders are recycled from other rows.
     */
    class TimeLineAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_comment_timeline, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Applies the card's white, rounded, shadowed background; the long-press copy makes
            // the same call so both look alike.
            ShadowDrawable.setShadowDrawable(holder.llCommentShadow,
                    Color.parseColor("#FFFFFF"),
                    UiUtils.dip2px(getActivity(), 12),
                    Color.parseColor("#1A000000"),
                    UiUtils.dip2px(getActivity(), 8),
                    0,
                    UiUtils.dip2px(getActivity(), 2));
            final ContentObj obj = commentList.get(position);
            MovieObj movie = obj.getMovie();
            AVUser user = obj.getOwner();
            // Posts whose owner has no header image show a fixed default avatar.
            String headerUrl = user.getString("headerUrl");
            if (headerUrl != null && headerUrl.length() > 0) {
                holder.sdvHeader.setImageURI(Uri.parse(headerUrl));
            } else {
                headerUrl = "http://file.cdn.example/1508097ab64d9e84ae00.png";
            }
            holder.sdvHeader.setImageURI(Uri.parse(headerUrl));
            holder.tvUsername.setText(user.getUsername());
            // The four text-post types differ in their type line, whether the title shows and how
            // many preview lines fit: 7 for short posts and 3 for the titled kinds, which also
            // start with the image grid hidden.
            if (obj.getType() == ContentType.COMMENT) {
                holder.tvType.setText("发表了短评 · " + obj.getDateCreatedAt());
                holder.tvTitle.setVisibility(View.GONE);
                holder.tvContent.setMaxLines(7);
            }
            if (obj.getType() == ContentType.CONTENT) {
                holder.tvType.setText("发表了动态 · " + obj.getDateCreatedAt());
                holder.tvTitle.setVisibility(View.GONE);
                holder.tvContent.setMaxLines(7);
            }
            if (obj.getType() == ContentType.COMMENT_ARTICLE) {
                holder.tvType.setText("发表了长评 · " + obj.getDateCreatedAt());
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(obj.getTitle());
                holder.tvContent.setMaxLines(3);
                holder.rvContentImg.setVisibility(View.GONE);
            }
            if (obj.getType() == ContentType.ARTICLE) {
                holder.tvType.setText("发表了文章 · " + obj.getDateCreatedAt());
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(obj.getTitle());
                holder.tvContent.setMaxLines(3);
                holder.rvContentImg.setVisibility(View.GONE);
            }
            // A recommendation names the kind of title it recommends, with tv, movie and book
            // mapped to Chinese labels and any other value shown as it is, and hides the text body
            // so only the linked-title block remains.
            if (obj.getType() == ContentType.RECOMMEND) {//推荐
                if (movie != null) {
                    String subType = movie.getSubType();
                    if (subType != null) {
                        if (subType.equals("tv")) {
                            subType = "电视剧";
                        } else if (subType.equals("movie")) {
                            subType = "电影";
                        } else if (subType.equals("book")) {
                            subType = "漫画";
                        }
                    } else {
                        subType = "";
                    }
                    holder.tvType.setText("推荐了" + subType + " · " + obj.getDateCreatedAt());
                    holder.llCommentContent.setVisibility(View.GONE);
                }
            } else {
                holder.llCommentContent.setVisibility(View.VISIBLE);
            }
            // The preview goes through getTextFromMarkdown, so Markdown marks and image links
            // never show raw.
            holder.tvContent.setText(getTextFromMarkdown(obj.getContent()));//剖析内容
            // Pictures make the grid visible even for the article types hidden above, since this
            // step runs after those branches.
            ArrayList<AVFile> pics = (ArrayList<AVFile>) obj.getPics();
            if (pics != null && pics.size() > 0) {
                holder.rvContentImg.setVisibility(View.VISIBLE);
                // Column count: 1 picture gives 1 column, 4 give a 2 by 2 grid, and any other
                // count uses 3, so 2 pictures sit in one row of 3 columns. A new layout manager
                // and adapter are made on every bind.
                int span = pics.size() == 1 ? 1 : 3;
                span = pics.size() == 4 ? 2 : span;
                GridLayoutManager manager = new GridLayoutManager(getActivity(), span);
                holder.rvContentImg.setLayoutManager(manager);
                NineGridImageAdapter adapter = new NineGridImageAdapter(getActivity(), pics, 64, span);
                holder.rvContentImg.setAdapter(adapter);
            } else {
                holder.rvContentImg.setVisibility(View.GONE);
            }
            // Labels get a fresh horizontal list on each bind, and the row is hidden when there
            // are none.
            List<ContentLabelObj> labels = obj.getLabel();
            if (labels != null && labels.size() != 0) {
                holder.rvContentLabel.setVisibility(View.VISIBLE);
                LinearLayoutManager labelManager = new LinearLayoutManager(getActivity());
                labelManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.rvContentLabel.setLayoutManager(labelManager);
                LabelAdapter labelAdapter = new LabelAdapter(getActivity(), labels);
                holder.rvContentLabel.setAdapter(labelAdapter);
            } else {
                holder.rvContentLabel.setVisibility(View.GONE);
            }
            // Tapping the card opens ContentDetailsActivity for short posts and
            // ArticleDetailsActivity for every other type; the object id is added only when it is
            // non-empty.
            holder.cvCommentView.setOnClickListener(v -> {
                Intent intent;
                if (obj.getType() == ContentType.COMMENT || obj.getType() == ContentType.CONTENT) {
                    intent = new Intent(getActivity(), ContentDetailsActivity.class);
                } else {
                    intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                }
                String objectId = obj.getObjectId();
                if (objectId != null && objectId.length() > 0) {
                    intent.putExtra("contentObjId", objectId);
                }
                startActivity(intent);
            });
            if (movie != null) {
                holder.llCommentMovie.setVisibility(View.VISIBLE);
                // The title block opens MovieDetailsActivity with the MovieObj itself, its
                // objectId, and its dbId when one is present.
                holder.llCommentMovie.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), MovieDetailsActivity.class);
                    String dbId = obj.getMovie().getDbId();
                    if (dbId != null && dbId.length() > 0) {
                        intent.putExtra("movieId", dbId);
                    }
                    intent.putExtra("movie", obj.getMovie());
                    intent.putExtra("objectId", obj.getMovie().getObjectId());
                    startActivity(intent);
                });

                // The same poster URL fills the sharp thumbnail and, after 25 blur passes of
                // radius 20, the block's background.
                if (movie.getImagesLUrl() != null) {
                    holder.sdvCommentMovieImg.setImageURI(obj.getMovie().getImagesLUrl());
                    showUrlBlur(holder.sdvCommentMovieBg, obj.getMovie().getImagesLUrl(), 25, 20);
                }
                holder.tvCommentMovieTitle.setText(movie.getTitle());
                // The recommend count is appended only when it is above zero.
                if (movie.getUpCount() > 0) {
                    holder.tvRecommend.setText("共" + movie.getWatched() + "看过，" + movie.getUpCount() + "人推荐");
                } else {
                    holder.tvRecommend.setText("共" + movie.getWatched() + "看过");
                }
            } else {
                holder.llCommentMovie.setVisibility(View.GONE);
            }
            // Long press builds the focus overlay. These values locate the card on screen and
            // measure the space left below it: spaceHeight = window height - (card top - status
            // bar + card height) - 56dp bar. Example: window 2000px, status bar 60, card top 1500,
            // card height 400 and bar 168 give 2000 - 1840 - 168 = -8, so the menu does not fit
            // below.
            holder.cvCommentView.setOnLongClickListener(v -> {
                int windowHeight = UiUtils.getWindowHeight(getActivity());
                int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
                int viewMeasuredHeight = holder.llComment.getMeasuredHeight();
                int navBarHeight = UiUtils.dip2px(getActivity(), 56);
                int menuHeight = UiUtils.dip2px(getActivity(), 84);
                int[] location = new int[2];
                holder.llComment.getLocationOnScreen(location);
                int viewYHeight = Math.abs(location[1]);
                System.out.println("windowHeight：" + windowHeight);
                System.out.println("statusBarHeight：" + statusBarHeight);
                System.out.println("viewMeasuredHeight：" + viewMeasuredHeight);
                System.out.println("navBarHeight：" + navBarHeight);
                System.out.println("viewYHeight：" + viewYHeight);
                int spaceHeight = windowHeight - (viewYHeight - statusBarHeight + viewMeasuredHeight) - navBarHeight;
                // The backdrop is a screenshot of root shrunk to a tenth and blurred at radius 25;
                // shrinking first leaves far fewer pixels to blur.
                Bitmap bitmap = UiUtils.getSmallSizeBitmap(UiUtils.normalShot(root), 0.1f);
                Bitmap bitmapBlur = UiUtils.blur(getActivity(), bitmap, 25f);
                flShowItemBg.setBackground(new BitmapDrawable(bitmapBlur));
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
                alphaAnimation.setDuration(200L);
                flShowItemBg.setVisibility(View.VISIBLE);
                flShowItemBg.startAnimation(alphaAnimation);
                // A fresh item view, not the recycled holder, is filled from the same row so the
                // copy can sit in the overlay while the list keeps its own card.
                View viewItem = View.inflate(getActivity(), R.layout.item_comment_timeline, null);
                SimpleDraweeView sdvHeader = viewItem.findViewById(R.id.iv_comment_header);
                TextView tvUsername = viewItem.findViewById(R.id.tv_comment_username);
                TextView tvType = viewItem.findViewById(R.id.tv_comment_type);
                TextView tvTitle = viewItem.findViewById(R.id.tv_comment_title);
                TextView tvRecommend = viewItem.findViewById(R.id.tv_comment_movie_recommend);
                TextView tvContent = viewItem.findViewById(R.id.tv_comment_content);
                SimpleDraweeView sdvCommentMovieImg = viewItem.findViewById(R.id.iv_comment_movie_img);
                SimpleDraweeView sdvCommentMovieBg = viewItem.findViewById(R.id.iv_comment_movie_bg);
                TextView tvCommentMovieTitle = viewItem.findViewById(R.id.tv_comment_movie_title);
                CardView cvWatchView = viewItem.findViewById(R.id.cv_watch_view);
                LinearLayout llCommentShadow = viewItem.findViewById(R.id.ll_comment_shadow);
                FrameLayout llCommentMovie = viewItem.findViewById(R.id.ll_comment_movie);
                RecyclerView rvCommentImg = viewItem.findViewById(R.id.rv_content_img);
                RecyclerView rvCommentLabel = viewItem.findViewById(R.id.rv_content_label);
                ShadowDrawable.setShadowDrawable(llCommentShadow,
                        Color.parseColor("#FFFFFF"),
                        UiUtils.dip2px(getActivity(), 12),
                        Color.parseColor("#1A000000"),
                        UiUtils.dip2px(getActivity(), 8),
                        0,
                        UiUtils.dip2px(getActivity(), 2));
                String newHeaderUrl = user.getString("headerUrl");
                sdvHeader.setImageURI(Uri.parse(newHeaderUrl == null || newHeaderUrl.length() == 0
                        ? "http://file.cdn.example/1508097ab64d9e84ae00.png" : newHeaderUrl));
                tvUsername.setText(user.getUsername());
                if (obj.getType() == ContentType.COMMENT) {
                    tvType.setText("发表了短评 · " + obj.getDateCreatedAt());
                    tvTitle.setVisibility(View.GONE);
                    tvContent.setMaxLines(7);
                }
                if (obj.getType() == ContentType.CONTENT) {
                    tvType.setText("发表了动态 · " + obj.getDateCreatedAt());
                    tvTitle.setVisibility(View.GONE);
                    tvContent.setMaxLines(7);
                }
                if (obj.getType() == ContentType.COMMENT_ARTICLE) {
                    tvType.setText("发表了长评 · " + obj.getDateCreatedAt());
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(obj.getTitle());
                    tvContent.setMaxLines(3);
                    rvCommentImg.setVisibility(View.GONE);
                }
                if (obj.getType() == ContentType.ARTICLE) {
                    tvType.setText("发表了文章 · " + obj.getDateCreatedAt());
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(obj.getTitle());
                    tvContent.setMaxLines(3);
                    rvCommentImg.setVisibility(View.GONE);
                }
                tvContent.setText(getTextFromMarkdown(obj.getContent()));//剖析内容
                ArrayList<AVFile> newpics = (ArrayList<AVFile>) obj.getPics();
                if (newpics != null && newpics.size() > 0) {
                    rvCommentImg.setVisibility(View.VISIBLE);
                    int span = newpics.size() == 1 ? 1 : 3;
                    span = newpics.size() == 4 ? 2 : span;
                    GridLayoutManager manager = new GridLayoutManager(getActivity(), span);
                    rvCommentImg.setLayoutManager(manager);
                    NineGridImageAdapter adapter = new NineGridImageAdapter(getActivity(), newpics, 64, span);
                    rvCommentImg.setAdapter(adapter);
                } else {
                    rvCommentImg.setVisibility(View.GONE);
                }
                List<ContentLabelObj> newLabels = obj.getLabel();
                if (newLabels != null && newLabels.size() != 0) {
                    rvCommentLabel.setVisibility(View.VISIBLE);
                    LinearLayoutManager labelManager = new LinearLayoutManager(getActivity());
                    labelManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    rvCommentLabel.setLayoutManager(labelManager);
                    LabelAdapter labelAdapter = new LabelAdapter(getActivity(), newLabels);
                    rvCommentLabel.setAdapter(labelAdapter);
                } else {
                    rvCommentLabel.setVisibility(View.GONE);
                }
                if (movie != null) {
                    llCommentMovie.setVisibility(View.VISIBLE);
                    if (movie.getImagesLUrl() != null) {
                        sdvCommentMovieImg.setImageURI(obj.getMovie().getImagesLUrl());
                        showUrlBlur(sdvCommentMovieBg, obj.getMovie().getImagesLUrl(), 25, 20);
                    }
                    tvCommentMovieTitle.setText(movie.getTitle());
                    if (movie.getUpCount() > 0) {
                        tvRecommend.setText("共" + movie.getWatching() + "在看，" + movie.getUpCount() + "人推荐");
                    } else {
                        tvRecommend.setText("共" + movie.getWatching() + "在看");
                    }
                } else {
                    llCommentMovie.setVisibility(View.GONE);
                }
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(v.getLayoutParams());//取控件当前的布局参数
                // Setting the copy's top to the card's screen y minus the status bar height puts
                // it exactly over the original card.
                marginLayoutParams.setMargins(0, Math.abs(location[1]) - statusBarHeight, 0, 0);// 控件的Y轴坐标
                DisplayMetrics outMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginLayoutParams);//使用layoutParams
                viewItem.setLayoutParams(layoutParams);//赋值
                View viewMenu = View.inflate(getActivity(), R.layout.layout_time_line_menu, null);
                View vCopy = viewMenu.findViewById(R.id.cv_menu_copy);
                View vEdit = viewMenu.findViewById(R.id.cv_menu_edit);
                View vDel = viewMenu.findViewById(R.id.cv_menu_del);
                // Edit and delete appear only when the signed-in user owns the post or has the
                // isAdmin flag; copy is always offered.
                if(!currentUser.equals(obj.getOwner()) && !currentUser.getBoolean("isAdmin")){
                    vEdit.setVisibility(View.GONE);
                    vDel.setVisibility(View.GONE);
                }
                // Every menu action first closes the overlay exactly as a tap on the backdrop
                // does.
                vCopy.setOnClickListener(view -> {
                    flShowItem.removeAllViews();
                    flShowItemBg.setBackground(null);
                    flShowItemBg.setVisibility(View.GONE);
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the raw Markdown content, not the stripped preview.
                    cmb.setText(obj.getContent());
                    Toast.makeText(getActivity(), "已经复制到剪贴板", Toast.LENGTH_LONG).show();
                });
                // Short posts open EditContentActivity and other types EditArticleActivity, each
                // given the post and its linked movie, with request code 100.
                vEdit.setOnClickListener(view -> {
                    flShowItem.removeAllViews();
                    flShowItemBg.setBackground(null);
                    flShowItemBg.setVisibility(View.GONE);
                    Intent intent;
                    if (obj.getType() == ContentType.COMMENT || obj.getType() == ContentType.CONTENT) {
                        intent = new Intent(getActivity(), EditContentActivity.class);
                    } else {
                        intent = new Intent(getActivity(), EditArticleActivity.class);
                    }
                    intent.putExtra("movie", movie);
                    intent.putExtra("myContent", obj);
                    startActivityForResult(intent, 100);
                });
                // Delete asks for confirmation through the shared sheet. Only a successful delete
                // reloads the timeline through refreshComment; an error changes nothing on screen.
                vDel.setOnClickListener(view -> {
                    flShowItem.removeAllViews();
                    flShowItemBg.setBackground(null);
                    flShowItemBg.setVisibility(View.GONE);
                    showSheetView("删除", "确定删除此评论吗？此操作不可恢复", "取消", null, "删除",
                            sheetButton -> {
                                uiSheetView.dismiss();
                                obj.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            refreshComment();
                                        }
                                    }
                                });
                            }, true, 0);
                });
                ViewGroup.MarginLayoutParams marginLayoutParamsMenu = new ViewGroup.MarginLayoutParams(v.getLayoutParams());//取控件当前的布局参数
                TranslateAnimation translateAnimation;
                // The menu goes above the card only when the space below is smaller than both the
                // card's top offset and the menu height. It then starts one of its own heights
                // lower and slides up into place; otherwise it sits under the card and slides
                // down. Continuing the example at 3x density: -8 is below both 1500 and 252, so
                // the top margin is 1500 - 60 - 252 = 1188.
                if (spaceHeight < viewYHeight && spaceHeight < menuHeight) {
                    marginLayoutParamsMenu.setMargins(0, Math.abs(location[1]) - statusBarHeight - menuHeight, 0, 0);// 控件的Y轴坐标
                    translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_SELF, 1f,
                            Animation.RELATIVE_TO_SELF, 0f);
                } else {
                    marginLayoutParamsMenu.setMargins(0, Math.abs(location[1]) - statusBarHeight + viewMeasuredHeight, 0, 0);// 控件的Y轴坐标
                    translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_SELF, -1f,
                            Animation.RELATIVE_TO_SELF, 0f);
                }
                DisplayMetrics outMetricsMenu = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetricsMenu);
                LinearLayout.LayoutParams layoutParamsMenu = new LinearLayout.LayoutParams(marginLayoutParamsMenu);//使用layoutParams
                viewMenu.setLayoutParams(layoutParamsMenu);//赋值
                translateAnimation.setDuration(200L);
                viewMenu.startAnimation(translateAnimation);
                // Old overlay contents are removed first, and the menu is inserted at index 0 so
                // it is drawn beneath the card copy as it slides out from behind it.
                flShowItem.removeAllViews();
                flShowItem.addView(viewItem);
                flShowItem.addView(viewMenu, 0);
                // The copy grows to 103% about its centre, and fillAfter keeps it enlarged after
                // the 200 ms animation.
                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        1.0f, 1.03f, // 动画起始时 X 坐标上的伸缩尺寸 和 终点时 X 坐标上的伸缩尺寸
                        1.0f, 1.03f, // 动画起始时 Y 坐标上的伸缩尺寸 和 终点时 Y 坐标上的伸缩尺寸
                        Animation.RELATIVE_TO_SELF, 0.5f, // 中心点
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(200L);
                scaleAnimation.setFillAfter(true);
                viewItem.startAnimation(scaleAnimation);
                // Returning true consumes the long press so the card's click does not also fire.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first timeline query has stored a list.
            return commentList != null ? commentList.size() : 0;
        }
    }

    /**
     * Caches the card's child views once per inflated item; cvCommentView is the card that takes
     * taps and long presses.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llCommentShadow;
        LinearLayout llComment;
        LinearLayout llCommentContent;
        SimpleDraweeView sdvHeader;
        TextView tvUsername;
        TextView tvType;
        TextView tvTitle;
        TextView tvRecommend;
        TextView tvContent;
        FrameLayout llCommentMovie;
        SimpleDraweeView sdvCommentMovieImg;
        SimpleDraweeView sdvCommentMovieBg;
        TextView tvCommentMovieTitle;
        ImageView ivCommentMenu;
        RecyclerView rvContentImg;
        RecyclerView rvContentLabel;
        CardView cvCommentView;

        public ViewHolder(View itemView) {
            super(itemView);
            llCommentShadow = itemView.findViewById(R.id.ll_comment_shadow);
            llComment = itemView.findViewById(R.id.ll_comment);
            llCommentContent = itemView.findViewById(R.id.ll_comment_content);
            sdvHeader = itemView.findViewById(R.id.iv_comment_header);
            tvUsername = itemView.findViewById(R.id.tv_comment_username);
            tvType = itemView.findViewById(R.id.tv_comment_type);
            tvTitle = itemView.findViewById(R.id.tv_comment_title);
            tvRecommend = itemView.findViewById(R.id.tv_comment_movie_recommend);
            tvContent = itemView.findViewById(R.id.tv_comment_content);
            llCommentMovie = itemView.findViewById(R.id.ll_comment_movie);
            sdvCommentMovieImg = itemView.findViewById(R.id.iv_comment_movie_img);
            sdvCommentMovieBg = itemView.findViewById(R.id.iv_comment_movie_bg);
            tvCommentMovieTitle = itemView.findViewById(R.id.tv_comment_movie_title);
            ivCommentMenu = itemView.findViewById(R.id.iv_comment_menu);
            rvContentImg = itemView.findViewById(R.id.rv_content_img);
            rvContentLabel = itemView.findViewById(R.id.rv_content_label);
            cvCommentView = itemView.findViewById(R.id.cv_watch_view);
        }
    }

    /**
     * Trending strip bound straight from tmdbHotModel, so it must only be attached after that
     * field holds a non-empty result list.
     */
    class HotAdapter extends RecyclerView.Adapter<MovieHolder> {

        @Override
        public MovieHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_movie_title, parent, false);
            return new MovieHolder(view);
        }

        @Override
        public void onBindViewHolder(final MovieHolder holder, int position) {
            final TMDBHotModel.ResultsBean obj = tmdbHotModel.getResults().get(position);
            if (obj != null) {
                // TMDB items without a title fall back to their name, and the poster URL is the
                // helper's image base URL followed by poster_path.
                if (obj.getTitle() == null || obj.getTitle().isEmpty()) {
                    holder.tvMovieTitle.setText(obj.getName());
                } else {
                    holder.tvMovieTitle.setText(obj.getTitle());
                }
                Uri uri = Uri.parse(OnlineDataHelper.Companion.getTMDB_HEADER_IMG_URL() + obj.getPoster_path());
                holder.sdvMovieImg.setImageURI(uri);
                // Opens MovieDetailsActivity by TMDB id and media type rather than by a backend
                // object.
                holder.sdvMovieImg.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), MovieDetailsActivity.class);
                    intent.putExtra("tmdbId", obj.getId());
                    intent.putExtra("type", obj.getMedia_type());
                    startActivity(intent);
                });
            }
        }

        @Override
        public int getItemCount() {
            return tmdbHotModel.getResults().size();
        }
    }

    /**
     * Top-recommended strip over the list it is given at construction.
     */
    class MovieAdapter extends RecyclerView.Adapter<MovieHolder> {
        private List<MovieObj> movieObjList;

        public MovieAdapter(List<MovieObj> movieObjList) {
            this.movieObjList = movieObjList;
        }

        @Override
        public MovieHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_movie_title, parent, false);
            return new MovieHolder(view);
        }

        @Override
        public void onBindViewHolder(final MovieHolder holder, int position) {
            final MovieObj obj = movieObjList.get(position);
            if (obj != null) {
                holder.tvMovieTitle.setText(obj.getTitle());
                // A fixed placeholder image is used when the row has no image URL.
                holder.sdvMovieImg.setImageURI(Uri.parse(obj.getImagesLUrl() == null ? "http://file.cdn.example/d5d0bf567995ac208093.png" : obj.getImagesLUrl()));
                holder.sdvMovieImg.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), MovieDetailsActivity.class);
                    intent.putExtra("movie", obj);
                    intent.putExtra("objectId", obj.getObjectId());
                    startActivity(intent);
                });
            }
        }

        @Override
        public int getItemCount() {
            return movieObjList.size();
        }
    }

    /**
     * Holder shared by the trending and top-recommended strips, both of which inflate
     * item_movie_title.
     */
    class MovieHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvMovieImg;
        TextView tvMovieTitle;

        public MovieHolder(View itemView) {
            super(itemView);
            sdvMovieImg = itemView.findViewById(R.id.sdv_movie_img);
            tvMovieTitle = itemView.findViewById(R.id.tv_movie_title);
        }
    }

    /**
     * Collection strip that shows at most the first 10 rows of its list: 25 matches show 10, and 4
     * show 4.
     */
    class FavoriteAdapter extends RecyclerView.Adapter<FavoriteHolder> {
        private List<AVObject> objList;

        public FavoriteAdapter(List<AVObject> objList) {
            this.objList = objList;
        }

        @Override
        public FavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_title, parent, false);
            return new FavoriteHolder(view);
        }

        @Override
        public void onBindViewHolder(FavoriteHolder holder, int position) {
            final AVObject object = objList.get(position);
            if (object != null) {
                holder.tvFavoriteTitle.setText(object.getString("name"));
                String imageUrl = object.getString("imageUrl");
                // Collections without an imageUrl show the same fixed placeholder as the movie
                // strip.
                holder.sdvFavoriteImg.setImageURI(Uri.parse(imageUrl == null ? "http://file.cdn.example/d5d0bf567995ac208093.png" : imageUrl));
                holder.sdvFavoriteImg.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    // The whole collection object is passed to FavoriteActivity.
                    intent.putExtra("favorite", object);
                    startActivity(intent);
                });
            }
        }

        @Override
        public int getItemCount() {
            return objList.size() < 10 ? objList.size() : 10;
        }
    }

    class FavoriteHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvFavoriteImg;
        TextView tvFavoriteTitle;

        public FavoriteHolder(View itemView) {
            super(itemView);
            sdvFavoriteImg = itemView.findViewById(R.id.sdv_favorite_img);
            tvFavoriteTitle = itemView.findViewById(R.id.tv_favorite_title);
        }
    }
}
