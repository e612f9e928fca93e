/*
 * Converts an HttpCookie to and from a hex string using Java serialization of this wrapper. encode
 * puts the cookie in the transient field and serializes the wrapper, whose writeObject writes the
 * cookie's fields one by one in a fixed order. decode turns the hex back into bytes and
 * deserializes them, and readObject rebuilds a cookie from that same order. The hex step lets the
 * serialized bytes be stored as plain text.
 */
package com.zallarix.sdk.channel.compat.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableCookie implements Serializable {
	private static final String TAG = SerializableCookie.class.getSimpleName();

	private transient HttpCookie cookie;

	/**
	 * 编码
	 */
	public String encode(HttpCookie cookie) {
		this.cookie = cookie;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			ObjectOutputStream outputStream = new ObjectOutputStream(os);
			// Serializing this object makes the stream call the private writeObject below, which
			// requires the cookie field to be set first.
			outputStream.writeObject(this);
		} catch (IOException e) {
			Log.d(TAG, "IOException in encodeCookie", e);
			// Any serialization error makes encode return null rather than a partial string.
			return null;
		}

		// Example: the bytes 0x0a and 0xff become "0aff".
		return toHex(os.toByteArray());
	}

	/**
	 * 解码
	 */
	public HttpCookie decode(String cookieString) {
		Log.d("zmgamesdk", "SerializableHttpCookie decode, length = " + cookieString.length());
		byte[] bytes = fromHex(cookieString);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
		HttpCookie cookie = null;

		try {
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			// On an IO, class or cast error, the error is logged and cookie stays null, so callers
			// get null for unreadable input.
			cookie = ((SerializableCookie) objectInputStream.readObject()).cookie;
		} catch (IOException e) {
			Log.d(TAG, "IOException in decodeCookie", e);
		} catch (ClassNotFoundException e) {
			Log.d(TAG, "ClassNotFoundException in decodeCookie", e);
		} catch (ClassCastException e) {
			Log.d(TAG, "ClassCastException in decodeCookie", e);
		}

		return cookie;
	}

	/**
	 * The cookie field is transient, so its parts are written one by one.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getComment());
		out.writeObject(cookie.getCommentURL());
		out.writeObject(cookie.getDomain());
		// The field types matter as well as their order: maxAge is a long, version an int, and the
		// last three are booleans. readObject must read them back with the matching methods in the
		// same sequence.
		out.writeLong(cookie.getMaxAge());
		out.writeObject(cookie.getPath());
		out.writeObject(cookie.getPortlist());
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.getSecure());
		out.writeBoolean(cookie.getDiscard());
		out.writeBoolean(cookie.isHttpOnly());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Java evaluates arguments left to right, so the name is read before the value, matching
		// the write order.
		cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
		cookie.setComment((String) in.readObject());
		cookie.setCommentURL((String) in.readObject());
		cookie.setDomain((String) in.readObject());
		cookie.setMaxAge(in.readLong());
		cookie.setPath((String) in.readObject());
		cookie.setPortlist((String) in.readObject());
		cookie.setVersion(in.readInt());
		cookie.setSecure(in.readBoolean());
		cookie.setDiscard(in.readBoolean());
		cookie.setHttpOnly(in.readBoolean());
	}

	private String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte element : bytes) {
			int v = element & 0xff;
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}

		return sb.toString();
	}

	private byte[] fromHex(String hexString) {
		// Expects an even-length string of hex digits, as toHex produces; each pair of characters
		// fills one byte.
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < hexString.length(); i += 2) {
			// Example: "0a" gives (0 << 4) + 10 = 10, and "ff" gives 240 + 15 = 255, which the
			// byte cast stores as -1.
			bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
					+ Character.digit(hexString.charAt(i + 1), 16));
		}
		return bytes;
	}
}
