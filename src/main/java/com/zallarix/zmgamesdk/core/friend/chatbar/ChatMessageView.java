/*
 * Links the floating room window to chat. It keeps the current lobby's messages in a list shown
 * through ChatMessageAdapter and owns the FloatChatBar used to write them. It listens to the room
 * monitor for state events, which clear the list, and to the chat helper for incoming messages,
 * which ask the FloatGameRoom to show itself. A touch outside the window hides the bar and
 * schedules the room fade unless the touch falls inside the bar. A global-layout listener on the
 * activity's decor view detects the soft keyboard and passes its state and height to the bar and
 * to saved preferences.
 */
package com.zallarix.zmgamesdk.core.friend.chatbar;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessageList;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.misc.MessageCallback;
import com.zallarix.zmgamesdk.core.chatMsg.misc.MessageExtras;
import com.zallarix.zmgamesdk.core.data.StateMonitor;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

public class ChatMessageView implements MessageCallback, StateMonitor.StateListener {
    private ChatMessageList messageList;
    private ListView messageListView;
    private ChatMessageAdapter adapter;
    private FloatGameRoom gameRoom;
    private FloatChatBar chatBar;
    private final PrefsManager settings;

    public ChatMessageView(View windowView, FloatGameRoom floatGameRoom) {
        this.gameRoom = floatGameRoom;
        this.messageList = new ChatMessageList();
        // ACTION_OUTSIDE reaches this window because FloatGameRoom sets FLAG_WATCH_OUTSIDE_TOUCH.
        // Returning false leaves every event unconsumed.
        windowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        if (!chatBar.isTouchInBar(event)) {
                            chatBar.hideChatBar();
                            gameRoom.scheduleFadeOut();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        this.messageListView = (ListView) windowView.findViewById(R.id.lv);
        adapter = new ChatMessageAdapter();
        // The adapter shares this list instance, so changes to it show once scrollToLatest calls
        // notifyDataSetChanged.
        adapter.setMessages(messageList);
        this.messageListView.setAdapter(adapter);
        SDKCore.getInstance().getRoomMonitor().addListener(this);
        // The callback key is made from the class name and hash code, so each instance registers
        // separately.
        SDKCore.getInstance().getChatHelper().addCallback(getClass().getName() + this.hashCode(), this);
        chatBar = new FloatChatBar(ZMGameSDK.defaultSDK().getActivity(), this);
        // FloatChatBar's constructor reads the same "key_board_height" entry, so the last measured
        // height is used the next time a bar is created.
        settings = PrefsManager.getInstance(windowView.getContext());
        registerKeyboardListener(ZMGameSDK.defaultSDK().getActivity(), new KeyboardListener() {
            @Override
            public void onKeyboardToggled(boolean show, int newHeight) {
                // The height is stored only when the keyboard opens with a new non-zero value. The
                // state passed to the chat bar follows show.
                int oldHeight = settings.getInt("key_board_height");
                if (show) {
                    // Example: with 600 saved, a new reading of 600 or 0 changes nothing, while
                    // 820 is saved and handed to the bar.
                    if (newHeight != oldHeight && newHeight != 0) {
                        settings.putInt("key_board_height", newHeight);
                        StackLogger.info("put height =" + newHeight);
                        chatBar.setKeyboardHeight(newHeight);
                    }
                }
                if(!show){
                    StackLogger.info("set mode emo");
                    // When the keyboard closes, the bar records this and switches to emotion mode
                    // (setMode(3)); when it opens, the bar only records it.
                    chatBar.onKeyboardStateChanged(false);
                }else{
                    StackLogger.info("set mode chat");
                    chatBar.onKeyboardStateChanged(true);
                }
            }
        });

    }

    /**
     * Refreshes the list and selects its last row. With an empty list the selection index is -1.
     */
    private void scrollToLatest() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            messageListView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void onMessage(@NonNull MessageExtras bundle) {
        int messageType = bundle.getType();
        // Messages are dropped unless the room monitor is running. The chat key is rebuilt from
        // the current lobby id each time, so messages for any other chat key are ignored.
        if (SDKCore.getInstance().getRoomMonitor().isRunning()) {
            String chatKey = Account.makeKey(100, LobbyDispatcher.getInstance().getLobbyId());
            switch (messageType) {
                case 1: {
                    ChatMessage message = bundle.getMessage();
                    if (message.getChatKey().equals(chatKey)) {
                        // This shows the room only when no tracked activity is active, and it
                        // restarts the room's fade timer.
                        gameRoom.onAllActivitiesStopped();
                        // This path caps the list at five: with five entries, the oldest is
                        // removed before the new one is added.
                        if (messageList.size() >= 5) {
                            messageList.removeFirst();
                        }
                        messageList.add(message);
                        scrollToLatest();
                    }
                }
                break;
                case 4: {
                    ChatMessage message = bundle.getMessage();
                    if (message.getChatKey().equals(chatKey)) {
                        String title = bundle.getTitle();
                        // Removes the entry matching the bundle title and then appends the
                        // message. This path neither trims the list nor asks the room to show.
                        messageList.remove(title);
                        messageList.add(message);
                        scrollToLatest();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStateEvent(StateMonitor.StateEvent stateEvent) {
        switch (stateEvent.getState()) {
            // States -1 and 1 only clear the list; state 2 also resets the room to transparent
            // with the bar hidden.
            case -1:
                messageList.clear();
                break;
            case 1:
                messageList.clear();
                break;
            case 2:
                gameRoom.resetRoom();
                messageList.clear();
                break;
            default:
                break;
        }
        // Runs for every event, including unhandled states, so the list view always refreshes.
        scrollToLatest();
    }

    public ChatMessageAdapter getAdapter() {
        return adapter;
    }

    /**
     * Removes the keyboard layout listener; registerKeyboardListener must run again before
     * keyboard changes are reported.
     */
    public void onHostPause() {
        unregisterKeyboardListener(ZMGameSDK.defaultSDK().getActivity());
        chatBar.onEmotionPanelHidden();
    }


    public void hideChatBar() {
        chatBar.hideChatBar();
    }

    public boolean isChatBarShown() {
        return chatBar.isShown();
    }

    public void scheduleGameRoomFade() {
        this.gameRoom.scheduleFadeOut();
    }

    public boolean hasMessages() {
        return messageList.size() > 0;
    }

    /**
     * Refreshes the float menu windows, brings the room back to full view if it holds messages,
     * then re-attaches the chat bar and shows it in keyboard mode.
     */
    public void release() {
        FloatMenuManager.getInstance().refreshWindows();
        gameRoom.restoreIfHasMessages();
        chatBar.showChatBar();
    }


    /**
     * Last keyboard state reported; the layout listener calls back only when the newly measured
     * state differs from it.
     */
    boolean keyboardOpen = false;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    interface KeyboardListener {
        void onKeyboardToggled(boolean open, int height);
    }

    /**
     * The layout listener is created on the first call only and keeps the KeyboardListener from
     * that call. Later calls add the same object to the decor view's observer again.
     */
    public void registerKeyboardListener(Activity act, final KeyboardListener listener) {
        final View decorView = act.getWindow().getDecorView();

        /** If we have not created an onGlobalLayoutListener yet, create one */
        if (keyboardLayoutListener == null) {
            keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    boolean open;
                    Rect r = new Rect();

                    // r will be populated with the coordinates of your view that
                    // area still visible.
                    decorView.getWindowVisibleDisplayFrame(r);

                    int windowHeight = r.bottom - r.top;
                    // Example: decor height 1920 and visible height 1100 give a rate of about
                    // 0.57, which counts as open, and a reported height of 820. A fully visible
                    // frame gives 1.0, which counts as closed.
                    int heightDiff = decorView.getHeight() - windowHeight;

                    // the keyboard counts as open while 30%..70% of the window stays visible
                    double visibleRate = (double) windowHeight / decorView.getHeight();
                    if (visibleRate < 0.7 && visibleRate > 0.3) {
                        open = true;
                    } else {
                        open = false;
                    }

                    if (open == keyboardOpen) {
                        // state unchanged
                        return;
                    } else {
                        listener.onKeyboardToggled(open, heightDiff);

                    }
                    keyboardOpen = open;
                }
            };
        }
        //Then add the global layout listener
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    public void unregisterKeyboardListener(Activity act) {
        // removeOnGlobalLayoutListener exists from API 16; older platforms only have the
        // deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            act.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        } else {
            act.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

}
