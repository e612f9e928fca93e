/*
 * Tracks pending requests in a concurrent map keyed by string and reports the ones that run past
 * their timeout. checkTimeouts scans at most once per second, removes each expired entry, and for
 * entries with a listener posts the request to a Handler on the main looper, whose handleMessage
 * calls fire, so TimeoutListener.onTimeout runs on the main thread. clear drops all pending
 * entries without notifying any listener.
 */
package com.zallarix.zmgamesdk.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zallarix.zmgamesdk.core.misc.DebugLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 超时管理器
 *
 */
public class TimeoutManager {
    // 上次检查时间, 毫秒数
    private long lastCheckTime = 0;

    private Handler handler = null;

    private ConcurrentHashMap<String, PendingRequest> pendingRequests = null;

    /**
     * 构造
     */
    public TimeoutManager(Context context) {
        pendingRequests = new ConcurrentHashMap<String, PendingRequest>();
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PendingRequest req = (PendingRequest) msg.obj;
                if (req != null) {
                    req.fire();
                }
            }
        };
    }

    public void checkTimeouts() {
        if (!pendingRequests.isEmpty()) {
            long now = System.currentTimeMillis();
            // Scans only if a second has passed since the last scan or the clock moved back; with
            // lastCheckTime 10000, now 10500 skips and now 11000 scans.
            if (lastCheckTime > now || now - lastCheckTime >= 1000) {
                lastCheckTime = now;
                // 检查下超时的协议
                Iterator<Map.Entry<String, PendingRequest>> it = pendingRequests.entrySet().iterator();
                while(it.hasNext()) {
                    Map.Entry<String, PendingRequest> e = it.next();
                    PendingRequest req = e.getValue();
                    if (req.isExpired(now)) {
                        // Removal through the iterator is permitted on ConcurrentHashMap even
                        // while other threads change the map.
                        it.remove();
                    }
                }
            }
        }
    }

    public void clear() {
        pendingRequests.clear();
    }

    /**
     * 等待超时的请求
     */
    private class PendingRequest {
        private int cmd;
        private String extra;
        private int timeout;
        private long startTime;
        private TimeoutListener listener;

        /**
         * 是否超时
         */
        public boolean isExpired(long now) {
            if (startTime > now) {
                // 系统时间回拨时, 重置起始时间
                startTime = now;
            } else {
                // Elapsed milliseconds as int; with start 1000, now 7000 and timeout 5000 this
                // gives 6000, so the request expires.
                int expired = (int) (now - startTime);
                if (expired >= timeout) {
                    DebugLog.Logger.warn("NsTimeout, cmd=%s, timeout=%d, extra=%s", Integer.toHexString(cmd), timeout, extra);
                    if (listener != null) {
                        // Overwritten with the elapsed time, so onTimeout receives 6000 in that
                        // example rather than the configured 5000.
                        timeout = expired;
                        // The request travels as msg.obj; sendMessage sets this handler as target,
                        // so fire runs later on the main thread, after the entry has been removed.
                        TimeoutManager.this.handler.sendMessage(Message.obtain(null, 0, 0, 0, this));
                    }
                    return true;
                }
            }
            return false;
        }

        public void fire() {
            if (listener != null) {
                listener.onTimeout(extra, timeout);
            }
        }
    }

    public interface TimeoutListener {
        public void onTimeout(String extra, long timeout);
    }
}
