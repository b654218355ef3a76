/*
 * Serves as the common base for the app's screens. Each subclass builds its content in
 * setContentView, which onCreatView hands to LocalActivity, and inherits helpers for a loading
 * sheet, tip popups, a confirm sheet, blurred image loading and popup placement. The loading sheet
 * and the confirm sheet live in fields and are reused across calls, so hideLoading closes whatever
 * the last showLoading opened. onCreate switches the status bar to light mode for every subclass.
 */
package com.echo.keepwatch.activity;

import android.app.Activity;
import android.app.UiModeManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.echo.keepwatch.R;
import com.echo.navigationbar.activity.LocalActivity;
import com.echo.navigationbar.utils.StatusBarMode;
import com.echo.navigationbar.utils.UiUtils;
import com.echo.navigationbar.view.UiProgressSheetView;
import com.echo.navigationbar.view.UiSheetView;
import com.echo.navigationbar.view.UiTipView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 公有的类，提取一些公有的方法
 */
public abstract class BaseActivity extends LocalActivity {
    public static final int LIGHT = 0;
    public static final int DARK = 1;
    /**
     * Created on the first showLoading call and reused after that.
     */
    public UiProgressSheetView uiProgressSheetView;
    public UiSheetView uiSheetView;
    /**
     * Holds this activity, so anonymous callbacks in subclasses can pass it as a Context.
     */
    public Activity activity = this;
    public UiModeManager mUiModeManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarMode.setLightMode(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Subclasses inflate and return their content view here, and they also set the title and
     * toolbar items in it; it is reached through onCreatView.
     */
    public abstract View setContentView();

    @Override
    public View onCreatView() {
        return setContentView();
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        if (uiProgressSheetView == null) {
            uiProgressSheetView = new UiProgressSheetView(activity,0);
        }
        // The message is set on every call, so the default text replaces any custom message left
        // by the other overload.
        uiProgressSheetView.setMessage("加载中，请稍侯");
        uiProgressSheetView.show();
    }

    /**
     * 显示加载中
     *
     * @param message
     */
    public void showLoading(String message) {
        if (uiProgressSheetView == null) {
            uiProgressSheetView = new UiProgressSheetView(activity,0);
        }
        uiProgressSheetView.setMessage(message);
        uiProgressSheetView.show();

    }


    /**
     * 隐藏加载中
     */
    public void hideLoading() {
        // Does nothing when no loading sheet has been created yet.
        if (uiProgressSheetView != null) {
            uiProgressSheetView.dismiss();
        }
    }

    /**
     * 显示提示对话框
     *
     * @param message
     */
    public void showTip(String message) {
        // The overloads fill in defaults step by step, first icon_tip, then duration 14, then
        // gravity 0, and all of them end in the four-argument version.
        showTip(message, R.mipmap.icon_tip);
    }

    /**
     * 显示提示对话框
     *
     * @param message
     * @param icon
     */
    public void showTip(String message, int icon) {
        showTip(message, icon, 14);
    }

    /**
     * 显示提示对话框
     *
     * @param message  提示的消息
     * @param icon     显示的图标
     * @param duration 设置显示的时间
     */
    public void showTip(String message, int icon, int duration) {
        showTip(message, icon, duration, 0);
    }

    /**
     * 显示提示对话框
     *
     * @param message  提示的消息
     * @param icon     显示的图标
     * @param duration 设置显示的时间
     */
    public void showTip(String message, int icon, int duration, int gravity) {
        // A new tip view is made on every call, unlike the loading and confirm sheets.
        UiTipView uiTipView = UiTipView.makeTip(this, message, icon, gravity);
        uiTipView.show(duration);
    }

    /**
     * 显示操作框
     *
     * @param title
     * @param message
     * @param pTitle
     * @param pListener
     */
    public void showSheetView(String title, String message, String pTitle, View.OnClickListener pListener) {
        // Overloads without a negative button pass null for it; unless they are given explicitly,
        // cancelable is true and the animation code is 15.
        showSheetView(title, message, null, null, pTitle, pListener, true, 15);
    }

    /**
     * 显示操作框
     *
     * @param title
     * @param message
     * @param pTitle
     * @param pListener
     * @param animCode
     */
    public void showSheetView(String title, String message, String pTitle, View.OnClickListener pListener, int animCode) {
        showSheetView(title, message, null, null, pTitle, pListener, true, animCode);
    }

    /**
     * 显示操作框
     *
     * @param title
     * @param message
     * @param pTitle
     * @param pListener
     * @param isCancel
     */
    public void showSheetView(String title, String message, String pTitle, View.OnClickListener pListener, boolean isCancel) {
        showSheetView(title, message, null, null, pTitle, pListener, isCancel, 15);
    }

    /**
     * 显示操作框
     *
     * @param title
     * @param message
     * @param nTitle
     * @param nListener
     * @param pTitle
     * @param pListener
     */
    public void showSheetView(String title, String message, String nTitle, View.OnClickListener nListener, String pTitle, View.OnClickListener pListener) {
        showSheetView(title, message, nTitle, nListener, pTitle, pListener, true, 15);
    }

    /**
     * 显示操作框
     *
     * @param title
     * @param message
     * @param nTitle
     * @param nListener
     * @param pTitle
     * @param pListener
     * @param isCancel
     * @param animCode
     */
    public void showSheetView(String title, String message, String nTitle, View.OnClickListener nListener, String pTitle, View.OnClickListener pListener, boolean isCancel, int animCode) {
        // The sheet view is shared, so the title, message and buttons of one call replace those of
        // the last; a call without a negative button gets a new sheet, so no earlier one stays.
        if (uiSheetView == null || nTitle == null) {
            uiSheetView = new UiSheetView(this,0);
        }
        uiSheetView.setTitle(title);
        uiSheetView.setMessage(message);
        if (nTitle != null) {
            uiSheetView.setNegativeButton(nTitle, nListener);
        }
        uiSheetView.setPositiveButton(pTitle, pListener);
        uiSheetView.setCancelable(isCancel);
        uiSheetView.show(animCode);
    }

    /**
     * Loads url into img through Fresco with an IterativeBoxBlurPostProcessor using the given
     * iterations and radius; passing the old controller lets it be reused. Any exception thrown
     * while building the request is printed, and the image is left as it was.
     */
    public void showUrlBlur(SimpleDraweeView img,String url,int iterations,int radius){
        try {
            //开启模糊效果
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url) )
                    .setPostprocessor(
                            new IterativeBoxBlurPostProcessor(iterations,radius))
                    .build();

            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(img.getController());
            DraweeController draweeController = controller.setImageRequest(imageRequest).build();
            //设置控制器
            img.setController(draweeController);
        }catch (Exception e){

            e.printStackTrace();
        }

    }

    /**
     * Returns the screen x and y for a popup holding contentView. It is right-aligned to the
     * window edge and starts at the anchor's top, unless the space from the anchor's top to the
     * window bottom is smaller than the popup's measured height; in that case it sits above,
     * ending at the anchor's top.
     */
    public static int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        // 获取屏幕的高宽
        final int screenHeight = UiUtils.getWindowHeight(anchorView.getContext());
        final int screenWidth = UiUtils.getWindowWidth(anchorView.getContext());
        // 测量contentView
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] < windowHeight);
        if (isNeedShowUp) {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1];
        }
        return windowPos;
    }
}
