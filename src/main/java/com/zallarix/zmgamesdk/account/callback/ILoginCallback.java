package com.zallarix.zmgamesdk.account.callback;

/**
 * Sdk登录结果回调
 */
public interface ILoginCallback {

    /**
     * 登录成功
     */
    void onSuccess();

    /**
     * 无账号情况下，唤起登录界面错误
     */
    int NO_ACCOUNT = 1;

    /**
     * 登陆失败
     */
    int LOGIN_FAIL = 2;
    /**
     * 登录失败
     * @param errorCode NO_ACCOUNT
     *                  LOGIN_FAIL
     */
    void onFail(int errorCode);
}
