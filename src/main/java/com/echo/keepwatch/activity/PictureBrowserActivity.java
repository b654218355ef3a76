/*
 * Full-screen image viewer: it reads a list of picture URLs and a start index from the launching
 * intent and pages through them, each page a zoomable view loaded by Glide. setContentView
 * inflates the layout and calls initPics, which installs an inline pager adapter over picsUrl.
 * Tapping a loaded image closes the screen through onBackPressed.
 */
package com.echo.keepwatch.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.echo.keepwatch.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class PictureBrowserActivity extends BaseActivity {
    private TextView tvWatch;
    private ImageView ivDown;
    private ViewPager picViewPager;
    private ArrayList<String> picsUrl = new ArrayList<>();

    @Override
    public View setContentView() {
        hideToolbar(false);
        View inflate = View.inflate(PictureBrowserActivity.this, R.layout.activity_pictrue_browser, null);
        tvWatch = inflate.findViewById(R.id.tv_watch);
        ivDown = inflate.findViewById(R.id.iv_down);
        picViewPager = inflate.findViewById(R.id.view_pager);
        initPics();
        return inflate;
    }

    private void initPics() {
        // A missing extra leaves picsUrl null; getCount then reports 0 pages, so instantiateItem
        // never reads from it.
        picsUrl = getIntent().getStringArrayListExtra("picsUrl");
        int currentItem = getIntent().getIntExtra("currentItem", 0);
        picViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                if (picsUrl != null && picsUrl.size() > 0) {
                    return picsUrl.size();
                } else {
                    return 0;
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View pageView = View.inflate(activity, R.layout.pager_pictrue_browser, null);
                PhotoView photoView = pageView.findViewById(R.id.photoView);
                String url = picsUrl.get(position);
                // A null URL still yields a page, but an empty one without the tap-to-close
                // listener.
                if (url != null) {
                    Glide.with(activity).load(url).into(photoView);
                    photoView.setOnClickListener(v -> onBackPressed());
                }
                container.addView(pageView);
                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Up to 9 pages on each side stay created, so with 10 or fewer pictures every page is
        // loaded once and kept.
        picViewPager.setOffscreenPageLimit(9);
        // Jumping without a smooth scroll opens straight on the chosen picture; index 0 is used
        // when the extra is absent.
        picViewPager.setCurrentItem(currentItem, false);
    }

}
