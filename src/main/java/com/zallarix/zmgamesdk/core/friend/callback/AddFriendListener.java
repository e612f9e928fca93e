package com.zallarix.zmgamesdk.core.friend.callback;

/**
 * 添加好友统一消息监听器
 */
public interface AddFriendListener {

}
