/*
 * Requests a channel order from the game server under protocol id 24 and hands the reply to the
 * matching pay callback. sendChannelOrder fills the registered instance with the request values,
 * stores the callback under seq and sends. writeRequest serialises those values, and onResponse
 * matches the reply's seq back to its callback, either continuing to ChannelMgr.pay with the
 * issued order or calling onFail.
 */
package com.zallarix.zmgamesdk.core.channel;

import com.zallarix.sdk.channel.core.IPayCallback;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

import java.util.HashMap;

public class ChannelOrderProtocol extends ProtocolHandler {

    /**
     * Keyed by seq and created on the first send; put replaces any earlier callback that has the
     * same seq.
     */
    private HashMap<Integer, IPayCallback> callbacks = null;
    /**
     * These four fields hold only the latest sendChannelOrder values, and writeRequest reads them
     * from here.
     */
    private int seq;
    private String platform;
    private String ext;
    private String product;

    public ChannelOrderProtocol(SDKCore sdkCore) {
        super(24, sdkCore);
    }


    public static void sendChannelOrder(SDKCore core,int seq, String platform, String app, String product, IPayCallback callback) {
        Logger.info("NsGetChannelOrderProtocol sendProtocol seq:" + seq
                + " ;platform =" + platform + " ;ext =" + app + " product = "+ product);
        // The instance registered under 24 must be this class, matching the id given to super, or
        // the cast fails.
        ChannelOrderProtocol protocol = (ChannelOrderProtocol) core.getDataStore().getProtocol(24);
        if(protocol.callbacks == null){
            protocol.callbacks = new HashMap<Integer, IPayCallback>();
        }
        protocol.seq = seq;
        protocol.platform = platform;
        protocol.callbacks.put(seq, callback);
        protocol.ext = app;
        protocol.product =product;
        protocol.send();
    }


    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeInt(seq);
        writer.writeUtf8String(platform);
        // A null ext writes no field at all, so the packet goes from platform straight to product.
        if(ext != null){
            writer.writeUtf8String(ext);
        }
        writer.writeUtf8String(product);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        // Reply layout: int seq, unsigned short result, error string, then an order string only
        // when result is 0; a seq with no stored callback is read and logged but otherwise
        // dropped.
        int readSeq = reader.readInt();
        int resultCode = reader.readUnsignedShort();
        // The callback is removed before the result is checked; a failure reply hands it the
        // result, so the pay page hears of it through payFinish.
        IPayCallback remove = callbacks.remove(readSeq);
        String errString = reader.readUtf8String();
        Logger.debug("NsGetChannelOrderProtocol seq =" + readSeq + " ;result =" + resultCode + " ;errString =" + errString);
        if(resultCode == 0 && remove != null){
            String order = reader.readUtf8String();
            Logger.debug("NsGetChannelOrderProtocol order =" + order);
            ChannelMgr.pay(ZMGameSDK.defaultSDK().getActivity(), order, remove);
        } else if (remove != null) {
            remove.onFail(resultCode, errString);
        }

    }

}
