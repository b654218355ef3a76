/*
 * Keeps app settings in the private "config" SharedPreferences through a cached SPManager. The
 * constructor fills static preference and editor fields once, and instance() reuses one object.
 * Setters put a value and commit at once. The static night-mode and menu-mode methods read those
 * static fields, so instance() or the constructor must run before them, or they throw
 * NullPointerException.
 */
package com.echo.keepwatch.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Function: SP管理
 */

@SuppressLint("CommitPrefEdits")
public class SPManager {
    private static SPManager manager;
    private final String SP_NAME =  "config" ;
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;

    private static final String OPEN_UCROP = "OPEN_UCROP";
    private static final String DEFAULT_WATCHING = "DEFAULT_WATCHING";
    private static final String NIGHT_MODE = "IS_NIGHT_MODE";
    private static final String DEFAULT_WATCH_GROUP = "DEFAULT_WATCH_GROUP";
    private static final String MENU_MODE = "MENU_MODE";

    public SPManager(Context context) {
        // Only the first Context passed in is used; later calls reuse the stored preferences.
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        if(editor == null){
            // A single shared Editor serves every setter, so all writes go through the same
            // object.
            editor = mSharedPreferences.edit();
        }
    }
    public static SPManager instance(Context context) {
        if (manager == null) {
            manager = new SPManager(context);
        }
        return manager;
    }

    // 裁剪功能开关
    public void setOpenUCrop(boolean isOpen) {
        editor.putBoolean(OPEN_UCROP, isOpen);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public boolean getOpenUCrop() {
        return mSharedPreferences.getBoolean(OPEN_UCROP, false);
    }

    //是否有默认添加为正在追
    public void setDefaultWatching(boolean isOpen) {
        editor.putBoolean(DEFAULT_WATCHING, isOpen);
        editor.commit();
    }

    public boolean getDefaultWatching() {
        return mSharedPreferences.getBoolean(DEFAULT_WATCHING, false);
    }

    // 夜间模式开关
    public static void setNightMode(boolean isOpen){
        editor.putBoolean(NIGHT_MODE,isOpen);
        editor.commit();
    }

    public static boolean getNightMode(){
        return mSharedPreferences.getBoolean(NIGHT_MODE,false);
    }

    // 菜单模式：true 打开菜单页，false 弹出菜单
    public static boolean getMenuMode(){
        // Returns false when the key has never been written.
        return mSharedPreferences.getBoolean(MENU_MODE,false);
    }

    //默认分组
    public void setDefaultWatchGroup(String group){
        editor.putString(DEFAULT_WATCH_GROUP,group);
        editor.commit();
    }

    public String getDefaultWatchGroup(){
        // Returns an empty string when no default group has been saved.
        return mSharedPreferences.getString(DEFAULT_WATCH_GROUP,"");
    }

}
