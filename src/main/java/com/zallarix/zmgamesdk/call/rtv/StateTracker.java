package com.zallarix.zmgamesdk.call.rtv;

/**
 * Held by RtvManager; the voice call keeps no state in it.
 */
public class StateTracker {
}
