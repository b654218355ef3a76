/*
 * Shows the signed-in user's published posts as a vertical, color-coded timeline and offers a
 * blurred overlay menu for starting new posts. Four top tiles open CommentActivity with a content
 * type, and the add button slides up three entries that open the editors or search. onResume calls
 * refreshComment, which reloads as many rows as are held, and load-more calls initComment, which
 * appends the next page of 20. Both queries write the shared commentList and skip and create the
 * adapter on first result; the adapter and setTimeLineColor read commentList directly.
 */
package com.echo.keepwatch.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.ArticleDetailsActivity;
import com.echo.keepwatch.activity.CommentActivity;
import com.echo.keepwatch.activity.ContentDetailsActivity;
import com.echo.keepwatch.activity.EditArticleActivity;
import com.echo.keepwatch.activity.EditContentActivity;
import com.echo.keepwatch.activity.SearchActivity;
import com.echo.keepwatch.adapter.LabelAdapter;
import com.echo.keepwatch.adapter.NineGridImageAdapter;
import com.echo.keepwatch.logic.ContentType;
import com.echo.keepwatch.object.ContentLabelObj;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.view.ShadowDrawable;
import com.echo.navigationbar.utils.StatusBarUtil;
import com.echo.navigationbar.utils.UiUtils;
import com.echo.navigationbar.view.UiSheetView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.melnykov.fab.FloatingActionButton;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so the four top tiles and three add-menu entries share the
 * single onClick switch.
 */
