package com.zallarix.zmgamesdk.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDialog {
    protected Activity activity = null;
    protected AlertDialog.Builder builder = null;
    protected AlertDialog dialog = null;
    private HashList<Integer, String> resultMap = null;

    public BaseDialog(Activity ctx, boolean windowTransparent, boolean backTransparent) {
        activity = ctx;

        // Each flag combination picks its own style. With neither flag set, the activity's default
        // dialog theme is used.
        if (windowTransparent && backTransparent) {
            builder = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyleBothTransparent);
        } else if (windowTransparent) {
            builder = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyleWindowTransparent);
        } else if (backTransparent) {
            builder = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyleBackgroundTransparent);
        } else {
            builder = new AlertDialog.Builder(ctx);
        }

    }

    public BaseDialog(Activity ctx) {
        this(ctx, false, false);
    }

    public void show() {
        // Mode 2 lets the user cancel with Back and by touching outside the dialog.
        showWithMode(2);
    }

    /**
     * Mode 0 blocks both Back and outside touch. Any non-zero mode allows Back, but only mode 2
     * allows outside touch.
     */
    public void showWithMode(int mode) {
        hideKeyboard();
        try {
            if (null == dialog) {
                // The dialog is built from the builder only when none exists. Builder setters
                // called afterwards apply only after dismiss() clears the dialog.
                dialog = builder.show();
            } else {
                if (isShowing()) {
                    Logger.debug("dialog is showing");
                    // Returning early also skips a second EventBus registration of the same
                    // instance, which EventBus rejects.
                    return;
                }

                dialog.show();
            }
        } catch (Exception e) {
            // After a failed show, the modes, dismiss listener and EventBus registration are all
            // skipped.
            Logger.error("BaseDialog, show, got error, e: " + e.getMessage());
            return;
        }
        dialog.setCancelable(0 != mode);
        dialog.setCanceledOnTouchOutside(2 == mode);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Back or an outside touch closes the dialog without dismiss(), so the
                // registration ends here too; a second show would otherwise register twice.
                EventBus.getDefault().unregister(BaseDialog.this);
                onDismissed();
            }
        });

        // Registration happens on each successful show and is undone when the dialog closes.
        EventBus.getDefault().register(this);
        onShown();
    }

    protected void onShown() {
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (null != view) {
            view.clearFocus();
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isShowing() {
        return null != dialog && dialog.isShowing();
    }

    public void dismiss() {
        EventBus.getDefault().unregister(this);
        // While the activity is finishing, the dialog is neither dismissed nor cleared.
        if (null != dialog && !activity.isFinishing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected void onDismissed() {

    }

    /**
     * CodeHolder events arrive on the main thread while registered. Subclasses react by overriding
     * onEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(CodeHolder holder) {
        Logger.info("eventBus %s receive msg: %s", getClass().getSimpleName(), holder.toString());
        onEvent(holder);
    }

    protected void onEvent(CodeHolder holder) {
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(resId, listener);
    }

    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(resId, listener);
    }

    public void setMessage(int resId) {
        builder.setMessage(resId);
    }

    public void setMessage(CharSequence message) {
        builder.setMessage(message);
    }

    public void setContentView(View view) {
        builder.setView(view);
    }
}
