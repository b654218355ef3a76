/*
 * A label record stored as cloud class ContentLabel with one key, title; content entries keep
 * lists of these under their label key.
 */
package com.echo.keepwatch.object;

import android.os.Parcel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("ContentLabel")
public class ContentLabelObj extends AVObject {
    public ContentLabelObj() {
        super();
    }

    public ContentLabelObj(Parcel in) {
        super(in);
    }


    public void setTitle(String value) {
        put("title", value);
    }

    public String getTitle() {
        return getString("title");
    }

}
