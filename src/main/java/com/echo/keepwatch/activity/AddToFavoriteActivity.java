/*
 * Lets the signed-in user file the movie passed in the intent into one or more of their Favorite
 * collections, with an optional note. Loading runs as a chain. getFavoriteWithMovie first finds
 * the FavoriteContent rows that already link this user to this movie and records their collections
 * in hasList. getFavorite then loads all of the user's collections into the list, creating a
 * default one when there are none. Ticked collections accumulate in checkedFavoriteList, the
 * toolbar save icon writes one FavoriteContent per ticked collection, and a bottom sheet can
 * create a new collection, which triggers a reload.
 */
package com.echo.keepwatch.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.navigationbar.view.UiSheetView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加收藏
 */

public class AddToFavoriteActivity extends BaseActivity {

    AVObject movie;
    private ListView lvAddtoFavoriteList;
    private TextView tvNewFavorite;
    private EditText etAddtoFavoriteMark;
    private ImageView ivSave;
    private List<AVObject> favoriteList;
    private AddToFavoriteAdapter adapter;
    /**
     * Taken once when the activity is constructed; every query and save here uses this user, so a
     * sign-in change while the screen is open is not seen.
     */
    private AVUser currentUser = AVUser.getCurrentUser();
    /**
     * Collections ticked in the list; the row checkbox listeners add and remove entries, and the
     * save icon reads them.
     */
    private List<AVObject> checkedFavoriteList;
    /**
     * Collections that already hold this movie, taken from FavoriteContent rows; their rows hide
     * the checkbox so they cannot be picked again.
     */
    private List<AVObject> hasList;
    /**
     * Existing FavoriteContent rows for this user and movie, filled by getFavoriteWithMovie.
     */
    private List<AVObject> contentList;

    @Override
    public View setContentView() {
        View view = View.inflate(activity, R.layout.activity_add_to_favorite, null);
        // Read before initView, because initView starts the query that filters on this movie.
        movie = getIntent().getParcelableExtra("movie");
        setTitle("添加收藏");
        initView(view);
        return view;
    }

