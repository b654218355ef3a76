// Stand-in for the LeanCloud SDK's com.avos.avoscloud.DeleteCallback: result of a delete; done(...) runs on the main thread.
package com.avos.avoscloud;

public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
