/*
 * Wraps one AVObject and reads and writes each field on it under a fixed key, so all accessors
 * share that single object. Nothing reaches the server until save runs, which saves in the
 * background and reports through the callback.
 */
package com.echo.keepwatch.object;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.util.DateUtil;

/**
 * One "Feedback" record (a suggestion); wraps the AVObject it reads and writes.
 */
public class SuggestObj {
    /**
     * Set once by a constructor; code holding it from getObject sees the same changes as this
     * wrapper.
     */
    private AVObject object;

    public SuggestObj() {
        // A new record starts empty under the Feedback class name.
        object = new AVObject("Feedback");
    }

    public SuggestObj(AVObject object) {
        this.object = object;
    }

    public AVObject getObject() {
        return object;
    }

    public void setContent(String value) {
        object.put("content", value);
    }

    public String getContent() {
        return object.getString("content");
    }

    public void setOwner(AVUser value) {
        object.put("owner", value);
    }

    public AVUser getOwner() {
        return object.getAVUser("owner");
    }

    /**
     * 0 not started, 1 in progress, 2 done, 3 taken as a suggestion.
     */
    public int getStatus() {
        return object.getInt("status");
    }

    //创建时间
    public String getDate() {
        return DateUtil.showDate(object.getCreatedAt());
    }

    public void save(SaveCallback callback) {
        object.saveInBackground(callback);
    }
}
