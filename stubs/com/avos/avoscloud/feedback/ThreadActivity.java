// Stand-in for the LeanCloud feedback SDK's thread screen, which startDefaultThreadActivity opens:
// the user's "_Feedback" thread, its messages (the "replies": the user's and the developers')
// oldest first, a text box and a send button. Its views are built in code.
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadActivity extends Activity {
    private LinearLayout messages;
    private EditText input;
    private AVObject thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(messages);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        input = new EditText(this);
        root.addView(input);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(send);
        setContentView(root);

        FeedbackAgent.findThread(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list == null) {
                    return;
                }
                if (list.isEmpty()) {
                    thread = new AVObject("_Feedback");
                    thread.put("contact", FeedbackAgent.contact());
                    thread.put("appPackage", getPackageName());
                    thread.saveInBackground();
                } else {
                    thread = list.get(0);
                }
                List replies = thread.getList("replies");
                if (replies != null) {
                    for (Object reply : replies) {
                        show((Map) reply);
                    }
                }
            }
        });
    }

    /** Adds the typed text to the thread as the user's message, stores the thread and shows it. */
    private void send() {
        String text = input.getText().toString().trim();
        if (thread == null || text.isEmpty()) {
            return;
        }
        final Map<String, Object> message = new HashMap<>();
        message.put("type", "user");
        message.put("content", text);
        List<Object> replies = new ArrayList<>();
        if (thread.getList("replies") != null) {
            replies.addAll(thread.getList("replies"));
        }
        replies.add(message);
        thread.put("replies", replies);
        thread.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    input.setText("");
                    show(message);
                }
            }
        });
    }

    /** One message: the user's on the right, a reply on the left. */
    private void show(Map message) {
        TextView view = new TextView(this);
        view.setText(String.valueOf(message.get("content")));
        view.setGravity("user".equals(message.get("type")) ? Gravity.END : Gravity.START);
        messages.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
