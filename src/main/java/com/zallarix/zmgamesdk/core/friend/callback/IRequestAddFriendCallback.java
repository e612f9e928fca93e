/*
 * Result callback for a friend request: onSuccess, or onFail with one of the negative error codes
 * below.
 */
package com.zallarix.zmgamesdk.core.friend.callback;

public interface IRequestAddFriendCallback {
    // 添加好友失败
    public final static int ALREADY_FRIEND = -1; // 已经是好友了
    public final static int INVALID_UID = -2; // 查询不到对方账号
    public final static int SEND_REQUEST_FAIL = -3; // 发送好友请求失败

    // 添加好友成功
    public void onSuccess();
    public void onFail(int err);
}
