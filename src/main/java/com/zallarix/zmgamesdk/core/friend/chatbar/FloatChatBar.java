/*
 * Input bar for room chat, added to the activity's content view, with a text field, clear and send
 * buttons and an emotion panel. It switches between keyboard mode 2 and emotion mode 3: setMode
 * sizes the emotion panel to the keyboard height or to its own dimension and swaps the face button
 * icon. ChatMessageView drives the modes through setKeyboardHeight and onKeyboardStateChanged.
 * Sending builds or reuses a ChatMsgManager for the current lobby's chat key, then clears and
 * hides the bar once the send succeeds. A receiver for ACTION_CLOSE_SYSTEM_DIALOGS hides the bar
 * and is unregistered when the owning activity is destroyed.
 */
package com.zallarix.zmgamesdk.core.friend.chatbar;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMsgListener;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMsgManager;
import com.zallarix.zmgamesdk.core.friend.bar.CCEditText;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.EmotionPanel;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.EmotionPanelListener;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;

public class FloatChatBar implements CCEditText.TextChangeListener, EmotionPanelListener {

    private final Activity activity;


    private final CCEditText editText;
    private final View editContainer;
    private final View emotionBarView;
    private View barContainer;
    private View chatBarLayout;
    private ImageButton faceButton;
    // 2: keyboard mode, 3: emotion panel mode
    private int inputMode = 2;
    private EmotionPanel emotionController;
    private View rootView;
    private View clearLayout = null;
    private View sendButton;
    /**
     * Emotion panel height from resources; it also serves as the keyboard height when none has
     * been saved.
     */
    private float emojiWindowHeight;
    private int keyboardHeight;
    /**
     * Changed only by onKeyboardStateChanged, that is, by the keyboard detection in
     * ChatMessageView.
     */
    private boolean keyboardVisible;
    private final ChatMessageView chatBarCallback;


