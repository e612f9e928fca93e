/*
 * Tip view shown for an order the user has already placed. Its confirm button asks the host to
 * dismiss it, then passes the order's count to the pay manager's afterAlreadyBuyTipsConfirm. It
 * registers for account events when its view is created, and a logout also requests dismissal
 * without telling the pay manager.
 */
package com.zallarix.zmgamesdk.pay.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.event.pay.PayCodeEvent;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

/**
 * Function: 用户重复下单提示框
 */

public class PayAlreadyBuyDialog extends BaseView implements AccountDispatcher.GameEventListener {

    private PayCodeEvent order = null;

    private static final int layoutId = R.layout.widget_pay_already_buy;

    public PayAlreadyBuyDialog(PayCodeEvent order) {
        super(layoutId);
        this.order = order;
    }

    @Override
    protected View createView(LayoutInflater infalter) {
        super.createView(infalter);

        TextView confirmTv = (TextView) findViewById(R.id.confirmTv);

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.debug("PayAlreadBuyDialog click confirm");
                // Dismissal is requested before the pay manager is told. A null order still
                // dismisses the tip but reports nothing.
                getCallback().onDismissRequested();

                if (order != null) {
                    SDKCore.getInstance().getPayManager().afterAlreadyBuyTipsConfirm(order.getCount());
                }
            }
        });

        // Registered here so that onLogout can close the tip.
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
