/*
 * Shows the current user's posts as a vertical timeline list, filtered by the folder or content
 * type passed in the launching Intent. setContentView reads the extras, sets the title and
 * inflates the root view, then initView finds the child views and starts refreshComment.
 * refreshComment runs an AVQuery in the background and stores the result in commentList.
 * CreationAdapter and setTimeLineColor both read that shared list. onResume repeats the query, and
 * each result after the first only notifies the adapter that was created on the first result.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.logic.ContentType;
import com.echo.keepwatch.adapter.LabelAdapter;
import com.echo.keepwatch.adapter.NineGridImageAdapter;
import com.echo.keepwatch.model.DBMovieModel;
import com.echo.keepwatch.object.ContentFolderObj;
import com.echo.keepwatch.object.ContentLabelObj;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.util.MovieHelper;
import com.echo.keepwatch.view.ShadowDrawable;
import com.echo.navigationbar.utils.UiUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：单独影评列表Activity
 */

public class CommentActivity extends BaseActivity {

    /**
     * Root view inflated in setContentView; initView looks up every child view through it, so it
     * must be set first.
     */
    private View view;
    /**
     * Content type taken from the Intent, or -1 when the extra is absent; it picks both the title
     * and the query filter.
     */
    private int contentType;
    private LinearLayout llContentNull;
    /**
     * Stays null until a query succeeds; a failed query leaves the previous list in place, and
     * getItemCount treats null as empty.
     */
    private List<ContentObj> commentList;
    private RecyclerView rvTimeLine;
    private AVLoadingIndicatorView aiv;
    /**
     * Created only when the first query result arrives; later results reuse it.
     */
    private CreationAdapter adapter;
    /**
     * When present, the folder decides the filter and the title, and contentType is ignored in the
     * query.
     */
    private ContentFolderObj folderObj;

