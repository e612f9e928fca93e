/*
 * An EditText that polices its own content on every edit. One watcher records whether the text
 * holds any non-whitespace character and calls onTextChanged2 on each listener. A second watcher
 * enforces a length cap and an emoji cap, rewrites "#digits" tokens that EmojiParser recognises,
 * runs the plain text between them through the SDK's sensitive-word filter once that filter is
 * ready, and then calls onTextFiltered. Edits over either cap are undone by restoring the text
 * captured just before the change.
 */
package com.zallarix.zmgamesdk.core.friend.bar;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.EmojiParser;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CCEditText extends EditText {

    public interface TextChangeListener {
        void onTextFiltered();

        void onTextChanged2();
    }

    /**
     * Notified in the order they were added. The list is created in init, and all three
     * constructors call init before any listener can be added.
     */
    private List<TextChangeListener> listeners;
    private Context context = null;
    /**
     * Public and static, so every instance shares them. init sets them back to 5 and 50, which
     * overwrites any earlier assignment whenever another CCEditText is built.
     */
    public static int MAX_EMOJI_COUNT = 5;
    public static int MAX_TEXT_LENGTH = 50;
    /**
     * Set by the first watcher: it is true only when the trimmed text is non-empty, so text of
     * only spaces counts as no text.
     */
    private boolean hasText = false;

    public CCEditText(Context context) {
        super(context);
        init(context);
    }

    public CCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CCEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void addListener(TextChangeListener listener) {
        listeners.add(listener);
    }

    private void init(final Context context) {
        listeners = new LinkedList<CCEditText.TextChangeListener>();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().trim().length() > 0) {
                    hasText = true;
                } else {
                    hasText = false;
                }
                for (TextChangeListener listener : listeners) {
                    listener.onTextChanged2();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.context = context;
        MAX_EMOJI_COUNT = 5;
        MAX_TEXT_LENGTH = 50;

        addTextChangedListener(new TextWatcher() {
            private Pattern emojiPattern = Pattern.compile("#\\d+");
            // Reused across edits. It is cleared at the start of each pass, so it holds only the
            // output of the current edit.
            private SpannableStringBuilder builder = new SpannableStringBuilder();
            String lastText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before the edit. The cap checks below restore it, so an
                // over-limit paste or emoji is rejected whole rather than truncated.
                lastText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pre = s.toString();
                String curText = "";
                StackLogger.info("CCEditText last text is " + lastText);
                StackLogger.info("CCEditText pre text is " + pre);
                builder.clear();
                Matcher m = emojiPattern.matcher(pre);
                // The length cap counts UTF-16 chars of the raw text before any rewriting. With
                // the cap at 50, a 51-char result is rolled back to lastText, and no listener gets
                // onTextFiltered.
                if (pre.length() > MAX_TEXT_LENGTH) {
                    ToastUtil.show(CCEditText.this.context
                            .getString(R.string.text_num_greater_than_max));

                    replaceText(lastText);
                    return;
                }
                int index = 0;
                String emojStr;
                int emojiCount = 0;
                while (m.find()) {
                    emojStr = m.group();
                    StackLogger.info("CCEditText m is " + emojStr);

                    String emojIndex = EmojiParser.parse(emojStr);
                    StackLogger.info("CCEditText emojIndex is " + emojIndex);
                    // When EmojiParser does not recognise a token it returns null, so the token is
                    // not counted and stays inside the next plain segment, where it is filtered as
                    // ordinary text.
                    if (emojIndex != null) {
                        emojiCount++;
                        if (emojiCount > MAX_EMOJI_COUNT) {
                            ToastUtil
                                    .show(CCEditText.this.context
                                            .getString(R.string.face_num_greater_than_max));

                            replaceText(lastText);
                            return;
                        }

                        curText = pre.substring(index, m.start());
                        StackLogger.info("CCEditText curText is " + curText);
                        // The next segment starts at the match end pulled back by the length
                        // difference between the token and its replacement. When both have the
                        // same length, i is 0 and the next segment starts right after the match.
                        int i = emojStr.length() - String.valueOf(emojIndex).length();
                        index = m.end() - i;
                        if (ZMGameSDK.defaultSDK().isInitSensitiveWordFinish()) {
                            curText = ZMGameSDK.defaultSDK()
                                    .filterSensitiveWordByPubLib(curText);
                        }
                        StackLogger.info("CCEditText SensitiveWordFinish is " + curText);
                        builder.append(curText).append(emojIndex);

                    }
                }
                // This is the tail after the last handled token. With no matches, index is still 0
                // and the whole text is filtered as one segment.
                curText = pre.substring(index);
                StackLogger.info("CCEditText last curText is " + curText);

                if (ZMGameSDK.defaultSDK().isInitSensitiveWordFinish()) {
                    curText = ZMGameSDK.defaultSDK().filterSensitiveWordByPubLib(curText);
                }
                StackLogger.info("CCEditText last SensitiveWordFinish is " + curText);
                builder.append(curText);

                // Writes back only when filtering changed something, so an unchanged edit leaves
                // the user's cursor where it is.
                if (!builder.toString().equals(pre)) {
                    replaceText(builder.toString());
                }
                for (TextChangeListener listener : listeners) {
                    listener.onTextFiltered();
                }
            }

            // Detaches this watcher around setText so the rewrite does not start another filtering
            // pass, then puts the cursor at the end. The first watcher stays attached, so it still
            // updates hasText and calls onTextChanged2.
            public void replaceText(String newStr) {
                CCEditText.this.removeTextChangedListener(this);
                CCEditText.this.setText(newStr);
                CCEditText.this.setSelection(newStr.length());
                CCEditText.this.addTextChangedListener(this);
            }
        });
    }

    /**
     * Goes through both watchers, so hasText becomes false and listeners are told.
     */
    public void clear() {
        setText("");
    }

    public boolean hasText() {
        return hasText;
    }
}
