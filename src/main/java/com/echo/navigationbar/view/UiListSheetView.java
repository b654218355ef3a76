package com.echo.navigationbar.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.echo.navigationbar.utils.UiUtils;

import java.util.List;

/**
 * A sheet from the bottom of the screen that lists strings, one row each, and optionally a
 * button under them. A click on a row is reported to the listener; closing the sheet is left to
 * the listener.
 */
public class UiListSheetView {

    /**
     * Told the clicked row's item and position.
     */
    public interface OnItemClickListener<T> {
        void onClick(T t, int position);
    }

    /**
     * Told the clicked row's position only.
     */
    public interface OnItemPositionClickListener {
        void onClick(int position);
    }

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mListView;
    private final TextView mPositiveButton;
    private final int mStyle;
    private List<String> mDataList;
    private OnItemClickListener<String> mListener;

    /**
     * @param style 0: rows centred; 1: rows aligned to the start, like a menu
     */
    public UiListSheetView(Context context, int style) {
        mContext = context;
        // This is set before any row is made, because createRow reads it, including for the button
        // below.
        mStyle = style;
        LinearLayout panel = UiSheetView.createPanel(context);
        panel.setPadding(0, UiUtils.dip2px(context, 8), 0, UiUtils.dip2px(context, 8));

        mListView = new LinearLayout(context);
        mListView.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(mListView);
        panel.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mPositiveButton = createRow(context, null);
        // The button is centred in both styles.
        mPositiveButton.setGravity(Gravity.CENTER);
        mPositiveButton.setTextColor(UiSheetView.themeColor(context, android.R.attr.textColorSecondary));
        mPositiveButton.setVisibility(View.GONE);
        panel.addView(mPositiveButton);
        // The dialog is made last, once the panel holds all its views.
        mDialog = UiSheetView.createDialog(context, panel);
    }

    private TextView createRow(Context context, String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(UiSheetView.themeColor(context, android.R.attr.textColorPrimary));
        if (mStyle == 1) {
            row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            int padding = UiUtils.dip2px(context, 24);
            row.setPadding(padding, 0, padding, 0);
        } else {
            row.setGravity(Gravity.CENTER);
        }
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dip2px(context, 50)));
        return row;
    }

    /**
     * Shows these strings as the rows, in place of any earlier ones.
     */
    public void setDataList(List<String> dataList) {
        // A click looks its item up in this list by position at click time, not in the text the
        // row shows.
        mDataList = dataList;
        mListView.removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            // Each row keeps its own position for its click.
            final int position = i;
            TextView row = createRow(mContext, dataList.get(i));
            row.setOnClickListener(v -> {
                // The listener is read at click time, so it may be set before or after the data.
                if (mListener != null) {
                    mListener.onClick(mDataList.get(position), position);
                }
            });
            mListView.addView(row);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<String> listener) {
        mListener = listener;
    }

    public void setOnItemClickListener(final OnItemPositionClickListener listener) {
        // Either setter replaces the listener of the other.
        mListener = (t, position) -> listener.onClick(position);
    }

    /**
     * A button under the rows; without a listener it closes the sheet.
     */
    public void setPositiveButton(String text, final View.OnClickListener listener) {
        mPositiveButton.setText(text);
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setOnClickListener(v -> {
            // A given listener must close the sheet itself if it wants it closed.
            if (listener == null) {
                dismiss();
            } else {
                listener.onClick(v);
            }
        });
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
