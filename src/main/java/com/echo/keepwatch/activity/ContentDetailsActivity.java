/*
 * Shows one piece of user content, loaded by the object id passed in the launching intent, and
 * offers like, copy, edit and delete actions on it. setContentView reads the id, inflates the
 * layout and calls initView, which binds the views and click listeners and then starts the
 * background query in initContent. When the query returns, its callback stores the result in
 * contentObj and fills the text, linked title, image grid, labels, author and date views. Like,
 * copy, edit and delete all read contentObj, so they act on the loaded item. The like state lives
 * in isLike and likeObj and changes only after the server confirms a save or a delete.
 */
package com.echo.keepwatch.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.tiagohm.markdownview.css.InternalStyleSheet;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.adapter.NineGridImageAdapter;
import com.echo.keepwatch.object.ContentFolderObj;
import com.echo.keepwatch.object.ContentLabelObj;
import com.echo.keepwatch.object.ContentLikeObj;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;
import com.echo.navigationbar.view.UiListSheetView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ContentDetailsActivity extends BaseActivity {

    private View rootView;
    private RecyclerView rvContentImg;
    private RecyclerView rvContentLabel;
    private LinearLayout llArticleInfo;
    private LabelAdapter labelAdapter;

    private SimpleDraweeView sdvOwnerHeader;
    private TextView tvOwnerName;
    private TextView tvCreateTime;
    private TextView tvCreateFolder;
    protected TextView tvContent;
    private FrameLayout flToolbar;
    private View bgToolbar;
    private TextView tvTopTitle;
    private ImageView ivFinish;
    private ImageView ivMenu;
    private LinearLayout llDetailsLike;
    private LinearLayout llDetailsEdit;
    private LinearLayout llDetailsDel;
    private LinearLayout llDetailsCopy;
    private LinearLayout llDetailsShare;
    private ImageView ivDetailsLike;

    // Markdown 样式
    private InternalStyleSheet mStyle;
    private boolean isWithMovie = true;

    /**
     * Starts empty so that showContent always has a non-null string, and is replaced by the loaded
     * text.
     */
    private String mContent = "";       // Markdown 字符串
    private List<ContentLabelObj> labelList; // 标签
    protected ContentObj contentObj;
    /**
     * Read from the launch intent's "contentObjId" extra; when it is null, initContent never
     * queries and the screen keeps its layout defaults.
     */
    private String contentObjId;
    /**
     * Holds the info block's last measured height and is refreshed before every draw.
     */
    private float infoHeight = 0;

    /**
     * Starts false and changes only in the success callbacks of setLike and setUnlike; the like
     * button's click handler branches on it.
     */
    private boolean isLike = false;
    /**
     * Holds the like record created by setLike on this screen; setUnlike deletes it and does
     * nothing while it is null.
     */
    private ContentLikeObj likeObj;


    @Override
    public View setContentView() {
        // Read before initView, because initView ends by calling initContent, which needs the id.
        contentObjId = getIntent().getStringExtra("contentObjId");
        rootView = View.inflate(activity, R.layout.activity_content_details, null);

        // The layout carries its own toolbar row with a back button and a title, bound in
        // initView.
        hideToolbar(true);

        initView();
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initView() {

        rvContentImg = rootView.findViewById(R.id.rv_content_img);
        rvContentLabel = rootView.findViewById(R.id.rv_content_label);

        // Labels scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        rvContentLabel.setLayoutManager(layoutManager);

        llArticleInfo = rootView.findViewById(R.id.ll_article_info);
        // Records the info block's measured height on every pre-draw pass; returning true lets the
        // draw go ahead.
        llArticleInfo.getViewTreeObserver().addOnPreDrawListener(() -> {
            infoHeight = llArticleInfo.getMeasuredHeight();
            return true;
        });

        sdvOwnerHeader = rootView.findViewById(R.id.iv_owner_header);
        tvOwnerName = rootView.findViewById(R.id.tv_owner_username);
        tvCreateTime = rootView.findViewById(R.id.tv_create_date);
        tvCreateFolder = rootView.findViewById(R.id.tv_create_folder);

        flToolbar = rootView.findViewById(R.id.fl_toolbar_default);

        bgToolbar = rootView.findViewById(R.id.bg_toolbar);
        tvTopTitle = rootView.findViewById(R.id.tv_top_title);
        ivFinish = rootView.findViewById(R.id.iv_finish);
        ivMenu = rootView.findViewById(R.id.iv_menu);

        tvContent = rootView.findViewById(R.id.tv_content); // 文章内容

        llDetailsLike = rootView.findViewById(R.id.ll_details_like);
        ivDetailsLike = rootView.findViewById(R.id.iv_details_like);
        llDetailsEdit = rootView.findViewById(R.id.ll_details_edit);
        llDetailsDel = rootView.findViewById(R.id.ll_details_del);
        llDetailsCopy = rootView.findViewById(R.id.ll_details_copy);
        llDetailsShare = rootView.findViewById(R.id.ll_details_share);

        // Chooses the action by the current isLike value; the icon only swaps after the server
        // call succeeds.
        llDetailsLike.setOnClickListener(view -> {
            if (isLike)
                setUnlike();
            else
                setLike();
        });

        llDetailsCopy.setOnClickListener(view -> setCopy());

        llDetailsShare.setOnClickListener(view -> setShare());

        llDetailsEdit.setOnClickListener(view -> setEdit());

        llDetailsDel.setOnClickListener(view -> setDel());

        // The layout's own back arrow closes the screen.
        ivFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Started last, so every view that the query callback writes to is already bound.
        initContent();
    }

    private void setLike() {
        // contentObj is null until the query returns; a tap before then does nothing.
        if (contentObj == null)
            return;
        // Creates a new server record linking this content to the current user; after a successful
        // save it becomes the record that setUnlike deletes.
        likeObj = new ContentLikeObj();
        likeObj.setContent(contentObj);
        likeObj.setOwner(AVUser.getCurrentUser());
        likeObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    isLike = true;
                    ivDetailsLike.setImageResource(R.mipmap.icon_movie_follow_true);
                } else {
                    Toast.makeText(activity, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setUnlike() {
        if (likeObj != null) {
            // Deleting the stored record undoes the like; on failure isLike and the icon stay as
            // they were, so the user can tap again.
            likeObj.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        isLike = false;
                        ivDetailsLike.setImageResource(R.mipmap.icon_movie_follow_false);
                    } else {
                        Toast.makeText(activity, "请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * 文章复制
     */
    private void setCopy() {
        if (contentObj == null)
            return;
        List<String> items = new ArrayList<>();
        items.add("复制文本内容");
        // Index 0 is the only entry, "copy text", which puts the raw content string on the
        // clipboard; the sheet closes after any tap.
        UiListSheetView sheetView = new UiListSheetView(activity, 0);
        sheetView.setDataList(items);
        sheetView.setOnItemClickListener(i -> {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (i == 0) {
                cmb.setText(contentObj.getContent());
                Toast.makeText(activity, "已经将内容复制到剪贴板", Toast.LENGTH_LONG).show();
            }
            sheetView.dismiss();
        });

        sheetView.show();
    }

    /**
     * 文章转发
     */
    private void setShare() {
    }

    /**
     * 文章编辑
     */
    protected void setEdit() {
        // Passes the linked movie, the whole content object and, when it has a non-empty object
        // id, that id to the editor. It is reached from the edit button, which initContent shows
        // only to the author.
        Intent intent = new Intent(activity, EditContentActivity.class);
        intent.putExtra("movie", contentObj.getMovie());
        intent.putExtra("myContent", contentObj);
        String contentId = contentObj.getObjectId();
        if (contentId != null && contentId.length() > 0) {
            intent.putExtra("contentObjId", contentId);
        }
        startActivity(intent);
    }


    /**
     * 文章删除
     */
    private void setDel() {
        // The listener passed with the 删除 label runs the deletion; success closes this screen,
        // while failure keeps it open and shows an error toast.
        showSheetView("提示", "确定要删除此内容吗？操作不可恢复！", "取消", null, "删除", view -> {
            if (contentObj == null) {
                return;
            }
            contentObj.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(activity, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }

    /**
     * 文章内容显示
     */
    protected void showContent() {
        // Puts the raw text into the TextView unchanged; the method is protected, so subclasses
        // may override how mContent is rendered.
        tvContent.setText(mContent);
    }

    /**
     * 文章内容
     */
    private void initContent() {

        // Without an id, nothing is fetched.
        if (contentObjId != null) {
            AVQuery query = new AVQuery<ContentObj>("Content");

            // Asks the server to embed the linked movie, folder, labels, pictures and owner
            // records, so the getters in the callback read them without further fetches.
            query.include("movie");
            query.include("folder");
            query.include("label");
            query.include("pics");
            query.include("owner");

            query.getInBackground(contentObjId, new GetCallback<ContentObj>() {
                @Override
                public void done(ContentObj contentDetails, AVException e) {
                    // A query error leaves the screen unchanged with no message; only a null
                    // result without an error shows a toast.
                    if (e == null) {
                        if (contentDetails != null) {
                            contentObj = contentDetails;
                            // article 文章内容
                            mContent = contentDetails.getContent();
                            showContent();

                            // The author sees edit and delete in place of like and copy; for
                            // anyone else the layout's default visibility is kept.
                            if (contentDetails.getOwner().equals(AVUser.getCurrentUser())) {
                                llDetailsEdit.setVisibility(View.VISIBLE);
                                llDetailsDel.setVisibility(View.VISIBLE);
                                llDetailsLike.setVisibility(View.GONE);
                                llDetailsCopy.setVisibility(View.GONE);
                            }

                            // 关联电影
                            MovieObj movie = contentDetails.getMovie();
                            if (movie != null) {
                                // A subType of exactly "movie" gives the 电影 prefix; null or any
                                // other value gives 电视剧, so subType "tv" shows 电视剧：<title>.
                                String type = movie.getSubType() == null ? "电视剧：" : (movie.getSubType().equals("movie") ? "电影：" : "电视剧：");
                                tvTopTitle.setText(type + movie.getTitle());
                                // Tapping the title opens the movie's detail screen with the movie
                                // object, its dbId and its objectId.
                                tvTopTitle.setOnClickListener(view -> {
                                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                                    intent.putExtra("movie", movie);
                                    intent.putExtra("movieId", movie.getDbId());
                                    intent.putExtra("objectId", movie.getObjectId());
                                    startActivity(intent);
                                });
                            }


                            // 图片
                            ArrayList<AVFile> pics = (ArrayList<AVFile>) contentDetails.getPics();
                            if (pics != null && pics.size() > 0) {
                                rvContentImg.setVisibility(View.VISIBLE);
                                //第一步：创建布局管理器
                                int spanCount;
                                // The column count follows the picture count: 1 picture uses one
                                // column, 4 form a 2×2 grid, and 2, 3, or 5 and up use 3 columns,
                                // so 5 pictures lay out as 3 + 2.
                                if (pics.size() == 1) {
                                    spanCount = 1;
                                } else if (pics.size() == 4) {
                                    spanCount = 2;
                                } else {
                                    spanCount = 3;
                                }
                                GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);

                                //第二步：设置布局管理器
                                rvContentImg.setLayoutManager(layoutManager);

                                int itemWidth = 64;
                                // The adapter receives the picture list, an item width of 64 and
                                // the same span count as the layout manager.
                                NineGridImageAdapter adapter = new NineGridImageAdapter(activity, pics, itemWidth, spanCount);

                                rvContentImg.setAdapter(adapter);
                            } else {
                                rvContentImg.setVisibility(View.GONE);
                            }

                            // 标签
                            labelList = contentDetails.getLabel();
                            if (labelList == null || labelList.size() == 0) {
                                rvContentLabel.setVisibility(View.GONE);
                            } else {
                                // Label
                                if (labelAdapter == null) {
                                    labelAdapter = new LabelAdapter();
                                }
                                rvContentLabel.setAdapter(labelAdapter);
                            }

                            // 作者
                            AVUser owner = contentDetails.getOwner();
                            tvOwnerName.setText(owner.getUsername());
                            // Falls back to a fixed default avatar address when the owner has no
                            // "headerUrl".
                            String imgUrl = owner.getString("headerUrl") == null ? "http://file.cdn.example/1508097ab64d9e84ae00.png" : owner.getString("headerUrl");
                            sdvOwnerHeader.setImageURI(Uri.parse(imgUrl));

                            // 发表时间、所属专栏
                            ContentFolderObj folder = contentDetails.getFolder();
                            // With a folder, the date reads "<date>发表于" followed by 《title》;
                            // without one, only the date shows and the folder text is hidden.
                            if (folder != null) {
                                tvCreateTime.setText(contentDetails.getDateCreatedAtNotYear() + "发表于");
                                tvCreateFolder.setText("《" + folder.getTitle() + "》");
                            } else {
                                tvCreateTime.setText(contentDetails.getDateCreatedAtNotYear());
                                tvCreateFolder.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(activity, "以失败告终", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        }

    }

    /////////////////////////////////////// 内部类 ///////////////////////////////

    public static class LabelViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLabelTitle;
        public ImageView ivLabelDel;

        public LabelViewHolder(View itemView) {
            super(itemView);
            tvLabelTitle = itemView.findViewById(R.id.label_title);
            ivLabelDel = itemView.findViewById(R.id.label_del);
        }
    }

    /**
     * Shows read-only label chips, reading each item straight from the activity's labelList.
     */
    private class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {


        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_content_label, parent, false);
            return new LabelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LabelViewHolder holder, int position) {
            // Hidden because labels on this screen are only displayed, never removed.
            holder.ivLabelDel.setVisibility(View.GONE);

            String labelTitle = labelList.get(position).getTitle();
            holder.tvLabelTitle.setText(labelTitle);
        }

        @Override
        public int getItemCount() {
            // Besides counting, keeps the label row's visibility in step with the list: hidden
            // when the list is null or empty, shown otherwise.
            if (labelList == null || labelList.size() <= 0) {
                rvContentLabel.setVisibility(View.GONE);
                return 0;
            }
            rvContentLabel.setVisibility(View.VISIBLE);
            return labelList.size();
        }
    }


}