public class CreationFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays null until the first query callback creates it and attaches it to rvTimeLine; later
     * callbacks only notify it.
     */
    private CreationAdapter adapter;
    /**
     * Created on the first showSheetView call and reused by every later call.
     */
    public UiSheetView uiSheetView;
    private CoordinatorLayout root;
    private FrameLayout flContent;
    private RecyclerView rvTimeLine;
    private FloatingActionButton fab;
    private ImageView ivCreationAdd;
    private AVLoadingIndicatorView aiv;
    /**
     * Number of rows held in commentList and the offset of the next load-more page; initComment
     * raises it by each page size and refreshComment resets it to the list size.
     */
    private int skip = 0;
    /**
     * Null until the first successful non-empty result; refreshComment may replace the reference,
     * so other code must read the field rather than keep a copy.
     */
    private List<ContentObj> commentList;
    private LinearLayout llContentNull;
    /**
     * Read once when the view is created; both queries filter "owner" by this user.
     */
    private AVUser currentUser;
    private RefreshLayout refreshLayout;
    private FrameLayout flTopContent;
    private FrameLayout flTopArticle;
    private FrameLayout flTopMovieComment;
    private FrameLayout flTopDraft;
    private LinearLayout llTopContent;
    private LinearLayout llTopArticle;
    private LinearLayout llTopComment;
    private LinearLayout llTopDraft;
    private FrameLayout flTopContentBg;
    private FrameLayout flTopArticleBg;
    private FrameLayout flTopMovieCommentBg;
    private FrameLayout flTopDraftBg;
    private FrameLayout flShowBg;
    private LinearLayout llAddContent;
    private LinearLayout llAddArticle;
    private LinearLayout llAddFolder;
    /**
     * Set by showAddMenu and cleared by hideAddMenu, so the hide animations run at most once per
     * opening.
     */
    private boolean isMenuShow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the returned view is attached by the fragment manager.
        View view = View.inflate(getActivity(), R.layout.fragment_creation, null);
        // Fetched before init so the user is known by the time any query runs.
        currentUser = AVUser.getCurrentUser();
        init(view);
        return view;
    }

    //初始化
    private void init(View view) {
        root = view.findViewById(R.id.root);
        flContent = view.findViewById(R.id.fl_content);
        rvTimeLine = view.findViewById(R.id.rv_time_line);
        rvTimeLine.setLayoutManager(new LinearLayoutManager(getActivity()));
        fab = view.findViewById(R.id.fab);
        ivCreationAdd = view.findViewById(R.id.iv_creation_add);
        aiv = view.findViewById(R.id.aiv);
        // Top padding equals the status bar height so the content starts below the status bar.
        root.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Only load-more is wired here; each pull at the bottom fetches the next page from skip
        // through initComment.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            initComment();
        });
        llContentNull = view.findViewById(R.id.ll_content_null);
        flTopContent = view.findViewById(R.id.fl_top_creation_content);
        flTopArticle = view.findViewById(R.id.fl_top_creation_article);
        flTopMovieComment = view.findViewById(R.id.fl_top_creation_movie_comment);
        flTopDraft = view.findViewById(R.id.fl_creation_draft);
        llTopContent = view.findViewById(R.id.ll_top_creation_content);
        llTopArticle = view.findViewById(R.id.ll_top_creation_article);
        llTopComment = view.findViewById(R.id.ll_top_creation_movie_comment);
        llTopDraft = view.findViewById(R.id.ll_top_creation_draft);
        flTopContentBg = view.findViewById(R.id.fl_top_creation_content_bg);
        flTopArticleBg = view.findViewById(R.id.fl_top_creation_article_bg);
        flTopMovieCommentBg = view.findViewById(R.id.fl_top_creation_movie_comment_bg);
        flTopDraftBg = view.findViewById(R.id.fl_creation_draft_bg);
        // These four global-layout listeners are never removed, so each layout pass snapshots the
        // tile again and sets a blur of it (radius 25f) as the background of its matching bg
        // frame.
        flTopContent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Bitmap screenImage = UiUtils.getScreenImage(flTopContent);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(UiUtils.blur(getActivity(), screenImage, 25f));
            flTopContentBg.setBackground(bitmapDrawable);
        });
        flTopArticle.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Bitmap screenImage = UiUtils.getScreenImage(flTopArticle);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(UiUtils.blur(getActivity(), screenImage, 25f));
            flTopArticleBg.setBackground(bitmapDrawable);
        });
        flTopMovieComment.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Bitmap screenImage = UiUtils.getScreenImage(flTopMovieComment);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(UiUtils.blur(getActivity(), screenImage, 25f));
            flTopMovieCommentBg.setBackground(bitmapDrawable);
        });
        flTopDraft.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Bitmap screenImage = UiUtils.getScreenImage(flTopDraft);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(UiUtils.blur(getActivity(), screenImage, 25f));
            flTopDraftBg.setBackground(bitmapDrawable);
        });
        // Tapping the dimmed backdrop closes the add menu; hideAddMenu ignores the tap if the menu
        // is already hidden.
        flShowBg = view.findViewById(R.id.fl_show_item_bg);
        flShowBg.setOnClickListener(v -> hideAddMenu());
        llAddContent = view.findViewById(R.id.ll_add_content);
        llAddArticle = view.findViewById(R.id.ll_add_article);
        llAddFolder = view.findViewById(R.id.ll_add_folder);

        llTopContent.setOnClickListener(this);
        llTopArticle.setOnClickListener(this);
        llTopComment.setOnClickListener(this);
        llTopDraft.setOnClickListener(this);

        // Takes a shot of the whole root, passes it through getSmallSizeBitmap with 0.1f and blurs
        // it with radius 25f; the result becomes the full-screen backdrop behind the menu.
        ivCreationAdd.setOnClickListener(v -> {
            Bitmap bitmap = UiUtils.normalShot(root);
            Bitmap bitmapSmall = UiUtils.getSmallSizeBitmap(bitmap, 0.1f);
            Bitmap blurBitmap = UiUtils.blur(getActivity(), bitmapSmall, 25f);

            //设置背景
            BitmapDrawable bitmapDrawable = new BitmapDrawable(blurBitmap);
            flShowBg.setBackground(bitmapDrawable);
            flShowBg.setVisibility(View.VISIBLE);

            // The backdrop fades from 0.2 to full opacity over 400 ms while the menu entries start
            // sliding in.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
            alphaAnimation.setDuration(400);
            flShowBg.startAnimation(alphaAnimation);

            showAddMenu();
        });

        llAddContent.setOnClickListener(this);
        llAddArticle.setOnClickListener(this);
        llAddFolder.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Top tiles differ only in the contentType extra passed to CommentActivity; add-menu
        // entries first close the menu so the overlay animates away as the next screen opens.
        switch (view.getId()) {
            case R.id.ll_top_creation_content:
                Intent intentContent = new Intent(getActivity(), CommentActivity.class);
                intentContent.putExtra("contentType", ContentType.CONTENT);
                startActivity(intentContent);
                break;
            case R.id.ll_top_creation_article:
                Intent intentArticle = new Intent(getActivity(), CommentActivity.class);
                intentArticle.putExtra("contentType", ContentType.ARTICLE);
                startActivity(intentArticle);
                break;
            case R.id.ll_top_creation_movie_comment:
                Intent intentMovieComment = new Intent(getActivity(), CommentActivity.class);
                intentMovieComment.putExtra("contentType", ContentType.COMMENT);
                startActivity(intentMovieComment);
                break;
            case R.id.ll_top_creation_draft:
                Intent intentDraft = new Intent(getActivity(), CommentActivity.class);
                intentDraft.putExtra("contentType", ContentType.DRAFT);
                startActivity(intentDraft);
                break;
            case R.id.ll_add_content:
                hideAddMenu();
                startActivity(new Intent(getActivity(), EditContentActivity.class));
                break;
            case R.id.ll_add_article:
                hideAddMenu();
                startActivity(new Intent(getActivity(), EditArticleActivity.class));
                break;
            case R.id.ll_add_folder:
                hideAddMenu();
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    //显示菜单
    private void showAddMenu() {
        // Set before any animation so a backdrop tap during the slide-in can already close the
        // menu.
        isMenuShow = true;

        // Slides from one parent height below its spot to 0.01 of a parent height above it, with
        // no horizontal move; the article entry takes 300 ms.
        TranslateAnimation articleSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, -0.01f);
        articleSlideIn.setDuration(300);
        // One 400 ms animation shared by the content and folder entries, so both move in step and
        // land 100 ms after the article entry.
        TranslateAnimation contentAndFolderSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, -0.01f);
        contentAndFolderSlideIn.setDuration(400);

        llAddArticle.setVisibility(View.VISIBLE);
        // The listener set just below still fires, because a started animation only begins on the
        // view's next draw, after this method returns.
        llAddArticle.startAnimation(articleSlideIn);

        articleSlideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The other two entries are made visible and launched when the article slide
                // begins, so all three rise together.
                llAddContent.setVisibility(View.VISIBLE);
                llAddFolder.setVisibility(View.VISIBLE);
                llAddContent.startAnimation(contentAndFolderSlideIn);
                llAddFolder.startAnimation(contentAndFolderSlideIn);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    //隐藏菜单
    public void hideAddMenu() {
        // Does nothing when the menu is not open, so repeated backdrop taps or entry clicks are
        // harmless.
        if (isMenuShow) {
            isMenuShow = false;

            // Both slides move from the resting spot down by one parent height; content and folder
            // take 400 ms, the article entry 500 ms.
            TranslateAnimation contentAndFolderSlideOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1);
            contentAndFolderSlideOut.setDuration(400);
            TranslateAnimation articleSlideOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1);
            articleSlideOut.setDuration(500);

            llAddContent.startAnimation(contentAndFolderSlideOut);
            llAddFolder.startAnimation(contentAndFolderSlideOut);
            // Visibility goes to GONE right after the animation starts; showAddMenu sets VISIBLE
            // again before its own slide-in.
            llAddContent.setVisibility(View.GONE);
            llAddFolder.setVisibility(View.GONE);

            // Chains the exit: content and folder start it, the article slide starts with them,
            // and the article slide's start fades the backdrop.
            contentAndFolderSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // At 500 ms the article entry finishes 100 ms after the other two.
                    llAddArticle.startAnimation(articleSlideOut);
                    llAddArticle.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            articleSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The backdrop fades from full to zero opacity over 300 ms, so it is gone
                    // while the article entry is still sliding.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(300);
                    flShowBg.startAnimation(alphaAnimation);

                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Dropping the background releases the blurred screenshot; the next
                            // opening builds a fresh one.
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
    }

    //初始化评论
    private void initComment() {
        // Fetches one page of the user's posts, skipping rows whose isDraft equals true, with the
        // movie, label, pics and owner pointers filled in, newest first, 20 rows from offset skip.
        AVQuery<ContentObj> avQuery = AVQuery.getQuery(ContentObj.class);
        avQuery.whereEqualTo("owner", currentUser);
        avQuery.whereNotEqualTo("isDraft", true);
        avQuery.include("movie");
        avQuery.include("label");
        avQuery.include("pics");
        avQuery.include("owner");
        avQuery.limit(20);
        avQuery.skip(skip);
        avQuery.orderByDescending("createdAt");
        avQuery.findInBackground(new FindCallback<ContentObj>() {
            @Override
            public void done(List<ContentObj> list, AVException e) {
                // The loading indicator is hidden whatever the outcome.
                aiv.hide();
                // Only a successful, non-empty page changes state; on an error or an empty page
                // commentList and skip stay as they were, so the next load-more asks for the same
                // offset.
                if (e == null && list != null && list.size() > 0) {
                    if (commentList == null) {
                        commentList = new ArrayList<>();
                    }
                    // At offset zero the first page replaces anything already held instead of
                    // adding to it.
                    if (skip == 0) {
                        commentList.clear();
                    }
                    commentList.addAll(list);
                    // Advances by the rows actually returned: pages of 20 and then 7 leave skip at
                    // 27.
                    skip += list.size();
                }
                // Whichever query returns first creates the adapter; later callbacks only refresh
                // it.
                if (adapter == null) {
                    adapter = new CreationAdapter();
                    rvTimeLine.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Called on every outcome so the load-more footer always stops spinning.
                refreshLayout.finishLoadMore();
            }
        });
    }

    //刷新评论
    private void refreshComment() {
        // Same filter, includes and order as initComment, but always from offset zero.
        AVQuery<ContentObj> avQuery = AVQuery.getQuery(ContentObj.class);
        avQuery.whereEqualTo("owner", currentUser);
        avQuery.whereNotEqualTo("isDraft", true);
        avQuery.include("movie");
        avQuery.include("label");
        avQuery.include("pics");
        avQuery.include("owner");
        // Reloads as many rows as paging has loaded so far, so the list keeps its length on
        // resume; it asks for at least 20. Afterwards 'skip' is the number of rows now held, so
        // the next load-more continues after these rows.
        avQuery.limit(Math.max(skip, 20));
        // Newest first, so the reload covers the same top rows that paging has shown so far.
        avQuery.orderByDescending("createdAt");
        avQuery.findInBackground(new FindCallback<ContentObj>() {
            @Override
            public void done(List<ContentObj> list, AVException e) {
                aiv.hide();
                if (e == null && list != null &&
                        list.size() > 0) {
                    // Takes the returned list itself as commentList; later load-more pages are
                    // added to this list.
                    commentList = list;
                } else {
                    // A successful but empty result clears the list so the empty placeholder
                    // appears; on an error the old rows stay visible.
                    if (e == null && commentList != null) {
                        commentList.clear();
                    }
                }
                // Example: if the reload returns 25 rows, the next load-more asks for rows
                // starting at offset 25.
                skip = commentList == null ? 0 : commentList.size();
                if (adapter == null) {
                    adapter = new CreationAdapter();
                    rvTimeLine.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    //页面可见
    public void willBeDisplayed() {
        // flContent is only set in init, so calls that come before the view exists do nothing.
        if (flContent != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            flContent.startAnimation(fadeIn);
        }
    }

    //页面不可见
    public void willBeHidden() {
        if (flContent != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            flContent.startAnimation(fadeOut);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the list reflects posts created or changed while another
        // screen was in front.
        refreshComment();
    }

    //展示UiSheetView
    public void showSheetView(String title, String content, String leftButton,
                              View.OnClickListener leftButtonListener, String rightButton,
                              View.OnClickListener rightButtonListener, boolean isCancel, int type) {
        // The sheet is built once, with 0 as its second argument; every call then overwrites
        // title, message, positive button and cancelable before showing it with type.
        if (uiSheetView == null) {
            uiSheetView = new UiSheetView(getActivity(), 0);
        }
        uiSheetView.setTitle(title);
        uiSheetView.setMessage(content);
        // The negative button is only set when a label is given, while the positive button is set
        // on every call.
        if (leftButton != null) {
            uiSheetView.setNegativeButton(leftButton, leftButtonListener);
        }
        uiSheetView.setPositiveButton(rightButton, rightButtonListener);
        uiSheetView.setCancelable(isCancel);
        uiSheetView.show(type);
    }

    /**
     * Caches the views of one item_creation_comment row so binding does not search the layout
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View topLine;
        private ImageView centerPoint;
        private View bottomLine;
        private LinearLayout llCommentShadow;
        private CardView cvCommentContent;
        private LinearLayout llComment;
        private TextView tvDate;
        private TextView tvType;
        private TextView tvTitle;
        private TextView tvContent;
        private RecyclerView rvContentImg;
        private RecyclerView rvContentLabel;
        private LinearLayout llCommentMovie;

        public ViewHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.topLine);
            centerPoint = itemView.findViewById(R.id.centerPoint);
            bottomLine = itemView.findViewById(R.id.bottomLine);
            llCommentShadow = itemView.findViewById(R.id.ll_comment_shadow);
            cvCommentContent = itemView.findViewById(R.id.cv_comment_content);
            llComment = itemView.findViewById(R.id.ll_comment);
            tvDate = itemView.findViewById(R.id.tv_creation_date);
            tvType = itemView.findViewById(R.id.tv_comment_type);
            tvTitle = itemView.findViewById(R.id.tv_comment_title);
            tvContent = itemView.findViewById(R.id.tv_comment_content);
            rvContentImg = itemView.findViewById(R.id.rv_content_img);
            rvContentLabel = itemView.findViewById(R.id.rv_content_label);
            llCommentMovie = itemView.findViewById(R.id.ll_comment_movie);
        }
    }

    /**
     * Binds each ContentObj in commentList to one timeline row; its item count also drives the
     * empty placeholder.
     */
    class CreationAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_creation_comment, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Reads the shared field directly, so it must not be null or shorter than getItemCount
            // when rows are bound.
            ContentObj item = commentList.get(position);
            //控制 顶部时间轴竖线
            if (position == 0) {
                holder.topLine.setVisibility(View.INVISIBLE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }
            //控制 底部时间轴竖线
            if (position == commentList.size() - 1) {
                holder.bottomLine.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            ShadowDrawable.setShadowDrawable(holder.llCommentShadow, Color.parseColor("#FFFFFF"), UiUtils.dip2px(getActivity(), 8), Color.parseColor("#1a000000"), UiUtils.dip2px(getActivity(), 8), 0, UiUtils.dip2px(getActivity(), 2));
            //设置创建日期
            holder.tvDate.setText(item.getDateCreatedAtNotYear());
            // Short comments and posts show up to 7 lines of plain content with no title; the two
            // article types below show a title, 3 lines of Markdown-stripped text and hide the
            // image grid.
            if (item.getType() == ContentType.COMMENT) {
                holder.tvType.setText("发表了短评");
                holder.tvTitle.setVisibility(View.GONE);
                holder.tvContent.setMaxLines(7);
                holder.tvContent.setText(item.getContent());
            }
            if (item.getType() == ContentType.CONTENT) {
                holder.tvType.setText("发表了动态");
                holder.tvTitle.setVisibility(View.GONE);
                holder.tvContent.setMaxLines(7);
                holder.tvContent.setText(item.getContent());
            }
            if (item.getType() == ContentType.COMMENT_ARTICLE) {
                holder.tvType.setText("发表了长评");
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(item.getTitle());
                holder.tvContent.setMaxLines(3);
                holder.rvContentImg.setVisibility(View.GONE);
                holder.tvContent.setText(getTextFromMarkdown(item.getContent()));
            }
            if (item.getType() == ContentType.ARTICLE) {
                holder.tvType.setText("发表了文章");
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(item.getTitle());
                holder.tvContent.setMaxLines(3);
                holder.rvContentImg.setVisibility(View.GONE);
                holder.tvContent.setText(getTextFromMarkdown(item.getContent()));
            }
            // Run after the type texts so the line and point colors match the same item.
            setTimeLineColor(holder, position);

            // The image grid is decided again here from pics, so any item with pictures shows
            // them, even an article type hidden above.
            ArrayList<AVFile> pics = (ArrayList<AVFile>) item.getPics();
            if (pics != null && pics.size() > 0) {
                holder.rvContentImg.setVisibility(View.VISIBLE);
                int spanCount;
                // One picture uses one column, four use a 2-by-2 grid, any other count uses three
                // columns; for example 5 pictures fill two rows of 3.
                if (pics.size() == 1) {
                    spanCount = 1;
                } else if (pics.size() == 4) {
                    spanCount = 2;
                } else {
                    spanCount = 3;
                }
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
                holder.rvContentImg.setLayoutManager(gridLayoutManager);
                // A new layout manager and image adapter are built on each bind, so a recycled row
                // never keeps the previous item's pictures.
                NineGridImageAdapter nineGridImageAdapter = new NineGridImageAdapter(getActivity(), pics, 72,spanCount);
                holder.rvContentImg.setAdapter(nineGridImageAdapter);
            } else {
                holder.rvContentImg.setVisibility(View.GONE);
            }

            List<ContentLabelObj> label = item.getLabel();
            // && binds tighter than ||, so the label row shows when there is at least one label or
            // when a movie is set; with only a movie, label may reach LabelAdapter as null.
            if (label != null && label.size() != 0 || item.getMovie() != null) {
                holder.rvContentLabel.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.rvContentLabel.setLayoutManager(layoutManager);
                LabelAdapter labelAdapter = new LabelAdapter(getActivity(), label, item.getMovie());
                holder.rvContentLabel.setAdapter(labelAdapter);
            } else {
                holder.rvContentLabel.setVisibility(View.GONE);
            }

            // Short comments and posts open ContentDetailsActivity and the other types
            // ArticleDetailsActivity; a draft instead opens EditArticleActivity with the movie and
            // the item itself as extras.
            holder.cvCommentContent.setOnClickListener(view -> {
                Intent intent;
                if (item.getType() == ContentType.COMMENT || item.getType() == ContentType.CONTENT) {
                    intent = new Intent(getActivity(), ContentDetailsActivity.class);
                } else {
                    intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                }
                if (item.isDraft()) {
                    intent = new Intent(getActivity(), EditArticleActivity.class);
                    intent.putExtra("movie", item.getMovie());
                    intent.putExtra("myContent", item);
                }
                String objectId = item.getObjectId();
                // The object id is passed only when present and non-empty.
                if (objectId != null && objectId.length() > 0) {
                    intent.putExtra("contentObjId", objectId);
                }
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            // Besides returning the count, it shows the empty placeholder when there are no rows
            // and hides it otherwise, each time the count is asked for.
            if (commentList != null && commentList.size() > 0) {
                llContentNull.setVisibility(View.GONE);
                return commentList.size();
            } else {
                llContentNull.setVisibility(View.VISIBLE);
                return 0;
            }
        }
    }

    private void setTimeLineColor(ViewHolder holder, int position) {
        // For the first row previous is the row itself, so its hidden top line simply takes its
        // own color.
        ContentObj current = commentList.get(position);
        ContentObj previous = commentList.get(position != 0 ? position - 1 : position);
        // Both comment types use red, CONTENT blue and ARTICLE purple for the point and both line
        // segments.
        if (current.getType() == ContentType.COMMENT) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
            holder.bottomLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
            holder.centerPoint.setImageDrawable(getResources().getDrawable(R.drawable.bg_yuan_red));
        }
        if (current.getType() == ContentType.COMMENT_ARTICLE) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
            holder.bottomLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
            holder.centerPoint.setImageDrawable(getResources().getDrawable(R.drawable.bg_yuan_red));
        }
        if (current.getType() == ContentType.CONTENT) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            holder.bottomLine.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            holder.centerPoint.setImageDrawable(getResources().getDrawable(R.drawable.bg_yuan_blue));
        }
        if (current.getType() == ContentType.ARTICLE) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorPurple));
            holder.bottomLine.setBackgroundColor(getResources().getColor(R.color.colorPurple));
            holder.centerPoint.setImageDrawable(getResources().getDrawable(R.drawable.bg_yuan_purple));
        }
        // The top segment is then recolored by the item above, so the line joining two points
        // keeps the upper item's color; for example an ARTICLE under a CONTENT row gets a blue top
        // line with a purple point and bottom line.
        if (previous.getType() == ContentType.COMMENT) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
        if (previous.getType() == ContentType.COMMENT_ARTICLE) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
        if (previous.getType() == ContentType.CONTENT) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorBlue));
        }
        if (previous.getType() == ContentType.ARTICLE) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorPurple));
        }
    }


    /**
     * oldContent must not be null; it is cut down to a plain-text preview for the three-line row.
     */
    private String getTextFromMarkdown(String oldContent) {

        //转为普通字符串
        String newContent = oldContent.replaceAll("\n", "").replaceAll(" ", "").replaceAll("[*]", "").replaceAll(String.valueOf('#'), "").replaceAll("`", "").replaceAll("~", "").replaceAll(">", "").replaceAll("-", "");

        while (newContent.contains("![](http://")) {
            Log.i("Markdown格式化：1", newContent);

            int startIndex = newContent.indexOf("![](http");

            int pngEndIndex = newContent.indexOf(".png)");
            int jpgEndIndex = newContent.indexOf(".jpg)");
            if (pngEndIndex > startIndex && jpgEndIndex > startIndex) {
                if (pngEndIndex < jpgEndIndex) {
                    newContent = newContent.substring(0, startIndex) + "[图片]" + newContent.substring(pngEndIndex + 5, newContent.length());
                } else {
                    newContent = newContent.substring(0, startIndex) + "[图片]" + newContent.substring(jpgEndIndex + 5, newContent.length());
                }
            } else if (pngEndIndex > startIndex) {
                newContent = newContent.substring(0, startIndex) + "[图片]" + newContent.substring(pngEndIndex + 5, newContent.length());

            } else if (jpgEndIndex > startIndex) {
                newContent = newContent.substring(0, startIndex) + "[图片]" + newContent.substring(jpgEndIndex + 5, newContent.length());

            } else {
                // With no ending after the image start the link can't be cut out, so the loop
                // stops and the remainder stays as it is.
                break;
            }
        }

        return newContent;
    }

    /**
     * Loads url into the view through a request whose post-processor box-blurs the decoded image
     * iterations times with blurRadius.
     */
    public void showUrlBlur(SimpleDraweeView simpleDraweeView, String url, int iterations, int
            blurRadius) {
        try {
            Uri uri = Uri.parse(url);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                    .build();
            DraweeController controller = Fresco
                    .newDraweeControllerBuilder()
                    .setOldController(simpleDraweeView.getController())
                    .setImageRequest(request)
                    .build();
            simpleDraweeView.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
