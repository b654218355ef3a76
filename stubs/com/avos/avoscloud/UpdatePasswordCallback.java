// Stand-in for the LeanCloud SDK's com.avos.avoscloud.UpdatePasswordCallback: result of a password reset by SMS code; done(...) runs on the main thread.
package com.avos.avoscloud;

public abstract class UpdatePasswordCallback {
    public abstract void done(AVException e);
}
