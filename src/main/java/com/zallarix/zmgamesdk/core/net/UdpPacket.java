/*
 * Holds a command id with its raw bytes and prints both.
 */
package com.zallarix.zmgamesdk.core.net;

import java.util.Arrays;

class UdpPacket {
    public int cmd = 0;
    public byte[] data = null;

    @Override
    public String toString() {
        return "CMD:" + cmd + " BYTE:" + Arrays.toString (data);
    }
}
