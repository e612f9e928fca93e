/*
 * Encrypts and decrypts short strings and picks a scheme by API level. On API 24 and above it uses
 * an AES/CBC key in the Android Keystore, on API 19 to 23 an RSA key pair there, in both cases
 * under the given alias. It falls back to DES keyed by the Android ID or the telephony device ID
 * on older devices or when opening the keystore throws. encrypt and decrypt must use the same
 * alias on the same device and API branch, since each reads only the format the other writes. Each
 * public entry point loads the shared static keyStore before any private helper uses it, and most
 * failures end in an empty string.
 */
package com.zallarix.zmgamesdk.core.misc.checksum;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

public class KeyStoreCipher {
	/**
	 * Reassigned and loaded at the start of every public encrypt or decrypt call; the private
	 * keystore helpers rely on that having happened first.
	 */
	private static KeyStore keyStore;
	/**
	 * Holds the IV from the most recent AES encryption in this process; aesKeyStoreDecrypt uses it
	 * only for values without an "iv:" prefix.
	 */
	private static byte[] iv;
	private static String defaultId = "1bec508e";

	public static String encrypt(Context cxt, String alias, String value) {
		// JELLY_BEAN_MR2 is API 18 and M is API 23, so API 23 still takes the RSA branch and AES
		// starts at API 24.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				keyStore = KeyStore.getInstance("AndroidKeyStore");
				keyStore.load(null);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					Logger.debug("use AES enCrypto");
					return aesKeyStoreEncrypt(alias, value);
				} else {
					Logger.debug("use RSA enCrypto");
					return rsaKeyStoreEncrypt(alias, value, cxt);
				}
			} catch (Exception e) {

			}
		}
		// Reached on API 18 or lower, or when getting or loading the keystore throws; the helpers
		// catch their own errors and return "", which is returned as is without reaching this
		// fallback.
		String androidId = getAndroidId(cxt);
		String deviceId = getDeviceId(cxt);
		String enCryptoValue = "";
		try {
			// The Android ID is preferred and the device ID is used only when the Android ID is
			// empty; if both are empty the result stays "", and an ID shorter than 8 bytes makes
			// desEncryptWithKey log the error and return "".
			if (!TextUtils.isEmpty(androidId)) {
				enCryptoValue = desEncryptWithKey(value, androidId);
			} else if (!TextUtils.isEmpty(deviceId)) {
				enCryptoValue = desEncryptWithKey(value, deviceId);
			}
		} catch (Exception e) {

		}
		return enCryptoValue;
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private static String aesKeyStoreEncrypt(String alias, String text) {
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			// The spec is rebuilt on every call, but a key is generated only when the alias is
			// missing, so an existing key keeps its original parameters.
			keyGenerator.init(
					new KeyGenParameterSpec.Builder(alias,
							KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
							.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
							.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
							.setCertificateSubject(new X500Principal("CN=" + alias))
							.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
							.setKeySize(128)
							.setRandomizedEncryptionRequired(false)
							.build());
			if (!keyStore.containsAlias(alias)) {
				keyGenerator.generateKey();
			}

			StringBuilder sb = new StringBuilder();
			Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
			c.init(Cipher.ENCRYPT_MODE, keyStore.getKey(alias, null));
			// The cipher generates the IV, which is both kept in the static field and written in
			// front of the ciphertext as Base64 followed by ':'; NO_WRAP keeps a newline out of
			// the IV part so the separator can be found.
			iv = c.getIV();
			sb.append(Base64.encodeToString(iv, Base64.NO_WRAP)).append(":");
			sb.append(Base64.encodeToString(c.doFinal(text.getBytes()), Base64.DEFAULT));
			return sb.toString();
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return "";
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static String rsaKeyStoreEncrypt(String alias, String text, Context cxt) {
		try {
			Calendar calendar = Calendar.getInstance();
			Calendar endCalendar = Calendar.getInstance();
			// The certificate is valid for one year from the first generation; an existing alias
			// keeps the pair and the validity it already has.
			endCalendar.add(Calendar.YEAR, 1);
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
			keyPairGenerator.initialize(new KeyPairGeneratorSpec.Builder(cxt)
					.setAlias(alias)
					.setSubject(new X500Principal("CN=" + alias))
					.setSerialNumber(BigInteger.TEN)
					.setStartDate(calendar.getTime())
					.setEndDate(endCalendar.getTime())
					.build());
			if (!keyStore.containsAlias(alias)) {
				keyPairGenerator.generateKeyPair();
			}
			// Encrypts with the certificate's public key; rsaKeyStoreDecrypt uses the private key
			// under the same alias. PKCS#1 v1.5 padding limits the plaintext to the modulus length
			// minus 11 bytes, and longer text throws and returns "".
			PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();

			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] bytes = c.doFinal(text.getBytes());
			Logger.debug("enCrypto succeed");
			return Base64.encodeToString(bytes, Base64.DEFAULT);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return "";
	}

	/**
	 * Emits Base64 rather than the hex that DesUtils uses, so only desDecryptWithKey reads its
	 * output.
	 */
	private static String desEncryptWithKey(String tmpValue, String key) {
		String value = "";
		try {
			DESKeySpec desKey = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES");
			SecretKey key2 = keyFactory.generateSecret(desKey);
			cipher.init(Cipher.ENCRYPT_MODE, key2);
			byte[] encryptData = cipher.doFinal(tmpValue.getBytes());
			value = Base64.encodeToString(encryptData, Base64.DEFAULT);
		} catch (Exception e) {
			Logger.errorWithTrace(e, "Des enCrypto error");
			value = "";
		}
		return value;
	}

	/**
	 * Reverses desEncryptWithKey; a wrong key, bad Base64 or bad padding is logged and gives "".
	 */
	public static String desDecryptWithKey(String value, String key) {
		try {
			DESKeySpec desKey = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES");
			SecretKey key2 = keyFactory.generateSecret(desKey);
			cipher.init(Cipher.DECRYPT_MODE, key2);
			byte[] bytes = Base64.decode(value, Base64.DEFAULT);
			byte[] decryptData = cipher.doFinal(bytes);
			return new String(decryptData);
		} catch (Exception e) {
			Logger.errorWithTrace(e, "Des deCrypto error");
			value = "";
		}

		return value;
	}

	public static String decrypt(Context cxt, String alias, String value) {
		// Repeats the API branching of encrypt so that a value goes back through the scheme that
		// produced it on the same device.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				keyStore = KeyStore.getInstance("AndroidKeyStore");
				keyStore.load(null);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					return aesKeyStoreDecrypt(alias, value);
				} else {
					return rsaKeyStoreDecrypt(alias, value);
				}
			} catch (Exception e) {

			}
		}
		// The same ID choice as in encrypt is needed, because the DES key has to match the one
		// used for encryption.
		String androidId = getAndroidId(cxt);
		String deviceId = getDeviceId(cxt);
		String enCryptoValue = "";
		try {
			if (!TextUtils.isEmpty(androidId)) {
				enCryptoValue = desDecryptWithKey(value, androidId);
			} else if (!TextUtils.isEmpty(deviceId)) {
				enCryptoValue = desDecryptWithKey(value, deviceId);
			}
		} catch (Exception e) {

		}
		return enCryptoValue;

	}

	private static String aesKeyStoreDecrypt(String alias, String value) {
		String buffer = "";
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
			// Starts from the static IV, which is set only if this process has already encrypted
			// with AES; values in the "iv:ciphertext" form carry their own IV and still decrypt
			// after a restart.
			byte[] ivBytes = iv;
			int sep = value.indexOf(':');
			if (sep >= 0) {
				// Base64 has no ':', so the first colon splits the value; "QUJD:WFla" gives the IV
				// part "QUJD" and the ciphertext part "WFla".
				ivBytes = Base64.decode(value.substring(0, sep), Base64.DEFAULT);
				value = value.substring(sep + 1);
			}
			c.init(Cipher.DECRYPT_MODE, keyStore.getKey(alias, null), new IvParameterSpec(ivBytes));
			byte[] bytes = Base64.decode(value, Base64.DEFAULT);
			Logger.debug("btx value: " + new String(bytes, "utf-8"));
			// Any failure here, such as a missing IV, a wrong key or bad padding, is swallowed and
			// leaves "".
			buffer = new String(c.doFinal(bytes));
		} catch (Exception e) {

		}
		return buffer;
	}

	private static String rsaKeyStoreDecrypt(String alias, String value) {
		String buffer = "";
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, keyStore.getKey(alias, null));
			byte[] bytes = Base64.decode(value, Base64.DEFAULT);
			buffer = new String(c.doFinal(bytes));
		} catch (Exception e) {

		}
		return buffer;
	}

	public static String getAndroidId(Context context) {
		// Turns an empty ID into null; callers test the result with TextUtils.isEmpty in either
		// case.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(androidId)) {
			return null;
		}
		return androidId;
	}

	/**
	 * @param cxt the cxt info
	 * @return the device info by TelephonyManager
	 */
	public static String getDeviceId(Context cxt) {
		String deviceId = null;

		try {
			TelephonyManager tel = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
			if (tel != null) {
				// Without phone-state permission this call throws a SecurityException, which the
				// catch below logs before null is returned.
				String madeId = tel.getDeviceId();
				if (!TextUtils.isEmpty(madeId)) {
					// An ID made only of zeros or only of asterisks, such as "000000000000000",
					// counts as absent and is never used as a key.
					if (madeId.matches("0+|\\*+")) {
						deviceId = null;
					} else {
						deviceId = madeId;
					}
				}

			}
		} catch (Exception e) {
			Logger.error("getDeviceId " + e.getMessage());
		}

		return deviceId;
	}

	public static String getDefaultId() {
		return TextUtils.isEmpty(defaultId) ? "" : defaultId;
	}
}
