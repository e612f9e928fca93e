/*
 * Runs SDKCore.reset on a background thread and returns to the main thread through a Handler.
 * Message 2 marks completion: it hides any progress dialog, clears the busy flag and calls the
 * callback once. When showDialog is on, message 1 is sent 500 ms after the start and shows a
 * WaitDialog, but completion removes a pending message 1, so a fast reset never shows it.
 */
package com.zallarix.zmgamesdk.account.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.dialog.WaitDialog;

/*登出*/
public class LogoutController {
    /**
     * While true, further logout calls only replace the callback, and no second reset starts.
     */
    private boolean isLoggingOut = false;
    private LogoutCallback callback = null;
    private boolean showDialog = true;
    private WaitDialog progressDialog = null;

    //use handler to show dialog
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                //logout complete
                hideProgress();
                isLoggingOut = false;

                if (null != callback) {
                    callback.onDone();
                    callback = null;
                }
            } else if (msg.what == 1) {
                //shown only if logout takes longer than 500ms
                showProgress();
            }
        }
    };

    private void showProgress() {
        handler.removeMessages(1);

        Context context = SDKCore.getInstance().getContext();
        // The dialog needs an Activity; if SDKCore's context is not an Activity, nothing is shown.
        if (context instanceof Activity) {
            if (null == progressDialog) {
                progressDialog = new WaitDialog((Activity) context);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.showWithMode(0);
            }
        }
    }

    //hide progress dialog
    private void hideProgress() {
        handler.removeMessages(1);
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Dropped so the next slow logout builds a new dialog.
            progressDialog = null;
        }
    }

    public LogoutController setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public void logout(LogoutCallback callback) {
        logout(callback, true);
    }

    /**
     * cleanData goes straight to SDKCore.reset, and the one-argument overload passes true.
     */
    public void logout(LogoutCallback callback, final boolean cleanData) {
        final long cost = System.currentTimeMillis();
        this.callback = callback;

        Logger.debug("LogoutController, optLogout, cleanDataFlag: " + cleanData+", isLoggingOut: "+isLoggingOut);

        if (!isLoggingOut) {
            isLoggingOut = true;

            if (showDialog) {
                handler.sendEmptyMessageDelayed(1, 500L);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    SDKCore.getInstance().reset(cleanData);
                    // Sent after reset returns, so the callback sees the finished reset on the
                    // handler's thread.
                    handler.sendEmptyMessage(2);
                    Logger.info("LogoutController, logout, timeCost: " + (System.currentTimeMillis() - cost) + "ms.");
                }
            }).start();
        }
    }

    public interface LogoutCallback {
        void onDone();
    }
}
