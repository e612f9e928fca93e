/*
 * Static entry point for pinyin conversion: setContext stores the context that getPinyin hands to
 * a single AndroidPinyinHelper, and isChineseChar is the test that helper uses to decide which
 * characters to convert.
 */
package com.zallarix.zmgamesdk.core.misc.pinyin;

import android.content.Context;

public class PinyinHelper {

    private static PinyinConverter converter = new AndroidPinyinHelper();

    /**
     * Stays null until setContext runs; until then getPinyin returns two empty strings.
     */
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static String[] getPinyin(String string) {
        return converter.getPinyin(appContext, string);
    }

    // 判断一个字符是否是中文
    public static boolean isChineseChar(char c) {
        // Widened to int so the switch can compare numeric code points.
        int i = c;
        // The listed code points always return false. All of them fall outside the range
        // below anyway.
        switch (i) {
            case  183:
            case  215:
            case  0x2014:
            case  0x2018:
            case  0x2019:
            case  0x201c:
            case  0x201d:
            case  0x2026:
            case 12289:
            case 12290:
            case 12298:
            case 12299:
            case 12304:
            case 12305:
            case 65281:
            case 65283:
            case 65285:
            case 65286:
            case 65288:
            case 65289:
            case 65291:
            case 65292:
            case 65293:
            case 65296:
            case 65297:
            case 65298:
            case 65299:
            case 65300:
            case 65301:
            case 65302:
            case 65303:
            case 65304:
            case 65305:
            case 65306:
            case 65307:
            case 65309:
            case 65311:
            case 65312:
            case 65371:
            case 65372:
            case 65373:
            case 65374:
            case 65509:
                return false;
            default:
                // 0x4E00 to 0x9FA5 lies within the CJK Unified Ideographs block, e.g. 0x4E00
                // returns true and 'A' (65) returns false; characters outside it pass through
                // AndroidPinyinHelper unconverted.
                return (i >= 0x4e00 && i <= 0x9fa5);// 根据编码范围判断
        }
    }
}
