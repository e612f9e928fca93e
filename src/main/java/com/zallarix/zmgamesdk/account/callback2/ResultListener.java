package com.zallarix.zmgamesdk.account.callback2;

/**
 * 单纯的成功或失败的结果接口
 */
public interface ResultListener {

    /**
     * 操作成功的回调
     */
    void onSuccess();

    /**
     * 操作失败的回调
     */
    void onFail(int errCode);
}
