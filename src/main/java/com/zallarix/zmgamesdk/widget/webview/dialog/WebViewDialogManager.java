/*
 * Shows a WebViewDialog on the SDK's current activity and relays host activity events to it. The
 * manager registers itself with the SDK lifecycle when constructed. It forwards resume, pause and
 * activity results to the dialog, and it is the dialog's DismissListener, so it drops its
 * reference on dismissal.
 */
package com.zallarix.zmgamesdk.widget.webview.dialog;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.ActivityLifecycle;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class WebViewDialogManager implements ActivityLifecycle.LifecycleListener, WebViewDialog.DismissListener {

    private WebViewDialog dialog;

    private static WebViewDialogManager instance;

    public static WebViewDialogManager getInstance() {
        // The instance is created on the first call, and that construction is what registers the
        // manager for lifecycle events.
        if (instance == null) {
            instance = new WebViewDialogManager();
        }
        return instance;
    }

    public WebViewDialogManager() {
        ZMGameSDK.defaultSDK().getLifecycle().register(this);
    }

    public void show(String url) {
        // A request made while a dialog is showing is ignored, and its URL is not loaded. If show
        // returned null because there was no activity, dialog stays null and the next call tries
        // again.
        if (dialog != null && dialog.isShowing()) {
            Logger.debug("WebViewActivity mWebViewDialog != null && mWebViewDialog.isShowing()");
            return;
        }

        dialog = WebViewDialog.show(ZMGameSDK.defaultSDK().getActivity(), url, this);
    }

    @Override
    public void onReStart2() {

    }

    @Override
    public void onResume2() {
        if (dialog != null) {
            dialog.resume();
        }
    }

    @Override
    public void onPause2() {
        if (dialog != null) {
            dialog.pause();
        }
    }

    @Override
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        if (dialog != null) {
            dialog.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permission, @NonNull int[] grantResults) {

    }

    @Override
    public boolean dispatchTouchEvent2(MotionEvent ev) {
        return false;
    }

    @Override
    public void onDismiss() {
        // Dropping the reference stops later lifecycle events from reaching a closed dialog, and
        // lets the next show create a fresh one.
        dialog = null;
    }
}
