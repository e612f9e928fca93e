/*
 * Defines the shared contract for chat row holders: a bound message, an optional listener for
 * click and translate events, and hooks for adding and removing views. A static helper maps a
 * message type code to the layout of the holder that draws it.
 */
package com.zallarix.zmgamesdk.core.chatMsg.view;

import android.view.View;

import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;

import java.util.LinkedList;

public abstract class ChatViewHolder {

    /**
     * Holds all eight row layouts; getLayoutId, not the position in this array, gives the layout
     * for a type code.
     */
    public static final int [] LAYOUT_IDS = {SystemMessageHolder.LAYOUT,
            ReceiveTextHolder.LAYOUT,
            SendTextHolder.LAYOUT,
            AudioRecViewHolder.LAYOUT_ID,
            AudioSendViewHolder.LAYOUT_ID,
            GameInviteRecViewHolder.LAYOUT_ID,
            GameInviteSendViewHolder.LAYOUT_ID,
            ArticleHolder.LAYOUT};

    /**
     * Maps type codes 0 to 7 to layouts, for example 3 to the sent voice row; any other code
     * returns 0.
     */
    public static int getLayoutId(int type){
        int id = 0;
        switch (type){
            case 0: //系统消息
                id = SystemMessageHolder.LAYOUT;
                break;
            case 1: //发送的文本消息
                id = SendTextHolder.LAYOUT;
                break;
            case 2: //接收的文本消息
                id = ReceiveTextHolder.LAYOUT;
                break;
            case 3://发送的语音
                id = AudioSendViewHolder.LAYOUT_ID;
                break;
            case 4://接受的语音
                id = AudioRecViewHolder.LAYOUT_ID;
                break;
            case 5://发送的游戏邀请
                id = GameInviteSendViewHolder.LAYOUT_ID;
                break;
            case 6://接收的游戏邀请
                id = GameInviteRecViewHolder.LAYOUT_ID;
                break;
            case 7: //文章
                id = ArticleHolder.LAYOUT;
                break;
        }

        return id;
    }

    /**
     * 消息View的类型
     */
    protected int viewType = - 1;

    protected ChatMessage msg;

    public abstract void bind(ChatMessage msg);

    /**
     * May be null; holders check it before firing an event.
     */
    protected ViewHolderListener listener;

    public void setListener(ViewHolderListener listener) {
        this.listener = listener;
    }

    /**
     * Carries the message that triggered a listener callback.
     */
    public static class ViewHolderEvent {

        private ChatMessage msg;

        public void setMsg(ChatMessage msg) {
            this.msg = msg;
        }

        public ChatMessage getMsg() {
            return msg;
        }
    }

    public abstract void addViews(LinkedList<View> views);

    public abstract void removeViews(LinkedList<View> views);

    public interface ViewHolderListener{
        /**
         * 翻译
         */
        void onTranslate(ViewHolderEvent event);

        /**
         * 接收（对方）
         */
        void onReceiveClick(ViewHolderEvent event);

        /**
         * 发送（自己）
         */
        void onSendClick(ViewHolderEvent event);

    }
}
