/*
 * Static entry points that send chat text to SensitiveWordFilter. The check methods report whether
 * the text contains a listed word or number, and the filter methods return it with matches masked.
 * The HyZb variants use hyZbTrie and hyCsmTrie, and the Hy variants use publicTrie and csmTrie.
 * initSensitiveWords must run first so the bundled tries load on a background thread. Until they
 * load, the checks show a toast and answer true.
 */
package com.zallarix.zmgamesdk.k;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.archive.backup.ArchiveManager;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.IOException;

public class SensitiveWordDispatcher {

    public static void initSensitiveWords() {
        SensitiveWordFilter.getInstance().loadTrieAsync();
    }

    /**
     * Empty or null text counts as clean. Text checked before loading completes is reported as
     * sensitive, so it is blocked rather than let through.
     */
    public static boolean checkSensitiveHyZb(String s){
        Logger.debug("SensitiveWordDispatcher checkContainSensitiveWordByHyZb");
        if(TextUtils.isEmpty(s)){
            return false;
        }else if(!SensitiveWordFilter.getInstance().isLoaded()){
            ArchiveManager.showToast(R.string.sensitive_no_init);
            return true;
        }
        Logger.debug("SensitiveWordDispatcher start checkContainSensitiveWordByHyZb");
       return SensitiveWordFilter.getInstance().containsSensitiveHyZb(s);

    }

    /**
     * If any character has a table mapping, it runs filterHyZb on the converted text and copies the
     * masks back onto the original characters. Otherwise it masks only once the tries are loaded,
     * and returns the text unchanged before that.
     */
    public static String filterByHyZb(String s){
        Logger.debug("SensitiveWordDispatcher filterSensitiveWordByHyZb");
        if(!TextUtils.isEmpty(s)) {
            if(hasConvertibleChar(s)) {
                String converted = convertChars(s);
                String filtered = SensitiveWordFilter.getInstance().filterHyZb(converted);
                // The copy-back works by index only because convert and each masking step keep the
                // string length unchanged.
                s = applyMask(s, filtered);
            }else if(SensitiveWordFilter.getInstance().isLoaded()){
                Logger.debug("SensitiveWordDispatcher start filterSensitiveWordByHyZb");
                s = SensitiveWordFilter.getInstance().filterHyZb(s);
            }
        }
        return s;
    }


    /**
     * Same gating as checkSensitiveHyZb, but it matches against publicTrie and csmTrie.
     */
    public static boolean checkSensitiveHy(String s){
        Logger.debug("SensitiveWordDispatcher checkContainSensitiveWordByHy");
        if(TextUtils.isEmpty(s)){
            return false;
        }else if(!SensitiveWordFilter.getInstance().isLoaded()){
            ArchiveManager.showToast(R.string.sensitive_no_init);
            return  true;
        }
        Logger.debug("SensitiveWordDispatcher start checkContainSensitiveWordByHy");
        return SensitiveWordFilter.getInstance().containsSensitiveHy(s);

    }

    /**
     * Mirrors filterByHyZb. If the text has a mapped character, it filters even before loading. At
     * that point publicTrie is still an empty map, so only server words and listed numbers get
     * masked.
     */
    public static String filterByHy(String s){
        Logger.debug("SensitiveWordDispatcher filterSensitiveWordByHy");
        if(!TextUtils.isEmpty(s)) {
            if(hasConvertibleChar(s)) {
                String converted = convertChars(s);
                String filtered = SensitiveWordFilter.getInstance().filterHy(converted);
                s = applyMask(s, filtered);
            }else if(SensitiveWordFilter.getInstance().isLoaded()){
                Logger.debug("SensitiveWordDispatcher start filterSensitiveWordByHy");
                s = SensitiveWordFilter.getInstance().filterHy(s);
            }
        }
        return s;
    }

    /**
     * Any exception other than IOException propagates to the caller. Otherwise result always holds
     * either the converted text or s, never the initial empty string.
     */
    private static String convertChars(String s) {
        String result = "";

        try {
            // CharConverter rethrows a failed table read unchecked; this lets the IOException be caught here
            if (false) {
                throw (IOException) null;
            }
            result = CharConverter.getInstance().convert(s);
        } catch (IOException localIOException) {
            result = s;
        }
        return result;
    }

    /**
     * If the table load fails with an IOException, this answers true. The text then goes down the
     * conversion path, which asks CharConverter for its instance again.
     */
    private static boolean hasConvertibleChar(String s) {
        boolean flag = true;
        try {
            // CharConverter rethrows a failed table read unchecked; this lets the IOException be caught here
            if (false) {
                throw (IOException) null;
            }
            flag = CharConverter.getInstance().containsMapped(s);
        } catch (IOException localIOException) {
            flag = true;
        }
        return flag;
    }

    /**
     * Reads maskChars at the same indexes as origChars, so mask must be at least as long as orig.
     * Example: orig "Ab" converted to "ab" and filtered to "**" yields "**". Unmasked positions
     * keep the original, unconverted characters.
     */
    private static String applyMask(String orig, String mask) {
        char[] origChars = orig.toCharArray();
        char[] maskChars = mask.toCharArray();

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < origChars.length; i++) {
            if (SensitiveWordUtil.MASK_CHAR == maskChars[i]) {
                buf.append(SensitiveWordUtil.MASK_CHAR);
            } else {
                buf.append(origChars[i]);
            }
        }

        return buf.toString();
    }

}
