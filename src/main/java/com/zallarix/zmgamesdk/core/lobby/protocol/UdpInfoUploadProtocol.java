/*
 * Uploads a UDP info string under command 2441 and expects nothing back, since onResponse is
 * empty. uploadUdpInfo stores the string on the shared handler and sends. writeRequest writes it
 * as UTF-8 and logs it.
 */
package com.zallarix.zmgamesdk.core.lobby.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.ProtocolLog;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

public class UdpInfoUploadProtocol extends ProtocolHandler {

    /**
     * Set on each call by uploadUdpInfo, so a later call before sending replaces it.
     */
    private String udpInfo = null;

    public static void uploadUdpInfo(String udpInfo) {
        UdpInfoUploadProtocol protocol = (UdpInfoUploadProtocol) SDKCore.getInstance().getDataStore().getProtocol(2441);
        protocol.udpInfo = udpInfo;
        protocol.send();
    }

    public UdpInfoUploadProtocol(SDKCore core) {
        super(2441, core);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeUtf8String(this.udpInfo);
        ProtocolLog.write(this.udpInfo);
        ProtocolLog.write(JsonBuilder.build("cmd", "NsUploadUdpInfo", "opt", "send", "info", this.udpInfo).toString());
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
    }
}
