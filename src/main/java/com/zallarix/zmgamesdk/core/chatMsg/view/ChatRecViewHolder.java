/*
 * Base holder for received message rows. It finds the shared header views (avatar, name and time)
 * and, on each bind, attaches itself to the sender's account so the nickname and round avatar are
 * filled in once the account data loads. Subclasses may replace avatarCallback in their
 * constructors, since it is registered only in bind.
 */
package com.zallarix.zmgamesdk.core.chatMsg.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.protocol.FriendDetailProtocol;

import java.util.LinkedList;

/**
 * 描述: 接收消息
 */

public  class ChatRecViewHolder extends ChatViewHolder {

    protected RelativeLayout msgRoot = null;
    protected ImageView headIcon = null;
    protected RelativeLayout headContainer = null;
    protected TextView nameView = null;
    protected TextView timeView = null;

    protected Account msgItem;
    protected View itemView;
    protected BaseFriendView friendService;
    /**
     * Called with the loaded account; it sets the nickname and loads the round avatar into
     * headIcon.
     */
    protected Account.LoadCallback avatarCallback;

    public ChatRecViewHolder(View view, BaseFriendView friendService) {
        super();
        this.itemView = view;
        this.friendService = friendService;
        this.msgRoot = (RelativeLayout) this.itemView.findViewById(R.id.msg_rec);
        this.headIcon = (ImageView) this.itemView.findViewById(R.id.head_rec);
        this.headContainer = (RelativeLayout) this.itemView.findViewById(R.id.head_container_rec);
        this.nameView = (TextView) this.itemView.findViewById(R.id.name_rec);
        this.timeView = (TextView) this.itemView.findViewById(R.id.time);
        avatarCallback = new Account.LoadCallback() {
            @Override
            public void onLoaded(String userId, Account account) {
                nameView.setText(account.getNickname());
                ImageLoader.loadRoundHead(account, headIcon);
            }
        };
    }


    @Override
    public void bind(ChatMessage message) {
        this.msg = message;
        // The key joins the class name with this instance's hashCode, so each holder registers its
        // view and callback under its own key. A reused row first leaves the previous account.
        String classHashcode = this.getClass().getName() + hashCode();
        if (msgItem != null) {
            msgItem.removeListener(classHashcode, friendService);
        }
        // The account is looked up through the chat helper for this message and registered with
        // this holder's key, view and callback.
        this.msgItem = SDKCore.getInstance().getChatHelper().getAccount(message);
        msgItem.addListener(classHashcode, friendService,avatarCallback);
        // Loading is requested only when isLoaded is false; the user id must parse as a decimal
        // int, or parseInt throws NumberFormatException.
        if(!msgItem.isLoaded()){
            //请求接口
            FriendDetailProtocol.requestDetail(Integer.parseInt(message.getUserId()));
        }

        // The time header appears only on messages flagged to show it.
        if (message.isShowTime()) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(message.getTimeText());
        } else {
            timeView.setVisibility(View.GONE);
        }

        // Chat type 0 hides the sender's name; every other type shows it.
        if (message.getChatType() == 0) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Received rows add and remove no extra views.
     */
    @Override
    public void addViews(LinkedList<View> views) {}

    @Override
    public void removeViews(LinkedList<View> views) {

    }
}
