/*
 * Search screen for movies: it hides the toolbar, inflates its layout, binds the input box, close
 * icon, result list, loading frame and empty-state text, and prefills the input with the string
 * the caller passed as the "value" extra.
 */
package com.echo.keepwatch.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.keepwatch.R;

public class SearchProvideMovieActivity extends BaseActivity {

    private EditText mEtSearchInput;
    private ImageView mIvSearchClose;
    private ListView mLvSearchMovie;
    private FrameLayout mFlSearchLoading;
    private TextView mTvSearchEmpty;

    @Override
    public View setContentView() {
        hideToolbar();
        View view = View.inflate(activity, R.layout.activity_search_provide_movie, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        this.mIvSearchClose = view.findViewById(R.id.iv_search_close);
        this.mEtSearchInput = view.findViewById(R.id.et_search_input);
        this.mLvSearchMovie = view.findViewById(R.id.lv_search_movie);
        this.mFlSearchLoading = view.findViewById(R.id.fl_search_loading);
        this.mTvSearchEmpty = view.findViewById(R.id.tv_search_empty);
        // When the "value" extra is missing this gets null, which a TextView shows as empty text.
        this.mEtSearchInput.setText(getIntent().getStringExtra("value"));
    }


}
