package com.zallarix.zmgamesdk.account.callback2;

/**
 * 前端的登录回调，用于告知前端SDK登录结果
 */
public interface LoginCallback {
    /**
     * 登录成功回调
     *
     * @param acct 用户信息-账号
     */
    void onSuccess(String acct);

    /**
     * 错误回调
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    void onError(int errorCode, String message);
}
