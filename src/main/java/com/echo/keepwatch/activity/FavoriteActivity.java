/*
 * Displays one LeanCloud favorite folder, handed over as a parcelable AVObject, and then loads its
 * entries in the background. initFavoriteMovie() queries the FavoriteContent rows that point at
 * this folder and refills movieList, which is the only list FavoriteMovieAdapter reads. Each row
 * carries its own mark plus a pointer to a MovieObj, and the adapter builds the row from both
 * objects. Tapping a row opens that movie in MovieDetailsActivity.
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
import com.avos.avoscloud.FindCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.object.MovieObj;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one favorite folder (the "favorite" extra): its name, its mark and the titles saved in it,
 * newest first; a title opens its details.
 */
public class FavoriteActivity extends BaseActivity {
    /**
     * The folder whose name and mark head the screen and whose entries are queried; its fields are
     * read right away, so the "favorite" extra must be present.
     */
    private AVObject favorite;
    private TextView tvMark;
    private ListView lvContent;
    private FavoriteMovieAdapter adapter;
    /**
     * Backing list shared by the query callback and the adapter; each successful query replaces
     * its contents entirely.
     */
    private List<AVObject> movieList = new ArrayList<>();

    @Override
    public View setContentView() {
        favorite = getIntent().getParcelableExtra("favorite");
        View view = View.inflate(activity, R.layout.activity_favorite, null);
        setTitle(favorite.getString("name"));
        tvMark = view.findViewById(R.id.tv_favorite_mark);
        lvContent = view.findViewById(R.id.lv_favorite_content);
        String mark = favorite.getString("mark");
        if (mark != null && mark.length() > 0) {
            tvMark.setText(mark);
        } else {
            // An absent or empty mark hides the label rather than leaving a blank line under the
            // title.
            tvMark.setVisibility(View.GONE);
        }
        adapter = new FavoriteMovieAdapter();
        lvContent.setAdapter(adapter);
        // The adapter is attached before the query starts, so the callback only has to refill the
        // list and call notifyDataSetChanged().
        initFavoriteMovie();
        return view;
    }

    /**
     * 加载收藏夹内容
     */
    private void initFavoriteMovie() {
        AVQuery<AVObject> query = new AVQuery<>("FavoriteContent");
        query.whereEqualTo("favorite", favorite);
        // include() fetches the pointed-to movie in the same request, so getAVObject("movie") in
        // getView already has its title, stars and image.
        query.include("movie");
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On an error or a null list, the rows already shown stay as they were.
                if (e == null && list != null) {
                    movieList.clear();
                    movieList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Rows map one-to-one onto movieList; getItem and getItemId both return the position itself
     * rather than the row.
     */
    class FavoriteMovieAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return movieList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are inflated and looked up only for new rows; recycled rows reuse the
            // ViewHolder stored in their tag.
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
            AVObject avObject = movieList.get(position);
            // The mark shown comes from the FavoriteContent entry itself, while the title, stars
            // and image come from the movie it points at.
            final MovieObj movie = avObject.getAVObject("movie");
            viewHolder.mTitle.setText(movie.getTitle());
            String mark = avObject.getString("mark");
            // A null mark is written as an empty string so that a recycled row never keeps the
            // previous row's text.
            viewHolder.mMark.setText(mark == null ? "" : mark);
            // Only titles that carry a stored star value (e.g. "45" for 4.5) show the stars.
            if (movie.getDbStars() != null) {
                viewHolder.mStars.setVisibility(View.VISIBLE);
                viewHolder.mStars.setRating(Float.parseFloat(movie.getDbStars()) / 10);
            } else {
                viewHolder.mStars.setVisibility(View.GONE);
            }
            viewHolder.mImg.setImageURI(movie.getImagesLUrl());
            // The listener is set again on every bind so a recycled row opens its current movie,
            // which is passed both whole and by its dbId.
            viewHolder.mMovieView.setOnClickListener(view -> {
                Intent intent = new Intent(activity, MovieDetailsActivity.class);
                intent.putExtra("movie", movie);
                intent.putExtra("movieId", movie.getDbId());
                startActivity(intent);
            });
            // This screen never shows the per-row menu.
            viewHolder.mMenu.setVisibility(View.GONE);
            return convertView;
        }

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
