/*
 * Computes MD5 digests of raw bytes, or of a string's UTF-8 bytes as 32 lowercase hex characters
 * through HexUtil.
 */
package com.zallarix.sdk.channel.compat.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	/**
	 * Returns null instead of throwing when the platform offers no MD5 algorithm.
	 */
	public static byte[] digest(byte[] plain) {
		byte[] digest = null;
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(plain);
			digest = algorithm.digest();
		} catch (NoSuchAlgorithmException e) {
		}
		return digest;
	}

	public static String digestHex(String plain) {
		String md5 = null;
		byte[] digest = null;
		try {
			digest = digest(plain.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		// A null digest yields a null result rather than an empty string.
		if (digest != null) {
			md5 = HexUtil.toHex(digest);
		}
		return md5;
	}
}
