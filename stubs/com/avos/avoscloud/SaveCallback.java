// Stand-in for the LeanCloud SDK's com.avos.avoscloud.SaveCallback: result of a save; done(...) runs on the main thread.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
