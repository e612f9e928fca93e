/*
 * Handles protocol 2369 on the receive side only. writeRequest always returns false. onResponse
 * reads a JSON string and applies the chat-closed flag to SDKCore and the upload limit to
 * UdpRateLimiter.
 */
package com.zallarix.zmgamesdk.core.protocol2;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.i.state.UdpRateLimiter;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpLimitProtocol extends ProtocolHandler
{
    public UdpLimitProtocol(SDKCore sdkCore)
    {
        super(2369, sdkCore);
    }

    @Override
    public boolean writeRequest(PacketWriter w)
    {
        // Returning false refuses every outgoing request for this id.
        return false;
    }

    @Override
    public void onResponse(PacketReader r)
    {
        String json = r.readUtf8String();
        Logger.debug("NsUdpLimit[0x941] ,Info: " + json);
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            int uploadLimit = jsonObject.getInt("UdpUploadLimit");
            if(uploadLimit == 0)
            {
                // A limit of 0 is replaced by 1048576, which is 1024 × 1024.
                uploadLimit = 1048576;
            }
            // GameRoomChat defaults to 1 when absent, and 0 means chat is closed. A missing
            // UdpUploadLimit throws and skips both setRoomChatClosed and setLimit.
            boolean isCloseChat = jsonObject.optInt("GameRoomChat",1) == 0;
            Logger.debug("isCloseChat value:"+ String.valueOf(isCloseChat));
            SDKCore.getInstance().setRoomChatClosed(isCloseChat);

            // 修改最大发送量
            UdpRateLimiter.getInstance().setLimit(uploadLimit);

        } catch (JSONException e)
        {
            // Malformed JSON is only printed, and then neither setting changes.
            e.printStackTrace();
        }
    }
}
