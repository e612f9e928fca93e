/*
 * Requests icon URLs for game packages and stores them on the matching Portrait objects. The
 * response is one JSON object keyed by package URL. Each value with an iconUrl field updates the
 * Portrait that PortraitManager returns for that key.
 */
package com.zallarix.zmgamesdk.core.protocol;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Portrait;
import com.zallarix.zmgamesdk.core.manager.PortraitManager;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class GameIconProtocol extends ProtocolHandler {
	/**
	 * Sent as the request body; stays 0 in this class.
	 */
	private int seq = 0;
	
	public GameIconProtocol(SDKCore core) {
		super(2359, core);
	}

	public static void sendRequest(SDKCore core) {
		final GameIconProtocol handler = (GameIconProtocol) core.getDataStore()
                .getProtocol(2359);// 0x937
		handler.send();
	}
	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeInt(seq);
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		String jsonObj = reader.readUtf8String();
		DebugStackLogger.info("0x937="+jsonObj);
		try {
			JSONObject object = new JSONObject(jsonObj);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
                String packageUrl = keys.next();
                Portrait portrait = PortraitManager.getInstance().getPortrait(packageUrl);
                JSONObject value = object.getJSONObject(packageUrl);
                // Entries without iconUrl leave the portrait unchanged; a value that is not an
                // object throws and ends the loop for all keys after it.
                if(value.has("iconUrl"))
                    portrait.setIconUrl(value.getString("iconUrl"));
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
