/*
 * Adapts a list of content labels for a RecyclerView, optionally with a movie shown as an extra
 * first row. When a movie is given, position 0 shows a type prefix plus the movie title and opens
 * MovieDetailsActivity on tap; every other row shows one label's title and shows a toast on tap.
 * getItemCount and onBindViewHolder share the same one-row offset, so label i sits at position i +
 * 1 whenever a movie is present.
 */
package com.echo.keepwatch.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.MovieDetailsActivity;
import com.echo.keepwatch.object.ContentLabelObj;
import com.echo.keepwatch.object.MovieObj;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {

    private Context context;
    private List<ContentLabelObj> labelList;
    /**
     * Optional; when non-null it adds a header row at position 0 and shifts every label down by
     * one.
     */
    private MovieObj movie;

    public LabelAdapter(Context context, List<ContentLabelObj> labelList) {
        this.context = context;
        this.labelList = labelList;
    }

    public LabelAdapter(Context context, List<ContentLabelObj> labelList, MovieObj movie) {
        this.context = context;
        this.labelList = labelList;
        this.movie = movie;
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_content_label, parent, false);
        return new LabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        // The delete icon from the shared item layout is hidden for every row, so this adapter
        // only displays labels.
        holder.ivLabelDel.setVisibility(View.GONE);
        String title;
        if (movie != null){
            if (position == 0){
                // A null subtype falls to the else branch, so only an exact "movie" subtype gets
                // the first prefix.
                if (movie.getSubType() != null &&movie.getSubType().equals("movie")){
                    title = "电影：";
                } else {
                    title = "电视剧：";
                }
                title = title + movie.getTitle();
            } else {
                // Undoes the header offset: with a movie and three labels, position 2 shows
                // labelList.get(1).
                title = labelList.get(position - 1).getTitle();
            }
        } else {
            title = labelList.get(position).getTitle();
        }

        holder.tvLabelTitle.setText(title);
        holder.tvLabelTitle.setOnClickListener(view -> {
            // Only the movie header row opens details, passing its database id and object id as
            // extras.
            if (movie != null &&position == 0){
                Intent intent = new Intent(context, MovieDetailsActivity.class);
                intent.putExtra("movieId", movie.getDbId());
                intent.putExtra("objectId", movie.getObjectId());
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "点击的是标签", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields one row when a movie is present, so the header can
        // show alone; with a movie and three labels the count is 4.
        if (labelList != null && labelList.size() > 0){
            if (movie != null){
                return labelList.size() + 1;
            }
            return labelList.size();
        } else {
            if (movie != null){
                return 1;
            }
            return 0;
        }
    }

    public static class LabelViewHolder extends RecyclerView.ViewHolder{

        public TextView tvLabelTitle;
        public ImageView ivLabelDel;

        public LabelViewHolder(View view) {
            super(view);
            tvLabelTitle = view.findViewById(R.id.label_title);
            ivLabelDel = view.findViewById(R.id.label_del);
        }
    }
}
