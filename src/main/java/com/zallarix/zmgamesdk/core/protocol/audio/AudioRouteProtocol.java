/*
 * Sends a route request for a voice group over command 0x111. sendRouteRequest parses the key the
 * same way the enter-group request does, fills the registered instance and sends it. The empty
 * parseResponse means a reply only marks the protocol as replied.
 */
package com.zallarix.zmgamesdk.core.protocol.audio;

import com.zallarix.zmgamesdk.call.rtv.AudioCodes;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.misc.StatusInfo;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * 语音路由请求（命令字 0x111，无应答处理）
 *
 */

public class AudioRouteProtocol extends AudioProtocol {


    private byte audioType;// 语音类型

    private int reserved1;
    //Reserved 预留
    private int reserved2;
    private int targetId;// int	进入组ID


    public static void sendRouteRequest(SDKCore sdkCore, String jid) {
        StatusInfo statusInfo = Account.parseKey(jid);
        // Only audio keys with status 100 produce a request, and statusText must parse as an int
        // or Integer.parseInt throws.
        if (AudioCodes.isAudio(statusInfo.status)) {
            byte audioType = AudioCodes.toAudioType(statusInfo.status);
            switch (statusInfo.status){
                case 100:
                    int targetId = Integer.parseInt(statusInfo.statusText);
                    AudioRouteProtocol ptl = (AudioRouteProtocol) sdkCore.getAudioHandler().getProtocol(0x111);
                    ptl.audioType = audioType;
                    ptl.reserved1 = 0;
                    ptl.reserved2 = 0;
                    ptl.targetId = targetId;
                    ptl.sendRequest();
                    break;
            }
        }

    }


    @Override
    protected boolean buildRequest(PacketWriter writer) {
        // Body layout is one byte followed by three ints, 13 bytes, with both reserved ints
        // written as 0.
        writer.writeByte(audioType);

        writer.writeInt(reserved1);
        //Reserved 预留
        writer.writeInt(reserved2);

        writer.writeInt(targetId);

        return true;
    }

    @Override
    protected void parseResponse(PacketReader buf) {

    }

    public AudioRouteProtocol(SDKCore app) {
        super(0x111, app);
    }

}
