/*
 * Binds one chat message to a report row: the send time as HH:mm:ss, the sender's nickname from
 * the account stored under "0&" plus the numeric sender id, and the content. It exposes the row's
 * checkbox to the adapter. addViews and removeViews do nothing.
 */
package com.zallarix.zmgamesdk.core.report;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.view.ChatViewHolder;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class ChatReportViewHolder extends ChatViewHolder {

    private View rootView;
    private CheckBox checkBox;
    private TextView originalView;
    private TextView contentView;
    private TextView timeView;

    public ChatReportViewHolder(View rootView) {
        this.rootView = rootView;
        originalView = (TextView) rootView.findViewById(R.id.tv_msg_original);
        contentView = (TextView) rootView.findViewById(R.id.tv_msg_content);
        timeView = (TextView) rootView.findViewById(R.id.tv_msg_time);
        checkBox = (CheckBox) rootView.findViewById(R.id.cb_report_msg);
    }

    @Override
    public void bind(ChatMessage chatMessage) {
        Logger.debug("ChatMsg: " + chatMessage.toString() + " hashKey: " + chatMessage.getChatKey());
        long time = chatMessage.getTime();
        // Formats in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // getTime is taken as seconds: appending "000" turns it into milliseconds, so 1234 becomes
        // 1234000.
        String timeStr = sdf.format(new Date(Long.parseLong("" + time + "000")));
        Logger.debug("msg time: " + timeStr);
        timeView.setText(timeStr);
        // Parsing normalizes the id, so "007" gives the key "0&7".
        String hashKey = "0&" + Integer.parseInt(chatMessage.getSenderId());
        Account account = SDKCore.getInstance().getDataHelper().getAccount(hashKey);
        originalView.setText(account.getNickname());
        contentView.setText(chatMessage.getContent());
    }

    @Override
    public void addViews(LinkedList<View> list) {

    }

    @Override
    public void removeViews(LinkedList<View> list) {

    }

    public CheckBox getCheckBox() {
        return checkBox;
    }
}
