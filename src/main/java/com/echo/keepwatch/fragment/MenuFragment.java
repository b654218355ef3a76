/*
 * Builds the app's side menu screen: it inflates the menu layout, sends every row's clicks to one
 * handler, and fills a header with the signed-in cloud user's name, avatar, days since sign-up and
 * three counts of that user's saved watch items. onCreateView calls initView, which ends with
 * initUser and then initWatchType. onResume runs those two again so the header reflects logins or
 * edits made in other screens. initUser must run first because it sets currentUser, which both the
 * count queries and the login row read. onClick starts another activity, opens a share chooser,
 * shows a donation sheet, or flips the stored night-mode flag and recreates the host activity.
 */
package com.echo.keepwatch.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.echo.keepwatch.R;
import com.echo.keepwatch.activity.AboutActivity;
import com.echo.keepwatch.activity.AccountSafeActivity;
import com.echo.keepwatch.activity.CommentActivity;
import com.echo.keepwatch.activity.ContentFolderActivity;
import com.echo.keepwatch.activity.FavoriteListActivity;
import com.echo.keepwatch.activity.FeedBackActivity;
import com.echo.keepwatch.activity.FollowActivity;
import com.echo.keepwatch.activity.LoginActivity;
import com.echo.keepwatch.activity.RecycleBinActivity;
import com.echo.keepwatch.activity.SettingActivity;
import com.echo.keepwatch.activity.WatchedActivity;
import com.echo.keepwatch.logic.WatchType;
import com.echo.keepwatch.object.WatchContentObj;
import com.echo.keepwatch.util.SPManager;
import com.echo.navigationbar.utils.StatusBarUtil;
import com.echo.navigationbar.view.UiSheetView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;

