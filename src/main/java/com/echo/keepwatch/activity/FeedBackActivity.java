/*
 * Lists "Feedback" records that are not marked answered, newest first, in pages of 20 with
 * pull-to-refresh and load-more. Admins can tap a row to change its status or delete it. skip
 * counts the rows loaded so far. initData appends the next page after skip, or starts over from 0
 * on refresh. update re-fetches that many rows from the top to redraw them after an admin edit, or
 * after AddSuggestActivity returns result 100. suggestList is shared by both loaders and
 * SuggestAdapter, which reads it on every call.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.object.SuggestObj;
import com.echo.navigationbar.view.UiListSheetView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity {

    private FloatingActionButton mFabAddSuggest;
    private ListView mLvSuggest;
    private List<SuggestObj> suggestList;
    private SuggestAdapter adapter;
    private AVUser currentUser;
    private AVLoadingIndicatorView aiv;
    private RefreshLayout refreshLayout;
    /**
     * Offset of the next page for initData and row count for update; it grows only by rows
     * actually received.
     */
    private int skip = 0;

    @Override
    public View setContentView() {
        setTitle("功能建议");
        currentUser = AVUser.getCurrentUser();
        View view = View.inflate(activity, R.layout.activity_feed_back, null);
        initView(view);
        // The loading indicator is shown only for this first load and is hidden when the query
        // answers, whether or not it failed.
        aiv.show();
        // The first load takes the load-more path with skip at 0, so it fills a new list with the
        // newest 20 rows.
        initData(false);
        initListener();
        return view;
    }

    private void initView(View view) {
        mFabAddSuggest = view.findViewById(R.id.fab);
        mLvSuggest = view.findViewById(R.id.lv_suggest);
        aiv = view.findViewById(R.id.aiv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Refresh resets to the newest page, while load-more continues from the current offset.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
                initData(true);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
                initData(false);
        });
    }

    private void initData(final boolean isRefresh) {
        if (isRefresh) {
            skip = 0;
        }
        AVQuery<AVObject> query = new AVQuery<>("Feedback");
        query.whereNotEqualTo("isAnswer", true);
        // Fetching the owner with each row lets getView read the owner's headerUrl and username
        // without another query.
        query.include("owner");
        query.limit(20);
        query.skip(skip);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                aiv.hide();
                // The list is created before the error check, so a failed refresh still clears the
                // old rows from the list, and the shown list is told so.
                if ((suggestList == null) || isRefresh) {
                    suggestList = new ArrayList<>();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (e == null) {
                    if (list != null) {
                        if (list.size() > 0) {
                            for (AVObject a : list) {
                                SuggestObj sg = new SuggestObj(a);
                                suggestList.add(sg);
                            }
                            if (adapter == null) {
                                adapter = new SuggestAdapter();
                                mLvSuggest.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // An empty page leaves skip unchanged, so the next load-more asks for
                            // the same offset again.
                            skip += list.size();
                        }
                    }
                }

                // The matching refresh or load-more spinner is stopped for every outcome, errors
                // included, so it cannot stay running.
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Uses skip as the limit with no offset, so it fetches the same window that is currently
     * loaded; after two full pages skip is 40 and one query returns the newest 40. Rows are
     * replaced only on a non-empty success, so a failed or empty result keeps the old rows. skip
     * is not changed here.
     */
    final void update() {
        AVQuery<AVObject> query = new AVQuery<>("Feedback");
        query.whereNotEqualTo("isAnswer", true);
        query.include("owner");
        query.limit(skip);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (suggestList == null) suggestList = new ArrayList<>();
                if (e == null) {
                    if (list != null) {
                        if (list.size() > 0) {
                            suggestList.clear();
                            for (AVObject a : list) {
                                SuggestObj sg = new SuggestObj(a);
                                suggestList.add(sg);
                                System.out.println("-------------" + sg.toString());
                            }
                            if (adapter == null) {
                                adapter = new SuggestAdapter();
                                mLvSuggest.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });

    }

    private void initListener() {
        mFabAddSuggest.setOnClickListener(view -> {
            startActivityForResult(new Intent(this, AddSuggestActivity.class), 0);
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the launch in initListener; only result code 100 from that screen
        // triggers the reload.
        if (requestCode == 0 && resultCode == 100) {
            update();
        }
    }

    class SuggestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return suggestList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout is inflated once per recycled view, and its children are kept in a
            // ViewHolder stored as the view's tag, so later binds only update the content.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_suggest_content, null, true);
                holder = new ViewHolder();
                holder.flSuggest = convertView.findViewById(R.id.fl_suggest);
                holder.sdvSuggestHeader = convertView.findViewById(R.id.iv_suggest_header);
                holder.tvSuggestUsername = convertView.findViewById(R.id.tv_suggest_username);
                holder.tvSuggestContent = convertView.findViewById(R.id.tv_suggest_content);
                holder.tvSuggestDate = convertView.findViewById(R.id.tv_suggest_date);
                holder.ivSuggestStatus = convertView.findViewById(R.id.iv_suggest_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SuggestObj obj = suggestList.get(position);
            // A row without an owner gets the default avatar and the fallback name "追星人"; an owner
            // with no headerUrl also gets the default avatar.
            AVUser owner = obj.getOwner();
            if (owner != null) {
                String headerUrl = owner.getString("headerUrl");
                if (headerUrl != null && headerUrl.length() > 0) {
                    holder.sdvSuggestHeader.setImageURI(Uri.parse(headerUrl));
                } else {
                    holder.sdvSuggestHeader.setImageURI(Uri.parse("http://static.example/1508097ab64d9e84ae00.png"));
                }
            } else {
                holder.sdvSuggestHeader.setImageURI(Uri.parse("http://static.example/1508097ab64d9e84ae00.png"));
            }

            holder.tvSuggestUsername.setText(owner == null ? "追星人" : owner.getUsername());
            holder.tvSuggestContent.setText(obj.getContent());
            holder.tvSuggestDate.setText(obj.getDate());
            int status = obj.getStatus();
            // Status 0 hides the icon, and 1 to 3 show the in-progress, done and adopted icons.
            // These numbers are the same indices the admin sheet writes.
            switch (status) {
                case 0:
                    holder.ivSuggestStatus.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.ivSuggestStatus.setVisibility(View.VISIBLE);
                    holder.ivSuggestStatus.setImageResource(R.mipmap.icon_suggest_ing);
                    break;
                case 2:
                    holder.ivSuggestStatus.setVisibility(View.VISIBLE);
                    holder.ivSuggestStatus.setImageResource(R.mipmap.icon_suggest_ok);
                    break;
                case 3:
                    holder.ivSuggestStatus.setVisibility(View.VISIBLE);
                    holder.ivSuggestStatus.setImageResource(R.mipmap.icon_suggest_add);
                    break;
            }

            // Only admins get a tap action. Sheet entries 0–3 are saved as the record's status,
            // and entry 4 deletes the record. Either callback calls update, even on error, so the
            // list re-reads the server state.
            if (currentUser != null && currentUser.getBoolean("isAdmin")) {
                holder.flSuggest.setOnClickListener(v -> {
                    List<String> list = new ArrayList<>();
                    list.add("未开始");
                    list.add("开发中");
                    list.add("已完成");
                    list.add("收录建议");
                    list.add("删除");
                    UiListSheetView sheet = new UiListSheetView(activity, 0);
                    sheet.setDataList(list);
                    sheet.setOnItemClickListener(index -> {
                        AVObject suggestObject = obj.getObject();
                        if (index == 4) {
                            suggestObject.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    update();
                                }
                            });
                        } else {
                            suggestObject.put("status", index);
                            suggestObject.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    update();
                                }
                            });
                        }
                        sheet.dismiss();
                    });
                    sheet.show();
                });
            }
            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView skips repeated lookups.
     */
    class ViewHolder {
        FrameLayout flSuggest;
        SimpleDraweeView sdvSuggestHeader;
        TextView tvSuggestUsername;
        TextView tvSuggestContent;
        TextView tvSuggestDate;
        ImageView ivSuggestStatus;
    }

}
