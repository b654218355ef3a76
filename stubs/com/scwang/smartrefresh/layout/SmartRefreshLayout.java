// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.SmartRefreshLayout: pull-to-refresh by the support library's SwipeRefreshLayout, load-more when the list reaches its end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Holds one content child. Pull-to-refresh is SwipeRefreshLayout's own and is on only while an
 * OnRefreshListener is set. Load-more fires once when the content's list is scrolled to its end
 * (or pulled up while at its end) and waits for finishLoadMore; after
 * finishLoadMoreWithNoMoreData it stays off until the next finishRefresh.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private final int mOwnChildCount;
    private final int mTouchSlop;
    // Named in full: inside this class OnRefreshListener is SwipeRefreshLayout's own.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoading;
    private boolean mNoMoreData;
    private boolean mAtEnd;
    private View mHookedTarget;
    private View mContent;
    private float mDownY;
    private boolean mPulledUp;

    private final ViewTreeObserver.OnScrollChangedListener mTreeScrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkLoadMore();
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SwipeRefreshLayout has added its spinner view by now; the content comes after it.
        mOwnChildCount = getChildCount();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                View target = getScrollTarget();
                return target != null && canScroll(target, -1);
            }
        });
        // Pull-to-refresh starts switched off here, and only setOnRefreshListener turns it on or
        // off again; SmartRefreshLayout itself leaves refresh enabled by default, whether or not a
        // listener is set.
        setEnabled(false);
    }

    @Override
    public RefreshLayout setOnRefreshListener(
            com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        mRefreshListener = listener;
        setEnabled(listener != null);
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        mNoMoreData = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mTreeScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mTreeScrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        hookTarget();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulledUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pulling up while the list is already at its end (also a list too short to scroll).
                if (!mPulledUp && mDownY - ev.getY() > mTouchSlop) {
                    View target = getScrollTarget();
                    if (target != null && !canScroll(target, 1)) {
                        mPulledUp = true;
                        loadMore();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Listens to the list itself too, so a scroll made by code is seen as well. */
    private void hookTarget() {
        View target = getScrollTarget();
        if (target == null || target == mHookedTarget) {
            return;
        }
        mHookedTarget = target;
        if (target instanceof RecyclerView) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    checkLoadMore();
                }
            });
        } else if (target instanceof AbsListView) {
            ((AbsListView) target).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    checkLoadMore();
                }
            });
        }
    }

    /** Fires when the list arrives at its end after having been scrolled away from its top. */
    private void checkLoadMore() {
        View target = getScrollTarget();
        if (target == null) {
            return;
        }
        boolean atEnd = canScroll(target, -1) && !canScroll(target, 1);
        if (atEnd && !mAtEnd) {
            loadMore();
        }
        mAtEnd = atEnd;
    }

    private void loadMore() {
        if (mLoadMoreListener == null || mLoading || mNoMoreData || isRefreshing()) {
            return;
        }
        // No footer is drawn while a load runs, since this stub keeps only a flag;
        // SmartRefreshLayout pulls up a footer view below the content while it loads more.
        mLoading = true;
        mLoadMoreListener.onLoadMore(this);
    }

    private View getScrollTarget() {
        if (mContent == null) {
            if (getChildCount() <= mOwnChildCount) {
                return null;
            }
            // Kept: a touch brings SwipeRefreshLayout's spinner to the front, past the content.
            mContent = getChildAt(mOwnChildCount);
        }
        View target = findScrollable(mContent);
        return target != null ? target : mContent;
    }

    private static View findScrollable(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView) {
            RecyclerView.LayoutManager lm = ((RecyclerView) view).getLayoutManager();
            return lm == null || lm.canScrollVertically() ? view : null;
        }
        if (view instanceof AbsListView || view instanceof ScrollView
                || view instanceof NestedScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean canScroll(View target, int direction) {
        if (target instanceof AbsListView) {
            return ((AbsListView) target).canScrollList(direction);
        }
        return target.canScrollVertically(direction);
    }
}
