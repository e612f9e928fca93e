package com.zallarix.zmgamesdk.core.audio;

/**
 * The voice statistics of a game room, handed to the room's StateMonitor. No event is counted
 * yet: nothing in the SDK reports one.
 */
public class AudioEventStats {
}