    @Override
    public View setContentView() {
        setTranslationZ(0);
        // Default title, kept when contentType is -1 or matches no case below; refreshComment
        // later swaps in the folder title when a folder is given.
        setTitle("我的动态");
        contentType = getIntent().getIntExtra("contentType", -1);
        folderObj = getIntent().getParcelableExtra("folderObj");
        view = View.inflate(activity, R.layout.activity_comment, null);
        switch (contentType) {
            case ContentType.DRAFT:
                setTitle("草稿箱");
                break;
            case ContentType.CONTENT:
                setTitle("我的动态");
                break;
            case ContentType.ARTICLE:
                setTitle("我的文章");
                break;
            // Long reviews and short reviews share one title.
            case ContentType.COMMENT_ARTICLE:
            case ContentType.COMMENT:
                setTitle("我的影评");
                break;
            default:
                break;
        }

        // Must run after the root view is inflated, because initView looks up children in it.
        initView();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initView() {
        llContentNull = view.findViewById(R.id.ll_content_null);
        rvTimeLine = view.findViewById(R.id.rv_creation_content);
        rvTimeLine.setLayoutManager(new LinearLayoutManager(activity));
        aiv = view.findViewById(R.id.aiv);

        // The first load starts here; onResume starts another.
        refreshComment();

    }

    /**
     * 刷新影评列表
     */
    private void refreshComment() {
        AVQuery<ContentObj> query = AVQuery.getQuery(ContentObj.class);
        // Folder branch: only non-draft items in this folder, of any type.
        if (folderObj != null) {
            query.whereEqualTo("folder", folderObj);
            query.whereEqualTo("isDraft", false);
            setTitle(folderObj.getTitle());
        } else {
            switch (contentType) {
                // No type filter; drafts are still dropped by the check after the switch.
                case -1:
                    break;
                case ContentType.DRAFT://草稿
                    query.whereEqualTo("isDraft", true);
                    break;
                case ContentType.COMMENT://短评
                case ContentType.COMMENT_ARTICLE://长评
                    // Both review kinds filter on isWithMovie instead of type, so any non-draft
                    // post tied to a movie matches, whatever its type.
                    query.whereEqualTo("isWithMovie", true);
                    break;
                default:
                    // Other types, for example ARTICLE, match on the stored type number.
                    query.whereEqualTo("type", contentType);
                    break;
            }
            if (contentType != ContentType.DRAFT) {
                // Uses not-equal-to-true instead of equal-to-false, so the test drops only records
                // explicitly marked as drafts.
                query.whereNotEqualTo("isDraft", true);
            }
        }
        // The owner filter applies in both branches, so only the signed-in user's posts are
        // listed.
        query.whereEqualTo("owner", AVUser.getCurrentUser());
        // Loads the pointed-to movie, labels, pictures and owner with each result, so binding can
        // read them without further fetches.
        query.include("movie");
        query.include("label");
        query.include("pics");
        query.include("owner");
        // Newest first, so position 0 is the top of the timeline.
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ContentObj>() {
            @Override
            public void done(List<ContentObj> list, AVException e) {
                // The indicator is hidden on success and failure alike.
                aiv.hide();
                if (e == null) {
                    commentList = list;
                }
                // The adapter is attached even after a failed first load; its getItemCount then
                // returns 0 and shows the empty placeholder.
                if (adapter == null) {
                    adapter = new CreationAdapter();
                    rvTimeLine.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * 设置不同类型的时间轴颜色
     */
    private void setTimeLineColor(ViewHolder holder, int position) {
        // The current item's type colours its dot and both lines. The previous item's type then
        // recolours only the top line, so the segment joining two dots matches the upper item. For
        // example, an ARTICLE just after a COMMENT gets a red top line with a purple dot and
        // bottom line. At position 0 the item is compared with itself, and its top line is hidden
        // anyway. A type outside these five leaves whatever colours the recycled holder had.
        ContentObj currentContent = commentList.get(position);
        ContentObj lastContent;
        if (position == 0) {
            lastContent = commentList.get(position);
        } else {
            lastContent = commentList.get(position - 1);
        }
        if (currentContent.getType() == ContentType.COMMENT) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
            holder.bottomLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
            holder.centerPoint.setImageDrawable(getResources().getDrawable(R.drawable.bg_yuan_red));
        }
        if (currentContent.getType() == ContentType.COMMENT_ARTICLE) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
            holder.bottomLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
            holder.centerPoint.setImageDrawable(getResources().getDrawable(R.drawable.bg_yuan_red));
        }
        if (currentContent.getType() == ContentType.CONTENT) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            holder.bottomLine.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            holder.centerPoint.setImageDrawable(getResources().getDrawable(R.drawable.bg_yuan_blue));
        }
        if (currentContent.getType() == ContentType.ARTICLE) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorPurple));
            holder.bottomLine.setBackgroundColor(getResources().getColor(R.color.colorPurple));
            holder.centerPoint.setImageDrawable(getResources().getDrawable(R.drawable.bg_yuan_purple));
        }
        if (currentContent.getType() == ContentType.RECOMMEND) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            holder.bottomLine.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            holder.centerPoint.setImageDrawable(getResources().getDrawable(R.drawable.bg_yuan_yellow));
        }
        if (lastContent.getType() == ContentType.COMMENT) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
        if (lastContent.getType() == ContentType.COMMENT_ARTICLE) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
        if (lastContent.getType() == ContentType.CONTENT) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorBlue));
        }
        if (lastContent.getType() == ContentType.ARTICLE) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorPurple));
        }
        if (lastContent.getType() == ContentType.RECOMMEND) {
            holder.topLine.setBackgroundColor(getResources().getColor(R.color.colorYellow));
        }
    }

    /**
     * 动态评论的ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of one item_creation_comment row: the timeline parts (top line, dot, bottom line),
         * the card, the texts and the nested image and label lists.
         */
        TextView tvDate, tvType, tvTitle, tvContent;
        View topLine, bottomLine;
        ImageView centerPoint;
        RecyclerView rvContentImg, rvContentLabel;
        LinearLayout llCommentShadow, llComment, llCommentMovie;
        CardView cvCommentContent;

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
     * 电影的ViewHolder
     */
    class MovieHolder extends RecyclerView.ViewHolder {

        CardView cvMovie;
        TextView tvMovieTitle, tvMovieYear, tvMovieActors;
        SimpleDraweeView sdvMovieImg;

        /**
         * Holds the views of a movie card layout; tvMovieYear is bound to the tv_watch_directer
         * id.
         */
        public MovieHolder(View itemView) {
            super(itemView);
            cvMovie = itemView.findViewById(R.id.cv_watch_view);
            tvMovieTitle = itemView.findViewById(R.id.tv_watch_title);
            tvMovieYear = itemView.findViewById(R.id.tv_watch_directer);
            tvMovieActors = itemView.findViewById(R.id.tv_watch_actors);
            sdvMovieImg = itemView.findViewById(R.id.iv_watch_img);
        }
    }

    /**
     * 动态列表的Adapter
     */
    class CreationAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types use this one layout; the type changes only what onBindViewHolder
            // puts inside the card.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_creation_comment, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Holders are recycled, so every visibility, text and line colour a later row could
            // differ in is set again on each bind.
            final ContentObj content = commentList.get(position);
            int type = getItemViewType(position);
            final MovieObj theMovie = content.getMovie();
            // The top line is hidden on the first row and the bottom line on the last, so the
            // timeline starts and ends at a dot; a single row hides both.
            if (position == 0) {
                holder.topLine.setVisibility(View.INVISIBLE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }
            if (position == commentList.size() - 1) {
                holder.bottomLine.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            //阴影
            ShadowDrawable.setShadowDrawable(holder.llCommentShadow, Color.parseColor("#FFFFFF"),
                    UiUtils.dip2px(activity, 8), Color.parseColor("#1A000000"), UiUtils.dip2px(activity, 8), 0,
                    UiUtils.dip2px(activity, 2));

            //设置时间
            holder.tvDate.setText(content.getDateCreatedAt());
            //设置动态类型
            if (content.getType() == ContentType.COMMENT) {
                // Short reviews and posts hide the title and allow seven lines of text.
                holder.tvType.setText("发表了短评");
                holder.tvTitle.setVisibility(View.GONE);
                holder.tvContent.setMaxLines(7);
            }
            if (content.getType() == ContentType.CONTENT) {
                holder.tvType.setText("发表了动态");
                holder.tvTitle.setVisibility(View.GONE);
                holder.tvContent.setMaxLines(7);
            }
            if (content.getType() == ContentType.COMMENT_ARTICLE) {
                // Long reviews and articles show a title, allow three lines and hide images here;
                // the pictures check further down sets image visibility again for every
                // non-recommend row.
                holder.tvType.setText("发表了长评");
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(content.getTitle());
                holder.tvContent.setMaxLines(3);
                holder.rvContentImg.setVisibility(View.GONE);
            }
            if (content.getType() == ContentType.ARTICLE) {
                holder.tvType.setText("发表了文章");
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(content.getTitle());
                holder.tvContent.setMaxLines(3);
                holder.rvContentImg.setVisibility(View.GONE);
            }
            if (content.getType() == ContentType.RECOMMEND) {
                // Recommend rows only change the type label here; their card body is rebuilt in
                // the type 0 branch.
                holder.tvType.setText("推荐了");
            }

            //设置时间轴颜色
            setTimeLineColor(holder, position);
            // Type 0 comes from getItemViewType for RECOMMEND rows; each bind clears the card's
            // children and adds a freshly inflated movie layout.
            if (type == 0) {
                //推荐电影，复用
                holder.cvCommentContent.removeAllViews();
                View commentMovieView = View.inflate(activity, R.layout.item_recommend_movie, null);
                LinearLayout llMovieView = commentMovieView.findViewById(R.id.ll_add_view);
                TextView tvMovieTitle = commentMovieView.findViewById(R.id.tv_watch_title);
                TextView tvMovieYear = commentMovieView.findViewById(R.id.tv_watch_directer);
                TextView tvMovieActors = commentMovieView.findViewById(R.id.tv_watch_actors);
                SimpleDraweeView sdvMovieImg = commentMovieView.findViewById(R.id.iv_watch_img);
                //设置电影信息
                tvMovieTitle.setText(theMovie.getTitle());
                // A null year leaves the year text as the layout provides it.
                if (theMovie.getYear() != null) {
                    tvMovieYear.setText(theMovie.getYear());
                }
                //电影主演信息
                List<DBMovieModel.CastsBean> castList = MovieHelper.getCastsFromMovieObj(theMovie);
                // Names are joined with a trailing "，", and the last character is then cut off.
                // For example, casts A and B give "演员：A，B，", which becomes "演员：A，B". If every name
                // is null, "演员：" loses its colon and becomes "演员".
                if (castList != null && castList.size() > 0) {
                    String castText = "演员：";
                    for (DBMovieModel.CastsBean cast : castList) {
                        if (cast.getName() != null) {
                            castText += cast.getName() + "，";
                        }
                    }
                    tvMovieActors.setText(castText.substring(0, castText.length() - 1));
                } else {
                    tvMovieActors.setText("演员");
                }
                //电影图片
                sdvMovieImg.setImageURI(Uri.parse(theMovie.getImagesLUrl()));
                //影评电影布局的点击事件
                llMovieView.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("movie", theMovie);
                    intent.putExtra("objectId", theMovie.getObjectId());
                    startActivity(intent);
                });
                holder.cvCommentContent.addView(commentMovieView);
            } else {
                //不是推荐电影，就是影评、动态

                //设置影评内容
                holder.tvType.setVisibility(View.GONE);
                holder.tvContent.setText(getTextFromMarkdown(content.getContent()));

                //设置图片链接
                ArrayList<AVFile> imgs = (ArrayList<AVFile>) content.getPics();
                if (imgs != null && imgs.size() > 0) {
                    holder.rvContentImg.setVisibility(View.VISIBLE);
                    int spanCount;
                    // One picture uses one column, exactly four use a 2x2 grid, and any other
                    // count uses three columns, for example 2 or 5 pictures in three columns.
                    if (imgs.size() == 1) {
                        spanCount = 1;
                    } else {
                        spanCount = imgs.size() == 4 ? 2 : 3;
                    }
                    GridLayoutManager manager = new GridLayoutManager(activity, spanCount);
                    holder.rvContentImg.setLayoutManager(manager);
                    NineGridImageAdapter mAdapter = new NineGridImageAdapter(activity, imgs, 72, spanCount);
                    holder.rvContentImg.setAdapter(mAdapter);
                } else {
                    holder.rvContentImg.setVisibility(View.GONE);
                }

                List<ContentLabelObj> contentLabel = content.getLabel();
                // The label row shows when there are labels or a linked movie, so LabelAdapter may
                // receive a null or empty label list together with a movie.
                if ((contentLabel != null && contentLabel.size() != 0) || theMovie != null) {
                    //如果选择了标签，或者选择了电影，就显示标签
                    holder.rvContentLabel.setVisibility(View.VISIBLE);
                    //页面布局为水平布局
                    LinearLayoutManager manager = new LinearLayoutManager(activity);
                    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    holder.rvContentLabel.setLayoutManager(manager);
                    LabelAdapter mAdapter = new LabelAdapter(activity, contentLabel, theMovie);
                    holder.rvContentLabel.setAdapter(mAdapter);
                } else {
                    holder.rvContentLabel.setVisibility(View.GONE);
                }

                //影评的点击事件，进入影评界面
                holder.cvCommentContent.setOnClickListener(v -> {
                    // Short reviews and posts open ContentDetailsActivity and every other type
                    // opens ArticleDetailsActivity. A draft replaces either choice with
                    // EditArticleActivity, carrying the movie and the content object.
                    Intent intent = null;
                    if (content.getType() == ContentType.COMMENT || content.getType() == ContentType.CONTENT) {
                        intent = new Intent(activity, ContentDetailsActivity.class);
                    } else {
                        intent = new Intent(activity, ArticleDetailsActivity.class);
                    }
                    if (content.isDraft()) {
                        intent = new Intent(activity, EditArticleActivity.class);
                        intent.putExtra("movie", theMovie);
                        intent.putExtra("myContent", content);
                    }
                    String objectId = content.getObjectId();
                    // The objectId extra is added only when it is non-null and non-empty.
                    if (objectId != null && objectId.length() > 0) {
                        intent.putExtra("contentObjId", objectId);
                    }
                    startActivity(intent);
                });
            }

        }

        @Override
        public int getItemViewType(int position) {
            // RECOMMEND rows are type 0 and everything else is type 1; onBindViewHolder branches
            // on this value.
            if (commentList.get(position).getType() == ContentType.RECOMMEND) {
                //电影推荐，复用
                return 0;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            // As a side effect of each count request, shows the empty placeholder when the list is
            // null or empty and hides it otherwise.
            if (commentList != null && commentList.size() > 0) {
                llContentNull.setVisibility(View.GONE);
                return commentList.size();
            } else {
                llContentNull.setVisibility(View.VISIBLE);
            }
            return 0;
        }
    }

    /**
     * 去掉Markdown标记，图片链接替换为[图片]
     */
    private String getTextFromMarkdown(String markdown) {
        // Requires a non-null string. It first strips newlines, spaces and the markdown characters
        // *, #, `, ~, > and -. The asterisk is written as the class [*] because a bare * is not a
        // valid regex. Removing spaces first means image URLs can hold no spaces by the time the
        // loop below scans them.
        markdown = markdown.replaceAll("\n", "");
        markdown = markdown.replaceAll(" ", "");
        markdown = markdown.replaceAll("[*]", "");
        markdown = markdown.replaceAll(String.valueOf('#'), "");
        markdown = markdown.replaceAll("`", "");
        markdown = markdown.replaceAll("~", "");
        markdown = markdown.replaceAll(">", "");
        markdown = markdown.replaceAll("-", "");
        while (markdown.contains("![](http://")) {
            Log.i("Markdown格式化：" + 1, markdown);
            int start = markdown.indexOf("![](http");
            int end_png = markdown.indexOf(".png)");
            int end_jpg = markdown.indexOf(".jpg)");
            if (end_png > start && end_jpg > start) {
                if (end_png < end_jpg) {
                    markdown = markdown.substring(0, start) + "[图片]" + markdown.substring(end_png + 5, markdown.length());
                } else {
                    markdown = markdown.substring(0, start) + "[图片]" + markdown.substring(end_jpg + 5, markdown.length());
                }
            } else if (end_png > start) {
                markdown = markdown.substring(0, start) + "[图片]" + markdown.substring(end_png + 5, markdown.length());
            } else if (end_jpg > start) {
                markdown = markdown.substring(0, start) + "[图片]" + markdown.substring(end_jpg + 5, markdown.length());
            } else {
                break;
            }
        }
        return markdown;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list every time the screen returns to the foreground, so changes made on the
        // screens opened from here show up.
        refreshComment();
    }

}
