/*
 * Shows the hot movies layout with a yellow toolbar and translation Z set to 0; onResume only
 * calls the superclass.
 */
package com.echo.keepwatch.activity;

import android.view.View;

import com.echo.keepwatch.R;

public class HotMovieActivity extends BaseActivity {

	@Override
	public View setContentView() {
		View view = View.inflate(activity, R.layout.activity_hot_movie, null);
		setTitle("热门影视");
		setToolbarColor(R.color.colorYellow);
		setTranslationZ(0);
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
