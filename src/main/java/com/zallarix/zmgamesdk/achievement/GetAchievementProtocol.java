/*
 * Fetches the achievement list for the configured project over protocol 2609 and caches it in
 * AchievementManager.achievementMap. query looks up the registered handler instance, queues the
 * caller's callback and sends, while writeRequest writes only the project id. onResponse checks
 * the echoed project id, rebuilds the cache from the JSON reply, then notifies every queued
 * callback once and drops the queue.
 */
package com.zallarix.zmgamesdk.achievement;

import com.zallarix.zmgamesdk.achievement.callback.GetAchievementCallback;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取成就
 */
public class GetAchievementProtocol extends ProtocolHandler {
	/**
	 * Callbacks queued by query since the last matching reply; one reply answers all of them, so
	 * several queries sent before a reply share it. Created lazily and set to null after a
	 * successful delivery.
	 */
	private List<GetAchievementCallback> pendingCallbacks = null;

	public GetAchievementProtocol(SDKCore coreRef) {
		super(2609, coreRef);
	}
	
	/**
	 * The data store must hold a GetAchievementProtocol under id 2609, or the cast fails. A null
	 * callback still triggers a send, but nothing is queued for it.
	 */
	public static void query(SDKCore coreObj, GetAchievementCallback callback) {
		GetAchievementProtocol protocol = (GetAchievementProtocol) coreObj.getDataStore().getProtocol(2609);
		if (protocol.pendingCallbacks == null) {
			protocol.pendingCallbacks = new ArrayList<GetAchievementCallback>();
		}
		if (callback != null) {
			protocol.pendingCallbacks.add(callback);
		}
		protocol.send();
	}

	@Override
	public boolean writeRequest(PacketWriter data) {
		// The project id is the whole request body; the JSON built below is only logged.
		data.writeInt(SDKConfig.projectId);
		JSONObject json = JsonBuilder.build("gameId", SDKConfig.projectId);
		
		ToggleLogger.info(json.toString());
		return true;
	}

	@Override
	public void onResponse(PacketReader data) {
		int gId = data.readInt();

		String result;
		// A reply for another project id leaves the cache untouched and fails every waiting
		// callback without reading the rest of the packet.
		if (gId != SDKConfig.projectId) {
			Logger.debug("CCProtocol, [GetAchievement]0xa31, response, result: error game");
			if (pendingCallbacks != null) {
				for (GetAchievementCallback callback : pendingCallbacks) {
					callback.onError(0, 0, null);
				}
				pendingCallbacks.clear();
			}
		} else {
			result = data.readUtf8String();
			Logger.debug("CCProtocol, [GetAchievement]0xa31, response, result: " + result);
			
			// The cache is replaced before any callback runs, so callbacks see the fresh map.
			parseAchievements(result);
			if (pendingCallbacks != null && pendingCallbacks.size()>0) {
				// The list is detached first, so a query made from inside a callback starts a new
				// queue instead of being cleared below.
				List<GetAchievementCallback> callbackPendingList = pendingCallbacks;
				pendingCallbacks = null;

				// Callbacks get no payload; success only signals that the cache was refreshed.
				if (result != null) {
					for (GetAchievementCallback callback : callbackPendingList) {
						callback.onResult(0, null);
					}
				} else {
					for (GetAchievementCallback callback : callbackPendingList) {
						callback.onError(0, 0, null);
					}
				}
				callbackPendingList.clear();
			}
		}
	}
	
	/**
	 * Builds a new map keyed by achieve_name, unlocked only when achieved equals 1; for example an
	 * item with achieve_name a1 and achieved 1 becomes key a1, unlocked. On a JSON error the
	 * entries parsed so far are kept and still published, so a malformed reply can leave a partial
	 * or empty cache.
	 */
	public void parseAchievements(String data) {
		Map<String, Achievement> achievements = new HashMap<String, Achievement>();
		
		try {
			JSONArray achievementArray = new JSONArray(data);
			for (int i = 0; i < achievementArray.length(); i++) {
				JSONObject object = achievementArray.getJSONObject(i);
				Achievement ach = new Achievement();
				ach.setName(object.getString("display_name"));
				ach.setDescription(object.getString("desc"));
				ach.setImageUrl(object.getString("icon"));
				ach.setUnlocked(object.getInt("achieved") == 1);
				achievements.put(object.getString("achieve_name"), ach);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AchievementManager.achievementMap = achievements;
	}
}
