package com.zallarix.zmgamesdk.core.model;

import android.net.Uri;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;
import com.zallarix.zmgamesdk.core.misc.StatusInfo;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user or room that the SDK shows, found by its key "type&id" (type 0 a user, 100 a room): its
 * name and head, and the callbacks that follow its changes.
 */
public class Account implements ViewCallback {
    private final String hashKey;
    private final int type;
    private final String id;
    private String nickname = "";
    private int iconId = 0;
    private String iconFile = "";
    private boolean loaded = false;
    private final ConcurrentHashMap<String, LoadCallback> callbacks = new ConcurrentHashMap<>();

    public Account(String hashKey) {
        this.hashKey = hashKey;
        StatusInfo info = parseKey(hashKey);
        this.type = info.status;
        this.id = info.statusText;
    }

    public static String makeKey(int type, int id) {
        return makeKey(type, String.valueOf(id));
    }

    public static String makeKey(int type, String id) {
        return type + "&" + id;
    }

    /**
     * Splits a key into its type (status) and id (statusText); a key without '&' is type -1.
     */
    public static StatusInfo parseKey(String key) {
        int split = key == null ? -1 : key.indexOf('&');
        if (split > 0) {
            try {
                return new StatusInfo(Integer.parseInt(key.substring(0, split)), key.substring(split + 1));
            } catch (NumberFormatException e) {
                // not a key: falls through
            }
        }
        return new StatusInfo(-1, key);
    }

    /**
     * The wire carries the key type as a byte.
     */
    public static int toChatType(byte targetType) {
        return targetType;
    }

    public static byte toTargetType(int type) {
        return (byte) type;
    }

    public static void handleCode(byte code) {
        Logger.info("Account, zone join result: " + code);
    }

    public String getHashKey() {
        return hashKey;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }

    /**
     * The name to show: the nickname, or the id while none is known.
     */
    public String getName() {
        return TextUtils.isEmpty(nickname) ? id : nickname;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setIconFile(int iconId, String iconFile) {
        this.iconId = iconId;
        this.iconFile = iconFile == null ? "" : iconFile;
    }

    public String getIconUrl() {
        Uri uri = getSelfHead();
        return uri == null ? "" : uri.toString();
    }

    /**
     * The head the user uploaded, on the head server the login named; null without one.
     */
    public Uri getSelfHead() {
        if (TextUtils.isEmpty(iconFile)) {
            return null;
        }
        if (iconFile.startsWith("http")) {
            return Uri.parse(iconFile);
        }
        String base = getHeadServer();
        return base == null ? null : Uri.parse(base + iconFile);
    }

    /**
     * The stock head shown while a user has none of their own.
     */
    public Uri getDefaultHead() {
        SDKCore core = SDKCore.getInstance();
        return core == null ? null : Uri.parse("android.resource://" + core.getContext().getPackageName()
                + "/" + R.drawable.sdk_default_head);
    }

    public Uri getHeadUri() {
        Uri self = getSelfHead();
        return self != null ? self : getDefaultHead();
    }

    private static String getHeadServer() {
        SDKCore core = SDKCore.getInstance();
        List<String> heads = core == null ? null : core.getConfigStore().getUserHeads();
        if (heads == null || heads.isEmpty() || TextUtils.isEmpty(heads.get(0))) {
            return null;
        }
        String base = heads.get(0);
        return base.endsWith("/") ? base : base + "/";
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * The callback gets the account at once, and again on each change.
     */
    public void addListener(String key, LoadCallback callback) {
        callbacks.put(key, callback);
        callback.onLoaded(hashKey, this);
    }

    /**
     * Also hands this account to the view, which releases the key when it is destroyed.
     */
    public void addListener(String key, BaseFriendView view, LoadCallback callback) {
        if (view != null) {
            view.addCallback(key, this);
        }
        addListener(key, callback);
    }

    public void removeListener(String key) {
        callbacks.remove(key);
    }

    public void removeListener(String key, BaseFriendView view) {
        removeListener(key);
    }

    @Override
    public void release(String key) {
        removeListener(key);
    }

    public void notifyUpdated() {
        for (LoadCallback callback : callbacks.values()) {
            callback.onLoaded(hashKey, this);
        }
    }

    @Override
    public String toString() {
        return "Account{" + hashKey + ", " + nickname + ", icon " + iconId + ", loaded " + loaded + "}";
    }

    public interface LoadCallback {
        void onLoaded(String key, Account account);
    }
}
