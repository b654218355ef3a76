// Stand-in for the LeanCloud SDK's com.avos.avoscloud.SignUpCallback: result of AVUser.signUpInBackground; done(...) runs on the main thread.
package com.avos.avoscloud;

public abstract class SignUpCallback {
    public abstract void done(AVException e);
}
