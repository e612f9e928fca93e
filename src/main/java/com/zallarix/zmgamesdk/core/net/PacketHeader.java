package com.zallarix.zmgamesdk.core.net;

/**
 * The frame being parsed: where it starts in the buffer, its length (header included) and its cmd.
 */
class PacketHeader {
    int position;
    int length;
    int cmd;
}
