/*
 * Authenticates with the UDP relay as protocol 1. startAuth takes the protocol-1 handler
 * registered in UdpService's command queue, stores the client id, secret key and uid on it, marks
 * the session logged out and sends. writeRequest serializes those values followed by an empty
 * string and a zero int, and it masks the key in logs. onResponse copies the result byte into the
 * session, reads the public address on success, and marks the session logged in.
 */
package com.zallarix.zmgamesdk.core.protocol2;

import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.i.state.UdpAddress;
import com.zallarix.zmgamesdk.i.state.UdpService;
import com.zallarix.zmgamesdk.i.state.UdpSession;

/*
* For connecting to udp relay server.
* */
public class UdpAuthProtocol extends TimedProtocol
{
    private int clientId = 0;
    private String secretKey = null;
    private int uid = 0;

    public UdpAuthProtocol(UdpService context)
    {
        super(1, context);
    }

    /**
     * udp 消息认证
     */
    public static void startAuth(int clientId, String secretKey, int ringoId)
    {
        // The cast expects the queue to map id 1 to this class. The fields are set on that one
        // shared instance, and send reads them back in writeRequest.
        UdpAuthProtocol protocol = (UdpAuthProtocol) UdpService.getInstance().getCmdQueue().getProtocol(1);
        protocol.clientId = clientId;
        protocol.secretKey = secretKey;
        protocol.uid = ringoId;
        // Cleared before sending so the flag only turns true again when onResponse handles a
        // response.
        UdpService.getInstance().getSession().setLoggedIn(false);
        protocol.send();
    }

    @Override
    public boolean writeRequest(PacketWriter packetWriter)
    {
        // Wire order is clientId int, secretKey string, uid int, empty string, then int 0.
        packetWriter.writeInt(this.clientId);
        packetWriter.writeUtf8String(this.secretKey);   // session
        packetWriter.writeInt(this.uid);
        packetWriter.writeUtf8String("");   // roomguid
        packetWriter.writeInt(0);

        Logger.info("Protocol[udpAuth], send, clientId: " + this.clientId + ", sec: ***");
        ToggleLogger.info(JsonBuilder.build("opt", "NsUdpAuth", "clientId",  this.clientId, "secretKey",  "***", "uid", this.uid, "privateIp", "", "privatePort", 0).toString());
        // Always returns true, so every startAuth call enqueues a packet.
        return true;
    }

    @Override
    public void onResponse(PacketReader packetReader)
    {
        UdpSession session = UdpService.getInstance().getSession();
        byte result = packetReader.readByte();
        session.authRet = result;
        // Only result 0 carries the relay address. Result 3 calls getSessionId(true), and any
        // other code is just kept in authRet.
        if (result == 0)
        {
            session.publicAddress = UdpAddress.parse(packetReader.readUtf8String());
        } else if (result == 3)
        {
            session.getSessionId(true);
        }
        Logger.info("Protocol, udpAuth[0x1], response, result: " + result);
        // Set for every result, so callers must check authRet rather than this flag alone.
        session.setLoggedIn(true);

    }

}
