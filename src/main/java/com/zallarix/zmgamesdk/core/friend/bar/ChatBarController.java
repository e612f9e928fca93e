/*
 * Drives a chat input bar built from a supplied view: a CCEditText, an emoji-panel toggle, a
 * hold-to-talk record button, a send button and a clear button. Mode 2 shows the soft keyboard and
 * hides the emoji panel, and mode 3 does the reverse. Touching the field, pressing the face button
 * or calling setMode switches between them. Text reaches chatSession.send through sendMessage,
 * while the send and clear buttons follow the text through onTextChanged2. setChatSession must be
 * called first, because sendMessage does nothing while no session is set.
 */
package com.zallarix.zmgamesdk.core.friend.bar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.audio.VoiceRecordController;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMsgManager;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.EmojiManager;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.EmotionPanelListener;
import com.zallarix.zmgamesdk.core.misc.LifecycleInitializer;
import com.zallarix.zmgamesdk.core.misc.PermissionHelper;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.report.ReportSession;

public class ChatBarController implements CCEditText.TextChangeListener, EmotionPanelListener {
    private View rootView;
    private CCEditText editText;
    private ImageButton faceButton;
    private ImageButton recordButton;
    private View sendButton;
    private Activity activity;
    private RelativeLayout faceLayout;
    private View clearButton;
    private ChatMsgManager chatSession;
    private VoiceRecordController recorder;
    private EmojiManager emojiManager;
    /**
     * Holds 2 or 3. It starts at 2 through a plain assignment, not setMode, so building the
     * controller does not open the keyboard.
     */
    private int mode;
    /**
     * Raw screen Y that splits a recording drag into a keep zone above and a cancel zone below.
     */
    private int recordThresholdY = 0;

    public ChatBarController(View root) {
        clearButton = null;
        activity = ZMGameSDK.defaultSDK().getActivity();

        rootView = root;
        editText = (CCEditText) rootView.findViewById(R.id.edit_msg);
        faceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_face);
        faceButton = (ImageButton) rootView.findViewById(R.id.ibtn_face);
        recordButton = (ImageButton) rootView.findViewById(R.id.ibtn_record);
        sendButton = rootView.findViewById(R.id.btn_send);
        clearButton = rootView.findViewById(R.id.layout_clear);

        emojiManager = EmojiManager.getInstance();
        emojiManager.addListener(this);
        emojiManager.hidePanel();

        recorder = new VoiceRecordController();
        recorder.setChatBar(this);

