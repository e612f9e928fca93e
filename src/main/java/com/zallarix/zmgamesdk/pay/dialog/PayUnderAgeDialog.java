/*
 * Under-age payment prompt that reports at most one result to its ResultListener. Cancel closes
 * the host and reports onFail with 1000001. Confirm closes the host and reports onSuccess. It
 * registers for account events when its view is built and unregisters in release. A logout closes
 * the host without calling the listener.
 */
package com.zallarix.zmgamesdk.pay.dialog;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.view.BaseView;

/**
 * Function: 未成年充值提示框
 */

public class PayUnderAgeDialog extends BaseView implements AccountDispatcher.GameEventListener {

    /**
     * Cleared after the first report, so a second tap on either button reports nothing.
     */
    private ResultListener callback = null;

    private static final int layoutId = R.layout.widget_pay_under_age_tips;

    public PayUnderAgeDialog(ResultListener callback) {
        super(layoutId);

        this.callback = callback;
    }

    public static PayUnderAgeDialog create(ResultListener callback) {
        PayUnderAgeDialog dialog = new PayUnderAgeDialog(callback);

        return dialog;
    }

    @Override
    public android.view.View createView(LayoutInflater infalter, @NonNull final ViewGroup parent) {
        super.createView(infalter, parent);

        TextView cancelTv = (TextView) findViewById2(R.id.cancelTv);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host closes before the listener runs, so the listener sees the prompt
                // already closed.
                getHost().close();

                if (callback != null) {
                    callback.onFail(1000001);
                    callback = null;
                }
            }
        });

        TextView confirmTv = (TextView) findViewById2(R.id.confirmTv);

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHost().close();

                if (callback != null) {
                    callback.onSuccess();
                    callback = null;
                }
            }
        });

        ZMGameSDK.defaultSDK().registerAcctCallback(this);

        return getView();
    }

    @Override
    public void release() {
        super.release();

        // Matches the registration in createView, so a released prompt no longer reacts to logout.
        ZMGameSDK.defaultSDK().unregisterAcctCallback(this);
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener doneListener) {

    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener doneListener) {
        // Closing on logout leaves the callback unreported, so its owner gets neither success nor
        // failure.
        getHost().close();
    }

    @Override
    public void onClose(AccountDispatcher.DoneListener doneListener) {

    }
}
