// Stand-in for yinglan's com.yinglan.scrolllayout.ScrollLayout: a sheet whose content is dragged or animated between an open offset and a closed offset from its top.
package com.yinglan.scrolllayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The content is shown minOffset px below the top when OPENED and maxOffset px below it when
 * CLOSED (through a negative scrollY). A vertical drag moves it between the two; on release it
 * goes on to the end it was flung towards, or else to the nearer end. The progress reported is 0
 * at the open offset and 1 at the closed one. A drag down is left to an associated list under the
 * finger while that list can still scroll up.
 */
public class ScrollLayout extends FrameLayout {

    /**
     * ScrollLayout also has an EXIT status with its own exit offset. This stub knows only these
     * two.
     */
    public enum Status {
        OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        void onChildScroll(int top);
    }

    private static final int MIN_DURATION = 100;
    private static final int MAX_DURATION = 300;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private int mMinOffset;
    private int mMaxOffset;
    private Status mStatus = Status.OPENED;
    private OnScrollChangedListener mListener;
    private View mAssociatedView;
    private ValueAnimator mAnimator;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setMinOffset(int minOffset) {
        mMinOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        mMaxOffset = maxOffset;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    public Status getCurrentStatus() {
        return mStatus;
    }

    /** Opens at once, without animation. */
    public void setToOpen() {
        cancelAnimation();
        scrollTo(0, -mMinOffset);
    }

    /** Animates the content to the open offset. */
    public void scrollToOpen() {
        animateTo(-mMinOffset);
    }

    /** The list inside the content that keeps a drag down while it can scroll up (see ContentRecyclerView). */
    public void setAssociatedView(View view) {
        mAssociatedView = view;
    }

    /** Passes the associated list's own scroll position on to the listener. */
    public void onChildScroll(int top) {
        if (mListener != null) {
            mListener.onChildScroll(top);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if (mMaxOffset == mMinOffset) {
            return;
        }
        if (mListener != null) {
            mListener.onScrollProgressChanged((float) (-y - mMinOffset) / (mMaxOffset - mMinOffset));
        }
        Status reached = y == -mMinOffset ? Status.OPENED : y == -mMaxOffset ? Status.CLOSED : null;
        if (reached != null && reached != mStatus) {
            mStatus = reached;
            if (mListener != null) {
                mListener.onScrollFinished(reached);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = cancelAnimation();
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(ev)) {
                    mDragging = true;
                    mLastY = ev.getY();
                }
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(ev)) {
                    mDragging = true;
                    mLastY = ev.getY();
                }
                if (mDragging) {
                    int y = getScrollY() - Math.round(ev.getY() - mLastY);
                    scrollTo(0, Math.max(-mMaxOffset, Math.min(-mMinOffset, y)));
                    mLastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getYVelocity();
                    boolean close;
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        close = velocity > 0;
                    } else {
                        close = -getScrollY() > (mMinOffset + mMaxOffset) / 2;
                    }
                    animateTo(close ? -mMaxOffset : -mMinOffset);
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    /** A mostly vertical move past the touch slop towards an end the content has not reached. */
    private boolean startsDrag(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy > 0) {
            return -getScrollY() < mMaxOffset && !associatedViewCanScrollUp(ev);
        }
        return -getScrollY() > mMinOffset;
    }

    private boolean associatedViewCanScrollUp(MotionEvent ev) {
        if (mAssociatedView == null || !mAssociatedView.canScrollVertically(-1)) {
            return false;
        }
        Rect rect = new Rect();
        return mAssociatedView.getGlobalVisibleRect(rect)
                && rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    private void animateTo(int targetScrollY) {
        cancelAnimation();
        int start = getScrollY();
        if (start == targetScrollY || mMaxOffset == mMinOffset) {
            return;
        }
        int duration = MIN_DURATION + Math.abs(targetScrollY - start) * (MAX_DURATION - MIN_DURATION)
                / Math.abs(mMaxOffset - mMinOffset);
        mAnimator = ValueAnimator.ofInt(start, targetScrollY);
        mAnimator.setDuration(Math.min(duration, MAX_DURATION));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Stops a running animation where it is; true if one was running. */
    private boolean cancelAnimation() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
            mAnimator = null;
            return true;
        }
        mAnimator = null;
        return false;
    }
}
