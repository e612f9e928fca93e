/*
 * Builds the ping URL for a name-server host and parses its JSON reply into an
 * NsResolver.NsAddress, recording a status text in lastError on every parse, success included.
 */
package com.zallarix.zmgamesdk.core.login;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class NsPinger {
	private String lastError;
	private String account = null;

	NsPinger(String account) {
		this.lastError = null;
		this.account = account;
	}

	@NonNull
	public String buildUrl(@NonNull String host) {
		return (host.startsWith("http") ? host : "http://" + host) + "?account=" + Uri.encode(account) + "&platform=6";
	}

	@Nullable
	public NsResolver.NsAddress parseResponse(@Nullable String content) {
		if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
			this.lastError = "null";
			return null;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
		} catch (JSONException e) {
			this.lastError = "invalid json format";
			Logger.errorWithTrace(e, "PingNS, parser, fail, content: %s", content);
			return null;
		}
		// A missing ret defaults to -1, so it counts as a failure like any non-zero code.
		int code = jsonObject.optInt("ret", -1);
		if (code != 0) {
			this.lastError = "invalid retCode, [" + code + "]";
			Logger.error("PingNS, parse fail, code=%d", code);
			return null;
		}
		String conn = jsonObject.optString("conn", null);
		NsResolver.NsAddress addr = NsResolver.NsAddress.parseAddress(conn, true);
		if (addr == null) {
			this.lastError = "invalid address '" + content + "'";
		} else {
			this.lastError = "OK. address=" + JsonBuilder.toJson(addr);
		}
		return addr;
	}

	@Nullable
	public String getLastError() {
		return lastError;
	}
}
