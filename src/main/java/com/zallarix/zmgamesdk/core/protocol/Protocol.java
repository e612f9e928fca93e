package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.net.PacketReader;

/**
 * What a connection's queue (core.net.ProtocolHandler) keeps per command: it binds the handler to
 * itself and hands it each received body of that command.
 */
public interface Protocol {

    int getCmdId();

    void setConnection(com.zallarix.zmgamesdk.core.net.ProtocolHandler connection);

    void processResponse(PacketReader response);
}
