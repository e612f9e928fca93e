package com.zallarix.zmgamesdk.core.chatMsg;

import android.text.SpannableString;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.parse.ChatDataParser;
import com.zallarix.zmgamesdk.core.chatMsg.parse.ParsedMessage;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.model.Account;

/**
 * One chat message. Its content is the UTF-8 JSON array of spans the server carries; it is parsed
 * once, on first use, into the text and spans the rows show. Chat type 0 is a friend chat, 100 a
 * room chat. Message type (set by the parser): 0 system, 1/2 text sent/received, 3/4 voice, 5/6
 * game invite, 7 article.
 */
public class ChatMessage {
    private String fromId = "";
    private String toId = "";
    private int chatType = 0;
    private int fromSeq = 0;
    private int toSeq = 0;
    private int time = 0;
    private int seq = 0;
    private int type = 2;
    private boolean unread = false;
    private boolean needAck = false;
    private boolean sync = false;
    private byte[] data = new byte[0];
    private ParsedMessage body = null;
    private boolean hasEmoji = false;
    private boolean showTime = false;
    private boolean playing = false;
    /** 1 sending, 2 sent, 3 failed; received messages count as sent. */
    private int sendState = 2;
    /** 1 unknown, 2 download failed, 3 on disk. */
    private int downloadState = 1;

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setFromSeq(int fromSeq) {
        this.fromSeq = fromSeq;
    }

    public void setToSeq(int toSeq) {
        this.toSeq = toSeq;
    }

    public int getToSeq() {
        return toSeq;
    }

    public void setTimeStamp(int time) {
        this.time = time;
    }

    public void setSeqNo(int seq) {
        this.seq = seq;
    }

    public void setMsgType(int type) {
        this.type = type;
    }

    public void setMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isRead() {
        return !unread;
    }

    public void setNeedAck(boolean needAck) {
        this.needAck = needAck;
    }

    /**
     * A copy of a message this user sent from another device.
     */
    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setContent(byte[] data) {
        this.data = data == null ? new byte[0] : data;
        this.body = null;
    }

    /**
     * The raw UTF-8 JSON the server carries.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * The parsed text and spans.
     */
    public synchronized ParsedMessage getBody() {
        if (body == null) {
            body = ChatDataParser.parse(data, this);
        }
        return body;
    }

    /**
     * The text the rows show, with its emoji, link and voice spans.
     */
    public SpannableString getContent() {
        return getBody().toSpannable();
    }

    public String getSystemText() {
        return getBody().getText();
    }

    /**
     * Sender and receiver plus the sequence number: the same message has the same id however it
     * arrives.
     */
    public String getMsgId() {
        return fromId + ":" + toId + ":" + seq;
    }

    public String getSenderId() {
        return fromId;
    }

    public String getUserId() {
        return fromId;
    }

    /**
     * The account key of the sender.
     */
    public String getUserKey() {
        return Account.makeKey(0, fromId);
    }

    public String getTargetId() {
        return toId;
    }

    public int getChatType() {
        return chatType;
    }

    public boolean isSelf() {
        SDKCore core = SDKCore.getInstance();
        return core != null && String.valueOf(core.getConfigStore().uid).equals(fromId);
    }

    /**
     * The key of the chat: the other user for a friend chat ("0&id"), the room for a room chat
     * ("100&id").
     */
    public String getChatKey() {
        if (chatType != 0) {
            return Account.makeKey(chatType, toId);
        }
        return Account.makeKey(0, isSelf() ? toId : fromId);
    }

    /**
     * Seconds, server time.
     */
    public int getTime() {
        return time;
    }

    public int getSendTime() {
        return time;
    }

    public int getSeq() {
        return seq;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * "HH:mm" for today, else with the date.
     */
    public String getTimeText() {
        boolean today = TimeUtil.dayStart(time) == TimeUtil.dayStart(TimeUtil.now());
        return TimeUtil.format(time, today ? "HH:mm" : "MM-dd HH:mm");
    }

    /**
     * Text rows may be translated.
     */
    public boolean isTranslatable() {
        return type == 1 || type == 2;
    }

    public void setHasEmoji(boolean hasEmoji) {
        this.hasEmoji = hasEmoji;
    }

    /**
     * Its emoji move, so its row is redrawn on each emotion frame.
     */
    public boolean isAnimated() {
        return hasEmoji;
    }

    /**
     * Emoji of live messages play their intro; copies synced from another device do not.
     */
    public boolean isAnimationEnabled() {
        return !sync;
    }

    /**
     * Links take the chat text's size: 0, the default.
     */
    public int getTextSize() {
        return 0;
    }

    @Override
    public String toString() {
        return "ChatMessage{" + getMsgId() + ", type " + type + ", chat " + chatType + ", time " + time + "}";
    }
}
