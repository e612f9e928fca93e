package com.zallarix.zmgamesdk.core.misc.pinyin;

import android.content.Context;

/**
 * Index 0 is the full spelling; index 1 is the first letter of each character's spelling.
 */
interface PinyinConverter {

    /**
     * @param text 中文字
     * @return 0- 全拼 1- 头字母拼
     */
    String[] getPinyin(Context context, String text);
}
