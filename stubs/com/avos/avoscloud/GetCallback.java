// Stand-in for the LeanCloud SDK's com.avos.avoscloud.GetCallback: one object, from a query or a fetch; done(...) runs on the main thread.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
