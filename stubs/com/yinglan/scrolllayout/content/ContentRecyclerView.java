// Stand-in for yinglan's com.yinglan.scrolllayout.content.ContentRecyclerView: a RecyclerView that tells the ScrollLayout around it about itself and its scrolling.
package com.yinglan.scrolllayout.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.yinglan.scrolllayout.ScrollLayout;

public class ContentRecyclerView extends RecyclerView {

    private ScrollLayout mScrollLayout;

    public ContentRecyclerView(Context context) {
        this(context, null);
    }

    public ContentRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof ScrollLayout)) {
            parent = parent.getParent();
        }
        mScrollLayout = (ScrollLayout) parent;
        if (mScrollLayout != null) {
            mScrollLayout.setAssociatedView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mScrollLayout != null) {
            mScrollLayout.setAssociatedView(null);
            mScrollLayout = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mScrollLayout != null) {
            mScrollLayout.onChildScroll(computeVerticalScrollOffset());
        }
    }
}
