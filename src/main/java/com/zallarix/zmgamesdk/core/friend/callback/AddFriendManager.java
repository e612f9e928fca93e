/*
 * Entry point for friend requests. requestAddFriend checks the target uid against the local friend
 * cache and the current room, then hands a greeting to AddFriendTask and reports the result
 * through an IRequestAddFriendCallback using its negative error codes. showBindDialog opens the
 * floating menu panel only when the session reports a bound account. Every member is static, so
 * the fields are shared by all callers.
 */
package com.zallarix.zmgamesdk.core.friend.callback;

import android.support.annotation.MainThread;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.UserInfo;
import com.zallarix.zmgamesdk.core.data.GameSession;
import com.zallarix.zmgamesdk.core.friend.request.AddFriendTask;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

/**
 * 添加好友入口
 */
public class AddFriendManager {
    private static AddFriendListener listener = null;
    private static AddFriendManager instance = null;

    /**
     * 已绑定时打开菜单面板，否则提示需要绑定
     */
    public static void showBindDialog() {
        // getConfigStore may return null; a null store is handled like an unbound account and only
        // shows the toast.
        GameSession configStore = SDKCore.getInstance().getConfigStore();
        if (configStore != null && configStore.isBindZm()) {
            FloatMenuManager.getInstance().getMenuPanel().open();
        } else {
            SDKCore.getInstance().showToast(R.string.need_bind_zm);
        }
    }

    /**
     * 设置添加好友的消息监听器
     */
    @MainThread
    public static void setListener(final AddFriendListener listener) {
        AddFriendManager.listener = listener;
    }

    /**
     * 申请添加好友
     * 1. 好友已经是好友关系，回调已经是好友
     * 2. 请求添加的uid不在房间内，回调无效uid
     * @param uid 待加好友uid
     */
    public static void requestAddFriend(final int uid, final IRequestAddFriendCallback callback) {
        SDKCore gdk = SDKCore.getInstance();
        // 1. 是否已经是好友
        if (gdk.getDataHelper().getFriendCache().isFriend(uid)) {
            if (callback != null) {
                callback.onFail(IRequestAddFriendCallback.ALREADY_FRIEND);
            }
            return;
        }
        // 2. uid是否在房间内
        final String zmidStr = Account.makeKey(0, uid);
        // The uid passes if the data helper knows a user under the key from Account.makeKey(0,
        // uid), or if the lobby lists it as a member. INVALID_UID is reported only when both
        // checks miss.
        if (gdk.getDataHelper().getUser(zmidStr) == null && !LobbyDispatcher.getInstance().isMember(uid)) {
            if (callback != null) {
                callback.onFail(IRequestAddFriendCallback.INVALID_UID);
            }
            return;
        }
        // 3. 可以申请添加好友
        final String defMsg = SDKCore.getInstance().getContext().getString(R.string.zm_sdk_add_friend_default_hint);
        String msg = defMsg;
        final UserInfo userInfo = SDKCore.getInstance().getDataHelper().getUserInfo();
        if (userInfo != null) {
            // Without a user profile, the default hint is sent alone. With one, the encoded own
            // name is appended directly after the hint.
            msg = msg + JsonBuilder.encode(userInfo.getName());
        }
        final AddFriendTask addFriendTask = new AddFriendTask();
        addFriendTask.start(uid, msg, new AddFriendTask.AddFriendCallback() {

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (callback != null) {
                    // The task's own error code and message are dropped, so every send failure
                    // reaches the caller as SEND_REQUEST_FAIL.
                    callback.onFail(IRequestAddFriendCallback.SEND_REQUEST_FAIL);
                }
            }

        });
    }

}
