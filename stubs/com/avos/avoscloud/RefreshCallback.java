// Stand-in for the LeanCloud SDK's com.avos.avoscloud.RefreshCallback: result of AVObject.refreshInBackground; done(...) runs on the main thread.
package com.avos.avoscloud;

public abstract class RefreshCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
