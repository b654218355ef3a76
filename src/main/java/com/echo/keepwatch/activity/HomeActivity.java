/*
 * Builds the home screen: it inflates the layout, sets up three bottom bar items and a sliding
 * panel, and shows the signed-in user's watching list in a grid. onResume re-reads the current
 * user each time, then either clears the grid or runs a background query whose callback replaces
 * movieList, which the inner adapter reads directly. One onClick handles the screen's own views
 * and the rows of a popup menu built by openMenu, sharing the popupWindow field with it. The
 * update row queries newer app versions, downloads the package with progress in a dialog and a
 * notification, and hands the file to the installer.
 */
package com.echo.keepwatch.activity;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.echo.keepwatch.R;
import com.echo.keepwatch.fragment.HomeTopFragment;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.util.BitmapHelper;
import com.echo.keepwatch.util.FilesHelper;
import com.echo.keepwatch.util.SPManager;
import com.echo.keepwatch.view.ScrollToView;
import com.echo.navigationbar.utils.UiUtils;
import com.echo.navigationbar.view.BackgroundShadowView;
import com.echo.navigationbar.view.BottomNavBarItemView;
import com.echo.navigationbar.view.NavBarItemModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Registered as the click listener for both this activity's layout and the popup menu layout, so
 * the ids handled in onClick come from both.
 */
public class HomeActivity extends BaseActivity implements HomeTopFragment.OnFragmentInteractionListener, View.OnClickListener {

    private LinearLayout root;
    private FrameLayout flHomeSearch;

    private ScrollToView scrollToView;
    private GridView gvHomeWatch;
    private BottomNavBarItemView navbarRecommend;
    private BottomNavBarItemView navbarHome;
    private BottomNavBarItemView navbarMenu;

    private PopupWindow popupWindow;

    /**
     * Replaced as a whole by each successful watching query; HomeWatchAdapter reads this field
     * directly, and initWatching only creates the adapter after the first result arrives.
     */
    private List<AVObject> movieList;

    /**
     * Null means the grid has no adapter; onResume sets it back to null on logout so the next
     * successful query creates and attaches a new one.
     */
    private HomeWatchAdapter adapter;

    /**
     * Re-read in every onResume; null means nobody is signed in, which empties the grid and
     * changes the popup menu's user label.
     */
    private AVUser currentUser;
    /**
     * Overwritten by each getView call, so it holds the movie of the most recently built grid
     * cell.
     */
    private AVObject movieInfo = null;

    /**
     * Returns the root view to the base activity after hiding the toolbar, syncing the feedback
     * agent and wiring all views through init.
     */
    @Override
    public View setContentView() {
        hideToolbar();
        new FeedbackAgent(this).sync();
        View inflate = View.inflate(this, R.layout.activity_home, null);
        init(inflate);
        return inflate;
    }

    private void init(View inflate) {

        root = inflate.findViewById(R.id.root);
        flHomeSearch = inflate.findViewById(R.id.fl_home_search);

        scrollToView = inflate.findViewById(R.id.scrollToView);

        gvHomeWatch = inflate.findViewById(R.id.gv_home_watch);

        navbarRecommend = inflate.findViewById(R.id.navbar_recommend);
        navbarHome = inflate.findViewById(R.id.navbar_home);
        navbarMenu = inflate.findViewById(R.id.navbar_menu);

        // The same model object is passed to all three items, with its inactive icon replaced
        // before the second and third initialise calls, so each setInactiveIcon must stay ahead of
        // the call it belongs to. Active and inactive colours are set to the same value.
        NavBarItemModel navBarItemModel = new NavBarItemModel(null, null, getResources().getDrawable(R.mipmap.icon_home_recommend));
        navBarItemModel.setMActiveColor(getResources().getColor(R.color.colorIcon));
        navBarItemModel.setMInactiveColor(getResources().getColor(R.color.colorIcon));
        navbarRecommend.initialise(navBarItemModel);
        navBarItemModel.setInactiveIcon(getResources().getDrawable(R.mipmap.icon_home_up));
        navbarHome.initialise(navBarItemModel);
        navBarItemModel.setInactiveIcon(getResources().getDrawable(R.mipmap.icon_home_menu));
        navbarMenu.initialise(navBarItemModel);

        scrollToView.setBottomAnim(ScrollToView.ANIM_BLUR);
        scrollToView.addOnScrollListener(new ScrollToView.onScrollListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onClosed() {

            }

            // Turns the panel offset into bar animation: for an offset of 0.5 the home item is
            // rotated 90 degrees, the side items move down half their measured height and are half
            // transparent; at 1 the side items are fully faded out and the home item is turned 180
            // degrees.
            @Override
            public void onScroll(float offset) {
                navbarHome.setRotation(offset * 180);
                //实现位移效果需要添加滑动时修改位移代码
                navbarRecommend.setTranslationY(navbarRecommend.getMeasuredHeight() * offset);
                navbarMenu.setTranslationY(navbarMenu.getMeasuredHeight() * offset);

                navbarRecommend.setAlpha(1 - offset);
                navbarMenu.setAlpha(1 - offset);
            }
        });

