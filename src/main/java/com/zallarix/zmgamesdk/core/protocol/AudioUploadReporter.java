/*
 * Sends the record of an uploaded room voice message over command 0x982 and passes each reply's
 * JSON string to ChatResourceProtocol. The two report overloads differ only in the extra JSON
 * field: size for type 2, txt for type 3. Both fill the fields of the single registered handler
 * before send(), so writeRequest serializes whatever the latest call stored.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room counterpart of ChatResourceProtocol (0x982, acknowledged by RoomChatAckProtocol's 0x983): an
 * uploaded voice message of a room chat, key status 100. Request and relay to the room: i32 roomId,
 * str JSON (type 2: hash, size, url; type 3: hash, url, txt).
 */
public class AudioUploadReporter extends ProtocolHandler {

    private int roomId;
    private String content;

    public AudioUploadReporter(SDKCore client) {
        super(0x982, client);
    }

    public static void report(SDKCore client, String audioKey, String url, String hash, int size) {
        send(client, audioKey, 2, hash, url, "size", size);
    }

    public static void report(SDKCore client, String audioKey, String url, String hash, int size, String text) {
        send(client, audioKey, 3, hash, url, "txt", text);
    }

    private static void send(SDKCore client, String audioKey, int type, String hash, String url, String name, Object value) {
        AudioUploadReporter reporter = (AudioUploadReporter) client.getDataStore().getProtocol(0x982);
        try {
            reporter.content = new JSONObject().put("type", type).put("hash", hash).put("url", url)
                    .put(name, value).toString();
        } catch (JSONException e) {
            Logger.error("AudioUploadReporter, json error: " + e.getMessage());
            // On a JSON error nothing is sent, and roomId keeps whatever value it had.
            return;
        }
        // The room id is the status text of the parsed audio key. It must be a decimal integer, or
        // parseInt throws NumberFormatException before anything is sent.
        reporter.roomId = Integer.parseInt(Account.parseKey(audioKey).statusText);
        reporter.send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeInt(roomId);
        writer.writeUtf8String(content);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        // The leading room id is read only to move past it to the JSON string.
        reader.readInt();
        ChatResourceProtocol.onResource(client, reader.readUtf8String());
    }
}
