/*
 * Authenticates the account on the voice channel. login increments a static attempt counter,
 * copies the stored account, password, uid and project id onto the registered 0x101 instance,
 * sends, and waits up to 60 seconds on the calling thread. The reply is matched against the latest
 * attempt number and its status goes into the config store.
 */
package com.zallarix.zmgamesdk.core.protocol.audio;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.SystemInfo;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.stat.SdkGlobals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语言信道校验协议
 *
 */
public class AudioLoginProtocol extends AudioProtocol {

    /**
     * Shared attempt counter: it is incremented before each login and compared with the seq the
     * server echoes, so only the newest attempt's reply is acted on.
     */
    private static int loginSeq = 0;

    /**
     * 账号
     */
    private String accountName;

    /**
     * 账号凭据
     */
    private String accountToken;

    /**
     * 登录方式
     */
    private byte loginType;

    /**
     * 设备信息
     */
    private String encodedDeviceId;

    /**
     * 协议序号（递增）
     */
    private int seq;

    /**
     * 自定义的登录参数
     */
    private String jsonParams;

    public static boolean login(SDKCore app) {
        loginSeq++;

        AudioLoginProtocol ptl = (AudioLoginProtocol) app.getAudioHandler().getProtocol(0x101);

        ptl.accountName = app.getConfigStore().account;
        ptl.accountToken = app.getConfigStore().password;
        ptl.loginType = 6;
        ptl.encodedDeviceId = SystemInfo.getVersionName(app.getContext());
        ptl.seq = loginSeq;

        JSONObject params = new JSONObject();
        try {
            params.put("login_type", 0);
            params.put("cache_uid", app.getConfigStore().uid);
            params.put("game_id",  SDKConfig.projectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ptl.jsonParams = params.toString();

        ptl.sendRequest();

        // Returns true when no reply arrived before the wait ended, and false once any 0x101 reply
        // was handled.
        return ptl.waitForReply(60000L);
    }

    public AudioLoginProtocol(SDKCore app) {
        super(0x101, app);
    }

    @Override
    protected boolean buildRequest(PacketWriter pack) {
        // The write order is the wire layout, with the identity code written last.
        pack.writeUtf8String(accountName);
        pack.writeUtf8String(accountToken);
        pack.writeByte(loginType);
        pack.writeUtf8String(encodedDeviceId);
        pack.writeInt(seq);
        pack.writeUtf8String(jsonParams);

        pack.writeUtf8String(SdkGlobals.identityCode);

        return true;
    }

    @Override
    protected void parseResponse(PacketReader buf) {
        int seq = buf.readInt();

        // A reply for an older attempt is dropped here, but the base class still sets replied
        // after this method returns, so waitForReply stops waiting anyway.
        if (seq != loginSeq) {
            Logger.debug("RTV NsAudioLoginProtocol seq != sSeq seq =" + seq + ",sSeq =" + loginSeq);
            return;
        }

        int statusCode = buf.readUnsignedShort();
        // The status is recorded before the success check, so failures are stored too. retMsg is
        // read in both branches to keep the reader aligned, and uid follows only when the status
        // is 0.
        app.getConfigStore().setLoginResult(statusCode);

        String retMsg = buf.readUtf8String();//返回结果
        if (statusCode == 0) {

            int uid = buf.readInt();//uid
            Logger.debug("RTV 语音连接 登录成功 uid =" + uid + ",seq =" + seq + ",ret =" + statusCode);
        } else {

            Logger.error("RTV 语音连接 登录失败 seq =" + seq + ",ret =" + statusCode + ",desc= "  +retMsg);
        }
    }
}
