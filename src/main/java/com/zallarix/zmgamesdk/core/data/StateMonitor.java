/*
 * Tracks the lobby state from LobbyDispatcher callbacks, registering for them when constructed,
 * and passes each change to its listeners as a StateEvent. Enter and reconnect set state 1, with
 * the online flag true except for an offline enter; exit sets 2 and lost sets -1. Any state other
 * than 1 drops the stored member data. Member data is stored per uid, and a later write for the
 * same uid replaces the earlier one.
 */
package com.zallarix.zmgamesdk.core.data;

import com.zallarix.zmgamesdk.core.audio.AudioEventStats;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the user's game room: in it (state 1), left (2) or lost (-1), and its members' game data.
 */
public class StateMonitor implements ILobbyCallback {
    private final List<StateListener> listeners = new ArrayList<>();
    private final Map<Integer, String> memberData = new HashMap<>();
    private AudioEventStats eventStats;
    /**
     * Stays 0 until the first lobby callback, so isRunning and isOnlineRoom are false before any
     * room.
     */
    private int state = 0;
    private boolean online = false;

    public StateMonitor() {
        LobbyDispatcher.addLobbyCallback(this);
    }

    public void setEventStats(AudioEventStats eventStats) {
        this.eventStats = eventStats;
    }

    public synchronized void addListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * In a room, online or offline.
     */
    public boolean isRunning() {
        return state == 1;
    }

    /**
     * In a room that the server hosts.
     */
    public boolean isOnlineRoom() {
        return state == 1 && online;
    }

    public synchronized void onMemberEnter(int uid, String data) {
        memberData.put(uid, data);
    }

    public synchronized void updateMemberData(int uid, String data) {
        memberData.put(uid, data);
    }

    private void setState(int state, boolean online) {
        List<StateListener> copy;
        // State and a copy of the listeners are taken under the lock. The listeners then run
        // outside it, so a slow listener does not hold up onMemberEnter or addListener on other
        // threads.
        synchronized (this) {
            this.state = state;
            this.online = online;
            if (state != 1) {
                memberData.clear();
            }
            copy = new ArrayList<>(listeners);
        }
        // One event object is built per change and shared by every listener.
        StateEvent event = new StateEvent(state);
        for (StateListener listener : copy) {
            listener.onStateEvent(event);
        }
    }

    @Override
    public void onLobbyEnter(int roomId) {
        setState(1, true);
    }

    @Override
    public void onOfflineLobbyEnter(int roomId) {
        setState(1, false);
    }

    @Override
    public void onLobbyExit() {
        setState(2, false);
    }

    @Override
    public void onLobbyLost() {
        setState(-1, false);
    }

    @Override
    public void onLobbyReconnect() {
        // Reconnect reports the same state and flag as onLobbyEnter, so listeners cannot tell the
        // two apart from the event.
        setState(1, true);
    }

    public interface StateListener {
        void onStateEvent(StateEvent stateEvent);
    }

    public static class StateEvent {
        private final int state;

        StateEvent(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }
}
