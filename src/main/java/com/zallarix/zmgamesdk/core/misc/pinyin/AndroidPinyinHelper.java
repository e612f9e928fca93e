/*
 * Implements PinyinConverter with pinyin4j. Each character of the input becomes its first toneless
 * reading when PinyinHelper classes it as Chinese, or stays as it is otherwise, and the pieces are
 * joined into a full spelling plus a string of first letters.
 */
package com.zallarix.zmgamesdk.core.misc.pinyin;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.DebugLog;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 逐字转换为拼音，返回全拼和首字母
 */
class AndroidPinyinHelper implements PinyinConverter {
    /**
     * Shared by all calls; its tone type is set once in the static block before any conversion
     * runs.
     */
    private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    static {
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private static String convertChar(Context context, char c) {
        return PinyinHelper.isChineseChar(c) ? toPinyin(c) : String.valueOf(c);
    }

    /**
     * The first reading of the character, without tone (pinyin4j); null when it has none.
     */
    private static String toPinyin(char c) {
        try {
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            // A null or empty readings array becomes null, which getPinyin treats as a signal to
            // stop.
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    @Override
    public String[] getPinyin(Context context, String text) {

        if (context == null) {
            DebugLog.error("Pinyin4AndroidHelper.getPinyin: context is null!");
            return new String[]{"", ""};
        }
        if (TextUtils.isEmpty(text)) {
            if (text == null) {
                DebugLog.error("Pinyin4AndroidHelper.getPinyin: hanzi is null!");
            }
            return new String[]{"", ""};
        }
        int length = text.length();
        String allPinyin = "";
        String firstPinyin = "";
        // Conversion stops at the first character with no reading, so both results cover only the
        // text before it; if the first character has none, both are empty. Non-Chinese characters
        // pass through whole and are lowercased afterwards, e.g. "Ab" gives "ab" and "ab".
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            String pinyinResult = convertChar(context, ch);
            if (pinyinResult == null || pinyinResult.length() == 0) {
                break;
            } else {
                allPinyin = allPinyin + pinyinResult;
                firstPinyin = firstPinyin + pinyinResult.charAt(0);
            }
        }
        allPinyin = allPinyin.toLowerCase();
        firstPinyin = firstPinyin.toLowerCase();
        // trim strips whitespace only at the ends, so inner spaces stay in both strings.
        return new String[]{allPinyin.trim(), firstPinyin.trim()};
    }

}
