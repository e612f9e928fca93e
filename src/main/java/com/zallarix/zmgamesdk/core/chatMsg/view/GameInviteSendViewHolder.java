/*
 * Draws a sent game-room invite as the user's highlighted nickname followed by the invite text.
 * bind takes the invite text from an ActionElement and renders it with userAccount from the parent
 * holder. The replaced load callback renders it again, together with the avatar, once the account
 * loads.
 */
package com.zallarix.zmgamesdk.core.chatMsg.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.ActionElement;
import com.zallarix.zmgamesdk.core.chatMsg.element.Element;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * 描述:发送的游戏邀请
 */

public class GameInviteSendViewHolder extends SendMessageHolder {

    public final static int LAYOUT_ID = R.layout.game_room_invite_send_item;

    private TextView contentView;

    /**
     * Kept from the last ActionElement seen; a message with another element type leaves it
     * unchanged.
     */
    private String inviteText; //推送过来的消息

    public GameInviteSendViewHolder(View itemView, BaseFriendView friendService) {
        super(itemView, friendService);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        // Replaces the parent's callback in the constructor so that an account load also refreshes
        // the invite text.
        loadCallback = new Account.LoadCallback() {
            @Override public void onLoaded(String userId, Account account) {
                ImageLoader.loadRoundHead(account, headImage);
                bindInvite(account);
            }
        };
    }

    @Override
    public void bind(ChatMessage msg) {
        // The parent's bind runs first, so the account in userAccount is ready when bindInvite
        // reads it.
        super.bind(msg);
        Element e = msg.getBody().getElement();
        if (e instanceof ActionElement) {
            ActionElement actionElement = (ActionElement) e;
            inviteText = actionElement.getInviteText();
            Logger.debug("send text from server =" + inviteText);
        }
        bindInvite(userAccount);
    }

    /**
     * Without invite text, the default invite string is appended to the nickname; either way, only
     * the first nickname-length characters get the highlight color.
     */
    private void bindInvite(Account account){
        String text;
        if (TextUtils.isEmpty(inviteText)) {
            String defaultRec = account.getNickname() + ZMGameSDK.defaultSDK().getActivity().getString(R.string.zm_sdk_game_room_invite);
            text = defaultRec;
        } else {
            text = account.getNickname() + inviteText;
        }
        CharSequence spannableString = JsonBuilder.highlight(text, 0, account.getNickname().length(), Color.parseColor("#1890f8"));
        contentView.setText(spannableString);
    }
}
