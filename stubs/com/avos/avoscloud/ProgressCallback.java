// Stand-in for the LeanCloud SDK's com.avos.avoscloud.ProgressCallback: progress of an AVFile transfer, 0 to 100; done(...) runs on the main thread.
package com.avos.avoscloud;

public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}
