package com.zallarix.zmgamesdk.core.store;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.FriendRequestManager;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.model.FriendRequest;

/**
 * Where the friends and friend requests of the user are kept: the lists of the data helper.
 */
public class FriendDataStore {

    public FriendRequest getRequest(int id) {
        return requests().getRequest(id);
    }

    /**
     * A request changed: the lists that show it are told.
     */
    public void updateRequest(FriendRequest request) {
        requests().notifyListeners();
    }

    /**
     * A friend's data changed: the friend list shows it again.
     */
    public void save(FriendInfo friend) {
        SDKCore.getInstance().getDataHelper().getFriendCache().update(friend);
    }

    private FriendRequestManager requests() {
        return SDKCore.getInstance().getDataHelper().getFriendRequestManager();
    }
}
