package com.zallarix.zmgamesdk.core.misc;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * String helpers of the SDK: JSON from key/value pairs, values written out for the log, safe
 * text, password checks, and styled text (coloured, clickable, joined).
 */
public class JsonBuilder {

    /** A JSON object from alternating keys and values; a key without a value is dropped. */
    public static JSONObject build(Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                Object value = keyValues[i + 1];
                Object wrapped = JSONObject.wrap(value);
                json.put(String.valueOf(keyValues[i]), wrapped != null ? wrapped : String.valueOf(value));
            } catch (JSONException e) {
                // A NaN or infinite number is left out.
            }
        }
        return json;
    }

    /** The list as a JSON array; null stays null. */
    public static JSONArray fromList(Collection<?> list) {
        return list == null ? null : new JSONArray(list);
    }

    /** A value written out for the log: arrays, collections and maps as JSON, others by toString. */
    public static String toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return String.valueOf(wrapped != null ? wrapped : value);
    }

    /** An account name for the log: its first and last two characters, the rest as '*'. */
    public static String mask(Object value) {
        if (value == null) {
            return "null";
        }
        String text = value.toString();
        if (text.length() <= 4) {
            return text.replaceAll(".", "*");
        }
        StringBuilder sb = new StringBuilder(text.substring(0, 2));
        for (int i = 4; i < text.length(); i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - 2)).toString();
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Text safe to show or send: "" for null, and characters that UTF-8 cannot carry (lone
     * surrogates) replaced.
     */
    public static String encode(String text) {
        return text == null ? "" : new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /** The lowercase hex MD5 of the text's UTF-8 bytes; null is taken as "". */
    public static String md5(String text) {
        return Md5Utils.md5Hex(text == null ? "" : text);
    }

    /** Whether a password holds anything but printable ASCII (spaces, Chinese, emoji...). */
    public static boolean containsIllegalChars(String password) {
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c <= ' ' || c > '~') {
                return true;
            }
        }
        return false;
    }

    public static CharSequence concat(CharSequence... parts) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (CharSequence part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb;
    }

    /**
     * The text in the colour, underlined if asked; with a listener it is a link (the TextView
     * needs a link movement method).
     */
    public static CharSequence clickableText(CharSequence text, final int color, final boolean underline, final View.OnClickListener listener) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** The text with the characters from start to end (exclusive) in the colour. */
    public static SpannableString highlight(CharSequence text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

}
