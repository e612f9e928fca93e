package com.zallarix.zmgamesdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.audio.AudioRecognizer;
import com.zallarix.zmgamesdk.core.data.DataHelper;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.model.Conversation;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.model.UserInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The local data of the account whose store buildDatabase opened: the users, friends and
 * conversations as last saved, and the voice messages' addresses and texts. Opening another account's store empties it.
 */
public class PayHelper {
    private String account = null;
    private final UserCache userCache = new UserCache();
    private final FriendCache friendCache = new FriendCache();
    private final ConversationStore conversationStore = new ConversationStore();
    private final AudioCache audioCache = new AudioCache();
    private final TranslateHelper translateHelper = new TranslateHelper();

    /**
     * Opens the store of the given account; the data of the one open before is dropped.
     */
    public synchronized boolean buildDatabase(Context context, String account) {
        if (!account.equals(this.account)) {
            userCache.rows.clear();
            friendCache.rows.clear();
            conversationStore.rows.clear();
            audioCache.urls.clear();
            audioCache.texts.clear();
            this.account = account;
        }
        return true;
    }

    public UserCache getUserCache() {
        return userCache;
    }

    public FriendCache getFriendCache() {
        return friendCache;
    }

    public ConversationStore getConversationStore() {
        return conversationStore;
    }

    public AudioCache getAudioCache() {
        return audioCache;
    }

    public AudioCache getAudioHelper() {
        return audioCache;
    }

    public TranslateHelper getTranslateHelper() {
        return translateHelper;
    }

    public static class UserCache {
        private final ConcurrentHashMap<String, UserInfo> rows = new ConcurrentHashMap<>();

        public void save(UserInfo user) {
            rows.put(user.getHashKey(), user);
        }
    }

    public static class FriendCache {
        private final ConcurrentHashMap<String, FriendInfo> rows = new ConcurrentHashMap<>();

        public void save(FriendInfo friend) {
            rows.put(friend.getHashKey(), friend);
        }

        /**
         * Saves the friend of that uin as the data helper holds it now.
         */
        public void refresh(DataHelper dataHelper, String uin) {
            save(dataHelper.getFriend(uin));
        }
    }

    public static class ConversationStore {
        private final ConcurrentHashMap<String, Conversation> rows = new ConcurrentHashMap<>();

        public void save(Conversation conversation) {
            rows.put(conversation.getHashKey(), conversation);
        }

        public void update(Conversation conversation) {
            save(conversation);
        }
    }

    /**
     * Voice messages by the hash of their file: the address it was uploaded to and the text
     * recognised from it. The local copy of a voice file is named by its hash.
     */
    public static class AudioCache {
        private final ConcurrentHashMap<String, String> urls = new ConcurrentHashMap<>();
        private final ConcurrentHashMap<String, String> texts = new ConcurrentHashMap<>();

        public void putAudio(String hash, String url, int size) {
            urls.put(hash, url);
        }

        public void putText(String hash, String url, String text) {
            if (url != null) {
                urls.put(hash, url);
            }
            if (!TextUtils.isEmpty(text)) {
                texts.put(hash, text);
            }
        }

        public String getAudioUrl(String hash) {
            return urls.get(hash);
        }

        public String getAudioPath(String hash) {
            return FileUtils.getDirectory("U_AUDIO") + hash;
        }

        public String getText(String hash) {
            return texts.get(hash);
        }
    }

    /**
     * Turns a voice message into text: the text already known for its hash, else the recognition
     * of its local file. The result, or failText when recognition fails, goes to the chat as the
     * message's text.
     */
    public class TranslateHelper {
        public void translate(final String hash, final String failText) {
            String known = audioCache.getText(hash);
            if (!TextUtils.isEmpty(known)) {
                SDKCore.getInstance().getChatHelper().onTextReceived(hash, known);
                return;
            }
            AudioRecognizer.getInstance().recognize(audioCache.getAudioPath(hash), new AudioRecognizer.RecognitionCallback() {
                @Override
                public void onResult(String text) {
                    audioCache.putText(hash, audioCache.getAudioUrl(hash), text);
                    SDKCore.getInstance().getChatHelper().onTextReceived(hash, TextUtils.isEmpty(text) ? failText : text);
                }

                @Override
                public void onError(String text) {
                    SDKCore.getInstance().getChatHelper().onTextReceived(hash, failText);
                }
            });
        }
    }
}
