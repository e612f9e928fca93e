package com.zallarix.zmgamesdk.core.data;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.protocol.FriendDetailProtocol;

/**
 * Fetches the details of users that chat messages come from.
 */
public class UserInfoProvider {

    /**
     * A message from a user whose details are not loaded yet asks the server for them.
     */
    public void update(ChatMessage message) {
        Account account = SDKCore.getInstance().getDataHelper().getAccount(message.getChatKey());
        if (account instanceof FriendInfo && !account.isLoaded()) {
            FriendDetailProtocol.requestDetail(((FriendInfo) account).getUid());
        }
    }
}
