package com.zallarix.zmgamesdk.account.callback;

/**
 * 控件显示和关闭事件
 *
 */
public interface IAccountCallback {
    /**
     * 显示浮点
     */
    void onShow();

    /**
     * 隐藏浮点
     */
    void onHide();

    /**
     * 浮点界面关闭动画结束
     */
    void onClose();

    /**
     * 退出回调
     */
    void onExit();
}
