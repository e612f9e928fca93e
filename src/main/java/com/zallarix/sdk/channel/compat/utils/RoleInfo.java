package com.zallarix.sdk.channel.compat.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's game role, as the game reports it to the store channel. The channel SDK takes it as
 * JSON (toJson).
 */
public class RoleInfo {
	private final String roleId;
	private final String roleName;
	private final String roleLevel;

	public RoleInfo(String roleId, String roleName, String roleLevel) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("roleId", roleId);
			json.put("roleName", roleName);
			json.put("roleLevel", roleLevel);
		} catch (JSONException e) {
			// put only throws for non-finite numbers, which a String never is.
		}
		return json.toString();
	}
}
