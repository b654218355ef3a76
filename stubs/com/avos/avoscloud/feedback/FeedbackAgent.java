// Stand-in for the LeanCloud SDK's com.avos.avoscloud.feedback.FeedbackAgent: the user's feedback
// thread kept as a row of "_Feedback", shown and written to on ThreadActivity.
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class FeedbackAgent {
    private static final String TAG = "FeedbackAgent";
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /** Looks up this user's thread and logs how many replies it holds. */
    public void sync() {
        findThread(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                int replies = list == null || list.isEmpty() || list.get(0).getList("replies") == null
                        ? 0 : list.get(0).getList("replies").size();
                Log.i(TAG, "feedback synced: " + replies + " replies");
            }
        });
    }

    /** Opens the screen of this user's thread. */
    public void startDefaultThreadActivity() {
        context.startActivity(new Intent(context, ThreadActivity.class));
    }

    static void findThread(FindCallback<AVObject> callback) {
        AVQuery<AVObject> query = new AVQuery<>("_Feedback");
        query.whereEqualTo("contact", contact());
        query.findInBackground(callback);
    }

    static String contact() {
        AVUser user = AVUser.getCurrentUser();
        return user == null ? "anonymous" : user.getUsername();
    }
}
