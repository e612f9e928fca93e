/*
 * Receives profile JSON for a user id on command 0x4a2 and never sends a request. If the id is the
 * logged-in user, the user model is updated. Otherwise only a friend already in the friend cache
 * is updated. applyUserInfo copies each present key onto the common Account type, and the model is
 * then saved and its listeners notified.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.model.UserInfo;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoProtocol extends ProtocolHandler {
	
	public UserInfoProtocol(SDKCore client) {
		super(0x4a2, client);
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		return false;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int uid = reader.readInt();
		String data = reader.readUtf8String();
		Logger.info("0x4a2, response, uid: " + uid);
		try {
			JSONObject o = new JSONObject(data);
			// Comparing against the config store's uid selects the own-profile path.
			if (uid == client.getConfigStore().uid) {
				UserInfo m = client.getDataHelper().getUserInfo();
				applyUserInfo(o, m);
				client.getPayHelper().getUserCache().save(m);
				m.notifyUpdated();
			} else {
				FriendInfo m = client.getDataHelper().getFriendCache().get(uid);
				// Uncached uids are skipped, and no friend entry is created from this reply.
				if (m != null) {
					applyUserInfo(o, m);
					client.getPayHelper().getFriendCache().save(m);
					m.notifyUpdated();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys absent from the JSON leave the matching field unchanged; for example, {"nick":"Ann"}
	 * changes only the nickname.
	 */
	private static void applyUserInfo(JSONObject o, Account m) throws JSONException {
		if (o.has("nick")) {
			m.setNickname(o.getString("nick"));
		}
		if (o.has("iconid")) {
			m.setIconId(o.getInt("iconid"));
		}
		// Runs after iconid, so a reply with both uses the new icon id; with only iconfile, the
		// current id is kept.
		if (o.has("iconfile")) {
			m.setIconFile(m.getIconId(), o.getString("iconfile"));
		}
		// The signature applies to friends only; "sig" in the user's own profile is ignored.
		if (o.has("sig") && m instanceof FriendInfo) {
			((FriendInfo) m).setSignature(o.getString("sig"));
		}
	}

}
