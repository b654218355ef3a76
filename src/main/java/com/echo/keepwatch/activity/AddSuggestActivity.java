/*
 * Shows a single text box for a suggestion and, when the toolbar send icon is tapped, saves the
 * trimmed text as a SuggestObj owned by the current user. A loading sheet covers the save. On
 * success the activity returns result code 100 to its caller and closes; on failure it shows a
 * retry tip and stays open.
 */
package com.echo.keepwatch.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.object.SuggestObj;

/**
 * 建议
 */

public class AddSuggestActivity extends BaseActivity {

    private ImageView ivSuggestSend;
    private EditText etSuggestContent;

    @Override
    public View setContentView() {
        setTitle("有啥说啥");
        View view = View.inflate(activity, R.layout.activity_add_suggest, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        etSuggestContent = view.findViewById(R.id.et_suggest_content);
        ivSuggestSend = getToolbarImageView(1);
        ivSuggestSend.setImageResource(R.mipmap.icon_suggest_send);

        ivSuggestSend.setOnClickListener((View v) -> {
            String content = etSuggestContent.getText().toString().trim();
            // Input that is empty after trimming, such as three spaces, skips the save and shows
            // the tip below.
            if (content != null && content.length() >= 1) {
                showLoading();
                SuggestObj suggestObj = new SuggestObj();
                suggestObj.setContent(content);
                // When no user is signed in, the owner is set to null.
                suggestObj.setOwner(AVUser.getCurrentUser()==null?null:AVUser.getCurrentUser());
                suggestObj.save(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        hideLoading();
                        if (e==null){
                            // A caller that started this screen for a result receives 100 only
                            // after the save succeeds.
                            setResult(100);
                            finish();
                        }else {
                            showTip("发表失败，请重试");
                        }
                    }
                });
            } else {
                showTip("请输入您的建议哦");
            }

        });
    }
}
