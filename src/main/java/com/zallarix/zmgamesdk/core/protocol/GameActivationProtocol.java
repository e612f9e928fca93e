/*
 * Checks whether a product is activated for a game partition and forwards the answer to the pay
 * manager. writeRequest sends seq, the game id as a short, the product and the extra string. The
 * response, either a reply or a server-initiated notice, echoes those keys with an optional
 * purchase result.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * 游戏激活
 */
public class GameActivationProtocol extends ProtocolHandler {
    private int seq;// 序列号
    private int gameId;// 游戏区ID
    private String product;// 商品ID
    private String extra = "";// 额外信息

    public GameActivationProtocol(SDKCore core) {
        super(0x21, core);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeInt(seq);
        writer.writeShort(gameId);
        writer.writeUtf8String(product);
        writer.writeUtf8String(extra);

        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        boolean isServerNotify = (reader.readByte() == 0x01);// 是否主动通知
        int seq = reader.readInt();// seq
        int gameId = reader.readUnsignedShort();// gameid
        String product = reader.readUtf8String();// product
        byte isBought = 0;// 是否激活
        int mobileId = 0;
        // A status byte of 0 means the bought flag and mobile id follow; otherwise both stay 0 and
        // the product is reported as not bought.
        if (reader.readByte() == 0x00) {
            isBought = reader.readByte();
            mobileId = reader.readInt();
        }

        Logger.info("NsGameActivationStateProtocol isServerNotify" + isServerNotify + " onRespond seq:" + seq + " gameId:" + gameId + " product:" + JsonBuilder.toJson((Object) product) + " isBought:" + (isBought == 1) + " mobileId:" + mobileId);

        // An activation bound to a mobile id other than this device's configured one is dropped
        // without notifying the pay manager; unbought replies always pass through.
        if (isBought == 1 && SDKCore.getInstance().getConfigStore().mobileId != mobileId) {
            //激活但mobileId不同时,不处理
            Logger.debugLog("NsGameActivationStateProtocol mobile different");
            return;
        }

        client.getPayManager().receiveCheckPayFromServer(isServerNotify, seq, gameId, product, (isBought == 1));
    }
}
