/*
 * Shows the update dialogs on the SDK's current activity: a wait dialog while checking, then
 * either a confirm dialog built on NormalUpdateView or a single dialog built on ForceUpdateView.
 * Each show method closes the earlier dialogs first. While the single dialog is showing, it blocks
 * the confirm dialog.
 */
package com.zallarix.zmgamesdk.notice;

import android.app.Activity;
import android.view.View;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.task.ForceUpdateView;
import com.zallarix.zmgamesdk.account.task.NormalUpdateView;
import com.zallarix.zmgamesdk.widget.dialog.BaseDialog;
import com.zallarix.zmgamesdk.widget.dialog.ViewBoundDialog;
import com.zallarix.zmgamesdk.widget.dialog.WaitDialog;

public class UpdateDialogHelper {

    private WaitDialog updateDialog = null;
    private BaseDialog confirmDialog = null;
    private BaseDialog singleDialog = null;

    /**
     * Looked up on every call, so each new dialog uses whatever activity the SDK holds at that
     * moment.
     */
    private Activity getActivity() {
        return ZMGameSDK.defaultSDK().getActivity();
    }

    /**
     * Reuses an existing wait dialog and only updates its message, showing it only when hidden, so
     * repeated calls do not stack dialogs.
     */
    void checkUpdate() {
        if (null == updateDialog) {
            updateDialog = new WaitDialog(getActivity());
        }

        updateDialog.setMessage(R.string.zm_sdk_checking_update_right_now);
        if (!updateDialog.isShowing()) {
            updateDialog.showWithMode(0);
        }
    }

    void dismissUpdateDialog() {
        if (null != updateDialog) {

            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
    }

    void showConfirmDialog(final View.OnClickListener confirmListener, final View.OnClickListener cancelListener) {
        // While the single dialog is visible, the confirm dialog is not shown, and the wait dialog
        // is left as it is.
        if (null != singleDialog && singleDialog.isShowing()) {
            return;
        }

        dismissUpdateDialog();
        dismissConfirmDialog();

        confirmDialog = new ViewBoundDialog(getActivity(), new NormalUpdateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != confirmListener) {
                    confirmListener.onClick(v);
                }
                // Drops the reference once the caller's listener has run, so a later
                // dismissConfirmDialog has nothing to close.
                confirmDialog = null;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cancelListener) {
                    cancelListener.onClick(v);
                }
                confirmDialog = null;
            }
        }));
        confirmDialog.showWithMode(0);
    }

    private void dismissConfirmDialog() {
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    void showSingleDialog(final View.OnClickListener listener) {
        dismissUpdateDialog();
        dismissConfirmDialog();
        // All three earlier dialogs are closed first, so calling this again replaces the single
        // dialog instead of stacking a second one.
        dismissSingleDialog();

        singleDialog = new ViewBoundDialog(getActivity(), new ForceUpdateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        }));
        singleDialog.showWithMode(0);
    }

    private void dismissSingleDialog() {
        if (null != singleDialog && singleDialog.isShowing()) {
            singleDialog.dismiss();
            singleDialog = null;
        }
    }
}
