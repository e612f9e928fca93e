/*
 * Reads the channel id from the first line of the asset channelSdk/channelId.ini into
 * SdkGlobals.channelId; any failure falls back to a fixed default id.
 */
package com.zallarix.zmgamesdk.core.stat;

import android.content.Context;
import android.content.res.AssetManager;

import com.zallarix.zmgamesdk.core.misc.IoUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class ChannelIdLoader {

    private static final String channelFilePath = "channelSdk" + File.separator + "channelId.ini";

    public static void loadChannelId(Context context) {
        AssetManager assetMgr = context.getAssets();
        if (assetMgr != null) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(assetMgr.open(channelFilePath)));
                String data = br.readLine();
                IoUtil.close(br);

                int newChannelId;
                try {
                    // Surrounding spaces are trimmed, so " 1001 " gives 1001. An empty file makes
                    // readLine return null, which throws here and, like a non-number, leads to the
                    // default.
                    newChannelId = Integer.parseInt(data.trim());
                } catch (Exception e) {
                    Logger.error("channelIdInit, fail to read content");
                    useDefaultChannelId();
                    return;
                }
                SdkGlobals.channelId = newChannelId;
                Logger.info("channelIdInit, initialize channel id: " + newChannelId);
            } catch (Exception e) {
                Logger.error("channelIdInit, fail to read channel file");
                useDefaultChannelId();
            } finally {
                IoUtil.close(br);
            }
        } else {
            Logger.error("channelIdInit, fail to create assetMgr");
            useDefaultChannelId();
        }
    }

    private static void useDefaultChannelId() {
        SdkGlobals.channelId = 312008301;
    }
}
