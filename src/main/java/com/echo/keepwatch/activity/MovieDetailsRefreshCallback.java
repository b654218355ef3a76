/*
 * Save callback that makes the movie details screen reload its movie info once a save finishes,
 * even when the save failed.
 */
package com.echo.keepwatch.activity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;

class MovieDetailsRefreshCallback extends SaveCallback {
    final MovieDetailsActivity activity;

    MovieDetailsRefreshCallback(MovieDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(AVException e) {
        activity.refreshMovieInfo();
    }
}
