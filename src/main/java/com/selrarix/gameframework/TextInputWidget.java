package com.selrarix.gameframework;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Text input widget for text input in games.
 */
public class TextInputWidget extends EditText
{
    private int m_maxCharacterCount;
    private String m_allowedChars;

    /**
     * Rejects any insertion once dest is at the limit. Empty sources, such as deletions, always
     * pass.
     */
    private InputFilter unicodeLengthFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            if(end - start == 0)
            {
                return null;
            }

            // Getting the current amount of unicode characters.
            int keptUnicodeCharacters = 0;

            if(dest != null && dest.length() > 0)
            {
                String sub = dest.toString();
                // With m_maxCharacterCount 10, a 9-char dest accepts and a 10-char dest rejects.
                keptUnicodeCharacters = sub.codePointCount(0, sub.length()) - sub.codePointCount(dstart, dend);
            }

            int available = m_maxCharacterCount - keptUnicodeCharacters;
            String srcString = source.toString();
            //.. and checking if it doesn't exceed the maximum of characters allowed.
            if(srcString.codePointCount(start, end) > available)
            {
                // Keep only as much of the new text as still fits.
                int keepEnd = available > 0 ? srcString.offsetByCodePoints(start, available) : start;
                StringBuilder keptText = new StringBuilder(srcString.substring(start, keepEnd));
                if (source instanceof Spanned)
                {
                    SpannableString keptSpanned = new SpannableString(keptText);
                    TextUtils.copySpansFrom((Spanned) source, start, keepEnd, null, keptSpanned, 0);
                    return keptSpanned;
                }
                else
                {
                    return keptText;
                }
            }

            // Returning null, so the original text (source) is kept.
            return null;
        }
    };


    /**
     * Keeps only code points found in m_allowedChars; null allows everything. Returns null, which
     * keeps the source unchanged, when nothing was removed.
     */
    private InputFilter unicodeCharFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            StringBuilder filteredSB = new StringBuilder(end - start);
            String srcString =  source.toString();

            int index = start;
            boolean nothingRemoved = true;
            while(index < end)
            {
                // charCount is 2 for a code point above U+FFFF. Such a code
                // point passes only if its whole surrogate pair appears in m_allowedChars.
                int charCount = srcString.codePointAt(index) > 0xFFFF ? 2 : 1;
                CharSequence character = srcString.subSequence(index, index + charCount);
                if (m_allowedChars != null && !m_allowedChars.contains(character))
                {
                    // dont add the character, but flag that we need to return the string
                    nothingRemoved = false;
                }
                else
                {
                    filteredSB.append(character);
                }

                index += charCount;
            }

            if (nothingRemoved)
            {
                return null;
            }
            else
            {
                if (source instanceof Spanned)
                {
                    SpannableString filteredSpanned = new SpannableString(filteredSB);
                    TextUtils.copySpansFrom((Spanned) source, start, filteredSB.length(), null, filteredSpanned, 0);
                    return filteredSpanned;
                }
                else
                {
                    return filteredSB;
                }
            }
        }
    };

    // Object that communicates with native code
    private TextInputNative m_native;

    /**
     * Single line, so Enter does not insert a newline.
     */
    public TextInputWidget(Context context, TextInputNative nativeObject)
    {
        super(context);
        // Keep reference to native object.
        m_native = nativeObject;

        setSingleLine(true);
    }

    /**
     * Replaces any filters installed earlier with exactly these two.
     */
    public void setFilters(
            int maxCharacterCount,
            String allowedChars,
            boolean hasAutoCorrection)
    {
        // Set allowed characters.
        m_allowedChars = allowedChars;

        m_maxCharacterCount = maxCharacterCount;
        setFilters(new InputFilter[] {
                unicodeLengthFilter,
                unicodeCharFilter
        });

        int inputType = InputType.TYPE_CLASS_TEXT;

        // Exactly one of the two flags is always added.
        if (hasAutoCorrection)
        {
            // Enable autocorrect
            inputType = inputType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        }
        else
        {
            // Disable suggestions
            inputType = inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }

        setInputType(inputType);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // Attributes are edited after super so these values override what the base class filled
        // in. imeOptions is OR-ed so bits set by super are kept.
        InputConnection connection = super.onCreateInputConnection(outAttrs);

        // Setting "off" special keyboard capabilities.
        outAttrs.hintText = "";
        outAttrs.initialCapsMode = 0;
        outAttrs.initialSelStart = -1;
        outAttrs.initialSelEnd = -1;
        outAttrs.label = "";

        // Forcing the DONE button (single line) and disabling the extract and fullscreen UI.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;

        return connection;
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        // Returning true lets the input method attach to this view.
        return true;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Only handle the back button.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Check if the key was released while the widget is visible.
            if(event.getAction() == KeyEvent.ACTION_UP && getVisibility() == View.VISIBLE)
            {
                // onKeyPreIme runs before the input method consumes the key, so a back press that
                // dismisses the keyboard still reaches here. Only ACTION_UP while visible
                // notifies, once per press. Returning false keeps normal back-key handling.
                Log.w("keen", "[onKeyPreIme] keyboardClosed");

                // Notify native that the keyboard was closed.
                m_native.onKeyboardClosed();
            }
        }
        // Let the event propagate
        return false;
    }
}
