package com.zallarix.zmgamesdk.core.misc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A Handler (of the main thread unless a looper is given) with numbered callbacks: each
 * setCallback adds the next one, numbered from 0. sendMessage(n, arg1, arg2, obj) sends a
 * message whose what is n, and callback n gets (arg1, arg2, obj) on the handler's thread, so
 * removeMessages(n) drops what is queued for callback n. send() (a trigger) is for callback 0.
 */
public class MessageHandler extends Handler {

    public interface MessageCallback {
        void handleMessage(int arg1, int arg2, Object obj);
    }

    private final List<MessageCallback> callbacks = new ArrayList<>();

    public MessageHandler() {
        this(Looper.getMainLooper());
    }

    public MessageHandler(Looper looper) {
        super(looper);
    }

    /** Adds the callback and returns its number. */
    public int setCallback(MessageCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
            return callbacks.size() - 1;
        }
    }

    public void sendMessage(int callback, int arg1, int arg2, Object obj) {
        sendMessage(obtainMessage(callback, arg1, arg2, obj));
    }

    public void sendMessage(int callback, int arg1, int arg2, Object obj, long delayMs) {
        sendMessageDelayed(obtainMessage(callback, arg1, arg2, obj), delayMs);
    }

    public void send() {
        sendMessage(0, 0, 0, null);
    }

    public void triggerDelayed(long delayMs) {
        sendMessage(0, 0, 0, null, delayMs);
    }

    /** Whether a trigger is still queued. */
    public boolean isPending() {
        return hasMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageCallback callback = null;
        synchronized (callbacks) {
            if (msg.what >= 0 && msg.what < callbacks.size()) {
                callback = callbacks.get(msg.what);
            }
        }
        if (callback != null) {
            callback.handleMessage(msg.arg1, msg.arg2, msg.obj);
        }
    }

    /** Drops every queued message and runnable. */
    public void removeCallbacks() {
        removeCallbacksAndMessages(null);
    }

    /** Drops what is queued and forgets the callbacks. */
    public void release() {
        removeCallbacks();
        synchronized (callbacks) {
            callbacks.clear();
        }
    }
}
