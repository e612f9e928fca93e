/*
 * Limits text typed into an Android input to a length budget, optionally counting each Chinese
 * character as two. filter works out the room left in the destination, measures the incoming text
 * with getByteLength, and on overflow either rejects the input or keeps a shortened prefix
 * produced by truncate.
 */
package com.zallarix.zmgamesdk.account.callback2;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.pinyin.PinyinHelper;

public class ByteLengthFilter implements InputFilter {
    /**
     * 是否允许部分输入
     */
    private boolean allowPartial = false;

    /**
     * 长度上限
     */
    private int maxLength = Integer.MAX_VALUE;
    /**
     * 中文字符是否按两个长度计算
     */
    private boolean chineseCountsTwo = false;

    private OverflowListener listener = null;

    public ByteLengthFilter(int maxLength, boolean allowPartial, boolean chineseCountsTwo) {
        this.maxLength = maxLength;
        this.allowPartial = allowPartial;
        this.chineseCountsTwo = chineseCountsTwo;
    }

    @Override
    public CharSequence filter(CharSequence source,
                               int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
        if (!TextUtils.isEmpty(source)) {
            // Room left is the limit minus the current length, plus the span being replaced. For
            // example, maxLength 10 and a dest of 8 chars with nothing selected leaves 2.
            int availableLength = maxLength - getByteLength(dest)
                    + getByteLength(dest.subSequence(destStart, destEnd));

            int inputLength = getByteLength(source);

            int overflowLength = inputLength - availableLength;

            if (overflowLength > 0) {
                // With allowPartial, typing "xyz" into that room of 2 gives overflow 1 and keeps
                // "xy". Otherwise the whole input is dropped by returning an empty string.
                CharSequence result = allowPartial ? truncate(source, sourceStart, overflowLength) : "";
                if (listener != null) {
                    listener.onOverflow(overflowLength);
                }
                return result;
            }
        }

        // Empty input, such as a deletion, passes through unchanged, and so does input that fits.
        return source;
    }

    private int getByteLength(CharSequence source) {
        int count = 0;
        if (source != null) {
            if (!chineseCountsTwo) {
                count = source.length();
            } else {
                for (int i = 0; i < source.length(); i++) {
                    count += (PinyinHelper.isChineseChar(source.charAt(i)) ? 2 : 1);
                }
            }
        }

        return count;
    }

    private CharSequence truncate(CharSequence source, final int sourceStart, int overflowLength) {

        CharSequence s = null;
        if (source != null) {
            if (!chineseCountsTwo) {
                s = source.subSequence(sourceStart, source.length() - overflowLength);
            } else {
                // 从末尾逐字符裁掉超出部分
                int index;
                // Walks back from the end, subtracting each char's weight until the overflow is
                // covered. For "ab中" with overflow 1, the 中 alone covers it at index 2, so
                // subSequence excludes it and the result is "ab".
                for (index = source.length() - 1; index >= sourceStart; --index) {
                    overflowLength -= (PinyinHelper.isChineseChar(source.charAt(index)) ? 2 : 1);
                    if (overflowLength <= 0) {
                        break;
                    }
                }
                if (index < sourceStart) {
                    index = sourceStart;
                }
                s = source.subSequence(sourceStart, index);
            }
        }
        return s;
    }

    /**
     * 溢出监听器
     */
    public interface OverflowListener {
        /**
         * input有内容超出范围的回调
         *
         * @param overflow 超出范围长度
         */
        void onOverflow(int overflow);
    }
}
