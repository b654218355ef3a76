package com.echo.keepwatch.activity;

import android.view.View;
import android.widget.TextView;

import com.echo.keepwatch.R;

/**
 * Asks whether the title has been watched. The caller reads the result code: 0 marks it watched,
 * 1 leaves it unwatched.
 */
public class AddReviewActivity extends BaseActivity {

    @Override
    public View setContentView() {
        setTitle("标记看过");
        // Back returns 1 too, so only the confirm button marks the title watched.
        setResult(1);
        View view = View.inflate(activity, R.layout.activity_add_review, null);
        TextView tvWatched = (TextView) view.findViewById(R.id.tv_review_watched);
        TextView tvNotYet = (TextView) view.findViewById(R.id.tv_review_not_yet);
        tvWatched.setOnClickListener(v -> {
            setResult(0);
            finish();
        });
        tvNotYet.setOnClickListener(v -> finish());
        return view;
    }
}
