// Stand-in for the LeanCloud SDK's com.avos.avoscloud.GetDataCallback: the bytes of an AVFile; done(...) runs on the main thread.
package com.avos.avoscloud;

public abstract class GetDataCallback {
    public abstract void done(byte[] data, AVException e);
}
