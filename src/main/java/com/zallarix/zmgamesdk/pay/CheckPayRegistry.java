/*
 * Keeps a process-wide list of listeners and calls onPayCheck on each of them when notifyListeners
 * runs.
 */
package com.zallarix.zmgamesdk.pay;

import com.zallarix.zmgamesdk.core.misc.MainThread2;

import java.util.ArrayList;
import java.util.List;

public class CheckPayRegistry {
    public interface PayCheckListener {
        public void onPayCheck();
    }
    
    /**
     * Static list that holds every registered listener until it is unregistered. Duplicates are
     * rejected by equals().
     */
    private static List<PayCheckListener> listeners = new ArrayList<>();

    public static void register(PayCheckListener captureListener) {
        if (!listeners.contains(captureListener)) {
            listeners.add(captureListener);
        }
    }

    public static void unregister(PayCheckListener captureListener) {
        listeners.remove(captureListener);
    }

    /**
     * The loop runs in a Runnable given to MainThread2.post, so it sees the list as it is when
     * that Runnable runs. A listener that registers or unregisters inside onPayCheck can make the
     * ArrayList iterator throw ConcurrentModificationException.
     */
    public static void notifyListeners() {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                for (PayCheckListener listener : listeners) {
                    listener.onPayCheck();
                }
            }
        });
    }
}
