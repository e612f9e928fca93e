package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.archive.OssArchive;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Temporary storage credentials for cloud saves (0x22). Request: u16 gameId. Reply: u8 result,
 * str JSON {Endpoint, BucketName, AccessKeyId, AccessKeySecret, SecurityToken, Expiration}; result
 * 0 hands the JSON to OssArchive. The last credentials are kept until their Expiration
 * (yyyy-MM-dd'T'HH:mm:ss'Z', UTC), and a request before then is answered from the cache.
 */
public class CredentialCache extends ProtocolHandler {

    private static JSONObject cached = null;
    private static long expiresAt = 0;

    public CredentialCache(SDKCore client) {
        super(0x22, client);
    }

    public static void requestCredential(SDKCore client) {
        if (cached != null && System.currentTimeMillis() < expiresAt) {
            OssArchive.getInstance().updateCredentials(cached);
            return;
        }
        ((CredentialCache) client.getDataStore().getProtocol(0x22)).send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeShort(SDKConfig.projectId);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        int result = reader.readByte();
        String json = reader.readUtf8String();
        if (result != 0) {
            Logger.error("CCProtocol, [credential]0x22, response, result: " + result);
            return;
        }
        try {
            JSONObject credential = new JSONObject(json);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            expiresAt = format.parse(credential.getString("Expiration")).getTime();
            cached = credential;
            OssArchive.getInstance().updateCredentials(credential);
        } catch (JSONException | ParseException e) {
            Logger.error("CCProtocol, [credential]0x22, bad credential: " + e.getMessage());
        }
    }
}
