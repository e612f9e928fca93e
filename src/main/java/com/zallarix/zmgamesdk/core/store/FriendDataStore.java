package com.zallarix.zmgamesdk.core.store;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.FriendRequestManager;
import com.zallarix.zmgamesdk.core.model.FriendRequest;

/**
 * Where the friend requests of the user are kept: the request list of the data helper.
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

    private FriendRequestManager requests() {
        return SDKCore.getInstance().getDataHelper().getFriendRequestManager();
    }
}
