/*
 * Screen whose toolbar add button opens a bottom sheet offering two choices, TV or movie. Each
 * choice starts AddEditMovieActivity with the matching WatchType under the "type" extra and then
 * closes the sheet.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.keepwatch.R;
import com.echo.keepwatch.logic.WatchType;
import com.echo.navigationbar.view.UiSheetView;

public class IsAddMovieActivity extends BaseActivity {

    private ImageView ivNew;

    @Override
    public View setContentView() {
        View view = View.inflate(activity, R.layout.activity_is_add_movie, null);
        setTitle("自定义添加");
        setToolbarColor(R.color.colorYellow);
        setTranslationZ(0);

        ivNew = getToolbarImageView(1);
        ivNew.setImageResource(R.mipmap.icon_favorite_add);
        ivNew.setOnClickListener(v -> {
            // A new sheet and layout are built on every tap of the add button.
            UiSheetView sheet = new UiSheetView(activity, 0);
            View inflate = View.inflate(activity, R.layout.dialog_add_movie_select, null);
            TextView tvSelectTv = inflate.findViewById(R.id.tvSelectTv);
            TextView tvSelectMovie = inflate.findViewById(R.id.tvSelectMovie);
            tvSelectTv.setOnClickListener(v1 -> {
                Intent intent = new Intent(this, AddEditMovieActivity.class);
                intent.putExtra("type", WatchType.TV);
                startActivity(intent);
                // The sheet is closed after the editor starts, so returning to this screen shows
                // no open sheet.
                sheet.dismiss();
            });
            tvSelectMovie.setOnClickListener(v1 -> {
                Intent intent = new Intent(this, AddEditMovieActivity.class);
                intent.putExtra("type", WatchType.MOVIE);
                startActivity(intent);
                sheet.dismiss();
            });
            sheet.setView(inflate);
            sheet.show();

        });

        return view;
    }
}