    private void initView(View view) {
        checkedFavoriteList = new ArrayList<>();
        hasList = new ArrayList<>();
        contentList = new ArrayList<>();
        lvAddtoFavoriteList = view.findViewById(R.id.lv_addto_favorite_list);
        tvNewFavorite = view.findViewById(R.id.tv_addto_favorite_new);

        etAddtoFavoriteMark = view.findViewById(R.id.etaddto_favorite_mark);
        ivSave = getToolbarImageView(1);
        ivSave.setImageResource(R.mipmap.icon_save);

        tvNewFavorite.setOnClickListener((View v) -> {
            showAddFavorite();
        });

        ivSave.setOnClickListener((View v) -> {
            // Nothing is saved unless at least one collection is ticked.
            if (checkedFavoriteList.size() > 0) {
                for (AVObject favorite : checkedFavoriteList) {
                    // Each ticked collection gets its own FavoriteContent row, and the same note
                    // text is copied into every one.
                    AVObject favoriteContent = new AVObject("FavoriteContent");
                    favoriteContent.put("favorite", favorite);
                    favoriteContent.put("movie", movie);
                    favoriteContent.put("owner", currentUser);
                    favoriteContent.put("mark", etAddtoFavoriteMark.getText().toString());
                    favoriteContent.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // A collection with no cover yet, whether its imageUrl is null or
                                // empty, takes this movie's imagesLUrl as its cover.
                                if (favorite.getString("imageUrl")==null||favorite.getString("imageUrl").isEmpty()){
                                    favorite.put("imageUrl", movie.getString("imagesLUrl"));
                                }
                                // contentSize is bumped on the collection and saved in a separate
                                // background call with no callback, only after the link row itself
                                // is stored.
                                favorite.increment("contentSize");
                                favorite.saveInBackground();
                                Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
                                // finish runs in the first save callback that succeeds, so with
                                // two ticked collections the screen closes after the first save
                                // while the other is still pending; a failed save shows nothing.
                                finish();
                            }
                        }
                    });
                    System.out.println("-------------收藏夹：" + favorite.getString("name"));
                }
            } else {
                showTip("请选择收藏夹");
            }

        });
        getFavoriteWithMovie();
    }

    /**
     * Builds rows from favoriteList, which getFavorite assigns before creating this adapter;
     * getItem and getItemId both return the position rather than the collection.
     */
    class AddToFavoriteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return favoriteList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AVObject favorite = favoriteList.get(i);
            // The recycled view argument is ignored and a new row is inflated on each call.
            View item = View.inflate(activity, R.layout.item_add_favorite, null);
            CheckBox checkBox = item.findViewById(R.id.checkBox);
            TextView tvName = item.findViewById(R.id.tvTitle);
            TextView tvNotOpen = item.findViewById(R.id.tvNotOpen);
            // Matching uses equals between a collection pointer from a FavoriteContent row and the
            // object from the Favorite query; matches get an INVISIBLE checkbox, which keeps its
            // space so names stay aligned, and a hint-coloured name.
            if (hasList.contains(favorite)){
                checkBox.setVisibility(View.INVISIBLE);
                tvName.setTextColor(getResources().getColor(R.color.colorTextHint));
            }else {
                checkBox.setVisibility(View.VISIBLE);
                tvName.setTextColor(getResources().getColor(R.color.colorText));
            }
            tvName.setText(favorite.getString("name"));
            // A fresh row shows whether its favorite is already picked, before its listener is set.
            checkBox.setChecked(checkedFavoriteList.contains(favorite));
            checkBox.setOnCheckedChangeListener((CompoundButton compoundButton, boolean checked) -> {
                if (checked) {
                    checkedFavoriteList.add(favorite);
                } else {
                    // Removal happens only when the collection is present, so unticking an
                    // unlisted row changes nothing.
                    if (checkedFavoriteList.contains(favorite)) {
                        checkedFavoriteList.remove(favorite);
                    }
                }
            });
            // Private collections, where isOpen is false, show the tvNotOpen label.
            if (favorite.getBoolean("isOpen")){
                tvNotOpen.setVisibility(View.GONE);
            }else {
                tvNotOpen.setVisibility(View.VISIBLE);
            }
            return item;
        }
    }

    //显示添加收藏夹
    private void showAddFavorite() {
        // The sheet is local to this call, so each tap on the new-collection text builds a fresh
        // one.
        UiSheetView sheetView = new UiSheetView(activity, 0);
        View view = View.inflate(activity, R.layout.layout_add_favorite, null);
        EditText etFavoriteName = view.findViewById(R.id.et_favorite_title);
        EditText etFavoriteIntro = view.findViewById(R.id.et_favorite_mark);
        Switch switchFavorite = view.findViewById(R.id.switch_favorite);
        TextView tvFavoriteSave = view.findViewById(R.id.tv_favorite_save);
        // The switch label follows its state, one text for public and one for private.
        switchFavorite.setOnCheckedChangeListener((CompoundButton compoundButton, boolean checked) -> {
            if (checked) {
                switchFavorite.setText("公开");
            } else {
                switchFavorite.setText("私密");
            }
        });
        tvFavoriteSave.setOnClickListener((View v) -> {
            String favoriteName = etFavoriteName.getText().toString().trim();
            String favoriteIntro = etFavoriteIntro.getText().toString();
            // An empty name after trimming leaves the sheet open and saves nothing.
            if (favoriteName == null || favoriteName.isEmpty()) {
                return;
            }
            addFavorite(favoriteName, favoriteIntro, switchFavorite.isChecked());
            // The sheet closes as soon as the save starts, before it is known to have succeeded.
            sheetView.dismiss();
        });
        sheetView.setView(view);
        sheetView.show();
    }

    /**
     * Saves a non-default collection for the current user; on success getFavorite reloads the list
     * so the new one appears, and on failure nothing is shown.
     */
    private void addFavorite(String name, String mark, boolean open) {
        AVObject favorite = new AVObject("Favorite");
        favorite.put("name", name);
        favorite.put("mark", mark);
        favorite.put("isOpen", open);
        favorite.put("isDefault", false);
        favorite.put("owner", currentUser);
        favorite.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    getFavorite();
                }
            }
        });
    }

    /**
     * First step of loading. getFavorite is called outside the error check, so it runs even when
     * this query fails; hasList then stays empty and no row is hidden.
     */
    private void getFavoriteWithMovie() {
        AVQuery<AVObject> query = new AVQuery<>("FavoriteContent");
        query.whereEqualTo("owner", currentUser);
        query.whereEqualTo("movie",movie);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e==null){
                    if (list!=null&&list.size()>0){
                        for (AVObject content:list
                             ) {
                            contentList.add(content);
                            // Each row adds its collection pointer, so two rows for one collection
                            // add it twice, which contains still handles.
                            hasList.add(content.getAVObject("favorite"));
                        }
                    }
                }
                getFavorite();
            }
        });
    }

    //获取已有收藏夹
    private void getFavorite() {
        // Loads every collection owned by the current user.
        AVQuery<AVObject> query = new AVQuery<>("Favorite");
        query.whereEqualTo("owner", currentUser);
        query.findInBackground(new FindCallback() {
            @Override
            public void done(List list, AVException e) {
                if (e == null) {
                    // A user with no collections gets a default one saved, and getFavorite calls
                    // itself again from that save's callback to show it; if the save fails, the
                    // list stays empty.
                    if (list == null || list.size() == 0) {
                        AVObject defaultFavorite = new AVObject("Favorite");
                        defaultFavorite.put("name", "我喜欢的影视");
                        defaultFavorite.put("isDefault", true);
                        defaultFavorite.put("owner", currentUser);
                        defaultFavorite.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    getFavorite();
                                }
                            }
                        });
                    } else {
                        // The first load hands the result list to the adapter directly. Later
                        // loads, such as after addFavorite, refill that same list in place and
                        // notify the adapter, so the ListView keeps one adapter.
                        if (adapter == null) {
                            favoriteList = list;
                            adapter = new AddToFavoriteAdapter();
                            lvAddtoFavoriteList.setAdapter(adapter);
                        } else {
                            favoriteList.clear();
                            favoriteList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }
}
