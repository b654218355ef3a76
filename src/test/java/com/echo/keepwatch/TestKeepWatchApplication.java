package com.echo.keepwatch;

import com.facebook.soloader.SoLoader;

/** Robolectric picks this in place of the manifest's application: SoLoader has no native dir here. */
public class TestKeepWatchApplication extends KeepWatchApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        AppHost.freshSettings(); // a new process: SPManager's statics still hold the last test's preferences
        super.onCreate();
    }
}
