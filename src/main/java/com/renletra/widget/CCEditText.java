package com.renletra.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renletra.widget.bar.ChatFootBar;

/**
 * The reply bar's text field: an emoticon is deleted as a whole, and the bar hears each change.
 */
public class CCEditText extends EditText {
    private ChatFootBar footBar = null;

    public CCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (footBar != null) {
                    footBar.onInputChanged();
                }
            }
        });
    }

    public void setChatFootBar(ChatFootBar footBar) {
        this.footBar = footBar;
    }

    public boolean hasContent() {
        return getText().toString().trim().length() > 0;
    }

    public void clearText() {
        setText("");
    }

    /**
     * Deletes what is before the cursor: one character, or the whole emoticon it ends.
     */
    public void deleteChar() {
        Editable text = getText();
        int end = getSelectionStart();
        if (end <= 0) {
            return;
        }
        int start = end - 1;
        for (ImageSpan span : text.getSpans(start, end, ImageSpan.class)) {
            if (text.getSpanEnd(span) == end) {
                start = Math.min(start, text.getSpanStart(span));
            }
        }
        text.delete(start, end);
    }

    /**
     * Sends the text through the bar; without keepFocus the field gives up its focus.
     */
    public void submit(boolean keepFocus) {
        if (footBar != null) {
            footBar.sendText();
        }
        if (!keepFocus) {
            clearFocus();
        }
    }
}
