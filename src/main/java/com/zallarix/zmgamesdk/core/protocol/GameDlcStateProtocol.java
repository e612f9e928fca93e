/*
 * Queries whether the current user owns a DLC category and caches positive answers per user.
 * sendRequest maps CheckPayParams onto the handler registered under 1322 (mode as game id, channel
 * as seq, product id to DLC type via ProductRegistry) and sends it. onResponse maps the type back
 * to a product id, records ownership in the SDK cache map keyed by uid, and forwards the result to
 * the pay manager. isActivated later answers from that cache without a round trip.
 */
package com.zallarix.zmgamesdk.core.protocol;

import java.util.concurrent.ConcurrentHashMap;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.cache.ProductRegistry;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.pay.CheckPayParams;

/**
 * 游戏DLC状态
 */
public class GameDlcStateProtocol extends ProtocolHandler {
    private int seq;// 序列号
    private int gameId;// 游戏区ID
    private byte dlcType;//DLC分类

    public GameDlcStateProtocol(SDKCore core) {
        super(1322, core);
    }


    public static void sendRequest(SDKCore sdkCore, CheckPayParams checkPayParams) {
        final GameDlcStateProtocol handler = (GameDlcStateProtocol) sdkCore.getDataStore().getProtocol(1322); //0x052A
        handler.gameId = checkPayParams.getMode();
        // ProductRegistry translates product id to DLC type here and onResponse translates it
        // back, so both directions must stay consistent.
        handler.dlcType = ProductRegistry.getInstance().getProductType(checkPayParams.getProductId());

        handler.seq = checkPayParams.getChannel();
        Logger.debug("NsGameDLCStateProtocol GameId: " + handler.gameId + " DlcType: " + handler.dlcType + " seq: " + handler.seq + " checkData product:" + checkPayParams.getProductId());
        handler.send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeInt(seq);
        writer.writeInt(gameId);
        writer.writeByte(dlcType);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        // 0x052A 返回NsGameDlCState
        int seq = reader.readInt();// seq
        int gameId = reader.readInt();// gameid
        byte dlcType = reader.readByte();//DLC分类
        byte isActivated = reader.readByte();// 是否激活
        boolean isBought = (isActivated == 1);//此处活动即购买

        String product = ProductRegistry.getInstance().getProductId(dlcType);
        if (isBought) {
            // The map keeps one type per uid, so a later bought type replaces the earlier one.
            SDKCore.getInstance().getCacheMap().put(SDKCore.getInstance().getConfigStore().uid, dlcType);
        }
        Logger.info("NsGameDLCStateProtocol onRespond seq:" + seq + " gameId:" + gameId + " dlcType:" + dlcType + " product:" + product + " isBought:" + isBought + " isActivated: " + isActivated);
        client.getPayManager().receiveCheckPayFromServer(false, seq, gameId, product, isBought);
    }

    public static boolean isActivated(int type) {
        int uid = SDKCore.getInstance().getConfigStore().uid;
        ConcurrentHashMap<Integer, Byte> map = SDKCore.getInstance().getCacheMap();
        // Returns true only if the cached type for the current uid equals the given one; with no
        // entry, for example before any bought reply, it returns false.
        if (map.containsKey(uid)) {
            return type == map.get(uid);
        }
        return false;
    }
}
