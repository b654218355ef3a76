// Stand-in for WheelView's com.wx.wheelview.adapter.ArrayWheelAdapter: one text row per item of the wheel's data.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Without loop the data is padded by wheelSize / 2 empty rows at each end, so the first and last
 * items can reach the middle row; with loop the rows repeat the data (almost) without end.
 */
public class ArrayWheelAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private List<T> mList = new ArrayList<>();
    private boolean mLoop;
    private int mWheelSize = 3;

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<T> list) {
        mList = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setLoop(boolean loop) {
        if (mLoop != loop) {
            mLoop = loop;
            notifyDataSetChanged();
        }
    }

    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        notifyDataSetChanged();
    }

    /** The data index shown at row position, or -1 for a padding row. */
    public int getDataPosition(int position) {
        if (mList.isEmpty()) {
            return -1;
        }
        if (mLoop) {
            return position % mList.size();
        }
        int index = position - mWheelSize / 2;
        return index >= 0 && index < mList.size() ? index : -1;
    }

    /** The row position that shows data index at the middle row when it is the first visible row. */
    public int getFirstRowFor(int index) {
        if (!mLoop || mList.isEmpty()) {
            return index;
        }
        int base = Integer.MAX_VALUE / 2;
        base -= base % mList.size();
        return base + index - mWheelSize / 2;
    }

    @Override
    public int getCount() {
        if (mList.isEmpty()) {
            return 0;
        }
        return mLoop ? Integer.MAX_VALUE : mList.size() + mWheelSize / 2 * 2;
    }

    @Override
    public T getItem(int position) {
        int index = getDataPosition(position);
        return index >= 0 ? mList.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(mContext);
            row.setGravity(Gravity.CENTER);
            row.setSingleLine(true);
            int height = Math.round(WheelView.WHEEL_ITEM_HEIGHT
                    * mContext.getResources().getDisplayMetrics().density);
            row.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, height));
        }
        T item = getItem(position);
        row.setText(item != null ? item.toString() : "");
        return row;
    }
}
