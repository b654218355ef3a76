/*
 * Builds the About screen's body, which BaseActivity takes from setContentView(). The version line
 * reads BuildConfig, so it always matches the installed build's version name.
 */
package com.echo.keepwatch.activity;

import android.view.View;
import android.widget.TextView;

import com.echo.keepwatch.BuildConfig;
import com.echo.keepwatch.R;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    public View setContentView() {
        setTitle("关于");
        View view = View.inflate(activity, R.layout.activity_about, null);
        TextView tvName = view.findViewById(R.id.tv_about_name);
        TextView tvVersion = view.findViewById(R.id.tv_about_version);
        tvName.setText(R.string.app_name);
        tvVersion.setText("版本 " + BuildConfig.VERSION_NAME);
        return view;
    }
}
