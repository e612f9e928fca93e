/*
 * Collects one-shot listeners for the next lobby result and answers them all together, then
 * detaches from the event bus until a listener is added again.
 */
package com.zallarix.zmgamesdk.lobby;

import com.zallarix.zmgamesdk.core.friend.request.EventBusComponent;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.i.error.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Protocol Result for Lobby
 */
public class LobbyResultHandler extends EventBusComponent {
    public interface ResultListener {
        void onResult(boolean success);
    }

    private List<ResultListener> listeners = new ArrayList<>();

    /** Registers for the next lobby result, which reaches each listener added until then. */
    public void addListener(ResultListener listener) {
        listeners.add(listener);
        register2();
    }

    @Override
    protected void onEvent(CodeHolder msg) {
        // Only event 10019 with subcode 0 counts as a lobby result; a result code of 0 means
        // success.
        if (msg.getCode() == 10019) {
            ErrorResponse response = (ErrorResponse)msg;
            // Dispatch Lobby Result
            if (response.getSubCode() == 0) {
                notifyResult(response.getResultCode() == 0);
            }
        }
    }

    /**
     * Unregisters before calling out and clears the list afterwards, so each listener hears
     * exactly one result.
     */
    private void notifyResult(boolean success) {
        unregister2();

        for (ResultListener listener : listeners) {
            listener.onResult(success);
        }
        listeners.clear();
    }
}
