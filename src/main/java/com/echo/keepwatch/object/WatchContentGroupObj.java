/*
 * Maps a cloud "WatchContentGroup" row: a named folder for saved items, with its title and the
 * current user as owner kept in plain fields.
 */
package com.echo.keepwatch.object;

import android.os.Parcel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * 收藏分组标签类
 */
@AVClassName("WatchContentGroup")
public class WatchContentGroupObj extends AVObject {

    public WatchContentGroupObj() {
    }

    public WatchContentGroupObj(Parcel source) {
        super(source);
    }

    // 设置分组名
    public void setTitle(String title){put("title", title);}
    // 获取分组名
    public String getTitle(){
        return getString("title");
    }

    // 设置用户
    public void setOwner(){ put("owner", AVUser.getCurrentUser());}

}
