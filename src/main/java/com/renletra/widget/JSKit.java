package com.renletra.widget;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * One command a forum page sends to the app, registered under its name: the page calls
 * window.&lt;name&gt;.handle(param), and the callback runs on the main thread.
 */
public class JSKit {
    private final Activity activity;
    private final JSCallback callback;

    public JSKit(Activity activity, JSCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @JavascriptInterface
    public void handle(final String param) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.handle(param);
            }
        });
    }

    public interface JSCallback {
        void handle(String param);
    }
}
