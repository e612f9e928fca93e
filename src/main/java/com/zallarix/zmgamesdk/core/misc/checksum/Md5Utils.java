/*
 * Computes MD5 digests of strings, byte arrays and files and formats them as hex. md5Hex and
 * md5HexBytes delegate formatting to HexUtil, while fileMd5Hex and bytesToHex format the digest
 * themselves. A missing algorithm or a file read error gives null instead of an exception.
 */
package com.zallarix.zmgamesdk.core.misc.checksum;

import com.zallarix.sdk.channel.compat.utils.HexUtil;
import com.zallarix.zmgamesdk.core.misc.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	public static String md5Hex(final String token) {
		String md5String = null;
		byte[] tokenByte = null;
		try {
			// Encodes the token as UTF-8, so the digest does not depend on the platform charset.
			tokenByte = md5(token.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		return tokenByte != null ? HexUtil.toHex(tokenByte) : md5String;
	}

	public static byte[] md5(final byte[] data) {
		byte[] md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {

		}
		return md5;
	}

	public static String md5HexBytes(byte[] bytes) {
		byte[] tokenByte = md5(bytes);
		if (tokenByte == null) {
			return null;
		}
		return HexUtil.toHex(tokenByte);
	}

	public static byte[] fileMd5(File file) {
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads in 1024-byte chunks so a large file is never held whole in memory; the finally
			// block closes the stream on every path.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IoUtil.close(in);
		}
		return digest.digest();
	}

	public static String fileMd5Hex(File file) {
		MessageDigest digest = null;
		FileInputStream in = null;

		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			IoUtil.close(in);
		}
		// Signum 1 makes the digest an unsigned number, and %032x restores leading zeros, so a
		// digest starting with 0x00 still gives 32 characters; characters 8 to 23 are the hex of
		// digest bytes 4 to 11.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		String fileMd5 = String.format("%032x", bigInt);
		// middle 16 hex digits (short MD5 form)
		return fileMd5.substring(8, 24);
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Other bytes get sign-extended by Integer.toHexString, so (byte) 0x9A becomes
			// "FFFFFF9A" and is cut to "9A", while 0x05 becomes "5" and is padded to "05"; the
			// output is always two upper-case characters per byte.
			if (b == 0x00) {
				sb.append("00");
				continue;
			}
			if (b == (byte) 0xFF) {
				sb.append("FF");
				continue;
			}
			String s = Integer.toHexString(b).toUpperCase();
			if (s.length() == 8) {
				s = s.substring(6, 8);
			} else if (s.length() < 2) {
				s = "0" + s;
			}
			sb.append(s);
		}
		return sb.toString();
	}

	public static byte[] md5Bytes(String value) {
		MessageDigest md5;
		byte[] result = null;
		// Uses the platform default charset, unlike md5Hex, so for non-ASCII text the digest can
		// differ from md5(value.getBytes("UTF-8")).
		byte[] btInput = value.getBytes();
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(btInput);
			result = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
}
