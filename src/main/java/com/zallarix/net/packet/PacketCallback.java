package com.zallarix.net.packet;

/**
 * Listener for event receiving common packet result
 *
 */

public interface PacketCallback {
    /**
     * Packet correctly returned with result
     */
    void onSuccess();

    /**
     * Packet response contains error
     */
    void onFailure();
}
