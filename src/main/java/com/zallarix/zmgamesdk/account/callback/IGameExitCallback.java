package com.zallarix.zmgamesdk.account.callback;

/**
 * 退出接口,游戏内通过回调处理相关退出行为
 * 用户主动调用接口后是否退出游戏应该有回调进行通知
 */
public interface IGameExitCallback {
    /**
     * 不支持
     */
    int NO_UNSUPPORT = -1;
    /**
     * 退出逻辑执行完成
     */
    int EXIT_SUCCESS = 1;
    /**
     * 用户取消退出
     */
    int EXIT_CANCEL = 0;

    /**
     * 是否退出游戏
     * @param result 结果取值存在 EXIT_SUCCESS EXIT_CANCEL
     */
    void onShowGameFinish(int result);
}
