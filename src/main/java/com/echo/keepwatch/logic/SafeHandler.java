package com.echo.keepwatch.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its host weakly, so a pending message does not keep the host alive.
 * Messages that arrive after the host is gone are dropped.
 */
public class SafeHandler extends Handler {

    /**
     * Receives the messages of a SafeHandler.
     */
    public interface IHandlerHost {
        void handleMessage(Message msg);
    }

    private final WeakReference<IHandlerHost> mHost;

    /**
     * Messages are handled on the looper's thread. The caller must keep the host strongly
     * reachable, or it may be collected and its messages dropped.
     */
    public SafeHandler(IHandlerHost host, Looper looper) {
        super(looper);
        mHost = new WeakReference<>(host);
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once, so the host cannot be cleared between the check and the call.
        IHandlerHost host = mHost.get();
        if (host != null) {
            host.handleMessage(msg);
        }
    }
}
