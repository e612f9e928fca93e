/*
 * Keeps a static, process-wide registry of listeners keyed by an integer event type, and runs
 * every listener for a type on the main thread. Callers register with addCallback and raise events
 * with trigger. When trigger is called on the main looper it dispatches at once; otherwise it
 * posts the dispatch there.
 */
package com.zallarix.zmgamesdk.account;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 账号系统内部使用的一个事件中心，事件发射者与接收者的解耦
 *
 */
public class AccountCallbackCenter {
    /**
     * Each type maps to its listeners in registration order; a type that was never registered has
     * no entry.
     */
    private static Hashtable<Integer, List<TypeCallback>> callbacks = new Hashtable<Integer, List<TypeCallback>>();

    public static synchronized void addCallback(int type, @NonNull TypeCallback cb) {
        List<TypeCallback> cbList = callbacks.get(type);
        if (cbList == null) {
            cbList = new ArrayList<TypeCallback>();
            callbacks.put(type, cbList);
        }
        // Duplicates are found with equals, so registering the same listener twice keeps one
        // entry.
        if (!cbList.contains(cb)) {
            cbList.add(cb);
        }
    }

    public static synchronized void trigger(final int type) {
        Logger.info("AcctCBCenter, trigger, type: " + type);
        boolean isMain = (Looper.myLooper() == Looper.getMainLooper());
        // On the main thread, dispatch re-enters the class lock already held by trigger, which
        // Java allows.
        if (isMain) {
            dispatch(type);
        } else {
            MainThread2.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(type);
                }
            });
        }
    }

    private static synchronized void dispatch(int type) {
        List<TypeCallback> cbList = callbacks.get(type);
        if (cbList != null) {
            // A listener may register another (UdpService does, when a logout first makes it).
            for (TypeCallback cb : new ArrayList<>(cbList)) {
                cb.onGoing(type);
            }
        }
    }

    public interface TypeCallback {
        @UiThread
        void onGoing(int type);
    }
}
