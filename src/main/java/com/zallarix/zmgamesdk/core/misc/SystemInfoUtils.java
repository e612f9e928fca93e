/*
 * Reads device identifiers: the device id comes from KeyStoreCipher, and the IMSI from the
 * TelephonyManager system service.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zallarix.zmgamesdk.core.misc.checksum.KeyStoreCipher;

/**
 * Telephony identifiers of the device; null when the system gives none (or denies them).
 */
public class SystemInfoUtils {

    public static String getDeviceId(Context context) {
        return KeyStoreCipher.getDeviceId(context);
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null service gives null. getSubscriberId can throw SecurityException when the
            // phone-state permission is missing, and the catch turns that into null as well.
            return tel == null ? null : tel.getSubscriberId();
        } catch (Exception e) {
            DebugLog.Logger.error("getImsi " + e.getMessage());
            return null;
        }
    }
}
