/*
 * Keeps a map from lower-cased domain to cookie name to cookie, and mirrors each change into a
 * SharedPreferences entry under the object's lock. The constructor rebuilds the map from the
 * preferences. add, remove and removeAll write through with apply(), which saves in the
 * background, while get and getCookies drop expired cookies from both places as they read.
 */
package com.zallarix.sdk.channel.compat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cookie store kept in memory and in SharedPreferences, so cookies outlive the process. Each cookie
 * is saved under "domain|name" as a SerializableCookie hex string. A reloaded cookie's max age
 * counts again from the time it was read.
 */
public class ContextCookieStore implements CookieStore {
	/**
	 * Name of the preferences file; removeAll clears this whole file.
	 */
	private static final String PREFS_NAME = "channel_sdk_cookies";

	private final SharedPreferences prefs;
	/** domain -> name -> cookie */
	private final Map<String, Map<String, HttpCookie>> cookies = new HashMap<>();

	public ContextCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			HttpCookie cookie = new SerializableCookie().decode(String.valueOf(entry.getValue()));
			String key = entry.getKey();
			// Entries that fail to decode, have expired, or lack a non-empty domain before '|' are
			// skipped but stay in the preferences; a "|sid" key, saved when no domain was known,
			// is never reloaded.
			if (cookie != null && !cookie.hasExpired() && key.indexOf('|') > 0) {
				// The domain is the text before the first '|', e.g. ".example.com|sid" gives
				// ".example.com"; the cookie goes in under its own name.
				domainCookies(key.substring(0, key.indexOf('|'))).put(cookie.getName(), cookie);
			}
		}
	}

	/**
	 * Creates the domain's inner map on first use, so callers can put into it or remove from it
	 * without a null check.
	 */
	private Map<String, HttpCookie> domainCookies(String domain) {
		Map<String, HttpCookie> map = cookies.get(domain);
		if (map == null) {
			map = new HashMap<>();
			cookies.put(domain, map);
		}
		return map;
	}

	/**
	 * The cookie's Domain attribute wins over the request host; lower-casing lets "Example.COM"
	 * and "example.com" share one map.
	 */
	private static String domainOf(URI uri, HttpCookie cookie) {
		String domain = cookie.getDomain();
		if (domain == null && uri != null) {
			domain = uri.getHost();
		}
		return domain == null ? "" : domain.toLowerCase();
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		String domain = domainOf(uri, cookie);
		String key = domain + "|" + cookie.getName();
		// An expired cookie, such as one a server sends with max age 0, deletes the stored cookie
		// of that name.
		if (cookie.hasExpired()) {
			domainCookies(domain).remove(cookie.getName());
			prefs.edit().remove(key).apply();
		} else {
			domainCookies(domain).put(cookie.getName(), cookie);
			// The same domain and name replace the earlier cookie, both in memory and in the
			// preferences.
			prefs.edit().putString(key, new SerializableCookie().encode(cookie)).apply();
		}
	}

	@Override
	public synchronized List<HttpCookie> get(URI uri) {
		List<HttpCookie> result = new ArrayList<>();
		String host = uri.getHost();
		for (Map.Entry<String, Map<String, HttpCookie>> entry : cookies.entrySet()) {
			String domain = entry.getKey();
			if (host != null && (domain.equalsIgnoreCase(host) || HttpCookie.domainMatches(domain, host))) {
				collect(domain, entry.getValue(), result);
			}
		}
		return result;
	}

	@Override
	public synchronized List<HttpCookie> getCookies() {
		List<HttpCookie> result = new ArrayList<>();
		for (Map.Entry<String, Map<String, HttpCookie>> entry : cookies.entrySet()) {
			collect(entry.getKey(), entry.getValue(), result);
		}
		return result;
	}

	/**
	 * Adds the live cookies of one domain to result and drops the expired ones.
	 */
	private void collect(String domain, Map<String, HttpCookie> map, List<HttpCookie> result) {
		// Removing through the iterator lets expired cookies go while the map is being walked.
		Iterator<HttpCookie> it = map.values().iterator();
		while (it.hasNext()) {
			HttpCookie cookie = it.next();
			if (cookie.hasExpired()) {
				it.remove();
				prefs.edit().remove(domain + "|" + cookie.getName()).apply();
			} else {
				result.add(cookie);
			}
		}
	}

	@Override
	public synchronized List<URI> getURIs() {
		List<URI> result = new ArrayList<>();
		for (String domain : cookies.keySet()) {
			try {
				result.add(new URI("http", domain.startsWith(".") ? domain.substring(1) : domain, null, null));
			} catch (URISyntaxException ignore) {
			}
		}
		return result;
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		String domain = domainOf(uri, cookie);
		// The preferences entry is removed even when the cookie is not in memory; the return value
		// reflects the in-memory map only.
		prefs.edit().remove(domain + "|" + cookie.getName()).apply();
		return domainCookies(domain).remove(cookie.getName()) != null;
	}

	@Override
	public synchronized boolean removeAll() {
		boolean had = !cookies.isEmpty();
		cookies.clear();
		prefs.edit().clear().apply();
		return had;
	}
}
