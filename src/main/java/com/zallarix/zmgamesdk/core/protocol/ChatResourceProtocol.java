/*
 * Sends and receives chat resources (id 1052) as a JSON string addressed to a chat target. Each
 * static sender parses the conversation key into a target type and a numeric id. It then builds
 * JSON whose type field is 3 for recorded text (hash, url, txt) or 2 for an audio resource (hash,
 * size, url), stores everything on the registered handler and sends. writeRequest writes the
 * target type, the id and the JSON. Incoming packets go through onResource, which dispatches the
 * same two JSON types to the chat helper.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.misc.StatusInfo;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatResourceProtocol extends ProtocolHandler {
    /**
     * These defaults of -1 and empty content hold until a sender fills them in; writeRequest sends
     * whatever the last sender stored.
     */
    private byte chatType = -1;

    private int chatId = -1;

    private String content = "";

    public ChatResourceProtocol(SDKCore client) {
        super(1052, client);
    }

    public static void sendRecordText(SDKCore client, String key, String hash, String url, String txt) {

        ChatResourceProtocol pro = (ChatResourceProtocol) client.getDataStore().getProtocol(1052);
        StatusInfo statusInfo = Account.parseKey(key);
        pro.chatType = Account.toTargetType(statusInfo.status);
        // The key's status text must be a decimal integer; otherwise parseInt throws before any
        // JSON is built or anything is sent.
        pro.chatId = Integer.parseInt(statusInfo.statusText);
        try {
            JSONObject obj = new JSONObject();
            obj.put(KEY_TYPE, 3);
            obj.put(KEY_HASH, hash);
            obj.put(KEY_URL, url);
            obj.put(KEY_TXT, txt);
            pro.content = obj.toString();
            // send runs only after the whole JSON object has been built; a JSONException skips
            // sending and is only logged.
            pro.send();
        } catch (JSONException e) {
            Logger.error("sendNsChatPic sendNsRecordText error : " + e.getMessage());
        }
    }

    public static void sendResourceRecord(SDKCore client, String key, String url, String hash, int size) {

        ChatResourceProtocol pro = (ChatResourceProtocol) client.getDataStore().getProtocol(1052);
        StatusInfo statusInfo = Account.parseKey(key);
        pro.chatType = Account.toTargetType(statusInfo.status);
        pro.chatId = Integer.parseInt(statusInfo.statusText);
        try {
            JSONObject obj = new JSONObject();
            obj.put(KEY_TYPE, 2);
            obj.put(KEY_HASH, hash);
            // Size goes out as a JSON number, and the receiving side reads it with optInt and a
            // default of 0, so a missing size becomes 0.
            obj.put(KEY_SIZE, size);
            obj.put(KEY_URL, url);
            pro.content = obj.toString();
            pro.send();
        } catch (JSONException e) {
            Logger.error("sendNsChatPic sendRecordResource error : " + e.getMessage());
        }
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeByte(chatType);
        writer.writeInt(chatId);
        writer.writeUtf8String(content);
        return true;
    }

    private static final String KEY_TYPE = "type";

    private static final String KEY_HASH = "hash";

    private static final String KEY_TXT = "txt";

    private static final String KEY_URL = "url";

    private static final String KEY_SIZE = "size";

    @Override
    public void onResponse(PacketReader reader) {
        final byte t = reader.readByte();
        final int type = Account.toChatType(t);
        final int targetId = reader.readInt();
        // The packet carries the target type, the id and the JSON text; only the JSON text is
        // passed to onResource.
        final String str = reader.readUtf8String();
        Account.makeKey(type, targetId);
        onResource(client, str);
    }

    /**
     * Hands a received resource JSON to the chat helper; AudioUploadReporter's room replies come
     * here too.
     */
    static void onResource(SDKCore client, String str) {
        try {
            JSONObject obj = new JSONObject(str);
            // getInt throws a JSONException when type is absent or not numeric, so such a payload
            // is only logged.
            final int t1 = obj.getInt(KEY_TYPE);
            switch (t1) {
                case 3:
                    final String hash = obj.getString(KEY_HASH);
                    final String content = obj.getString(KEY_TXT);
                    StackLogger.info("NsChatRes rec text = " + content);
                    client.getChatHelper().onTextReceived(hash, content);
                    break;
                case 2:
                    final String hash1 = obj.getString(KEY_HASH);
                    final String url = obj.getString(KEY_URL);
                    // Size is optional here, falling back to 0, while a missing hash or url ends
                    // the handling through a JSONException.
                    final int size = obj.optInt(KEY_SIZE, 0);
                    Logger.debug("audio file size = " + size);
                    client.getChatHelper().onAudioReceived(hash1, url, size);
                    break;
                // Any type other than 2 or 3 is ignored without a log entry.
                default:
                    break;
            }

        } catch (JSONException e) {
            Logger.error("NsChatRes ox41c onRespond e.getMessage()=" + e.getMessage());
        }
    }
}
