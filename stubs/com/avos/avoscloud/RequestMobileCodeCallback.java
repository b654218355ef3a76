// Stand-in for the LeanCloud SDK's com.avos.avoscloud.RequestMobileCodeCallback: result of asking for an SMS code; done(...) runs on the main thread.
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
