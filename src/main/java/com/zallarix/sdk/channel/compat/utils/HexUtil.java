/*
 * Converts a byte array to lowercase hex text, always two characters per byte.
 */
package com.zallarix.sdk.channel.compat.utils;

/**
 * 字节数组转化为十六进制字符串的工具类
 */
public class HexUtil {
	public static  String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            // Values below 0x10 get a leading '0', so byte 0x0a becomes "0a" rather than "a".
            if (b < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }
}