        // All four targets route into onClick, which dispatches on the view id.
        flHomeSearch.setOnClickListener(this);
        navbarHome.setOnClickListener(this);
        navbarMenu.setOnClickListener(this);
        navbarRecommend.setOnClickListener(this);
    }

    /**
     * Asks the cloud store for the current user's WatchContent rows whose watchType is WATCHING,
     * newest update first. On an error or a null list the previous list and adapter are left as
     * they were.
     */
    private void initWatching() {
        System.out.println("添加首页数据");
        // Four columns combined with the adapter's cap of eight cells gives at most two rows.
        gvHomeWatch.setNumColumns(4);
        AVQuery<AVObject> query = new AVQuery<>("WatchContent");
        query.whereEqualTo("owner", currentUser);
        query.whereEqualTo("watchType", WatchType.WATCHING);
        // Including the linked movie lets getView read its title and image URL from the row
        // without a separate fetch.
        query.include("movie");
        query.orderByDescending("updatedAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null && list != null) {
                    movieList = list;
                    // A new adapter is attached only once; later results just notify, because the
                    // adapter reads the reassigned movieList field.
                    if (adapter == null) {
                        adapter = new HomeWatchAdapter();
                        gvHomeWatch.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }



    /**
     * Dims the screen with the shared background shadow, then shows a full-width popup at the
     * bottom whose six rows call back into onClick; dismissing the popup removes the shadow again.
     * The label shows the user name when signed in and a sign-in prompt otherwise.
     */
    public void openMenu() {
        final BackgroundShadowView shadow = BackgroundShadowView.getInstance(activity);
        shadow.showBackgroundShadow();
        View popupWindowView = LayoutInflater.from(activity)
                .inflate(R.layout.popup_home_menu, null);
        TextView tvUser = popupWindowView.findViewById(R.id.tv_menu_user);
        if (currentUser != null) {
            tvUser.setText(currentUser.getUsername());
        } else {
            tvUser.setText("请登录/注册");
        }
        for (int id : new int[]{R.id.ll_menu_login, R.id.ll_menu_setting, R.id.ll_menu_feed, R.id.ll_menu_about, R.id.ll_menu_update, R.id.ll_menu_share}) {
            popupWindowView.findViewById(id).setOnClickListener(this);
        }
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupMenuAnimation);
        // A background drawable is set because older platform versions only dismiss a popup on an
        // outside touch or back press when it has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The anchor view only supplies the window token; Gravity.BOTTOM with zero offsets puts
        // the popup against the bottom of the screen.
        popupWindow.showAtLocation(navbarRecommend, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadow.hideBackgroundShadow();
            }
        });
    }

    @Override
    public void onFragmentInteraction(@NotNull Uri uri) {

    }

    /**
     * makeSceneTransitionAnimation, used for the search transition, requires API 21, which this
     * annotation declares for the method.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_home_search:
                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                // The shared-element animation needs a view with the same transition name in the
                // started activity's layout.
                ActivityOptions options = ActivityOptions.
                        makeSceneTransitionAnimation(this, flHomeSearch, "shareTransition");
                startActivity(intent, options.toBundle());
                break;
            case R.id.navbar_recommend:
                Intent intentList = new Intent(HomeActivity.this, WatchListActivity.class);
                startActivity(intentList);
                break;
            case R.id.navbar_home:
                // The back key also closes the panel, so both paths leave the bottom bar in the
                // same state.
                if (scrollToView.isOpen()) {
                    scrollToView.setScrollClose();
                } else {
                    scrollToView.setScrollOpen();
                }
                break;
            case R.id.navbar_menu:

                // instance(activity) is called before the static getMenuMode read. When menu mode
                // is on, the previous shared bitmap is recycled first, then a screenshot of root,
                // shrunk by the factor 0.3, is stored in BitmapHelper.tempBitmap before
                // MenuActivity starts; otherwise the popup menu opens.
                SPManager.instance(activity);
                if (SPManager.getMenuMode()) {
                    if (BitmapHelper.tempBitmap != null) {
                        BitmapHelper.tempBitmap.recycle();
                        System.gc();
                    }
                    Bitmap screenImg = UiUtils.getScreenImage(root);
                    BitmapHelper.tempBitmap = UiUtils.getSmallSizeBitmap(screenImg, 0.3f);
                    Intent intentMenu = new Intent(HomeActivity.this, MenuActivity.class);
                    startActivity(intentMenu);
                } else {
                    openMenu();
                }
                break;
            // The login screen opens only when nobody is signed in; the popup is closed either
            // way.
            case R.id.ll_menu_login:
                if (currentUser == null) {
                    Intent intentLogin = new Intent(activity, LoginActivity.class);
                    startActivity(intentLogin);
                }
                popupWindow.dismiss();
                break;
            case R.id.ll_menu_setting:
                Intent intentSetting = new Intent(activity, SettingActivity.class);
                startActivity(intentSetting);
                popupWindow.dismiss();
                break;
            case R.id.ll_menu_feed:
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startDefaultThreadActivity();
                popupWindow.dismiss();
                break;
            case R.id.ll_menu_about:
                Intent intentAbout = new Intent(activity, AboutActivity.class);
                startActivity(intentAbout);
                popupWindow.dismiss();
                break;
            case R.id.ll_menu_update:
                // The popup is closed before the query starts. The surrounding try covers
                // getPackageInfo, which declares a checked exception when the package name is not
                // found.
                popupWindow.dismiss();
                try {
                    AVQuery<AVObject> query = new AVQuery<>("AppUpdate");
                    // Only rows with a higher versionCode than the installed one are returned,
                    // highest first, so the first element is the newest release.
                    query.whereGreaterThan("versionCode", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    query.orderByDescending("versionCode");
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            // An empty result shows the "already latest" toast, and so does a
                            // query error, because any failed condition falls into the else
                            // branch.
                            if (e == null && list != null && list.size() > 0) {
                                try {
                                    AVObject avObject = list.get(0);
                                    int versionCode = avObject.getInt("versionCode");
                                    // The installed version is compared again; for example,
                                    // installed 5 and rows 7 and 6 give list[0] with 7, so a
                                    // dialog offers version 7's name and log.
                                    if (versionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                                        final String versionName = avObject.getString("versionName");
                                        String updateLog = avObject.getString("updateLog");
                                        final AVFile updateFile = avObject.getAVFile("updateFile");
                                        // The progress dialog and notification builder are created
                                        // before the prompt so both download callbacks can share
                                        // them.
                                        final ProgressDialog pDialog = new ProgressDialog(activity);
                                        pDialog.setCancelable(true);
                                        pDialog.setTitle("下载中");
                                        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                                        final NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity);
                                        mBuilder.setContentTitle("正在下载新版本")
                                                .setContentText("0%")
                                                .setSmallIcon(R.mipmap.ic_launcher);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle("新版本v" + versionName)
                                                .setMessage(updateLog + "")
                                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // A maximum of 100 matches the percentage the
                                                        // progress callback delivers.
                                                        pDialog.setMax(100);
                                                        pDialog.show();
                                                        // The progress callback keeps the dialog and
                                                        // notification current; the data callback closes
                                                        // both, writes the bytes to disk and starts the
                                                        // installer.
                                                        updateFile.getDataInBackground(new GetDataCallback() {
                                                            @Override
                                                            public void done(byte[] bytes, AVException e) {
                                                                pDialog.dismiss();
                                                                mBuilder.setProgress(0, 0, false);
                                                                // Uses the same notification id as the progress
                                                                // updates, so the download notification is removed.
                                                                mNotifyManager.cancel(32);
                                                                // The folder under FilesHelper.SDCARD is created if
                                                                // absent, and the package is always written as
                                                                // keepwatch.apk in it.
                                                                File path = new File(FilesHelper.SDCARD, "KeepWatch");
                                                                if (!path.exists()) {
                                                                    path.mkdirs();
                                                                }
                                                                File outFile = new FilesHelper().byte2File(bytes, path.getPath(), "keepwatch.apk");
                                                                if (outFile.exists()) {
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    Uri data;
                                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                                                                        data = FileProvider.getUriForFile(activity, "com.echo.keepwatch.fileProvider", outFile);
                                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                    } else {
                                                                        data = Uri.fromFile(outFile);
                                                                    }
                                                                    // This MIME type makes ACTION_VIEW open the system
                                                                    // package installer.
                                                                    intent.setDataAndType(data, "application/vnd.android.package-archive");
                                                                    startActivity(intent);
                                                                } else {
                                                                    Toast.makeText(activity, "未知错误，请重新下载", Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        }, new ProgressCallback() {
                                                            @Override
                                                            public void done(Integer percentDone) {
                                                                // 下载进度数据，integer 介于 0 和 100。
                                                                pDialog.setProgress(percentDone);
                                                                // Posting with one fixed id updates a single
                                                                // notification instead of adding a new one per step.
                                                                mBuilder.setProgress(100, percentDone, false);
                                                                mBuilder.setContentText(percentDone.toString() + "%");
                                                                mNotifyManager.notify(32, mBuilder.build());
                                                            }
                                                        });

                                                    }
                                                })
                                                .setNegativeButton("暂不更新", null)
                                                .show();
                                    }
                                } catch (Exception ignored) {
                                }
                            }else{
                                Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
                break;
            // Sends a plain-text share message through the system chooser.
            case R.id.ll_menu_share:
                popupWindow.dismiss();
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, "用【追不】，追剧不辛苦！查看详情：http://share.example/app");
                startActivity(Intent.createChooser(textIntent, "分享到..."));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the panel is open, back closes it instead of leaving the activity.
        if (scrollToView.isOpen()) {
            scrollToView.setScrollClose();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs on every return to this screen, so sign-ins and sign-outs done in other activities show
     * up here. When signed in, the user refresh and the watching query start in parallel; the
     * query uses the user object already held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentUser = AVUser.getCurrentUser();
        if (currentUser == null) {
            gvHomeWatch.setAdapter(null);
            adapter = null;
        } else {
            currentUser.refreshInBackground(new RefreshCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {

                }
            });
            initWatching();
        }
    }

    /**
     * Builds the grid cells from the outer movieList, one cell per WatchContent row.
     */
    class HomeWatchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps the grid at eight cells: twelve rows give 8 cells, three rows give 3.
            return movieList.size()<=8?movieList.size():8;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_home_watch, null, true);
            LinearLayout mAddView = v.findViewById(R.id.ll_add_view);
            final TextView mTitle = v.findViewById(R.id.tv_watch_title);
            SimpleDraweeView mImg = v.findViewById(R.id.iv_watch_img);
            // The movie comes from the pointer included by the query and is also kept in the outer
            // movieInfo field.
            movieInfo = movieList.get(position).getAVObject("movie");
            String title = movieInfo.getString("title");
            // Keeps at most five characters of the title; a nine-character title shows only
            // characters 0 to 4.
            if (title.length() > 5) {
                title = title.substring(0, 5);
            }
            mTitle.setText(title);
            // The image URL is set only when the movie has one; otherwise the view is left without
            // one.
            if (movieInfo.getString("imagesMUrl") != null) {
                Uri imgUrl = Uri.parse(movieInfo.getString("imagesMUrl"));
                mImg.setImageURI(imgUrl);
            }
            // Reads movieList by position when clicked and passes the movie and WatchContent row
            // as Parcelables, plus watchType and watchCount as ints, to the details screen.
            mAddView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WatchDetailsActivity.class);
                    intent.putExtra("movie", (Parcelable) movieList.get(position).getAVObject("movie"));
                    intent.putExtra("watchContent", (Parcelable) movieList.get(position));
                    intent.putExtra("watchType", movieList.get(position).getInt("watchType"));
                    intent.putExtra("watchCount", movieList.get(position).getInt("watchCount"));
                    startActivity(intent);
                }
            });
            return v;
        }
    }


}
