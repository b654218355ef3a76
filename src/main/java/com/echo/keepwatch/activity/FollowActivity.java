/*
 * Lists the signed-in user's followed movies. setContentView inflates the layout and shows a
 * loading indicator. Each onResume reads the current user; with a user it runs a background query
 * for FavoriteContent rows owned by that user with both follow and followStatus true, with the
 * linked movie fetched in the same query. The callback fills the shared movieList and creates or
 * refreshes FavoriteMovieAdapter. The adapter binds each row to a title, rating, mark and poster,
 * and opens MovieDetailsActivity on tap. With no user signed in, the list's adapter is removed.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.RefreshCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.object.MovieObj;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class FollowActivity extends BaseActivity {
    private View view;
    private float x;
    private ListView lvWatched;
    private AVLoadingIndicatorView aiv;
    private FavoriteMovieAdapter adapter;
    /**
     * Shared between the query callback, which fills it, and the adapter, which reads it; null
     * until the first callback.
     */
    private List<AVObject> movieList;
    /**
     * Read again on every onResume, so signing in or out while away takes effect when the screen
     * returns.
     */
    private AVUser currentUser;

    @Override
    public View setContentView() {
        view = View.inflate(activity, R.layout.activity_follow, null);
        setTitle("关注");
        initView(view);
        return view;
    }

    private void initView(View view) {
        lvWatched = view.findViewById(R.id.lv_watch);
        aiv = view.findViewById(R.id.aiv);
        // The indicator stays visible until the first query callback hides it, or until onResume
        // finds no signed-in user.
        aiv.show();
    }

    /**
     * 加载信息
     */
    private void initFavoriteMovie() {
        AVQuery<AVObject> favoriteContent = new AVQuery<>("FavoriteContent");
        // Needs currentUser to be set, which holds because the only caller, onResume, runs this
        // only after a non-null check.
        favoriteContent.whereEqualTo("owner", currentUser);
        favoriteContent.whereEqualTo("follow", true);
        favoriteContent.whereEqualTo("followStatus", true);
        // Fetches the linked movie object with each row, so getView can read its fields straight
        // from getAVObject("movie").
        favoriteContent.include("movie");
        favoriteContent.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Hidden on success and on failure alike, so the indicator never stays after a
                // reply.
                aiv.hide();
                if (movieList == null) {
                    movieList = new ArrayList<>();
                }
                // A failed result leaves the previous rows in place; an empty one clears them.
                if (e == null && list != null) {
                    movieList.clear();
                    movieList.addAll(list);
                }
                // The adapter is created on the first result after the list got none; after that
                // the shared movieList is changed in place and the list is notified.
                if (adapter == null) {
                    adapter = new FavoriteMovieAdapter();
                    lvWatched.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        currentUser = AVUser.getCurrentUser();
        if (currentUser == null) {
            // Dropping the adapter as well as detaching it means the next signed-in query takes
            // the adapter == null branch and attaches a new one.
            lvWatched.setAdapter(null);
            adapter = null;
            aiv.setVisibility(View.GONE);
        } else {
            // The callback ignores the refresh result, and the query on the next line starts
            // without waiting for it.
            currentUser.refreshInBackground(new RefreshCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                }
            });
            initFavoriteMovie();
        }
    }

    class FavoriteMovieAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports zero rows before the first result arrives.
            return movieList != null ? movieList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_favorite_movie, null, true);
                viewHolder = new ViewHolder();
                viewHolder.mMovieView = convertView.findViewById(R.id.ll_watch_view);
                viewHolder.mTitle = convertView.findViewById(R.id.tv_watch_title);
                viewHolder.mStars = convertView.findViewById(R.id.rb_watch_star);
                viewHolder.mMark = convertView.findViewById(R.id.tv_watch_mark);
                viewHolder.mImg = convertView.findViewById(R.id.iv_watch_img);
                viewHolder.mMenu = convertView.findViewById(R.id.iv_fm_menu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Binds only positions inside movieList; otherwise the view is returned as it is.
            if (movieList != null && movieList.size() > position) {
                AVObject avObject = movieList.get(position);
                final MovieObj movie = avObject.getAVObject("movie");
                viewHolder.mTitle.setText(movie.getTitle());
                viewHolder.mStars.setVisibility(View.VISIBLE);
                final String mark = avObject.getString("mark");
                if (mark != null && mark.length() > 0) {
                    viewHolder.mMark.setText(mark);
                } else {
                    viewHolder.mMark.setText("");
                }
                // The stored star value is a string scaled by ten, so it must parse as a float;
                // for example "85" gives a rating of 8.5.
                float star = Float.parseFloat(movie.getDbStars()) / 10;
                viewHolder.mStars.setRating(star);
                viewHolder.mImg.setImageURI(movie.getImagesLUrl());
                // The listener is set again on every bind, so a recycled row opens the movie now
                // shown in it.
                viewHolder.mMovieView.setOnClickListener(view -> {
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("movie", movie);
                    intent.putExtra("movieId", movie.getDbId());
                    startActivity(intent);
                });
                viewHolder.mMenu.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds the row's child views so findViewById runs once per inflated row, not on every
         * bind.
         */
        class ViewHolder {
            LinearLayout mMovieView = null;
            TextView mTitle = null;
            RatingBar mStars = null;
            TextView mMark = null;
            SimpleDraweeView mImg = null;
            ImageView mMenu = null;
        }
    }
}
