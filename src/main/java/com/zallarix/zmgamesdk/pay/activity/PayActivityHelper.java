/*
 * Hosts the purchase flow inside an activity delegate. newInstance stores the channel, order id
 * and pay type. onCreate builds a PayProductView from those values, wraps it in a ViewContainer
 * and uses the container's root as the page content. The setters therefore must run before
 * onCreate, because the view reads those fields only once. Lifecycle calls and activity results
 * are passed on to the pay view once it exists, and the container's close callback finishes the
 * page.
 */
package com.zallarix.zmgamesdk.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.PayProductView;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.BaseActivityDelegate;

/**
 * Function: 用于跳转到支付页面
 */

public class PayActivityHelper extends BaseActivityDelegate implements OnContainerCloseListener {

    private ViewContainer payDialog = null;
    private PayProductView payFlow = null;

    private String orderId;
    private int payType;
    private int channelId;

    public static PayActivityHelper newInstance(int channelId, String orderId, int payType) {
        PayActivityHelper fragment = new PayActivityHelper();
        fragment.setChannelId(channelId);
        fragment.setOrderId(orderId);
        fragment.setPayType(payType);

        return fragment;
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);

        // Built here rather than in newInstance because it needs the host activity, and values set
        // after this point never reach the view.
        payFlow = PayProductView.create(channelId, orderId, payType, activity);
        // Passing this as the listener makes the container's close call onContainerClosed, which
        // finishes the page.
        payDialog = ViewContainer.open(activity, payFlow, this);

        setContentView(payDialog.getRootView());
    }

    @Override
    protected boolean isDialogStyle() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // payDialog is only set in onCreate, so this relies on onCreate having run first.
        payDialog.close();

        payDialog = null;

        super.onDestroy();
    }

    /**
     * The back key ends the purchase as the page's own close does, which also closes this page.
     */
    @Override
    public boolean onBackPressed() {
        payFlow.onClose();
        return true;
    }

    @Override
    public void onContainerClosed() {
        finish();
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // payFlow stays null until onCreate, so calls that arrive earlier are not passed on.
        if (payFlow != null) {
            payFlow.onResume2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (payFlow != null) {
            payFlow.onReStart2();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (payFlow != null) {
            payFlow.onActivityResult2(requestCode, resultCode, data);
        }
    }

}
