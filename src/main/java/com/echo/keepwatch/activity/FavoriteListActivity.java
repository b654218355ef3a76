/*
 * Shows "Favorite" records from the cloud store as a two-column staggered grid. Each card is sized
 * by the record's content count and opens FavoriteActivity when tapped. In hot mode the rows come
 * ready-made from the launching intent's "favList" extra. Otherwise the activity queries the
 * current user's own records, adds a toolbar button whose sheet creates a new record, and
 * re-queries after each successful save. favoriteList is the one backing list shared by the query
 * callback and FavoriteAdapter, so it has to be set before the adapter is attached.
 */
package com.echo.keepwatch.activity;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;
import com.echo.navigationbar.utils.UiUtils;
import com.echo.navigationbar.view.UiSheetView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class FavoriteListActivity extends BaseActivity {

    private List<AVObject> favoriteList;
    private RecyclerView rvFavoriteList;
    private StaggeredGridLayoutManager mLayoutManager;
    private AVUser currentUser = AVUser.getCurrentUser();
    private ImageView ivNew;
    private FavoriteAdapter adapter;
    /**
     * Selects hot mode, where the rows are handed in, or own-list mode, where the rows are queried
     * for the current user.
     */
    private boolean isHot = false;

    @Override
    public View setContentView() {
        View view = View.inflate(activity, R.layout.activity_favorite_list, null);
        setTitle("收藏夹");
        setTranslationZ(0);
        setToolbarColor(R.color.colorYellow);
        // Read before initView runs, because initView branches on it.
        isHot = getIntent().getBooleanExtra("isHot", false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rvFavoriteList = view.findViewById(R.id.rv_favorite_list);
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//设置为瀑布流效果，两列
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//不处理间隙，防止滚动时Item出现换位置的问题
        //热门列表
        if (isHot) {
            // In hot mode no query runs here, so the grid shows exactly the records passed in the
            // intent.
            favoriteList = getIntent().getParcelableArrayListExtra("favList");
            if (adapter == null) {
                adapter = new FavoriteAdapter();
                rvFavoriteList.setLayoutManager(mLayoutManager);//设置为瀑布流效果
                rvFavoriteList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Only own-list mode gets the add button and a network load.
            ivNew = getToolbarImageView(1);
            ivNew.setImageResource(R.mipmap.icon_favorite_add);
            ivNew.setOnClickListener(v -> {
                showAddFavorite();
            });
            getFavorite();
        }
    }

    private void showAddFavorite() {
        UiSheetView sheet = new UiSheetView(activity, 0);
        View sheetView = View.inflate(activity, R.layout.layout_add_favorite, null);
        EditText etTitle = sheetView.findViewById(R.id.et_favorite_title);
        EditText etMark = sheetView.findViewById(R.id.et_favorite_mark);
        Switch switchOpen = sheetView.findViewById(R.id.switch_favorite);
        TextView tvSave = sheetView.findViewById(R.id.tv_favorite_save);
        switchOpen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switchOpen.setText("公开");
            } else {
                switchOpen.setText("私密");
            }
        });
        tvSave.setOnClickListener(v -> {
            // The title is trimmed and required; a blank title leaves the sheet open and saves
            // nothing, while the note may be empty.
            final String title = etTitle.getText().toString().trim();
            final String mark = etMark.getText().toString();
            if (null==title||title.isEmpty()){
                return;
            }
            // A checked switch saves the record as public, matching the label the listener shows.
            addFavorite(title,mark,switchOpen.isChecked());
            sheet.dismiss();
        });
        sheet.setView(sheetView);
        sheet.show();
    }

    /**
     * New records start as non-default and owned by the current user. On success getFavorite
     * reloads so the new card appears; on failure nothing on screen changes.
     */
    private void addFavorite(String name, String mark, boolean isOpen) {
        final AVObject favorite = new AVObject("Favorite");
        favorite.put("name",name);
        favorite.put("mark",mark);
        favorite.put("isOpen",isOpen);
        favorite.put("isDefault",false);
        favorite.put("owner",currentUser);
        favorite.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e==null){
                    getFavorite();
                }
            }
        });
    }

    private void getFavorite(){
        AVQuery<AVObject> query = new AVQuery<>("Favorite");
        //热度排行查询更多的收藏夹
        if (isHot){
            // Hot mode asks for public records with at least 5 items, excluding one fixed owner
            // value, most recently updated first.
            query.whereEqualTo("isOpen", true);
            query.whereNotEqualTo("owner","596745378d6d810057448127");
            query.whereGreaterThanOrEqualTo("contentSize",5);
            query.orderByDescending("updatedAt");
        }else {
            // Own-list mode returns every record of the signed-in user, in whatever order the
            // store gives.
            query.whereEqualTo("owner", currentUser);
        }
        query.findInBackground(new FindCallback() {
            @Override
            public void done(List list, AVException e) {
                if (e==null){
                    // Because && binds tighter than ||, this reads as (list non-empty) or isHot,
                    // so hot results are shown even when empty, while an empty own list falls
                    // through to creating a default record.
                    if (list!=null&&list.size()!=0||isHot){
                        if (adapter==null){
                            // The first load adopts the returned list itself; later loads clear
                            // and refill that same list in place, so the attached adapter keeps
                            // reading the current rows.
                            favoriteList = list;
                            adapter = new FavoriteAdapter();
                            rvFavoriteList.setLayoutManager(mLayoutManager);//设置为瀑布流效果
                            rvFavoriteList.setAdapter(adapter);
                        }else {
                            favoriteList.clear();
                            favoriteList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        //没有收藏夹时创建默认收藏夹
                        AVObject def = new AVObject("Favorite");
                        def.put("name","我喜欢的影视");
                        def.put("isDefault",true);
                        def.put("owner",currentUser);
                        // Once the default is saved, getFavorite runs again and now finds one row,
                        // which ends the cycle; a failed save leaves the grid empty with no retry.
                        def.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e==null){
                                    getFavorite();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each callback reads favoriteList directly, so the list's current contents are what get
     * drawn.
     */
    class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(activity, R.layout.item_favorite, null);
            return new FavoriteHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FavoriteHolder favHolder = (FavoriteHolder) holder;
            final AVObject fav = favoriteList.get(position);
            String url = fav.getString("imageUrl");
            // A missing or empty image field falls back to a fixed default picture.
            if (url==null||url.length()<1){
                url = "http://img3.doubanio.com/f/movie/8dd0c794499fe925ae2ae89ee30cd225750457b4/pics/movie/celebrity-default-medium.png";
            }
            favHolder.sdvImg.setImageURI(url);
            favHolder.tvTitle.setText(fav.getString("name"));
            favHolder.tvSize.setText("共"+fav.getInt("contentSize")+"个内容");
            // The private badge is set in both branches because holders are reused across records.
            if (!fav.getBoolean("isOpen")){
                favHolder.tvNotOpen.setVisibility(View.VISIBLE);
            }else {
                favHolder.tvNotOpen.setVisibility(View.GONE);
            }

            favHolder.llFavorite.setOnClickListener(v -> {
                Intent intent = new Intent(activity,FavoriteActivity.class);
                intent.putExtra("favorite",fav);
                startActivity(intent);
            });
            final LinearLayout.LayoutParams lpCv = (LinearLayout.LayoutParams) favHolder.cv.getLayoutParams();
            final LinearLayout.LayoutParams lpImg = (LinearLayout.LayoutParams) favHolder.sdvImg.getLayoutParams();
            // Two columns share the screen width minus 48dp of margins; for example, a 1080px
            // screen at density 3 gives (1080 − 144) / 2 = 468px per card.
            int width = (UiUtils.getWindowWidth(activity)- UiUtils.dip2px(activity,48))/2;//屏幕宽-48dp的边距
            lpCv.width = width;
            lpImg.width = width;
            //根据收藏夹的内容个数显示不同的高度
            float size = fav.getInt("contentSize");
            float hight;
            if (size<10){
                hight = (size+10)/10;
            }else if (size<100){
                hight = (size+100)/100;
            }else if (size<1000){
                hight = (size+1000)/1000;
            }else {
                hight = size;
            }
            // The ratio is clamped to 1.18–1.7, so 0 becomes 1.18, and 9 (1.9) or any count from
            // 1000 up becomes 1.7.
            if (hight<1.18){
                hight = 1.18f;
            }
            if (hight>1.7){
                hight = 1.7f;
            }
            lpCv.height = (int) (width * hight);
            // The image is 0.38 of the width shorter than the card, which leaves that band for the
            // text; with width 468 and ratio 1.5 the card is 702px and the image 524px.
            lpImg.height =(int)(width*(hight-0.38));
            favHolder.cv.setLayoutParams(lpCv);
            favHolder.sdvImg.setLayoutParams(lpImg);
        }

        @Override
        public int getItemCount() {
            return favoriteList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class FavoriteHolder extends RecyclerView.ViewHolder {

        public CardView cv;
        public LinearLayout llFavorite;
        public SimpleDraweeView sdvImg;
        public TextView tvTitle;
        public TextView tvSize;
        public TextView tvNotOpen;

        public FavoriteHolder(View view) {
            super(view);
            cv = view.findViewById(R.id.cv);
            llFavorite = view.findViewById(R.id.ll_favorite);
            sdvImg = view.findViewById(R.id.sdv_img);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSize = view.findViewById(R.id.tvSize);
            tvNotOpen = view.findViewById(R.id.tvNotOpen);
        }
    }
}
