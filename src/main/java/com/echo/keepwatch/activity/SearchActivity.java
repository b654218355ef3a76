package com.echo.keepwatch.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.echo.keepwatch.fragment.SearchFragment;

/**
 * The search screen opened from the "追剧" tab: it shows the search tab's body, SearchFragment.
 */
public class SearchActivity extends BaseActivity {
    @Override
    public View setContentView() {
        hideToolbar();
        FrameLayout view = new FrameLayout(this);
        view.setId(View.generateViewId());
        getSupportFragmentManager().beginTransaction().add(view.getId(), new SearchFragment()).commit();
        return view;
    }
}
