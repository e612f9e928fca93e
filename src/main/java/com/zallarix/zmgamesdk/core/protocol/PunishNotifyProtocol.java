/*
 * Handles server notices on command 0x25 and never sends a request. For notice type 1 it reads a
 * text and a JSON extra string and takes the extra's "url" field. If the session manager is not
 * enabled, it marks the manager ready and switches the SDK to a warning page showing that text and
 * link. Other types are ignored without reading further.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.PiracyWarningPage;
import com.zallarix.zmgamesdk.core.misc.SdkSessionManager;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class PunishNotifyProtocol extends ProtocolHandler {

	public PunishNotifyProtocol(SDKCore client) {
		super(0x25, client);
	}
	
	@Override
	public boolean writeRequest(PacketWriter writer) {
		return false;
	}
	
	@Override
	public void onResponse(PacketReader reader) {
		int type = reader.readByte();
		switch (type) {
		case 1: {
			String text = reader.readUtf8String();
			String ext = reader.readUtf8String();
			try {
				JSONObject o = new JSONObject(ext);
				// optString yields an empty string when "url" is absent, so a missing link does
				// not throw.
				String url = o.optString("url");

				// The page is shown only while the session manager reports not enabled; otherwise
				// the notice is dropped.
				if (!SdkSessionManager.getInstance().isEnabled()) {
					SdkSessionManager.getInstance().setReady(true);
					PiracyWarningPage p = PiracyWarningPage.create();
					p.setWarningText(text);
					p.setUrl(url);
					ZMGameSDK.defaultSDK().switchTo(p);
				}
			} catch (JSONException e) {
				Logger.error("NsPunishNotify 0x25 e.getMessage() =" + e.getMessage());
			}
			break;
		}
		}
	}

}
