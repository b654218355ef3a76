/*
 * A folder record stored as the cloud class ContentFolder through AVObject, with typed accessors
 * over the keys title, mark, owner and invisible. The Parcel constructor restores an instance from
 * a Parcel.
 */
package com.echo.keepwatch.object;

import android.os.Parcel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("ContentFolder")
public class ContentFolderObj extends AVObject {
    public ContentFolderObj() {
        super();
    }

    public ContentFolderObj(Parcel in) {
        super(in);
    }


    public void setTitle(String value) {
        put("title", value);
    }

    public String getTitle() {
        return getString("title");
    }

    public void setMark(String value) {
        put("mark", value);
    }

    public String getMark() {
        return getString("mark");
    }

    /**
     * owner holds a user pointer, read back with getAVUser.
     */
    public void setOwner(AVUser value) {
        put("owner", value);
    }

    public AVUser getOwner() {
        return getAVUser("owner");
    }

    public void setInvisible(Boolean value) {
        put("invisible", value);
    }

    public Boolean getInvisible() {
        return getBoolean("invisible");
    }

}
