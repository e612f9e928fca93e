package com.renletra.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.renletra.album.ImageItem;
import com.renletra.album.PhotoFolder;
import com.renletra.emoticon.EmoticonManager;

/**
 * Builds the text of an emoticon typed into the reply bar: its code, drawn as its picture.
 */
public class SpannableBuilder {
    private static final String KEY = "emoticon";
    private final Context context;

    SpannableBuilder(Context context) {
        this.context = context;
    }

    /**
     * The code text, marked with the emoticon's id.
     */
    public SpannableString createSpan(String id, String text) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new Annotation(KEY, id), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Draws each marked code as its emoticon's picture.
     *
     * @return the text, or null when a mark names no known emoticon
     */
    public SpannableString formatSpan(SpannableString span) {
        EmoticonManager manager = EmoticonManager.getInstance(context);
        for (Annotation mark : span.getSpans(0, span.length(), Annotation.class)) {
            if (!KEY.equals(mark.getKey())) {
                continue;
            }
            PhotoFolder folder = manager.find(Integer.parseInt(mark.getValue()));
            if (folder == null) {
                return null;
            }
            ImageItem image = folder.getCurrentImage();
            Bitmap bitmap = BitmapFactory.decodeByteArray(image.data, 0, image.data.length);
            if (bitmap == null) {
                return null;
            }
            span.setSpan(new ImageSpan(context, bitmap), span.getSpanStart(mark), span.getSpanEnd(mark),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
