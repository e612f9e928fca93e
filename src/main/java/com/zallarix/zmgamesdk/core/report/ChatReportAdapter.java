/*
 * List adapter for choosing chat messages to report. The constructor takes the manager's chat
 * list, removes messages whose sender id equals the configured uid, and caches the activity's
 * inflater. getView binds each row through ChatReportViewHolder and tracks checked rows in
 * selected, keyed by row position and capped at 10. getSelected gives that map to the caller.
 */
package com.zallarix.zmgamesdk.core.report;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessageList;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMsgManager;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class ChatReportAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ChatMsgManager source;
    private ChatMessageList chatList;
    /**
     * Keyed by row position. getView reads it to restore check state on recycled rows.
     */
    private Map<Integer, ChatMessage> selected;

    public ChatReportAdapter(ChatMsgManager source) {
        this.source = source;
        this.chatList = source.getChatList();
        // 移除本人消息
        for (int i = 0; i < chatList.size(); i++) {
            ChatMessage chatMessage = chatList.get(i);
            // The sender id is a string, and Integer.parseInt throws NumberFormatException on a
            // non-numeric value.
            if (SDKCore.getInstance().getConfigStore().uid == Integer.parseInt(chatMessage.getSenderId())) {
                chatList.remove(chatMessage.getMsgId());
                i--;
            }
        }
        Logger.debug("ChatMsgList length：" + chatList.size());
        inflater = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater();
        selected = new HashMap<>();
    }

    @Override
    public int getCount() {
        return chatList == null ? 0 : chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns the message type directly, and BaseAdapter requires that value
        // to be in 0..7 when the count is 8.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage item = (ChatMessage) getItem(position);
        return item.getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessage message = (ChatMessage) getItem(position);
        ChatReportViewHolder holder;

        if (convertView == null) {
            // Every view type inflates the same checkbox layout.
            convertView = inflater.inflate(R.layout.view_list_checkbox, parent, false);
            holder = new ChatReportViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatReportViewHolder) convertView.getTag();
        }
        holder.bind(message);

        final CheckBox checkBox = holder.getCheckBox();
        // The listener is reset on each bind so it captures this row's position and message, not
        // those of the row the view was recycled from.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    // Checking an eleventh row undoes the check and shows the limit toast.
                    if (selected.size() >= 10) {
                        ToastUtil.show(SDKCore.getInstance().getContext().getString(R.string.zm_sdk_report_num_limit));
                        checkBox.setChecked(false);
                    } else {
                        selected.put(position, message);
                    }
                } else {
                    selected.remove(position);
                }
            }
        });

        // 界面回滚恢复状态
        if (selected != null && selected.containsKey(position)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        return convertView;
    }

    /**
     * Returns the map itself, so later checks in the list still change what the caller holds.
     */
    public Map<Integer, ChatMessage> getSelected() {
        return selected;
    }
}
