// Stand-in for WheelView's com.wx.wheelview.widget.WheelView: a vertical list of wheelSize rows whose middle row is the selected item.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * Scrolling stops with a row exactly in the middle; that row's item is getCurrentPosition() and is
 * drawn in the style's selected colour and size.
 */
public class WheelView<T> extends ListView {

    /** Row height in dp. */
    public static final int WHEEL_ITEM_HEIGHT = 40;

    /**
     * This stub has only None. WheelView's Skin also has Common and Holo, which frame the middle
     * row.
     */
    public enum Skin {
        None
    }

    /** Colours are ARGB, sizes are sp. */
    public static class WheelViewStyle {
        public int textColor = 0xFF999999;
        public int selectedTextColor = 0xFF333333;
        public int textSize = 16;
        public int selectedTextSize = 16;
    }

    private ArrayWheelAdapter<T> mWheelAdapter;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private int mWheelSize = 3;
    private int mCurrentPosition;
    private final int mItemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = Math.round(WHEEL_ITEM_HEIGHT * context.getResources().getDisplayMetrics().density);
        setDivider(null);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setCacheColorHint(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snapToRow();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                refreshVisibleItems();
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        mWheelAdapter = adapter;
        mWheelAdapter.setWheelSize(mWheelSize);
        super.setAdapter(adapter);
        applySelection();
    }

    /** Skin.None, the only skin used, draws no frame or shade around the middle row. */
    public void setSkin(Skin skin) {
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        refreshVisibleItems();
    }

    /** The number of rows shown; odd, so that one row is in the middle. */
    public void setWheelSize(int wheelSize) {
        if ((wheelSize & 1) == 0) {
            throw new IllegalArgumentException("wheel size must be an odd number.");
        }
        mWheelSize = wheelSize;
        if (mWheelAdapter != null) {
            mWheelAdapter.setWheelSize(wheelSize);
            applySelection();
        }
        requestLayout();
    }

    public void setLoop(boolean loop) {
        if (mWheelAdapter != null) {
            mWheelAdapter.setLoop(loop);
            applySelection();
        }
    }

    public void setWheelData(List<T> list) {
        if (mWheelAdapter != null) {
            mWheelAdapter.setData(list);
            if (list == null || mCurrentPosition >= list.size()) {
                mCurrentPosition = 0;
            }
            applySelection();
        }
    }

    /** Brings the item at data index selection to the middle row. */
    @Override
    public void setSelection(int selection) {
        mCurrentPosition = selection;
        applySelection();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    private void applySelection() {
        if (mWheelAdapter != null && mWheelAdapter.getCount() > 0) {
            super.setSelection(mWheelAdapter.getFirstRowFor(mCurrentPosition));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }

    /** A selection made before the wheel was shown is applied again once it is in a window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applySelection();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        refreshVisibleItems();
    }

    /** After a fling or drag, scrolls the nearest row exactly into place. */
    private void snapToRow() {
        if (getChildCount() == 0) {
            return;
        }
        int top = getChildAt(0).getTop();
        if (top == 0) {
            return;
        }
        smoothScrollBy(-top > mItemHeight / 2 ? mItemHeight + top : top, 100);
    }

    private void refreshVisibleItems() {
        if (getChildCount() == 0 || mWheelAdapter == null) {
            return;
        }
        int center = getHeight() / 2;
        int middle = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                middle = i;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                TextView row = (TextView) child;
                boolean selected = i == middle;
                row.setTextColor(selected ? mStyle.selectedTextColor : mStyle.textColor);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        selected ? mStyle.selectedTextSize : mStyle.textSize);
            }
        }
        int index = mWheelAdapter.getDataPosition(getFirstVisiblePosition() + middle);
        if (index >= 0) {
            mCurrentPosition = index;
        }
    }
}
