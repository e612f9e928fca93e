/*
 * Draws a received game-room invite: the sender's highlighted nickname followed by the invite
 * text, plus a join button. bind reads the lobby id and invite text from an ActionElement and
 * renders them with the current account. The replaced avatar callback renders again once the
 * account finishes loading, so the nickname stays current. Pressing join passes the room id and
 * the sender's parsed id to the lobby invite callback.
 */
package com.zallarix.zmgamesdk.core.chatMsg.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.ActionElement;
import com.zallarix.zmgamesdk.core.chatMsg.element.Element;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;
import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.lobby.callback.DefaultCallback;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyEnterCallback;

/**
 * 描述: 接收的游戏邀请
 */

public class GameInviteRecViewHolder extends ChatRecViewHolder implements ILobbyEnterCallback{

    public final static int LAYOUT_ID = R.layout.game_room_invite_rec_item;

    /**
     * Set from the ActionElement in bind; if a later message has another element type, the
     * previous value stays.
     */
    private int roomId = 0;
    private TextView contentView;
    private TextView joinButton;
    private String inviteText; //推送过来的消息

    public GameInviteRecViewHolder(View itemView, BaseFriendView friendService) {
        super(itemView, friendService);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        joinButton = (TextView) itemView.findViewById(R.id.tv_join_room);
        // Replaces the parent's callback before bind registers it, so an account load also redraws
        // the invite text.
        avatarCallback = new Account.LoadCallback() {
            @Override
            public void onLoaded(String userId, Account account) {
                nameView.setText(account.getNickname());
                ImageLoader.loadRoundHead(account, headIcon);
                bindInvite(account);
            }
        };
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //网络检查
                if(!SDKCore.getInstance().checkNetworkAndToast()){
                    // inviteLobby runs only when checkNetworkAndToast returns false.
                    inviteLobby();
                }
            }
        });
    }

    /**
     * The sender id is parsed from the string form of the account id, with 0 passed as the
     * fallback; with no account, it stays 0.
     */
    private void inviteLobby(){
        int vsId = 0;
        if (msgItem != null) {
            String vsStr = msgItem.getId().toString();
            vsId = ArrayUtils.parseInt(vsStr, 0);
        }
        DefaultCallback.onInviteLobby(roomId,vsId);
    }

    @Override
    public void bind(ChatMessage msg) {
        super.bind(msg);
        Element e = msg.getBody().getElement();
        if (e instanceof ActionElement) {
            ActionElement actionElement = (ActionElement) e;
            roomId = actionElement.getLobbyId();
            inviteText = actionElement.getInviteText();
            Logger.debug("rec text from server =" + inviteText);
        }
        bindInvite(msgItem);
    }

    /**
     * An empty invite text falls back to the default invite string resource. The highlight spans
     * characters 0 up to the nickname's length, so only the name is colored: with nickname Ann,
     * characters 0 to 3 are colored.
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

    @Override
    public void onSuccess(int i) {

    }

    /**
     * A failure message is shown as a toast only when it is non-empty; onSuccess does nothing.
     */
    @Override
    public void onFail(int i, String s) {
        if (!TextUtils.isEmpty(s)) {
            ToastUtil.show(s);
        }
    }
}
