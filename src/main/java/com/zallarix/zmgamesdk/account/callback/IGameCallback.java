package com.zallarix.zmgamesdk.account.callback;

/**
 * 游戏后台回调接口
 * 注意每个接口调用后必须回调IDoneCallback
 *
 */

public interface IGameCallback {
    /**
     * 游戏登出
     *
     * @param callback 游戏完成后调用IDoneCallback.onDone
     */
    void onGameLogout(IDoneCallback callback);

    /**
     * 游戏登录
     * @param callback 游戏处理完成后, 调用IDoneCallback.onDone告诉SDK行为完成
     */
    void onGameLogin(IDoneCallback callback);

    /**
     * 游戏关闭
     * @param callback 游戏处理完成后, 调用IDoneCallback.onDone告诉SDK行为完成
     */
    void onGameClose(IDoneCallback callback);
}
