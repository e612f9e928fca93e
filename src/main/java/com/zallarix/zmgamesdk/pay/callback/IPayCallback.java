/*
 * Callback that reports a payment's outcome as success or failure, with no arguments.
 */
package com.zallarix.zmgamesdk.pay.callback;

/**
 * Function:充值结果回调
 */

public interface IPayCallback {
    void onPaySuccess();

    void onPayFailed();
}
