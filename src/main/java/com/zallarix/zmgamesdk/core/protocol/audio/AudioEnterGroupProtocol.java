/*
 * Asks the voice server to put this user into a voice group and, on a successful reply, starts the
 * RTV engine with the returned connection data. sendEnterRequest writes the target fields onto the
 * registered 0x110 instance and sends, and buildRequest serializes them. parseResponse reads the
 * reply, fills an AudioConnectInfo and an AudioGroupInfo, and hands both to the RTV manager.
 */
package com.zallarix.zmgamesdk.core.protocol.audio;

import android.text.TextUtils;

import com.zallarix.audio.manager.AudioConnectInfo;
import com.zallarix.zmgamesdk.call.rtv.AudioCodes;
import com.zallarix.zmgamesdk.call.rtv.AudioGroupInfo;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.misc.StatusInfo;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import org.json.JSONArray;
import org.json.JSONException;

/***
 *
 * 进入群语音
 */

public class AudioEnterGroupProtocol extends AudioProtocol {

    private byte audioType;// 语音类型
    private int gameId;//    int	项目ID
    /**
     * reserved1, reserved2 and reserved3 are never assigned in this class, so they always go out
     * as zero.
     */
    private int reserved1;// int	保留
    private int targetId;// int	进入组ID
    private int reserved2;// int	保留
    private byte reserved3;// byte	保留


    public static void sendEnterRequest(SDKCore sdkCore, AudioGroupInfo audioGroupInfo) {
        StatusInfo statusInfo = Account.parseKey(audioGroupInfo.getHashKey());
        // Only audio keys whose status is exactly 100 send anything; other audio statuses fall
        // through the switch and non-audio keys are ignored, with no error reported.
        if (AudioCodes.isAudio(statusInfo.status)) {
            byte audioType = AudioCodes.toAudioType(statusInfo.status);
            switch (statusInfo.status){
                case 100:
                    // statusText must be a decimal integer here, otherwise Integer.parseInt throws
                    // NumberFormatException and nothing in this method catches it.
                    int targetId = Integer.parseInt(statusInfo.statusText);
                    AudioEnterGroupProtocol ptl = (AudioEnterGroupProtocol) sdkCore.getAudioHandler().getProtocol(0x110);
                    ptl.audioType = audioType;
                    ptl.gameId = SDKConfig.projectId;
                    ptl.targetId = targetId;
                    ptl.sendRequest();
                    break;
            }
        }

    }
    public AudioEnterGroupProtocol(SDKCore app) {
        super(0x110, app);
    }

    @Override
    protected boolean buildRequest(PacketWriter writer) {
        // Body layout is one byte, four ints and one byte, 18 bytes after the header, in exactly
        // this order.
        writer.writeByte(audioType);
        writer.writeInt(gameId);
        writer.writeInt(reserved1);
        writer.writeInt(targetId);
        writer.writeInt(reserved2);
        writer.writeByte(reserved3);
        return true;
    }
    @Override
    protected void parseResponse(PacketReader buf) {
        // This six-field prefix is read unconditionally, which leaves the reader positioned for
        // the optional tail below.
        byte audioType = buf.readByte();
        int gameId = buf.readInt();
        int pvpTyp = buf.readInt();
        int groupId = buf.readInt();
        int targetId = buf.readInt();
        byte ret = buf.readByte();

        Logger.debug("Audio 语音连接 进入协议成功接收 groupId =" + groupId + ",ret =" + ret + ",audioType=" + audioType);

        // The connection fields are read only when ret is 0 and the echoed type is an audio type;
        // any other result is just logged and RTV is not started.
        if (ret == 0 && AudioCodes.isAudio(audioType)) {
            int channel = buf.readInt();
            String voiceIp = buf.readUtf8String();
            // This int is read and discarded so that signId and the fields after it line up with
            // the wire layout.
            buf.readInt();
            String signId = buf.readUtf8String();
            int voiceServerId = buf.readInt();
            int routeId = buf.readInt();

            String asList = buf.readUtf8String();
            int dywSwitchLimit = buf.readUnsignedShort();
            String dgwServers = buf.readUtf8String();

            DebugStackLogger.info("asList =" + asList + ",imServerId =" + routeId +
                    ",channelId =" + channel + ",ip =" + voiceIp +
                    ",checkCode =***" + ",groupId =" + groupId +
                    ",gameServerId =" + pvpTyp + ",channelServerId=" + voiceServerId + ",rid=" + targetId
                    + ",dywSwitchLimit="+dywSwitchLimit+",dgwServers="+dgwServers

            );
            AudioConnectInfo connectInfo = new AudioConnectInfo();

            connectInfo.setChannelId(channel);
            connectInfo.setChannelServerId(voiceServerId);
            connectInfo.setUid(app.getConfigStore().uid);
            connectInfo.setCheckCode(signId);
            connectInfo.setImServerId(routeId);
            connectInfo.setGamesId(gameId);
            if (!TextUtils.isEmpty(dgwServers)){
                connectInfo.setDgwServers(dgwServers);
            }
            try {
                // asList is parsed as a JSON array of [host, port] pairs and only the first pair
                // is used, so [["a",5000],["b",6000]] gives ip "a" and port 5000. voiceIp is only
                // logged. An empty array leaves ip and port unset but still starts RTV.
                JSONArray asArr = new JSONArray(asList);
                if (asArr.length() > 0) {
                    JSONArray listVoiceIp = asArr.getJSONArray(0);
                    connectInfo.setIp(listVoiceIp.getString(0));
                    connectInfo.setPort(listVoiceIp.getInt(1));
                }
                int pvpType = AudioCodes.buildPvpType(audioType, gameId, pvpTyp, groupId);

                AudioGroupInfo audioGroup = AudioGroupInfo.create(pvpType, gameId, pvpTyp, groupId, targetId);
                //进入语音组
                app.getRtvManager().startLibRtv(connectInfo, audioGroup);

            } catch (JSONException e) {
                // A malformed asList skips both the AudioGroupInfo creation and startLibRtv, so
                // the group is not entered.
                e.printStackTrace();
            }

        }


    }
}
