/*
 * Encrypts and decrypts strings with DES, using a key built from the key string's bytes and
 * carrying the ciphertext as upper-case hex. desDecrypt reads the hex that desEncrypt writes and
 * reverses it when given the same key. Cipher.getInstance("DES") takes the provider's default mode
 * and padding. Checked exceptions other than NoSuchAlgorithmException escape unchecked through
 * SneakyThrows.
 */
package com.zallarix.zmgamesdk.core.misc.checksum;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import lombok.SneakyThrows;

public class DesUtils {

	/**
	 * Des enCrypto
	 *
	 * @param value
	 *            Content
	 * @param key
	 *            Key
	 * @return upper-case hex string of the encrypted data
	 */
	@SneakyThrows
	public static String desEncrypt(String value, String key) {
		// DESKeySpec uses the first 8 bytes of the key string and throws if fewer than 8 are
		// available.
		DESKeySpec desKey = new DESKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = null;
		Cipher cipher = null;
		try {
			keyFactory = SecretKeyFactory.getInstance("DES");
			cipher = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			Logger.errorWithTrace(e, "Des enCrypto error");
		}

		SecretKey key2 = keyFactory.generateSecret(desKey);//生成密钥

		cipher.init(Cipher.ENCRYPT_MODE, key2);

		byte[] encryptData = cipher.doFinal(value.getBytes());

		StringBuilder sb = new StringBuilder();
		//格式化
		for (byte b : encryptData) {
			// Masking with 0xFF maps a negative byte into 0..255, so -1 becomes "ff", and a single
			// digit such as "a" is padded to "0a", which gives exactly two characters per byte.
			String temp = Integer.toHexString(b & 0XFF);
			if (temp.length() == 1) {
				sb.append('0');//不足的位数前面补0
			}
			sb.append(temp);//从末尾拼上
		}

		return sb.toString().toUpperCase();
	}

	/**
	 * Des deCrypto
	 *
	 * @param value hex string of the encrypted data
	 * @param key   Key
	 * @return String
	 */
	@SneakyThrows
	public static String desDecrypt(String value, String key) {
		DESKeySpec desKey = new DESKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = null;
		Cipher cipher = null;
		try {
			keyFactory = SecretKeyFactory.getInstance("DES");
			cipher = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			Logger.errorWithTrace(e, "Des deCrypto error");
		}

		SecretKey key2 = keyFactory.generateSecret(desKey);

		cipher.init(Cipher.DECRYPT_MODE, key2);

		// Each pair of hex characters becomes one byte, so "0A1F" becomes {10, 31}; the input must
		// have the even length that desEncrypt produces.
		byte[] temp = new byte[value.length() / 2];

		for (int i = 0, len = value.length(); i < len; i += 2) {
			temp[i / 2] = (byte) Integer.parseInt(value.substring(i, i + 2), 16);
		}

		byte[] decryptData = cipher.doFinal(temp);

		// Uses the platform default charset, matching the value.getBytes() call in desEncrypt.
		return new String(decryptData);
	}
}
