/*
 * A FrameLayout whose last child is a content panel that the user drags up over the first child.
 * onLayout must run before any touch, because it finds both children and sets the scroll range.
 * During a drag, onTouchEvent scrolls the panel directly. On release, open() or close() starts a
 * Scroller animation that computeScroll advances frame by frame. Drag and animation both report
 * progress from 0 to 1 to the listener and to bottomAnim. bottomAnim scales or blurs the first
 * child, depending on the mode set with setBottomAnim.
 */
package com.echo.keepwatch.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.echo.navigationbar.utils.UiUtils;

/**
 * 上拉拉动隐藏的View
 */

public class ScrollToView extends FrameLayout {

    private float downX;// 点击时的X坐标，未使用
    private float downY;//点下时的Y手指的位置
    /**
     * Current finger Y minus downY; negative while the finger is above the press point.
     */
    private float moveY;//移动的距离
    private float nowY = 0;//当前手指的位置
    private ViewGroup scrollChild;//内容区域
    private ViewGroup bottomChild;
    private Scroller mScroller;//缓动滑动对象
    private onScrollListener mScrollListener;
    /**
     * Set from the layout bottom in onLayout and used as the starting Y of the panel's first
     * child.
     */
    private int scrollBottomY = 0; //滑动底部范围
    /**
     * Full scroll range, equal to the content panel's measured height; it is zero until the first
     * layout.
     */
    private int scrollTopY = 0 ; // 滑动顶部范围
    private boolean isPullUp = false;// 是否向上滑动
    private boolean isOpen = false;//是否已经打开
    /**
     * Compared against ANIM_SCALE and ANIM_BLUR in bottomAnim; any other value turns both effects
     * off.
     */
    private int hasAnim = ANIM_NULL;//是否有动画
    public static int ANIM_NULL = 0;//默认无动画
    public static int ANIM_SCALE = 1;//缩放动画效果
    public static int ANIM_BLUR = 2; // 模糊动画效果

    //构造
    public ScrollToView(@NonNull Context context) {
        this(context, null);
    }

    public ScrollToView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollToView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        Interpolator interpolator = new DecelerateInterpolator();//设置缓动插值器
        // The decelerating interpolator makes open and close animations slow down as they finish.
        mScroller = new Scroller(mContext, interpolator);

