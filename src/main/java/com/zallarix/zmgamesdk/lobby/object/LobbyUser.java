/*
 * Single shared accessor for the signed-in account; the uid and name are read from the SDK core on
 * each call, not stored.
 */
package com.zallarix.zmgamesdk.lobby.object;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.UserInfo;

/**
 * SDK当前账号信息
 */
public class LobbyUser {
    private static LobbyUser instance = new LobbyUser();

    public static LobbyUser getInstance() {
        return instance;
    }

    public int getUid() {
        return SDKCore.getInstance().getConfigStore().uid;
    }

    public String getName() {
        String name = "";
        UserInfo info = SDKCore.getInstance().getDataHelper().getUserInfo();
        // Without user info, the name is an empty string rather than null.
        if(info != null) {
            name = info.getName();
        }
        return name;
    }
}
