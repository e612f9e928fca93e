/*
 * Opens the voice channel session. connect takes the handler registered under command 0x100 on the
 * given channel and sends a body of int 1 followed by byte 0. It then pumps incoming packets on
 * the calling thread for up to 60 seconds, and the string in the reply is stored in the config
 * store.
 */
package com.zallarix.zmgamesdk.core.protocol.audio;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.AudioProtocolHandler;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * 用于建立语音连接
 *
 */
public class AudioConnectProtocol extends AudioProtocol {

    public static boolean connect(AudioProtocolHandler channel) {
        AudioConnectProtocol protocol = (AudioConnectProtocol) channel.getProtocol(0x100);

        protocol.sendRequest();

        // Returns true when no reply arrived before the wait ended, and false once a 0x100 reply
        // was handled.
        return protocol.waitForReply(60000L);
    }

    public AudioConnectProtocol(SDKCore app) {
        super(0x100, app);
    }

    @Override
    public boolean buildRequest(PacketWriter pkg) {
        Logger.debug("Audio 语音连接 发送连接协议");
        pkg.writeInt(1);
        pkg.writeByte((byte) 0);
        return true;
    }

    @Override
    public void parseResponse(PacketReader buf) {
        AudioProtocolHandler.setLoginThread(false);

        String libVersionInfo = buf.readUtf8String();
        int _serverTime = buf.readInt();
        app.getConfigStore().encodedLogin = libVersionInfo;

        Logger.debug("Audio 语音连接 连接协议 _serverTime=" + _serverTime);
    }
}
