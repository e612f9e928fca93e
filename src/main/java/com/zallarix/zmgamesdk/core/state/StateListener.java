/*
 * Hears StateMachine changes, given the old and new state ids.
 */
package com.zallarix.zmgamesdk.core.state;

public interface StateListener {
    void onStateChanged(int oldState, int newState);
}
