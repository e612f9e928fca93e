/*
 * Sends a set-achievement request over protocol 2608 and routes each reply to the callback
 * registered for its request id. submit stores the achievement name and callback under the id,
 * puts the current id and value on the shared handler instance, and sends. writeRequest serializes
 * those fields, so it must run before another submit overwrites them. onResponse matches the
 * echoed id, looks for the requested name in the returned list, and marks the cached achievement
 * unlocked when the server reports it achieved.
 */
package com.zallarix.zmgamesdk.achievement;

import com.zallarix.zmgamesdk.achievement.callback.GetAchievementCallback;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 設置成就
 *
 */
public class SetAchievementProtocol extends ProtocolHandler {
	/**
	 * Current request fields read by writeRequest; they hold only the latest submit's values.
	 */
	private int requestId;
	private int achieveValue;
	/**
	 * Keyed by requestId, which the server echoes back. Reusing a requestId replaces the earlier callback.
	 */
	private Map<Integer, GetAchievementCallback> callbacks = null;
	/**
	 * Achievement name per request id, needed both to build the request and to find the matching
	 * entry in the reply.
	 */
	private Map<Integer, String> achieveNames = null;

	public SetAchievementProtocol(SDKCore coreRef) {
		super(2608, coreRef);
	}

	public static void submit(SDKCore coreObj, int requestId, String achievementId,
			int achieveValue, GetAchievementCallback callback) {
		SetAchievementProtocol protocol = (SetAchievementProtocol) coreObj
				.getDataStore().getProtocol(2608);
		if (protocol.callbacks == null) {
			protocol.callbacks = Collections
					.synchronizedMap(new HashMap<Integer, GetAchievementCallback>());
		}
		if (protocol.achieveNames == null) {
			protocol.achieveNames = Collections
					.synchronizedMap(new HashMap<Integer, String>());
		}
		protocol.achieveNames.put(requestId, achievementId);
		protocol.achieveValue = achieveValue;
		protocol.callbacks.put(requestId, callback);
		protocol.requestId = requestId;
		protocol.send();
	}

	@Override
	public boolean writeRequest(PacketWriter data) {
		// Body order: request id, project id, then JSON mapping the name to the value, e.g. name
		// a1 with value 1 gives {"a1":1}.
		data.writeInt(requestId);
		data.writeInt(SDKConfig.projectId);

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(achieveNames.get(requestId), achieveValue);
		} catch (JSONException e) {}
		data.writeUtf8String(jsonObj.toString());
		
		JSONObject json = JsonBuilder.build("gameId", SDKConfig.projectId, "achieveInfo", jsonObj.toString());
		
		ToggleLogger.info(json.toString());
		
		return true;
	}

	@Override
	public void onResponse(PacketReader data) {

		int id = data.readInt();
		byte result = data.readByte();
		DebugStackLogger.info("NsSetAchievement set achievement result = "
				+ result);

		String message = "";
		// Both entries are removed even when there is no callback, so a repeated or unknown id
		// finds nothing the second time.
		GetAchievementCallback callback = callbacks.remove(id);
		String requestedId = achieveNames.remove(id);
		if (callback != null) {
			// Result 0 means the rest of the packet is the full achievement list as JSON; any
			// other value carries a message string instead.
			if (result == 0) {
				String achievementsJson = data.readUtf8String();
				boolean found = false;
				if (requestedId != null) {
					try {
						JSONArray array = new JSONArray(achievementsJson);
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							String returnedName = item
									.getString("achieve_name");
							DebugStackLogger
									.info("NsSetAchievement set achievement curid = "
											+ requestedId
											+ " ; return id"
											+ returnedName);
							// A match alone sets found; achieved must also be 1 for the cache
							// update, so a matched but not achieved entry succeeds with an empty
							// message.
							if (requestedId.equals(returnedName)) {
								int achieved = item.getInt("achieved");
								if (achieved == 1) {// 返回成就达成
									message = markAchieved(returnedName);
								}
								found = true;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Logger.error("NsSetAchievement unexpect error achievementid is null");
				}
				// 返回列表中没有该成就
				if (found)
					callback.onResult(id, message);
				else
					callback.onError(id, 1, "Id not found");// 参数异常1
			} else {
				message = data.readUtf8String();
				callback.onError(id, 0, message);
			}
		}
		Logger.info("CCProtocol, [SetAchievement]0x30, response, result: "
				+ result + ", msg: " + message);
	}

	// 更新缓存中成就信息,返回成就id
	private String markAchieved(String achievementId) {
		// Returns the name only when the cached entry exists and was still locked; an already
		// unlocked or uncached achievement yields the empty string that the success callback then
		// receives.
		String ret = "";
		Map<String, Achievement> achievements = AchievementManager.achievementMap;
		if (achievements != null) {
			Achievement achievement = achievements.get(achievementId);
			if (achievement != null && !achievement.unlocked) {
				achievement.setUnlocked(true);
				ret = achievementId;
			}
		}
		return ret;
	}

}
