// Stand-in for the LeanCloud SDK's com.avos.avoscloud.FindCallback: result of AVQuery.findInBackground; done(...) runs on the main thread.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
