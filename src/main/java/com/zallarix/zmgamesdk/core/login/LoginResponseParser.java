/*
 * Builds the check_login URL for one account and turns the JSON reply into a ConnectConfig with a
 * primary address, backup addresses, image servers and voice servers. parseResponse returns null
 * when the reply is empty, is not JSON, has a nonzero ret, or has neither a primary nor a backup
 * address. The reason for a null result, or on success a summary of the parsed addresses, is kept
 * for getError(). Every reply with ret 0 also stores the user head and voice lists in the SDK
 * config store, whether or not an address was found.
 */
package com.zallarix.zmgamesdk.core.login;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.http.OkHttpUtil;
import com.hook.json.ResponseHook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseParser {
	/**
	 * Set once by the constructor and used only to build the check URL.
	 */
	private String account = null;
	private String error = null;

	LoginResponseParser(@NonNull String acct) {
		account = acct;
	}

	public @NonNull String buildCheckUrl(@NonNull String host) {
		String httpUrl = host;
		if (!httpUrl.startsWith("http")) {
			httpUrl = "https://" + httpUrl;
		}
		httpUrl += "/check_login?account=" + Uri.encode(account) + "&platform=6";
		return httpUrl;
	}

	/**
	 * A null result from here is treated by parseResponse the same as an empty reply.
	 */
	public @Nullable String resolveHost(@NonNull String host) {
		// 同步调用
		return OkHttpUtil.get(host);
	}

	public @Nullable ConnectConfig parseResponse(@Nullable String resp) {
		ConnectConfig config = null;
		if (TextUtils.isEmpty(resp)) {
			error = "null";
			return config;
		}
		// 解析数据
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(resp);
		} catch (JSONException ex) {
			error = "invalid format, '" + resp + "'";
			return config;
		}
		ResponseHook.handle(resp);
		// A missing ret defaults to -1, so it counts as a failure.
		int retCode = jsonObject.optInt("ret", -1);
		if (retCode != 0) {
			error = "fail, code=" + retCode + ", desc=" + jsonObject.optString("desc", "no description");
			return config;
		}

		// Each list parser returns null, not an empty list, when nothing usable is found.
		NsResolver.NsAddress address = parseProxyAddress(jsonObject);
		List<NsResolver.NsAddress> backups = parseBackupAddresses(jsonObject);
		List<String> imgList = parseImageList(jsonObject);
		List<String> voiceList = parseVoiceList(jsonObject);
		//用户头像下载地址
		List<String> userHeadList = parseUserHeadList(jsonObject);

		// Either list may be null here and is stored as it is.
		SDKCore.getInstance().getConfigStore().setUserHeads(userHeadList);
		SDKCore.getInstance().getConfigStore().setVoices(voiceList);

		// 可用服务器为空, 报错
		if (address == null && CollectionUtils.isEmpty(backups)) {
			error = "unavailable address.";
		} else {
			error = "ns=" + JsonBuilder.toJson(address)
				+ ", pingNsList=" + JsonBuilder.toJson(backups)
				+ "imgList=" + JsonBuilder.toJson(imgList);
			// The address and the backup list may each be null here, but never both at once.
			config = new ConnectConfig(address, backups, imgList,voiceList);
		}
		return config;
	}

	private @Nullable NsResolver.NsAddress parseProxyAddress(@NonNull JSONObject jsonObject) {
		NsResolver.NsAddress address = null;

		// Only the second entry of the first inner array is read, so [["x","y"]] parses "y".
		// Shorter arrays leave the address null.
		JSONArray array = jsonObject.optJSONArray("Proxy_ser");
		if (array != null && array.length() >= 1) {
			JSONArray address_array = array.optJSONArray(0);
			if (address_array != null && address_array.length() >= 2) {
				address = NsResolver.NsAddress.parseAddress(address_array.optString(1), true);
			}
		}

		return address;
	}

	private @Nullable List<NsResolver.NsAddress> parseBackupAddresses(@NonNull JSONObject jsonObject) {
		List<NsResolver.NsAddress> addresses = null;

		JSONArray array = jsonObject.optJSONArray("BackupNS");
		if (array != null) {
			for (int i = 0; i < array.length(); ++ i) {
				// Entries that parseAddress rejects are skipped, so the result keeps input order
				// minus the failures.
				NsResolver.NsAddress address = NsResolver.NsAddress.parseAddress(array.optString(i), false);
				if (address != null) {
					if (addresses == null) {
						addresses = new ArrayList<>();
					}
					addresses.add(address);
				}
			}
		}

		return addresses;
	}

	private @Nullable List<String> parseImageList(@NonNull JSONObject jsonObject) {
		List<String> list = null;

		JSONArray array = jsonObject.optJSONArray("img_ser");
		if (array != null) {
			for (int i = 0; i < array.length(); ++ i) {
				JSONArray address_array = array.optJSONArray(i);
				if (address_array != null && address_array.length() >= 1) {
					// Only the first string of each inner array is taken and trimmed. Missing or
					// empty strings are skipped.
					String address = address_array.optString(0, null);
					if (!TextUtils.isEmpty(address)) {
						address = address.trim();
						if (list == null) {
							list = new ArrayList<>();
						}
						list.add(address);
					}
				}
			}
		}

		return list;
	}


	private @Nullable List<String> parseVoiceList(@NonNull JSONObject jsonObject) {
		List<String> list = null;

		JSONArray array = jsonObject.optJSONArray("voice_ser");
		if (array != null) {

			JSONArray jsonArray = null;
			try {
				// Unlike the other parsers, this call throws when voice_ser is empty or its first
				// element is not an array, and that case returns null.
				jsonArray = array.getJSONArray(0);
			} catch (JSONException ex) {
				ex.printStackTrace();
				return list;
			}

			if (jsonArray != null) {
				String address = jsonArray.optString(0, null);
				if (!TextUtils.isEmpty(address)) {
					// Only the first string of the first inner array is used, split on commas
					// without trimming. For example "a,b" gives [a, b] in a fixed-size list.
					String[] addrs = address.split(",");
					if (addrs != null && addrs.length > 0) {
						list = Arrays.asList(addrs);
					}
				}
			}
		}
		return list;
	}

	private List<String> parseUserHeadList(@NonNull JSONObject jsonObject) {
		List<String> list = null;
		// User heads are one level deeper, under down_img_ser.user_head, as a flat array of
		// strings that are trimmed and filtered like the image servers.
		JSONObject jsonObject2 = jsonObject.optJSONObject("down_img_ser");
		if (null != jsonObject2) {
			JSONArray array = jsonObject2.optJSONArray("user_head");
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					String address = array.optString(i, null);
					if (!TextUtils.isEmpty(address)) {
						address = address.trim();
						if (list == null) {
							list = new ArrayList<>();
						}
						list.add(address);
					}
				}
			}
		}
		return list;
	}

	public @Nullable String getError() {
		return error;
	}
}
