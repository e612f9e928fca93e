/*
 * Fetches UDP connection details with command 2561. requestUdpInfo marks the shared UDP session
 * unauthenticated and then sends the client id. onResponse fills the same session with the
 * returned key and address list and marks it authenticated again, so between the two calls the
 * session reports not authenticated.
 */
package com.zallarix.zmgamesdk.core.protocol;

import java.util.ArrayList;
import java.util.List;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.i.state.UdpAddress;
import com.zallarix.zmgamesdk.i.state.UdpService;
import com.zallarix.zmgamesdk.i.state.UdpSession;

public class UdpInfoProtocol extends ProtocolHandler {
    private int clientId = 0;

    public UdpInfoProtocol(SDKCore client) {
        super(2561, client);
    }

    public static void requestUdpInfo(int clientId) {
        UdpInfoProtocol protocol = (UdpInfoProtocol)SDKCore.getInstance().getDataStore().getProtocol(2561);
        protocol.clientId = clientId;
        UdpSession session = UdpService.getInstance().getSession();
        // Cleared before sending, so if the request is never answered the session stays
        // unauthenticated.
        session.setAuthenticated(false);
        protocol.send();
    }

    @Override
    public boolean writeRequest(PacketWriter request) {
        request.writeInt(clientId);
        ToggleLogger.info(JsonBuilder.build("cmd", "NsGetUdpInfo", "opt", "send", "clientId", clientId).toString());
        return true;
    }

    @Override
    public void onResponse(PacketReader response) {
        // The reply holds a key string and then a JSON array of address strings, read in that
        // order.
        String secretKey = response.readUtf8String();
        String jsonString = response.readUtf8String();
        ToggleLogger.info(JsonBuilder.build("cmd", "NsGetUdpInfo", "opt", "response",
                "jsonString", jsonString).toString());

        List<UdpAddress> addresses = new ArrayList<UdpAddress>();
        try {
            org.json.JSONArray array = new org.json.JSONArray(jsonString);
            // Entries that UdpAddress.parse returns as null are skipped. An exception stops the
            // loop but keeps the addresses parsed so far.
            for (int i = 0; i < array.length(); i++) {
                UdpAddress addr = UdpAddress.parse(array.getString(i));
                if (addr != null) {
                    addresses.add(addr);
                }
            }
        } catch (Exception ex) {
            // ignored
        }
        UdpSession session = UdpService.getInstance().getSession();
        session.secretKey = secretKey;
        session.addresses = addresses;
        // Set even when the array was empty or unreadable, so an authenticated session may hold no
        // addresses.
        session.setAuthenticated(true);
    }
}
