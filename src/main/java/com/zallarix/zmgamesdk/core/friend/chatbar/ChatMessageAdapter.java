/*
 * Feeds a ListView with chat lines. Each line shows a coloured "[name]:" prefix followed by the
 * message content. Rows are reused through a ViewHolder stored as the view's tag. Every bind first
 * takes the row out of the animated list, then rebinds it, then adds it back only if the new
 * message is animated. While the adapter is registered as an EmotionManager frame listener,
 * onFrame invalidates each listed row so animated content redraws. Call setMessages before getItem
 * or getView; only getCount copes with a null list.
 */
package com.zallarix.zmgamesdk.core.friend.chatbar;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessageList;
import com.zallarix.zmgamesdk.core.chatMsg.misc.EmotionManager;
import com.zallarix.zmgamesdk.core.protocol.FriendDetailProtocol;

import java.util.LinkedList;

public class ChatMessageAdapter extends BaseAdapter implements EmotionManager.FrameListener {
    private LayoutInflater inflater;

    private ChatMessageList messages;

    /**
     * Holds the content TextViews of rows that currently show animated messages. A row is removed
     * before it is registered again, so each view appears at most once.
     */
    private LinkedList<View> activeViews;

    public ChatMessageAdapter() {
        // The inflater comes from the SDK's current activity, so the adapter must be built while
        // that activity is available.
        this.inflater = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater();
        this.activeViews = new LinkedList();
    }

    public void setMessages(ChatMessageList messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated without a parent; getView then stores its holder in the tag for
            // later reuse.
            convertView = this.inflater.inflate(R.layout.room_chat_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The reused row may now show a non-animated message, so it leaves the list here and
            // registerView below decides whether it goes back in.
            holder.unregisterView(this.activeViews);
        }
        holder.bindMessage(this.messages.get(position));
        holder.registerView(this.activeViews);
        return convertView;
    }

    @Override
    public void onFrame() {
        for (int i = 0; i < this.activeViews.size(); i++) {
            View v = this.activeViews.get(i);
            if (v != null) {
                v.invalidate();
            }
        }
    }

    private class ViewHolder {
        private TextView contentView;

        private ChatMessage message;

        /**
         * Account of the current message's author. The holder listens to it under a key made from
         * the class name and hash code, and stops listening when it is bound to another message.
         */
        private Account userInfo;

        private Account.LoadCallback userInfoListener;

        public ForegroundColorSpan nameColorSpan;

        /**
         * A holder field rather than a per-message value, so bindMessage draws with whatever
         * nickname the last account callback delivered.
         */
        public String lastName;

        public ViewHolder(View itemView) {
            this.contentView = (TextView) itemView.findViewById(R.id.tv_chat_content);
            this.userInfoListener = new Account.LoadCallback() {
                @Override
                public void onLoaded(String username, Account userInfo) {
                    // Stores the nickname for later binds and redraws the row with the holder's
                    // current message.
                    lastName = userInfo.getNickname();
                    bindContent(userInfo.getNickname(),message.getContent());
                }
            };
        }

        private void bindContent(String name,SpannableString content) {
            SpannableStringBuilder builder = new SpannableStringBuilder("[" + name + "]:");
            // The span ends at name.length() + 2 so that it covers the brackets but not the colon:
            // for "Ann" the text is "[Ann]:" and the span runs over 0..5, "[Ann]".
            builder.setSpan(this.nameColorSpan, 0, name.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(content);
            // If setting the styled text throws NullPointerException, the plain concatenated text
            // is tried instead, and any exception from that is swallowed.
            try {
                this.contentView.setText(builder);
            } catch (NullPointerException e) {
                try {
                    this.contentView.setText("[" + name + "]:" + content);
                } catch (Exception e1) {
                }
            }
        }

        public void bindMessage(ChatMessage message) {
            this.message = message;
            if (this.userInfo != null) {
                // The listener is removed under the same key it was added with, so updates from
                // the previous author no longer rewrite this row.
                this.userInfo.removeListener(getClass().getName() + hashCode());
            }
            // The name colour is set first: the account calls back at once, and binds with it.
            if(message.isSelf()){
                nameColorSpan = new ForegroundColorSpan(this.contentView.getResources().getColor(R.color.sdk_float_chat_send_name));
            }else{
                nameColorSpan = new ForegroundColorSpan(this.contentView.getResources().getColor(R.color.sdk_float_chat_rec_name));
            }
            this.userInfo = SDKCore.getInstance().getDataHelper().getAccount(message.getUserKey());
            this.userInfo.addListener(getClass().getName() + hashCode(), this.userInfoListener);
            // Detail is requested only for other users whose account is not loaded yet. The user
            // id must parse as an int, otherwise parseInt throws NumberFormatException.
            if (!message.isSelf() && !this.userInfo.isLoaded()) {
                FriendDetailProtocol.requestDetail(Integer.parseInt(message.getUserId()));
            }
            // Draws at once with lastName, which the account callback may already have updated
            // during addListener above.
            bindContent(lastName,message.getContent());
        }

        public void registerView(LinkedList<View> activeViews) {
            if (this.message != null && this.message.isAnimated()) {
                activeViews.add(this.contentView);
            }
        }

        public void unregisterView(LinkedList<View> activeViews) {
            activeViews.remove(this.contentView);
        }
    }
}
