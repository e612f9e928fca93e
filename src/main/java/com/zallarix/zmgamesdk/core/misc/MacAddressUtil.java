/*
 * Finds the device's Wi-Fi MAC address by trying three sources in turn: WifiManager connection
 * info, the wlan0 network interface, and the wlan0 address file under /sys. A result is accepted
 * only if it is non-empty and differs from 02:00:00:00:00:00, the value Android reports when the
 * real address is hidden. Failures are swallowed and the next source is tried. If all three fail,
 * that placeholder is returned, and getMacAddressCompact strips its colons to a 12-character form.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

@SuppressWarnings("deprecation")
public class MacAddressUtil {

    /**
     * 获取Mac地址，增加多种方式以提高成功率
     * @return 02:00:00:00:00:00 or xx:xx:xx:xx:xx:xx
     */
    public static String getMacAddress(Context context) {
        // Each source may throw or return null; the exception is ignored so control falls through
        // to the next source.
        String macAddress = null;
        try {
            macAddress = readMacFromWifiInfo(context);
        } catch (Exception ignore) {
        }
        if (isValidMac(macAddress)) {
            return macAddress;
        }
        try {
            macAddress = readMacFromInterface();
        } catch (Exception ignore) {
        }
        if (isValidMac(macAddress)) {
            return macAddress;
        }

        try {
            macAddress = readMacFromSysFile();
        } catch (Exception ignore) {
        }
        if (isValidMac(macAddress)) {
            return macAddress;
        }
        return "02:00:00:00:00:00";
    }

    @NonNull
    public static String getMacAddressCompact(Context context){
        // getMacAddress never returns null, because every path ends in an accepted address or the
        // fallback, so the split needs no null check.
        String str = getMacAddress(context);
        str = TextUtils.join("", str.split(":"));
        // A value that is not six two-digit groups gives a length other than 12 and is replaced by
        // the compact fallback.
        if(str.length() != 12){
            str = "02:00:00:00:00:00";
            str = TextUtils.join("", str.split(":"));
        }
        return str;
    }

    private static boolean isValidMac(String macAddress) {
        return !TextUtils.isEmpty(macAddress) && !"02:00:00:00:00:00".equals(macAddress);
    }

    /**
     * 通过 {@link WifiManager} 获取Mac地址
     */
    @SuppressLint("HardwareIds")
    private static String readMacFromWifiInfo(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        return wifiInfo == null ? null : wifiInfo.getMacAddress();
    }

    private static String readMacFromInterface() throws SocketException {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Only the interface named wlan0, in any letter case, is considered; if there is none,
            // the loop ends and null is returned.
            if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                continue;
            }
            byte[] macBytes = networkInterface.getHardwareAddress();
            if (macBytes == null) {
                return null;
            }

            StringBuilder res1 = new StringBuilder();
            for (byte b : macBytes) {
                // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A and 0xFF
                // give "0A:FF:". The trailing colon is removed below.
                res1.append(String.format("%02X:", b));
            }

            if (res1.length() > 0) {
                res1.deleteCharAt(res1.length() - 1);
            }
            return res1.toString();
        }
        return null;
    }

    /**
     * 读取系统文件 {@code /sys/class/net/wlan0/address}
     */
    private static String readMacFromSysFile() throws IOException {
        File file = new File("/sys/class/net/wlan0/address");
        // The whole file is read and trimmed, which drops any trailing newline.
        if (file.exists() && file.canRead()) {
            StringWriter writer = new StringWriter();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                IoUtil.copy(reader, writer);
            } finally {
                IoUtil.close(reader);
                IoUtil.close(writer);
            }
            return writer.toString().trim();
        }
        return null;
    }

}