        // One sixth of the screen height in integer math, e.g. 1920 * 1 / 6 = 320 px from the top.
        recordThresholdY = LifecycleInitializer.getScreenHeight() * 1 / 6;
        // The initial enabled state comes from CCEditText.hasText. Later changes arrive through
        // onTextChanged2.
        sendButton.setEnabled(editText.hasText());

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == editText) {
                    emojiManager.hidePanel();
                    faceButton.setImageResource(R.drawable.new_face);
                } else if (v == faceButton) {
                    // The face button toggles between keyboard and emoji panel. In any other mode
                    // it does nothing.
                    if (mode == 2) {
                        setMode(3);
                    } else if (mode == 3) {
                        setMode(2);
                    }
                } else if(v == recordButton) {
                    // ignore
                } else if (v == sendButton) {
                    // Sending is blocked with a toast when the first "&"-separated field of the
                    // session key is "100". This is checked only while room chat is closed.
                    if(SDKCore.getInstance().isRoomChatClosed()) {
                        Logger.debug("send btn click" + getChatKey());
                        if("100".equals(getChatKey().split("&")[0])) {
                            ToastUtil.show(R.string.zm_sdk_close_chat);
                            return;
                        }
                    }
                    // While a report session is enabled, sending is blocked and the session's
                    // reason is shown instead.
                    if(ReportSession.getInstance().isEnabled()){
                        ToastUtil.show(ReportSession.getInstance().getReason());
                        return;
                    }
                    sendMessage();


                }
            }
        };

        editText.addListener(this);
        editText.setOnClickListener(clickListener);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the field switches to keyboard mode. Returning false lets the
                // EditText still handle the touch, so focus, cursor placement and the click
                // listener keep working.
                setMode(2);
                return false;
            }
        });
        editText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        StackLogger.info("actionID =" + actionId + " ; event code"
                                + (event != null ? event.getKeyCode() : "null"));

                        // The IME send action or an Enter key event calls sendMessage directly.
                        // This path does not apply the room-chat and report checks that the send
                        // button applies.
                        if ((actionId == EditorInfo.IME_ACTION_SEND)
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            sendMessage();
                            return true;
                        }
                        return false;
                    }
                });

        faceButton.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            // Keeps the permission result from ACTION_DOWN, so the rest of the same gesture drives
            // the recorder only when startRecording was called.
            private boolean hasPermission = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a voice call is in progress, every touch only shows a hint.
                if (SDKCore.getInstance().getRtvManager().getAudioSession().isSessionBeing()) {
                    ToastUtil.show(R.string.zm_sdk_rtv_ing_record_msg_hint);
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            resetInput();
                            hasPermission = PermissionHelper.hasPermission();
                            if (!hasPermission) {
                                // Without permission, only a request is made and this gesture
                                // records nothing. Because permission is checked only on
                                // ACTION_DOWN, the user has to press again after it is granted.
                                PermissionHelper.getInstance().request(null);
                            } else {
                                recorder.startRecording();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (hasPermission) {
                                recorder.stopRecording(false);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (hasPermission) {
                                // Dragging below the threshold marks the recording for cancel, and
                                // dragging back above clears the mark. With a 320 px threshold,
                                // rawY 500 sets the cancel state and rawY 200 clears it.
                                if (event.getRawY() > recordThresholdY) {
                                    recorder.updateCancelState(true);
                                } else {
                                    recorder.updateCancelState(false);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            if (hasPermission) {
                                recorder.cancelRecording();
                            }
                            break;
                    }
                }
                // Consuming every event keeps the button's own click handling from running, so
                // touches never reach the record branch of the click listener.
                return true;
            }
        });

        mode = 2;
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the CCEditText watchers, which through onTextChanged2
                // hide this button and disable send.
                editText.setText("");
            }
        });
    }

    public void setChatSession(ChatMsgManager session) {
        chatSession = session;
    }

    public String getChatKey() {
        return chatSession.getSessionKey();
    }

    /**
     * Values other than 2 and 3 are stored but change nothing on screen.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 2:
                showKeyboard();
                emojiManager.hidePanel();
                faceButton.setImageResource(R.drawable.new_face);
                break;
            case 3:
                hideKeyboard();
                emojiManager.showPanel();
                faceButton.setImageResource(R.drawable.btn_chat_bar_input);
                break;
        }
    }

    public void showKeyboard() {
        // The field is made focusable again because hideSoftInput clears its focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard() {
        hideSoftInput(editText);
    }

    /**
     * Clears focus first, then hides the keyboard using the window token of the given view.
     */
    public void hideSoftInput(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public CCEditText getEditText() {
        return editText;
    }

    public void sendMessage() {

        // hasText ignores whitespace, so text of only spaces is never sent, even though
        // onTextChanged2 enables the send button for it.
        if (!editText.hasText() || chatSession == null) {
            return;
        }

        // The text is cleared only when send reports success, so a failed send leaves the message
        // in place for another try.
        if (chatSession.send(editText.getText().toString())) {
            editText.clear();
        }
    }

    @Override
    public void onTextChanged2() {
        // Uses the untrimmed text, unlike hasText, so whitespace alone enables send and shows the
        // clear button.
        if (TextUtils.isEmpty(editText.getText().toString())){
            sendButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        } else {
            sendButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextFiltered() {

    }

    @Override
    public void deleteLastChar() {
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            // Removes one code point. setText runs the CCEditText watchers again, so the
            // shortened text is re-filtered before the cursor is put back at the end.
            editText.setText(text.substring(0, text.offsetByCodePoints(text.length(), -1)));
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Closes both the keyboard and the emoji panel before a recording starts, without changing
     * mode.
     */
    public void resetInput() {
        hideKeyboard();
        emojiManager.hidePanel();
    }

    /**
     * Repeats the constructor's EmojiManager setup: it fetches the current singleton, registers
     * this controller as its listener and hides its panel.
     */
    public void reattachEmojiManager() {
        emojiManager = EmojiManager.getInstance();
        emojiManager.addListener(this);
        emojiManager.hidePanel();
    }
}
