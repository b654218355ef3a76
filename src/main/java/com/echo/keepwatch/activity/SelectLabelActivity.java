/*
 * Lets the user pick a content label, or create one, and hands it back to the caller. Each edit of
 * the search box runs a background query for labels whose title contains the typed text, and the
 * callback swaps in the list the adapter reads and refreshes the list view. When nothing matches,
 * the add button appears, and tapping it saves the typed title as a new label. Picking a row and a
 * successful save both finish with result code 100 and the label under the "label" extra.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.object.ContentLabelObj;

import java.util.ArrayList;
import java.util.List;

public class SelectLabelActivity extends BaseActivity {

    private ImageView ivLabelClose;

    private EditText etLabelSearch;

    private TextView tvLabelAdd;

    private ListView lvLabel;

    private List<ContentLabelObj> labelList;

    private LabelAdapter adapter;

    @Override
    public View setContentView() {
        View view = View.inflate(activity, R.layout.activity_select_label, null);
        hideToolbar();

        initView(view);
        return view;
    }

    private void initView(View view) {
        labelList = new ArrayList<>();

        ivLabelClose = view.findViewById(R.id.iv_close);
        etLabelSearch = view.findViewById(R.id.et_label_search);
        tvLabelAdd = view.findViewById(R.id.tv_label_add);
        lvLabel = view.findViewById(R.id.lv_label_list);

        ivLabelClose.setOnClickListener(v -> {
            SelectLabelActivity.this.finish();
        });

        tvLabelAdd.setOnClickListener(v -> {
            addLabel(etLabelSearch.getText().toString());
        });

        etLabelSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchLabel(etLabelSearch.getText().toString());
            }
        });

        // An empty condition adds no filter, so the list is filled with unfiltered labels before
        // any typing.
        searchLabel("");
    }

    private void addLabel(String title) {
        // Null or empty titles get a toast and nothing is saved. No check for an existing label
        // with the same title is made before saving.
        if (title != null && !title.isEmpty()) {
            ContentLabelObj labelObj = new ContentLabelObj();
            labelObj.setTitle(title);
            labelObj.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        Intent intent = new Intent();
                        intent.putExtra("label", labelObj);
                        // The result is only set after the save callback reports no error, so the
                        // returned label has been stored. On failure the screen stays open and
                        // shows a toast.
                        SelectLabelActivity.this.setResult(100, intent);
                        SelectLabelActivity.this.finish();
                    } else {
                        Toast.makeText(SelectLabelActivity.this.activity, "未知错误", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(activity, "请输入标签", Toast.LENGTH_SHORT).show();
        }
    }

    private void searchLabel(String condition) {
        AVQuery<ContentLabelObj> query = AVQuery.getQuery(ContentLabelObj.class);
        if (condition != null && !condition.isEmpty()) {
            query.whereContains("title", condition);
        }
        query.findInBackground(new FindCallback<ContentLabelObj>() {
            @Override
            public void done(List<ContentLabelObj> list, AVException e) {
                // A failed query and an empty result are handled alike: the list is emptied and
                // the add button shown. For example, typing "sci" with no match offers to create a
                // label titled "sci".
                if (e == null && list != null && list.size() > 0) {
                    tvLabelAdd.setVisibility(View.GONE);
                    labelList = list;
                } else {
                    labelList.clear();
                    tvLabelAdd.setVisibility(View.VISIBLE);
                }
                // The adapter is created on the first callback and only notified afterwards,
                // because getCount and getView read labelList through the activity each time and
                // so see the list swapped in here.
                if (SelectLabelActivity.this.adapter == null) {
                    SelectLabelActivity.this.adapter = new LabelAdapter();
                    SelectLabelActivity.this.lvLabel.setAdapter(adapter);
                } else {
                    SelectLabelActivity.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class LabelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return SelectLabelActivity.this.labelList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row and does not reuse the view passed in.
            View v = View.inflate(SelectLabelActivity.this.activity, R.layout.item_label_search, null);
            LinearLayout llLabelSelect = v.findViewById(R.id.ll_label_select);
            TextView tvLabelTitle = v.findViewById(R.id.tv_label_title);
            ContentLabelObj currentLabel = SelectLabelActivity.this.labelList.get(position);
            tvLabelTitle.setText(currentLabel.getTitle());
            // Tapping a row returns that existing label with the same code 100 and "label" key
            // that a newly added label uses.
            llLabelSelect.setOnClickListener(view1 -> {
                Intent intent = new Intent();
                intent.putExtra("label", currentLabel);
                SelectLabelActivity.this.setResult(100, intent);
                SelectLabelActivity.this.finish();
            });
            return v;
        }
    }
}
