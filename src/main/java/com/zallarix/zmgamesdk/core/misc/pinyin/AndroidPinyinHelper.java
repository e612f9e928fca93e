package com.zallarix.zmgamesdk.core.misc.pinyin;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.DebugLog;

/**
 * 逐字转换为拼音，返回全拼和首字母
 */
class AndroidPinyinHelper implements PinyinConverter {


    /**
     * Characters that are not Chinese pass through unchanged.
     */
    private static String convertChar(Context context, char c) {
        return PinyinHelper.isChineseChar(c) ? com.b.b_2.a(context, c) : String.valueOf(c);
    }

    @Override
    public String[] getPinyin(Context context, String zhongwen) {

        if (context == null) {
            DebugLog.error("Pinyin4AndroidHelper.getPinyin: context is null!");
            return new String[]{"", ""};
        }
        if (TextUtils.isEmpty(zhongwen)) {
            if (zhongwen == null) {
                DebugLog.error("Pinyin4AndroidHelper.getPinyin: hanzi is null!");
            }
            return new String[]{"", ""};
        }
        int length = zhongwen.length();
        String allPinyin = "";
        String firstPinyin = "";
        // Stops at the first character that gives null or empty, keeping what was built so far.
        // Example: "ab" gives {"ab", "ab"}.
        for (int i = 0; i < length; i++) {
            char ch = zhongwen.charAt(i);
            String pinyinResult = convertChar(context, ch);
            if (pinyinResult == null || pinyinResult.length() == 0) {
                break;
            } else {
                allPinyin = allPinyin + pinyinResult;
                firstPinyin = firstPinyin + pinyinResult.charAt(0);
            }
        }
        // Lowercase and trim apply to the joined result, so only whitespace at the two ends is
        // dropped.
        allPinyin = allPinyin.toLowerCase();
        firstPinyin = firstPinyin.toLowerCase();
        return new String[]{allPinyin.trim(), firstPinyin.trim()};
    }

}
