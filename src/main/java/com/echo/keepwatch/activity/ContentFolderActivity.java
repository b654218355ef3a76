/*
 * Lists the current user's content folders, and each row opens CommentActivity for its folder when
 * tapped. setContentView inflates the layout and calls initView, which sets up the list and the
 * loading indicator and then starts initFolder. initFolder queries the folders owned by the
 * current user. If none exist, it saves a default folder and queries again; otherwise it stores
 * the result in contentFolderList, which FolderAdapter reads for its rows.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.object.ContentFolderObj;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

/**
 * 我的专栏
 */
public class ContentFolderActivity extends BaseActivity {
    /**
     * Set only from a non-empty query result; FolderAdapter reads it directly and reports zero
     * items while it is null.
     */
    private List<ContentFolderObj> contentFolderList;
    private AVLoadingIndicatorView aiv;
    private View view;
    private RecyclerView rvContentFolder;
    private FolderAdapter folderAdapter;

    @Override
    public View setContentView() {
        view = View.inflate(activity, R.layout.activity_content_folder, null);
        setTitle("我的专栏");

        initView(view);
        return view;
    }

    private void initView(View view) {
        // this.view and the view parameter are the same inflated root, so either lookup finds the
        // same views.
        rvContentFolder = this.view.findViewById(R.id.rv_content_folder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        rvContentFolder.setLayoutManager(layoutManager);

        aiv = view.findViewById(R.id.aiv);
        aiv.show();

        // 专栏
        initFolder();



    }

    /**
     * 获取专栏
     */
    private void initFolder() {
        // Matches folders whose owner pointer equals the current user.
        AVQuery<ContentFolderObj> query = AVQuery.getQuery(ContentFolderObj.class);
        query.whereEqualTo("owner", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<ContentFolderObj>() {
            @Override
            public void done(List<ContentFolderObj> objs, AVException e) {
                if (e == null) {
                    // An empty result creates "默认专栏" and then runs the query again, so the list
                    // should show that new folder. If the save fails the loading indicator is
                    // hidden and an error shown; if saves succeed but the query keeps returning
                    // nothing, this keeps creating folders.
                    if (objs == null || objs.size() <= 0) {
                        // The default folder has an empty mark and is marked visible.
                        ContentFolderObj folderObj = new ContentFolderObj();
                        folderObj.setTitle("默认专栏");
                        folderObj.setMark("");
                        folderObj.setInvisible(false);
                        folderObj.setOwner(AVUser.getCurrentUser());
                        folderObj.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    initFolder();
                                } else {
                                    aiv.hide();
                                    Toast.makeText(activity, "未知错误", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } else {
                        // Of the found results only a non-empty one hides the indicator, so it keeps
                        // spinning through the create-and-requery path.
                        aiv.hide();
                        // Replacing the list and then notifying lets an existing adapter redraw
                        // with the new data; the first result creates and attaches the adapter
                        // instead.
                        contentFolderList = objs;
                        // 适配
                        if (folderAdapter != null) {
                            folderAdapter.notifyDataSetChanged();
                        } else {
                            folderAdapter = new FolderAdapter();
                            rvContentFolder.setAdapter(folderAdapter);
                        }
                    }
                } else {
                    // A query failure stops the spinner and shows a generic error.
                    aiv.hide();
                    Toast.makeText(activity, "未知错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /////////////////////// Adapter ///////////////////////

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llFolder;
        public TextView tvFolderTitle;
        public ImageView ivFolderType;
        public ImageView ivFolderVisual;

        public ViewHolder(View itemView) {
            super(itemView);
            llFolder = itemView.findViewById(R.id.ll_folder);
            tvFolderTitle = itemView.findViewById(R.id.tv_folder_title);
            ivFolderType = itemView.findViewById(R.id.iv_folder_type);
            ivFolderVisual = itemView.findViewById(R.id.iv_folder_visual);
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_content_folder_h, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ContentFolderObj folderObj = contentFolderList.get(position);
            final String title = folderObj.getTitle();
            boolean invisible = folderObj.getInvisible();

            // Folders flagged invisible show an extra marker icon; visible ones hide it.
            if (invisible) {
                holder.ivFolderVisual.setVisibility(View.VISIBLE);
            } else {
                holder.ivFolderVisual.setVisibility(View.GONE);
            }

            holder.ivFolderType.setImageResource(R.mipmap.icon_content_folder);
            holder.tvFolderTitle.setText(title);
            // Tapping a row opens CommentActivity with that row's folder object.
            holder.llFolder.setOnClickListener(view -> {
                Intent intent = new Intent(activity, CommentActivity.class);
                intent.putExtra("folderObj", folderObj);
                startActivity(intent);
            });

        }

        @Override
        public int getItemCount() {
            // Reports zero while no result has arrived.
            if (contentFolderList == null || contentFolderList.size() <= 0) {
                return 0;
            }
            return contentFolderList.size();
        }
    }


}
