package com.zallarix.zmgamesdk.account.net;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.account.event.DetailEvent;
import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.ObjectCounter;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Command 0x29: binds a phone to the logged-in account.
 * Request: u8 op, i32 seq, then for op 1 (code by SMS) and 3 (code by voice call): str area,
 * str region, str phone; for op 2 (bind with the code): the same and i32 code; op 4 (bind state):
 * nothing. Reply: u8 op, i32 seq, u16 result, str text (op 4: the bound phone, empty if none).
 * Ops 1 and 3 post DetailEvent sub 0, op 2 posts ErrorEvent sub 5; no reply within 10 s counts as
 * a network error (1000002). Ops 2 and 4 keep the bound phone in the session.
 */
public class BindPhoneProtocol extends ProtocolHandler {

    private static final Map<String, String> REGIONS = new HashMap<>();

    static {
        String[] pairs = {"86", "CN", "852", "HK", "853", "MO", "886", "TW", "1", "US", "44", "GB",
                "81", "JP", "82", "KR", "65", "SG", "60", "MY", "66", "TH", "61", "AU"};
        for (int i = 0; i < pairs.length; i += 2) {
            REGIONS.put(pairs[i], pairs[i + 1]);
        }
    }

    private int op = 0;
    private String area = null;
    private String region = null;
    private String phone = null;
    private int verifyCode = 0;
    private BindPhoneListener listener = null;

    public BindPhoneProtocol(SDKCore client) {
        super(0x29, client);
        this.timeoutMs = 10000;
    }

    /**
     * The region of a country calling code ("86" gives "CN"), or null when it is unknown.
     */
    public static String countryCodeToRegion(String areaCode) {
        return REGIONS.get(areaCode);
    }

    /**
     * type 1 sends the code by SMS, 3 by a voice call.
     */
    public static void sendVerifyCode(String area, String region, String phone, int type) {
        send(type, area, region, phone, 0, null);
    }

    /**
     * Binds the phone with the code it received.
     */
    public static void sendBindWithCode(String area, String region, String phone, int verifyCode) {
        send(2, area, region, phone, verifyCode, null);
    }

    public static void requestBindStatus(BindPhoneListener listener) {
        send(4, null, null, null, 0, listener);
    }

    private static void send(int op, String area, String region, String phone, int verifyCode, BindPhoneListener listener) {
        BindPhoneProtocol protocol = (BindPhoneProtocol) SDKCore.getInstance().getDataStore().getProtocol(0x29);
        protocol.op = op;
        protocol.area = area;
        protocol.region = region;
        protocol.phone = phone;
        protocol.verifyCode = verifyCode;
        protocol.listener = listener;
        protocol.send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeByte((byte) op);
        writer.writeInt(ObjectCounter.nextId(this));
        if (op != 4) {
            writer.writeUtf8String(area);
            writer.writeUtf8String(region == null ? "" : region);
            writer.writeUtf8String(phone);
            if (op == 2) {
                writer.writeInt(verifyCode);
            }
        }
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        int replyOp = reader.readByte();
        reader.readInt();
        int result = reader.readUnsignedShort();
        String text = reader.readUtf8String();
        Logger.info("CCProtocol, [bindPhone]0x29, response, op: " + replyOp + ", result: " + result + ", text: " + text);
        deliver(replyOp, result, text);
    }

    @Override
    public void onTimeout() {
        Logger.info("CCProtocol, [bindPhone]0x29, timeout, op: " + op);
        deliver(op, 1000002, null);
    }

    private void deliver(int replyOp, int result, String text) {
        if (result == 0 && (replyOp == 2 || replyOp == 4)) {
            client.getConfigStore().boundPhone = replyOp == 2 ? phone : text;
        }
        if (replyOp == 4) {
            BindPhoneListener callback = listener;
            listener = null;
            if (callback == null) {
                return;
            }
            if (result != 0 || TextUtils.isEmpty(text)) {
                callback.onCode(result);
            } else {
                callback.onAlreadyBound(text);
            }
        } else if (replyOp == 2) {
            EventBus.getDefault().post(ErrorEvent.createBindResult(result, ErrorMessages.getMessage(result, text)));
        } else {
            EventBus.getDefault().post(DetailEvent.createSimple(result, ErrorMessages.getMessage(result, text)));
        }
    }

    /**
     * Answer of requestBindStatus: onCode(0) when no phone is bound, another code on failure;
     * onAlreadyBound(phone) when the account is already bound to that phone.
     */
    public interface BindPhoneListener {
        void onCode(int code);

        void onAlreadyBound(String phone);
    }
}
