/*
 * Callback for a pay check result, which arrives as one of the three code constants.
 */
package com.zallarix.zmgamesdk.pay.callback;

/**
 * Function: 玩家支付结果检测回调
 */
public interface ICheckPayCallback {
    final int CodeHaveAccess = 0;

    final int CodeNoAccess = 1;

    final int CodeTimeOut = 2;

    void onCheckPayResult(int code);
}
