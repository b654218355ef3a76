/*
 * Runs once when the process starts, ahead of any activity, and sets up what every screen relies
 * on. That is the image loader behind the SimpleDraweeView rows, the typed LeanCloud classes and
 * the day or night theme. The theme is read from SPManager only after SPManager.instance(this) has
 * been given the application context.
 */
package com.echo.keepwatch;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

import com.avos.avoscloud.AVObject;
import com.echo.keepwatch.object.ContentFolderObj;
import com.echo.keepwatch.object.ContentLabelObj;
import com.echo.keepwatch.object.ContentLikeObj;
import com.echo.keepwatch.object.ContentObj;
import com.echo.keepwatch.object.MovieObj;
import com.echo.keepwatch.object.MovieUpdateSetObj;
import com.echo.keepwatch.object.WatchContentGroupObj;
import com.echo.keepwatch.object.WatchContentObj;
import com.echo.keepwatch.util.SPManager;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 应用入口：初始化 Fresco，向 LeanCloud 注册 object 包里的子类，并应用保存的夜间模式
 */
public class KeepWatchApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // The LeanCloud classes are registered before any query runs so that results come back
        // typed; for example, FavoriteActivity reads getAVObject("movie") straight into a
        // MovieObj.
        AVObject.registerSubclass(ContentFolderObj.class);
        AVObject.registerSubclass(ContentLabelObj.class);
        AVObject.registerSubclass(ContentLikeObj.class);
        AVObject.registerSubclass(ContentObj.class);
        AVObject.registerSubclass(MovieObj.class);
        AVObject.registerSubclass(MovieUpdateSetObj.class);
        AVObject.registerSubclass(WatchContentGroupObj.class);
        AVObject.registerSubclass(WatchContentObj.class);
        SPManager.instance(this);
        // Set as the process-wide default, so each activity created afterwards starts in the
        // stored mode without checking it again.
        AppCompatDelegate.setDefaultNightMode(SPManager.getNightMode()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
