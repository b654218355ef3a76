// Stand-in for the LeanCloud SDK's com.avos.avoscloud.AVMobilePhoneVerifyCallback: result of verifying a phone by SMS code; done(...) runs on the main thread.
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
