/*
 * Records that a user liked a content entry, stored as cloud class ContentLike with an owner
 * pointer and a content pointer.
 */
package com.echo.keepwatch.object;

import android.os.Parcel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("ContentLike")
public class ContentLikeObj extends AVObject {
    public ContentLikeObj() {
        super();
    }

    public ContentLikeObj(Parcel in) {
        super(in);
    }


    public void setContent(AVObject value) {
        put("content", value);
    }

    /**
     * The cast expects the stored content pointer to be a ContentObj.
     */
    public ContentObj getContent() {
        return (ContentObj) getAVObject("content");
    }

    public void setOwner(AVUser value) {
        put("owner", value);
    }

    public AVUser getOwner() {
        return getAVUser("owner");
    }

}
