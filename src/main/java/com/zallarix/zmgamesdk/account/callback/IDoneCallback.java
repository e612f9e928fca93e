package com.zallarix.zmgamesdk.account.callback;

/**
 * 处理完成通知
 */

public interface IDoneCallback {
    /**
     * 调用返回
     */
    void onDone();
}
