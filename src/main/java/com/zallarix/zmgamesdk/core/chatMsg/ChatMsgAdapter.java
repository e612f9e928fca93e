/*
 * Adapts a snapshot ChatMessageList to list rows, with one holder per recycled view chosen by
 * message type. animatedViews is shared between getView and onFrame. A recycled holder removes its
 * views before it is rebound, and adds them back only if the new message is animated, so each
 * frame invalidates only rows whose emoji move. Taps on voice rows go to the audio player.
 * Translate requests go to the recognizer: its text is written into the message's element, and a
 * chat helper refresh then redraws the rows.
 */
package com.zallarix.zmgamesdk.core.chatMsg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.audio.AudioRecognizer;
import com.zallarix.zmgamesdk.core.chatMsg.element.Element;
import com.zallarix.zmgamesdk.core.chatMsg.element.PlainElement;
import com.zallarix.zmgamesdk.core.chatMsg.misc.EmotionManager;
import com.zallarix.zmgamesdk.core.chatMsg.view.ChatViewHolder;
import com.zallarix.zmgamesdk.core.chatMsg.view.MessageHolderFactory;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;
import com.zallarix.zmgamesdk.core.misc.FileUtils;

import java.util.LinkedList;

/**
 * The rows of a chat, one layout per message type. Rows whose emoji move are redrawn on each
 * emotion frame; a tap on a voice row plays it. The manager is the chat the rows show.
 */
public class ChatMsgAdapter extends BaseAdapter implements EmotionManager.FrameListener {
    private final BaseFriendView friendView;
    private final LayoutInflater inflater;
    /**
     * Views that are invalidated on every emotion frame; the list is filled and emptied only by
     * getView.
     */
    private final LinkedList<View> animatedViews = new LinkedList<>();
    /**
     * Starts empty, so getCount is 0 until setMessages is called.
     */
    private ChatMessageList messages = new ChatMessageList();
    private final ChatViewHolder.ViewHolderListener holderListener = new ChatViewHolder.ViewHolderListener() {
        @Override
        public void onTranslate(ChatViewHolder.ViewHolderEvent event) {
            translate(event.getMsg());
        }

        @Override
        public void onReceiveClick(ChatViewHolder.ViewHolderEvent event) {
            SDKCore.getInstance().getAudioPlayer().play(event.getMsg());
        }

        @Override
        public void onSendClick(ChatViewHolder.ViewHolderEvent event) {
            SDKCore.getInstance().getAudioPlayer().play(event.getMsg());
        }
    };

    public ChatMsgAdapter(ChatMsgManager manager, BaseFriendView friendView) {
        this.friendView = friendView;
        this.inflater = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater();
    }

    public void setMessages(ChatMessageList messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than every value getType returns, because the list needs each view type
        // to fall in 0 to 7.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the message type as the view type means a recycled view always comes from a row of
        // the same type, so its tag is a holder of the matching layout.
        return messages.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = messages.get(position);
        ChatViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(ChatViewHolder.getLayoutId(message.getType()), parent, false);
            holder = MessageHolderFactory.create(message.getType(), convertView, friendView);
            holder.setListener(holderListener);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
            // The view may have shown an animated message before; without this, onFrame would keep
            // invalidating it and could list it twice.
            holder.removeViews(animatedViews);
        }
        holder.bind(message);
        if (message.isAnimated()) {
            holder.addViews(animatedViews);
        }
        return convertView;
    }

    /**
     * Asks the recognizer for the text of a voice message; a failure shows the failure text.
     */
    private void translate(ChatMessage message) {
        Element element = message.getBody().getElement();
        // Only voice bodies (PlainElement) have audio to recognize; other messages are ignored.
        if (!(element instanceof PlainElement)) {
            return;
        }
        final PlainElement audio = (PlainElement) element;
        // Read here, before recognition starts, so the error callback needs no access to the
        // activity.
        final String failText = ZMGameSDK.defaultSDK().getActivity().getString(R.string.auto_translate_fail);
        AudioRecognizer.getInstance().recognize(FileUtils.getDirectory("U_AUDIO") + audio.getFileName(),
                new AudioRecognizer.RecognitionCallback() {
                    @Override
                    public void onResult(String text) {
                        // The text is stored on the element itself, so every row that shows this
                        // message picks it up when the refresh redraws.
                        audio.setText(text);
                        SDKCore.getInstance().getChatHelper().refresh();
                    }

                    @Override
                    public void onError(String text) {
                        audio.setText(failText);
                        SDKCore.getInstance().getChatHelper().refresh();
                    }
                });
    }

    @Override
    public void onFrame() {
        // Called once per emotion frame; only rows registered in getView are redrawn.
        for (View view : animatedViews) {
            view.invalidate();
        }
    }
}
