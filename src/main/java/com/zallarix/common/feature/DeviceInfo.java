/*
 * Reads the telephony device identifier, returning null instead of throwing when the service
 * lookup or the identifier call fails in any way.
 */
package com.zallarix.common.feature;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = manager.getDeviceId();
            return deviceId;
        } catch (Throwable e) {
            return null;
        }
    }
}