public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Avatar image, loaded by Fresco from a URL; it is hidden whenever nobody is signed in.
     */
    private SimpleDraweeView ivMenuHeader;

    private LinearLayout llMenuTop;
    private LinearLayout llMenuLogin;
    private LinearLayout llMenuFavorite;
    private LinearLayout llMenuFollow;
    private LinearLayout llMenuContentFolder;
    private LinearLayout llMenuComment;
    private LinearLayout llMenuWatched;
    private LinearLayout llMenuGiveup;
    private LinearLayout llMenuShare;
    private LinearLayout llMenuAccount;
    private LinearLayout llMenuSetting;
    private LinearLayout llMenuFeed;
    private LinearLayout llMenuAbout;
    private LinearLayout llMenuHelp;
    private LinearLayout llMenuTheme;

    /**
     * Label of the theme row; it names the mode a tap would switch to, not the mode currently in
     * use.
     */
    private TextView tvMenuLN;
    private LinearLayout llRoot;
    private TextView tvMenuUser;
    private TextView tvMenuMark;

    /**
     * These three count labels are filled asynchronously by initWatchType, and each keeps its old
     * text if its query fails.
     */
    private TextView tvWatchingCount;
    private TextView tvWatchPlanCount;
    private TextView tvWatchedCount;

    /**
     * Signed-in user as read by the last initUser call, or null; onClick and initWatchType both
     * use this cached value rather than asking the SDK again.
     */
    private AVUser currentUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the returned view is the layout's own root, and the fragment
        // manager attaches it.
        View v = View.inflate(getActivity(), R.layout.fragment_menu, null);
        initView(v);
        return v;
    }

    private void initView(View v){
        llRoot = v.findViewById(R.id.root);
        ivMenuHeader = v.findViewById(R.id.iv_menu_header);
        llMenuTop = v.findViewById(R.id.ll_menu_top);
        llMenuLogin = v.findViewById(R.id.ll_menu_login);
        tvMenuUser = v.findViewById(R.id.tv_menu_user);
        tvMenuMark = v.findViewById(R.id.tv_menu_mark);

        tvWatchingCount = v.findViewById(R.id.tv_watching_count);
        tvWatchPlanCount = v.findViewById(R.id.tv_watch_plan_count);
        tvWatchedCount = v.findViewById(R.id.tv_watched_count);

        llMenuFavorite = v.findViewById(R.id.ll_menu_favorite);
        llMenuFollow = v.findViewById(R.id.ll_menu_follow);
        llMenuContentFolder = v.findViewById(R.id.ll_menu_folder);
        llMenuComment = v.findViewById(R.id.ll_menu_comment);
        llMenuWatched = v.findViewById(R.id.ll_menu_watched);
        llMenuGiveup = v.findViewById(R.id.ll_menu_giveup);
        llMenuAccount = v.findViewById(R.id.ll_menu_account);
        llMenuSetting = v.findViewById(R.id.ll_menu_setting);
        llMenuFeed = v.findViewById(R.id.ll_menu_feed);
        llMenuAbout = v.findViewById(R.id.ll_menu_about);
        llMenuHelp = v.findViewById(R.id.ll_menu_help);
        llMenuShare = v.findViewById(R.id.ll_menu_share);
        llMenuTheme = v.findViewById(R.id.ll_menu_theme);
        tvMenuLN = v.findViewById(R.id.tv_menu_light_night);
        // Top padding equal to the status bar height keeps the header content below the status
        // bar.
        llMenuTop.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
        llMenuLogin.setOnClickListener(this);

        llMenuFavorite.setOnClickListener(this);
        llMenuFollow.setOnClickListener(this);
        llMenuContentFolder.setOnClickListener(this);
        llMenuComment.setOnClickListener(this);
        llMenuWatched.setOnClickListener(this);
        llMenuGiveup.setOnClickListener(this);
        llMenuAccount.setOnClickListener(this);
        llMenuSetting.setOnClickListener(this);
        llMenuFeed.setOnClickListener(this);
        llMenuAbout.setOnClickListener(this);
        llMenuHelp.setOnClickListener(this);
        llMenuShare.setOnClickListener(this);
        llMenuTheme.setOnClickListener(this);

        // SPManager is given the activity before its static night-mode getter is read, the same
        // pattern used at each call site in onClick.
        SPManager.instance(getActivity());
        // With night mode on, the label offers day mode, and with it off, night mode, matching
        // what a tap on the theme row would do.
        if(SPManager.getNightMode()){
            tvMenuLN.setText("日间模式");
        } else {
            tvMenuLN.setText("夜间模式");
        }

        // Order matters: initUser sets currentUser before initWatchType builds its queries on it.
        initUser();
        initWatchType();
    }

    private void initUser(){
        currentUser = AVUser.getCurrentUser();
        if(currentUser != null){
            tvMenuUser.setText(currentUser.getUsername());
            ivMenuHeader.setVisibility(View.VISIBLE);

            // The avatar URL is a custom user field; a null or empty value falls back to a fixed
            // default image URL.
            String headerUrl = currentUser.getString("headerUrl");
            if(headerUrl != null && headerUrl.length() > 0){
                ivMenuHeader.setImageURI(Uri.parse(headerUrl));
            } else {
                ivMenuHeader.setImageURI(Uri.parse("http://files.example/default_header.png"));
            }

            // Days are counted by calendar dates from the account's creation to now, so an account
            // made late yesterday shows 1 even if fewer than 24 hours have passed.
            int days = getDifferentDays(currentUser.getCreatedAt(), new Date());
            tvMenuMark.setText("您已加入追不" + days + "天");
        } else {
            // The signed-out branch hides the avatar and changes the name label; the join-days
            // text is left as it was.
            ivMenuHeader.setVisibility(View.GONE);
            tvMenuUser.setText("未登录 ");
        }
    }

    /**
     * Counts calendar-day boundaries crossed, not elapsed 24-hour periods, using the default time
     * zone. When the years differ it adds whole years from fromYear up to but not including toYear,
     * then corrects by the day-of-year difference. Example: day 360 of 2019 to day 5 of 2020 gives
     * 365 + (5 - 360) = 10. A toDate earlier than fromDate gives a negative result.
     */
    private int getDifferentDays(Date fromDate, Date toDate)
    {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(fromDate);
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(toDate);

        int fromDay = fromCalendar.get(Calendar.DAY_OF_YEAR);
        int toDay = toCalendar.get(Calendar.DAY_OF_YEAR);

        int fromYear = fromCalendar.get(Calendar.YEAR);
        int toYear = toCalendar.get(Calendar.YEAR);
        if(fromYear != toYear)   //不同年
        {
            int timeDistance = 0 ;
            for(int i = fromYear ; i < toYear ; i ++)
            {
                if(i%4==0 && i%100!=0 || i%400==0)    //闰年
                {
                    timeDistance += 366;
                }
                else    //不是闰年
                {
                    timeDistance += 365;
                }
            }

            // toDay - fromDay may be negative. The full-year total makes up for it, so the sum stays
            // correct across year boundaries.
            return timeDistance + (toDay-fromDay) ;
        }
        else    //同年
        {
            // Prints the same-year difference to standard output; the returned value is the same
            // difference.
            System.out.println("判断day2 - day1 : " + (toDay-fromDay));
            return toDay-fromDay;
        }
    }

    /**
     * Starts three independent background count queries on WatchContentObj, each limited to
     * records whose owner equals currentUser. The callbacks can finish in any order, and each
     * writes only its own label, so they need no coordination. On an error the label keeps its
     * previous text.
     */
    private void initWatchType(){
        AVQuery watchingQuery = AVObject.getQuery(WatchContentObj.class);
        watchingQuery.whereEqualTo("owner", currentUser);
        // The watching and plan counts filter on the watchType field, while the watched count
        // filters on a separate boolean field, so the two kinds of filter are independent of each
        // other.
        watchingQuery.whereEqualTo("watchType", WatchType.WATCHING);
        watchingQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if(e == null){
                    // With 3 matches the label reads 在看（3）, with the count inside full-width
                    // parentheses.
                    tvWatchingCount.setText("在看（" + i + "）");
                }
            }
        });

        AVQuery watchPlanQuery = AVObject.getQuery(WatchContentObj.class);
        watchPlanQuery.whereEqualTo("owner", currentUser);
        watchPlanQuery.whereEqualTo("watchType", WatchType.WATCH_PLAN);
        watchPlanQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if(e == null){
                    tvWatchPlanCount.setText("想看（" + i + "）");
                }
            }
        });

        AVQuery watchedQuery = AVObject.getQuery(WatchContentObj.class);
        watchedQuery.whereEqualTo("owner", currentUser);
        watchedQuery.whereEqualTo("watched", true);
        watchedQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if(e == null){
                    tvWatchedCount.setText("看过（" + i + "）");
                }
            }
        });
    }

    /**
     * Loads url into iv through Fresco, applying an iterative box blur after decoding; iterations
     * and blurRadius go straight to the postprocessor. Passing the view's old controller lets
     * Fresco reuse it instead of starting fresh. Any exception is printed and leaves the view as
     * it was.
     */
    public void showUrlBlur(SimpleDraweeView iv, String url, int iterations, int blurRadius) {
        try {
            Uri uri = Uri.parse(url);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                    .build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setOldController(iv.getController()).setImageRequest(request);
            iv.setController(controllerBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Every row registered in initView is routed here by view id; an id with no case does
        // nothing.
        switch (v.getId()){
            case R.id.ll_menu_login:
                // This reads the cached currentUser, so a login made elsewhere is only seen after
                // onResume has refreshed it.
                if (currentUser != null) {
                    Intent intentaccount = new Intent(getActivity(), AccountSafeActivity.class);
                    startActivity(intentaccount);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_menu_favorite:
                startActivity(new Intent(getActivity(), FavoriteListActivity.class));
                break;
            case R.id.ll_menu_follow:
                startActivity(new Intent(getActivity(), FollowActivity.class));
                break;
            case R.id.ll_menu_folder:
                startActivity(new Intent(getActivity(), ContentFolderActivity.class));
                break;
            case R.id.ll_menu_comment:
                startActivity(new Intent(getActivity(), CommentActivity.class));
                break;
            case R.id.ll_menu_watched:
                startActivity(new Intent(getActivity(), WatchedActivity.class));
                break;
            case R.id.ll_menu_giveup:
                startActivity(new Intent(getActivity(), RecycleBinActivity.class));
                break;
            // Opens the account screen with no sign-in check, unlike the header row above.
            case R.id.ll_menu_account:
                Intent intentaccount = new Intent(getActivity(), AccountSafeActivity.class);
                startActivity(intentaccount);
                break;
            case R.id.ll_menu_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.ll_menu_feed:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.ll_menu_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.ll_menu_share:
                // Plain-text share through the system chooser, which lets the user pick the target
                // app.
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT, "用【追不】，追剧不辛苦！查看详情：http://share.example/app");
                startActivity(Intent.createChooser(intentShare, "分享"));
                break;
            case R.id.ll_menu_help:
                // This row shows a donation sheet. Confirming calls openALiPay and then dismisses
                // the sheet, while the negative button has no listener.
                final UiSheetView uiSheetView = new UiSheetView(getActivity(), 0);
                uiSheetView.setTitle("捐赠开发者");
                uiSheetView.setMessage("您好，我是开发者小白，如果您喜欢本应用，可以打赏支持，万分感谢。\r\n点击“捐赠”可打开支付宝进行捐赠");
                uiSheetView.setNegativeButton("取消", null);
                uiSheetView.setPositiveButton("捐赠", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openALiPay();
                        uiSheetView.dismiss();
                    }
                });
                uiSheetView.show(15f);
                break;
            case R.id.ll_menu_theme:
                //根据保存的设置切换夜间和日间模式
                SPManager.instance(getActivity());
                // The stored flag and the AppCompat default mode are flipped together, so the
                // choice is saved for later launches and also applies now.
                if (SPManager.getNightMode()) {
                    tvMenuLN.setText("夜间模式");
                    SPManager.instance(getActivity());
                    SPManager.setNightMode(false);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else {
                    tvMenuLN.setText("日间模式");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    SPManager.instance(getActivity());
                    SPManager.setNightMode(true);
                }
                // Recreating the activity reapplies the theme to existing views; the new fragment
                // view rereads the flag and sets the label again in initView.
                getActivity().recreate();
                break;
        }
    }

    /**
     * Reports whether the payment app's package is installed: getPackageInfo throws
     * NameNotFoundException when the package is missing, and that case returns false.
     */
    private boolean hasInstalledAlipayClient() {
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo("com.eg.android.AlipayGphone", 0);
            if (info != null)
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private void openALiPay() {
        // Installation is checked first, so the intent is only started when its target package
        // exists; otherwise a toast says the app is not installed.
        if (hasInstalledAlipayClient()) {
            try {
                // The fixed string is parsed as an intent: URI whose trailing section sets the
                // scheme and target package. A parse failure shows an error toast instead of
                // crashing.
                Intent intent = Intent.parseUri("intent://platformapi/startapp?saId=10000007&" +
                        "clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2FYOUR_QR_CODE_ID%3F_s" +
                        "%3Dweb-other&_t=1472443966571#Intent;" +
                        "scheme=alipayqr;package=com.eg.android.AlipayGphone;end", Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "打开支付宝出错", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "您未安装支付宝哦", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the header and counts each time the fragment resumes, such as after returning
        // from the login or account screen; on first show this repeats the work initView already
        // did.
        initUser();
        initWatchType();
        super.onResume();
    }

    /**
     * Fades the menu root in; llRoot is null until the view has been created, so a call before
     * then does nothing.
     */
    public void willBeDisplayed() {
        if (llRoot != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            llRoot.startAnimation(fadeIn);
        }
    }

    /**
     * Fade-out counterpart of willBeDisplayed, with the same null guard; it only animates, so
     * visibility is not changed here.
     */
    public void willBeHidden() {
        if (llRoot != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            llRoot.startAnimation(fadeOut);
        }
    }
}
