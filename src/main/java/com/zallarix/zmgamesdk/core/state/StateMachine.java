package com.zallarix.zmgamesdk.core.state;

import android.util.SparseArray;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the link to the game server: 0 down, 1 logging in, 2 loading, 3 login finished.
 * The login steps set it, and the connection reports link events (0 lost, 1 first data, 3 login
 * finished) through notifyNetChanged. Listeners hear every change.
 */
public class StateMachine {
    private final SDKCore core;
    private final SparseArray<State> states = new SparseArray<>();
    private final List<StateListener> listeners = new ArrayList<>();
    private int current = 0;

    public StateMachine(SDKCore core) {
        this.core = core;
    }

    public void registerState(State state) {
        states.put(state.getId(), state);
    }

    public int getState() {
        return current;
    }

    public synchronized void addStateListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public void notifyNetChanged(int stateId) {
        Logger.info("StateMachine, net changed to " + stateId);
        setState(stateId);
    }

    /**
     * Unregistered ids are ignored, and setting the current state again tells nobody.
     */
    public void setState(int stateId) {
        int old;
        List<StateListener> copy;
        synchronized (this) {
            if (states.get(stateId) == null || stateId == current) {
                return;
            }
            old = current;
            current = stateId;
            copy = new ArrayList<>(listeners);
        }
        Logger.info("StateMachine, " + states.get(old) + " -> " + states.get(stateId));
        for (StateListener listener : copy) {
            listener.onStateChanged(old, stateId);
        }
    }
}
