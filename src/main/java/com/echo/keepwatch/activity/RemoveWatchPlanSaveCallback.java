/*
 * Reports the outcome of saving a removed plan record: on success it toasts, clears the screen's
 * isWatchPlan flag and sets the plan label back to 想看; on failure only a retry toast appears. It
 * reaches the screen through the find callback that created it.
 */
package com.echo.keepwatch.activity;

import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;

class RemoveWatchPlanSaveCallback extends SaveCallback {
    final RemoveWatchPlanFindCallback callback;

    RemoveWatchPlanSaveCallback(RemoveWatchPlanFindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(AVException e) {
        if (e == null) {
            Toast.makeText(callback.activity, "操作成功", Toast.LENGTH_SHORT).show();
            callback.activity.isWatchPlan = false;
            callback.activity.tvMdHeaderPlan.setText("想看");
        } else {
            Toast.makeText(callback.activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
