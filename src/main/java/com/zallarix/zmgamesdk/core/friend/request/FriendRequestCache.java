/*
 * Accepts or rejects incoming friend requests and routes each outcome to the callback stored under
 * the requester's user id. An accept is sent only while the SDK state machine is in state 3, and
 * its result arrives later as a code 10017 event. A reject is sent, recorded in the local friend
 * store as handled with status 3, and reported as success at once. The instance registers with the
 * event bus when it is built and stops listening after reset.
 */
package com.zallarix.zmgamesdk.core.friend.request;

import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendRequest;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.core.friend.response.FriendResultEvent;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.protocol.friend.FriendApplyProtocol;
import com.zallarix.zmgamesdk.core.store.FriendDataStore;

import java.util.Hashtable;

public class FriendRequestCache extends EventBusComponent {

    public interface ResultCallback {
        void onResult(int operator, int userId, int resultCode, String message);
    }

    /**
     * Maps user id to callback, so a new request for the same id replaces the earlier callback.
     * Entries stay after a result and are removed only by reset or a failed session check.
     */
    private Hashtable<Integer, ResultCallback> cache;

    public FriendRequestCache() {
        cache = new Hashtable<Integer, ResultCallback>();
        register2();
    }

    public void reset() {
        unregister2();
        cache.clear();
    }

    /**
     * Does nothing when no callback is stored for the key, e.g. when a reply arrives after reset.
     */
    private void notifyResult(int key, int operator, int userId, int resultCode, String message) {
        ResultCallback callback = cache.get(key);
        if (callback != null) {
            callback.onResult(operator, userId, resultCode, message);
        }
    }

    /**
     * When the state machine state is not 3, this reports error 1000002 through the cached callback.
     * The callback argument itself is not used.
     */
    private boolean isSessionValid(final int key, final int operator, int userId, final ResultCallback callback) {

        int errCode = 0;
        if (SDKCore.getInstance().getStateMachine().getState() != 3) {
            errCode = 1000002;
        }

        if (errCode != 0) {
            notifyResult(key, operator, userId, errCode, ErrorMessages.getMessage(errCode, null));
            return false;
        }
        return true;
    }

    public void addRequest(int operator, int id, final ResultCallback callback) {
        cache.put(id, callback);

        // Operator 0 accepts and 1 rejects. Any other value stores the callback and sends nothing.
        switch (operator) {
        case 0:
            sendAccept(id, operator, id, callback);
            break;

        case 1:
            sendReject(id, operator, id, callback);
            break;
        }
    }

    private void sendAccept(final int key, final int operator, int userId, final ResultCallback callback) {
        if (!isSessionValid(key, operator, userId, callback)) {
            // Removed so a failed check leaves no entry behind; isSessionValid has already
            // notified the callback.
            cache.remove(key);
            return;
        }

        FriendApplyProtocol.send(key, userId, operator, "");
    }

    private void sendReject(final int key, final int operator, int userId, final ResultCallback callback) {
        FriendApplyProtocol.send(key, userId, operator, "");
        FriendDataStore store = SDKCore.getInstance().getDataHelper().getFriendStore();

        FriendRequest request = store.getRequest(userId);
        request.setHandled(true);
        request.setTime(TimeUtil.now());
        request.setStatus(3);
        request.save();

        store.updateRequest(request);

        // Success is reported without waiting for the server. Because the entry is kept, a 10017
        // reply carrying this key would reach the same callback again.
        notifyResult(key, operator, userId, 0, null);
    }

    @Override
    protected void onEvent(CodeHolder event) {
        switch (event.getCode()) {
        case 10017:
            FriendResultEvent requestEvent = (FriendResultEvent) event;
            // seq is the request key, op the operator and uid the requester.
            notifyResult(requestEvent.getSeq(), requestEvent.getOp(), requestEvent.getUid(), requestEvent
                    .getResultCode(), requestEvent.getMessage());
            break;
        }
    }

}