    public FloatChatBar(@NonNull final Activity activity, ChatMessageView callback) {
        this.activity = activity;
        chatBarCallback = callback;
        // The bar lives in the activity's own content view, not in the floating room window, which
        // cannot take focus.
        ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        rootView = activity.getLayoutInflater().inflate(R.layout.sdk_float_chat_bar, null);
        decorView.addView(rootView);
        barContainer = rootView.findViewById(R.id.rl_float_chat_bar);
        chatBarLayout = rootView.findViewById(R.id.ll_float_chat_bar);
        editText = (CCEditText) rootView.findViewById(R.id.edit_msg);
        clearLayout = rootView.findViewById(R.id.layout_clear);
        sendButton = rootView.findViewById(R.id.btn_send);
        faceButton = (ImageButton) rootView.findViewById(R.id.ibtn_face);
        emotionBarView = rootView.findViewById(R.id.chat_emo_bar);
        editContainer = rootView.findViewById(R.id.rl_chat_et);
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In keyboard mode the button only hides the keyboard; the switch to mode 3
                // happens when ChatMessageView reports the keyboard closed. In emotion mode the
                // button returns to keyboard mode.
                if (inputMode == 2) {
                    hideKeyboard(editText);

                } else if (inputMode == 3) {
                    setMode(2);

                }
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the field returns to keyboard mode. Returning false lets the field
                // still handle the touch for focus and caret placement.
                setMode(2);
                return false;
            }
        });
        editText.addListener(this);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                StackLogger.info("actionID =" + actionId + " ; event code" + (event != null ? event.getKeyCode() : " null"));
                // Sends on the IME send action or on an Enter key event; returning false leaves
                // the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard(editText);
                    sendMessage();
                }
                return false;
            }
        });
        clearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setText("");
                clearLayout.setVisibility(View.GONE);
            }
        });
        // Sets the initial state; onTextChanged2 keeps it current afterwards.
        sendButton.setEnabled(editText.hasText());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
                // Only the button path re-arms the room's fade timer; sending from the keyboard
                // does not.
                chatBarCallback.scheduleGameRoomFade();
            }
        });
        // A stored value of 0 means no height has been saved yet, and the panel height is used
        // instead.
        keyboardHeight = PrefsManager.getInstance(this.activity).getInt("key_board_height");
        emojiWindowHeight = decorView.getResources().getDimension(R.dimen.zm_sdk_emoj_window_height);
        if (keyboardHeight == 0) {
            keyboardHeight = (int) emojiWindowHeight;
        }
        StackLogger.info("mKeyBroadHeight init=" + keyboardHeight);
        emotionController = new EmotionPanel(emotionBarView);
        emotionController.setListener(this);
        keyboardVisible = false;

        // Registered on this activity; the lifecycle callback below unregisters it when the
        // activity is destroyed.
        this.activity.registerReceiver(homeKeyReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // The lifecycle callback is application-wide, so it acts only for this bar's
                // activity and then removes itself.
                if (a == activity) {
                    activity.unregisterReceiver(homeKeyReceiver);
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    /**
     * Moves rootView to the end of the content view. It is first removed from its current parent,
     * because adding a view that still has a parent throws. Any exception is logged and swallowed.
     */
    private void reattachView() {
        Logger.debug("FloatChatBar reAttachView");
        try {
            if (rootView != null) {
                ViewParent parent = rootView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(rootView);
                }
            } else {
                rootView = activity.getLayoutInflater().inflate(R.layout.sdk_friend_menu, null);
            }
            ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
            decorView.addView(rootView);
        } catch (Exception e) {
            Logger.error("FloatChatBar reAttachView e.getMessage()="+e.getMessage());
        }


    }

    public void setMode(int mode) {
        // While the bar is hidden the call does nothing, not even record the mode.
        if (barContainer.getVisibility() == View.VISIBLE) {

            StackLogger.info("set mode =" + mode);
            inputMode = mode;
            switch (mode) {
                case 2:
                    // Sizes the panel to the last known keyboard height. If the keyboard has not
                    // been reported visible 500 ms later, the panel shrinks back to its own
                    // height.
                    adjustEmotionHeight(this.keyboardHeight);
                    showKeyboard(editText);
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!keyboardVisible) {
                                adjustEmotionHeight((int) emojiWindowHeight);
                            }
                        }
                    }, 500);
                    faceButton.setImageResource(R.drawable.new_face);
                    break;
                case 3:
                    adjustEmotionHeight((int) emojiWindowHeight);
                    faceButton.setImageResource(R.drawable.btn_chat_bar_input);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onTextChanged2() {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            sendButton.setEnabled(false);
            clearLayout.setVisibility(View.GONE);
        } else {
            sendButton.setEnabled(true);
            clearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextFiltered() {

    }

    public void sendMessage() {
        if (this.editText.hasText()) {

            String chatKey = Account.makeKey(100, LobbyDispatcher.getInstance().getLobbyId());
            // The session is reused while the lobby's chat key is unchanged; a new lobby gets a
            // new manager. Its result callback is ignored.
            if (chatSession == null || !chatKey.equals(chatSession.getChatKey())) {
                chatSession = new ChatMsgManager(chatKey, new ChatMsgListener() {
                    @Override
                    public void onResult(int code) {

                    }
                });
            }
            // The text is cleared and the bar hidden only if send returns true; otherwise the text
            // stays for another try.
            if (chatSession != null && chatSession.send(editText.getText().toString())) {
                editText.clear();
                hideChatBar();
            }
        }
    }

    private ChatMsgManager chatSession;

    private HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();

    public void adjustEmotionHeight(int newHeight) {
        // While the keyboard is visible, heights above the panel's own height are ignored.
        // Example: with a panel height of 300 and the keyboard up, 800 is skipped but 250 is
        // applied. With the keyboard hidden, any height is applied.
        if (!this.keyboardVisible || !(newHeight > this.emojiWindowHeight)) {
            this.emotionController.setHeight(newHeight);
        }
    }

    public void showChatBar() {
        // Re-attaching first moves the bar to the end of the current content view before it is
        // shown.
        reattachView();
        barContainer.setVisibility(View.VISIBLE);
        this.setMode(2);
    }

    public boolean isShown() {
        return barContainer.getVisibility() == View.VISIBLE;
    }

    public void hideChatBar() {
        // Only acts when the bar is not already gone. It then hides the keyboard and the emotion
        // panel too.
        if (barContainer.getVisibility() != View.GONE) {
            barContainer.setVisibility(View.GONE);
            hideKeyboard(editText);
            emotionController.hide();
        }
    }

    public void showKeyboard(View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);// 隐藏键盘
    }

    /**
     * Counts a touch as inside when its raw y lies at or below the top of the bar layout on
     * screen, or when raw y is 0; x is not checked. The local y and bottom are only logged or
     * unused. Returns false while the layout is not visible.
     */
    public boolean isTouchInBar(MotionEvent event) {
        boolean flag = false;
        if (chatBarLayout.getVisibility() == View.VISIBLE) {
            int rawy = (int) event.getRawY();
            int y = (int) event.getY();

            int locatoin[] = new int[2];
            chatBarLayout.getLocationOnScreen(locatoin);

            int bottom = locatoin[1] + chatBarLayout.getMeasuredHeight();

            StackLogger.info("Raw y =" + rawy + " ;y =" + y + " ;locatoin =" + locatoin[1]);
            if (rawy >= locatoin[1]) {
                flag = true;
            }else if(rawy == 0){
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void deleteLastChar() {
        String content = editText.getText().toString();

        // Example: "ab😀" has length 4 and offsetByCodePoints(4, -1) is 2, so the whole surrogate
        // pair goes and "ab" remains.
        if (!TextUtils.isEmpty(content)) {
            // Drops one code point from the end of the string and moves the caret to the end.
            this.editText.setText(content.substring(0, content.offsetByCodePoints(content.length(), -1)));
            this.editText.requestFocus();
            this.editText.setSelection(editText.getText().length());
        }

    }

    @Override
    public CCEditText getEditText() {
        return editText;
    }


    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The "reason" extra is compared against two values, and either one hides the bar.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                   if (reason.equals("homekey")) {
                        Logger.info("HomeBtnPressReceiver click home");
                        hideChatBar();
                    }
                    if (reason.equals("recentapps")) {
                        Logger.info("HomeBtnPressReceiver click recentapps");
                        hideChatBar();
                    }
                }
            }
        }
    }

    public void onEmotionPanelHidden() {

    }

    public void setKeyboardHeight(int keyboardHeight) {
        StackLogger.info("setKeyBroadHeight " + keyboardHeight);
        this.keyboardHeight = keyboardHeight;
    }

    /**
     * Opening only records the state; closing also switches to emotion mode.
     */
    public void onKeyboardStateChanged(boolean show) {
        if (show) {
            this.keyboardVisible = true;
        } else {
            this.keyboardVisible = false;
            this.setMode(3);
        }
    }
}
