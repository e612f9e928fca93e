/*
 * Waiting dialog shown while a payment is in progress. It listens for account events only while
 * shown, registering in onShown and unregistering in onDismissed. It dismisses itself on logout,
 * or when onEvent receives code 10004 with subcode 3, and ignores every other event.
 */
package com.zallarix.zmgamesdk.pay.dialog;

import android.app.Activity;
import android.view.View;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.pay.event.PayBaseMsgEvent;
import com.zallarix.zmgamesdk.widget.dialog.BaseDialog;

/**
 * Function: 支付等待提示
 */

public class PayWaitDialog extends BaseDialog implements AccountDispatcher.GameEventListener {

    protected Activity activity = null;

    private static final int layoutId = R.layout.layout_wait;

    public PayWaitDialog(Activity activity) {
        super(activity, true, true);

        this.activity = activity;

        // inflate dialog layout
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        // The layout is inflated with no parent, so layout params from its root element are not
        // applied by a container.
        setContentView(view);
    }

    @Override
    protected void onShown() {
        super.onShown();
        ZMGameSDK.defaultSDK().registerAcctCallback(this);
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        ZMGameSDK.defaultSDK().unregisterAcctCallback(this);
    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener doneListener) {
        dismiss();
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener doneListener) {

    }

    @Override
    public void onClose(AccountDispatcher.DoneListener doneListener) {

    }

    @Override
    protected void onEvent(CodeHolder event) {
        switch (event.getCode()) {
            case 10004:
                // Any holder with code 10004 is treated as a PayBaseMsgEvent; the cast fails for
                // any other type.
                PayBaseMsgEvent msgEvent = (PayBaseMsgEvent) event;

                switch (msgEvent.getSubCode()) {
                    case 3:
                        dismiss();
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

}
