package com.echo.keepwatch.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.echo.keepwatch.R;
import com.echo.keepwatch.object.WatchContentObj;

/**
 * Asks whether the title has been watched. Confirming marks the handed-on WatchContent watched,
 * saves it and returns 0 with it; any other way out returns 1 and leaves it unwatched.
 */
public class AddReviewActivity extends BaseActivity {

    @Override
    public View setContentView() {
        setTitle("标记看过");
        // Back returns 1 too, so only the confirm button marks the title watched.
        setResult(1);
        View view = View.inflate(activity, R.layout.activity_add_review, null);
        TextView tvWatched = view.findViewById(R.id.tv_review_watched);
        TextView tvNotYet = view.findViewById(R.id.tv_review_not_yet);
        tvWatched.setOnClickListener(v -> {
            // Callers must pass the "watchContent" extra. It is read only on confirm and used
            // without a null check.
            WatchContentObj watchContent = getIntent().getParcelableExtra("watchContent");
            watchContent.setWatched(true);
            // The save runs in the background, and the result is returned without waiting for it.
            // The caller gets the watched copy even if the save later fails.
            watchContent.saveInBackground();
            setResult(0, new Intent().putExtra("watchContent", watchContent));
            finish();
        });
        // Finishing here keeps the result of 1 set at the start.
        tvNotYet.setOnClickListener(v -> finish());
        return view;
    }
}