        // The blur image under a dark overlay is built once here, and bottomAnim adds it to the
        // layout only in blur mode.
        shadowView = new FrameLayout(mContext);//已添加的背景层
        blurView = new ImageView(mContext);//背景模糊图片
        shadow = new View(mContext);//背景黑色半透明蒙层
        shadow.setBackgroundColor(Color.DKGRAY);
        shadowView.addView(blurView);
        shadowView.addView(shadow);
    }

    //缓动效果
    private void startBounceAnim(int startY, int dy, int duration) {
        System.out.println("动画");
        // startScroll only records the animation. invalidate causes computeScroll to run, and that
        // is what moves the panel.
        mScroller.startScroll(0, startY, 0, dy, duration);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture, so this view keeps receiving the MOVE and UP
                // events.
                downY = (int) event.getY();
                //拦截事件,防止穿透
                return true;
            case MotionEvent.ACTION_MOVE:
                // Direction compares the event with the sampled nowY, and it changes only once the
                // sample is more than 10 px from the press point.
                if (nowY < event.getY()) {
                    if (Math.abs(nowY - downY) > 10) {
                        isPullUp = false;
                    }
                } else {
                    if (Math.abs(nowY - downY) > 10) {
                        isPullUp = true;
                    }
                }
                // nowY is resampled only after a 20 px change, so small jitters do not flip the
                // direction.
                if (Math.abs(nowY - event.getY()) > 20) {
                    nowY = event.getY();
                }
                moveY = event.getY() - downY;
                // The first 50 px of drag are a dead zone. With scrollTopY 800: moveY -300 scrolls
                // to 250; any moveY of 0 or more scrolls to 0; moveY -900 gives 850, which is
                // clamped to 800.
                if (Math.abs(moveY) > 50) {
                    if (-(moveY + 50) <= -50) {
                        scrollChild.scrollTo(0, 0);
                    } else if (-(moveY + 50) > scrollTopY) {
                        scrollChild.scrollTo(0, scrollTopY);
                    } else {
                        scrollChild.scrollTo(0, (int) -(moveY + 50));
                        if (mScrollListener != null) {
                            // Progress uses moveY, not the scroll offset. At moveY -300 with
                            // scrollTopY 800, progress is 0.375 while the offset is 250.
                            // bottomAnim runs only when a listener is set.
                            mScrollListener.onScroll(Math.abs(moveY / (scrollTopY)));//输出移动距离占总距离比列 0-1
                            bottomAnim(Math.abs(moveY / (scrollTopY)));
                        }
                        System.out.println("----------移动到：" + -(moveY + 50));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // An upward release longer than 50 px opens the panel, and a shorter one does
                // nothing. Any downward release closes it and fires onClosed, even when it is
                // already closed.
                if (isPullUp) {
                    if (Math.abs(event.getY() - downY) > 50) {
                        open();
                        if (mScrollListener != null) mScrollListener.onOpen();
                    }
                } else {
                    close();
                    if (mScrollListener != null) mScrollListener.onClosed();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scrollBottomY = b;
        // The last child is the panel and the first child is the background. Both must be
        // ViewGroups, and the panel must have at least one child.
        scrollChild = (ViewGroup) getChildAt(getChildCount() - 1);//获取到内容区域
        bottomChild = (ViewGroup) getChildAt(0);//设置缩放的区域
        if (scrollChild != null) {
            // Places the panel's first child at the layout bottom so it starts below the visible
            // area.
            scrollChild.getChildAt(0).setY(scrollBottomY);//设置首个子元素的初始坐标
            scrollChild.getChildAt(0).setClickable(true);//第一个元素可以点击
            scrollTopY = scrollChild.getMeasuredHeight();//获取到滑动范围
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs. Each frame reports the offset
        // as a share of scrollTopY, moves the panel, and postInvalidate asks for the next frame.
        if (mScroller.computeScrollOffset()) {
            if (mScrollListener != null)
                mScrollListener.onScroll(Math.abs((float) mScroller.getCurrY() / (scrollTopY)));//输出移动距离占总距离比列 0-1
            bottomAnim(Math.abs((float) mScroller.getCurrY() / (scrollTopY)));//顶层效果
            scrollChild.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }

    }

    /**
     * 打开
     */
    private void open() {
        if (!isOpen) {
            // Animates from the current offset to the full range. For example, from 250 with
            // scrollTopY 800, dy is 550 over 400 ms.
            startBounceAnim(scrollChild.getScrollY(), scrollTopY - scrollChild.getScrollY(), 400);
            isOpen = true;
        }
    }

    /**
     * 关闭
     */
    private void close() {
        // Has no isOpen check, so it always animates back to offset 0.
        startBounceAnim(scrollChild.getScrollY(), 0 - scrollChild.getScrollY(), 400);
        isOpen = false;
    }

    private Context mContext;
    private FrameLayout shadowView;//已经添加的 blurView
    private ImageView blurView; // 背景的模糊效果截图
    private boolean isAddBlurView = false;//是否已经显示了背景视图
    private View shadow; // 背景的黑色蒙层

    /**
     * 打开,或者关闭时候底部Activity的动画
     * @param progress 移动距离占总距离比列 0-1
     */
    private void bottomAnim(float progress) {
        float scale = 1.0f - progress;
        if (hasAnim == ANIM_SCALE) {
            if(scale != 1.0f && scale != 0.0f) {
                // The expression reduces to 0.8 + 0.2 × scale, so the first child shrinks from 1.0
                // to 0.8 as progress goes from 0 to 1. For example, progress 0.5 gives 0.9. The
                // two other branches match this formula at its ends.
                ViewCompat.setScaleX(bottomChild, Math.abs((float) (scale + 0.2 * scale + ((1.0f - scale) - 0.2))));//设置宽度缩放 相对于中心缩放
                ViewCompat.setScaleY(bottomChild, Math.abs((float) (scale + 0.2 * scale + ((1.0f - scale) - 0.2))));//设置高度缩放
            } else if (scale == 0.0f){
                ViewCompat.setScaleX(bottomChild, 0.8f);//设置宽度缩放 相对于中心缩放
                ViewCompat.setScaleY(bottomChild, 0.8f);//设置高度缩放
            } else {
                ViewCompat.setScaleX(bottomChild, scale);//设置宽度缩放
                ViewCompat.setScaleY(bottomChild, scale);//设置高度缩放
            }
            bottomChild.invalidate();
        }
        if(hasAnim == ANIM_BLUR) {
            if (progress == 0.0f && isAddBlurView) {
                removeView(shadowView);
                isAddBlurView = false;
            }
            if(!isAddBlurView){// 首次添加进Group
                // Takes a half-size snapshot of the first child, blurs it with radius 25, and
                // inserts the layer just below the panel. Both alphas start at 0, so the layer's
                // first frame is invisible.
                blurView.setImageBitmap(UiUtils.blur(mContext, UiUtils.getSmallSizeBitmap(UiUtils.getScreenImage(bottomChild), 0.5f), 25 ));
                blurView.setAlpha(0);
                shadow.setAlpha(0);
                addView(shadowView, getChildCount()-1);
                isAddBlurView = true;
            } else {
                if(progress <= 5) {
                    // Blur alpha is twice the progress, so 0.25 gives 0.5. The overlay alpha is a
                    // third of the progress, about 0.33 at full open.
                    blurView.setAlpha(progress * 2);
                }
                shadow.setAlpha(progress / 3);
            }
            invalidate();
        }
    }

    public void setBottomAnim(int anim) {
        hasAnim = anim;
    }

    /**
     * 返回当前是否展开
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Animates only; unlike a touch release, no listener callback fires.
     */
    public void setScrollOpen() {
        open();
    }
    public void setScrollClose() { close(); }

    public interface onScrollListener {
        void onScroll(float progress);
        void onOpen();
        void onClosed();
    }

    public void addOnScrollListener(onScrollListener onScrollListener) {
        // Holds a single listener, and a new call replaces the previous one.
        mScrollListener = onScrollListener;
    }

}
