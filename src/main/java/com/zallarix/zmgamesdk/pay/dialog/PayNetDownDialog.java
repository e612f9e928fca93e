/*
 * Network-loss prompt shown during a payment, with cancel and confirm buttons. Each button first
 * requests dismissal, then calls the pay manager's afterShowNetDown with the order's count: false
 * for cancel, true for confirm. A logout event also requests dismissal.
 */
package com.zallarix.zmgamesdk.pay.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.event.pay.PayCodeEvent;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

/**
 * 充值过程中弹出的网络掉线弹窗
 */

public class PayNetDownDialog extends BaseView implements AccountDispatcher.GameEventListener {

    /**
     * Kept only so its count can be read when a button is pressed, and it may be null.
     */
    private PayCodeEvent order = null;

    private static final int layoutId = R.layout.widget_pay_net_down;

    public PayNetDownDialog(PayCodeEvent order) {
        super(layoutId);
        this.order = order;
    }

    @Override
    protected View createView(LayoutInflater infalter) {
        super.createView(infalter);

        TextView cancelTv = (TextView) findViewById(R.id.cancelTv);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null order still closes the prompt but skips the pay manager call.
                getCallback().onDismissRequested();
                if (order != null) {
                    SDKCore.getInstance().getPayManager().afterShowNetDown(order.getCount(), false);
                }
            }
        });

        TextView confirmTv = (TextView) findViewById(R.id.confirmTv);

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback().onDismissRequested();
                if (order != null) {
                    // The true flag is the only difference from the cancel path.
                    SDKCore.getInstance().getPayManager().afterShowNetDown(order.getCount(), true);
                }
            }
        });

        // Registered so that a logout closes the dialog. In that case the pay manager gets no
        // afterShowNetDown for this order.
        ZMGameSDK.defaultSDK().registerAcctCallback(this);

        return getRootView();
    }


    @Override
    public void onLogin(AccountDispatcher.DoneListener doneListener) {

    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener doneListener) {
        getCallback().onDismissRequested();
    }

    @Override
    public void onClose(AccountDispatcher.DoneListener doneListener) {

    }
}
