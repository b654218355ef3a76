// Stand-in for the LeanCloud SDK's com.avos.avoscloud.CountCallback: result of AVQuery.countInBackground; done(...) runs on the main thread.
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
