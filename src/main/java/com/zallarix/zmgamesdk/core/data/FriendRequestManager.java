package com.zallarix.zmgamesdk.core.data;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.manager.FriendConstants;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.model.Conversation;
import com.zallarix.zmgamesdk.core.model.FriendRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests the user received, by requester id, and the views that show them.
 */
public class FriendRequestManager {
    private final HashList<Integer, FriendRequest> requests = new HashList<>();
    private final List<RequestListener> listeners = new ArrayList<>();
    private String scene = null;
    private int unread = 0;

    public synchronized void addListener(RequestListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(RequestListener listener) {
        listeners.remove(listener);
    }

    /**
     * Where the requests are shown now, e.g. "inView".
     */
    public void setScene(String scene) {
        this.scene = scene;
    }

    public HashList<Integer, FriendRequest> getRequests() {
        return requests;
    }

    /**
     * A request that arrived; one from the same user replaces the earlier one. The recent chats
     * show the requests as one row, which opens them.
     */
    public void add(FriendRequest request) {
        requests.put(request.getId(), request);
        unread++;
        SDKCore core = SDKCore.getInstance();
        core.getDataHelper().getAccount(FriendConstants.PLACEHOLDER_KEY)
                .setNickname(core.getContext().getString(R.string.zm_sdk_friend_requests));
        Conversation row = core.getDataSource().getOrCreateConversation(FriendConstants.PLACEHOLDER_KEY);
        row.setLastTime(TimeUtil.now());
        row.setLastContent(request.getMessage());
        core.getDataSource().moveToFront(row);
        notifyListeners();
    }

    public FriendRequest getRequest(int id) {
        return requests.get(id);
    }

    public void clearAll() {
        requests.clear();
        unread = 0;
        notifyListeners();
    }

    public void clearUnread() {
        unread = 0;
    }

    public synchronized void notifyListeners() {
        for (RequestListener listener : new ArrayList<>(listeners)) {
            listener.onRequestsChanged();
        }
    }

    public interface RequestListener {
        void onRequestsChanged();
    }
}
