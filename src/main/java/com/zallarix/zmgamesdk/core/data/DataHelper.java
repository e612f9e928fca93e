/*
 * Holds the logged-in user's session data. A single concurrent map of accounts by key backs
 * getUserInfo, getAccount and getFriend, which create entries on first use and store them there.
 * The data source, friend cache, request manager, chat and payment helpers are created with this
 * object and handed out by getters. The constructor wires the data source into the chat helper.
 * destroy empties the per-user state on logout but keeps the helper objects themselves.
 */
package com.zallarix.zmgamesdk.core.data;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatHelper;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.model.UserInfo;
import com.zallarix.zmgamesdk.core.store.FriendDataStore;
import com.zallarix.zmgamesdk.helper.PayHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's data of the logged-in user: the accounts it knows by key (the user, friends, rooms),
 * the friend list and requests, the conversations, and the stores behind them.
 */
public class DataHelper {
    /**
     * Keyed by Account.makeKey(type, id) strings and written by getUserInfo, getAccount and
     * getFriend alike, so an entry one of them creates is what the others later return.
     */
    private final ConcurrentHashMap<String, Account> accounts = new ConcurrentHashMap<>();
    private final DataSource dataSource = new DataSource();
    private final FriendInfoCache friendCache = new FriendInfoCache();
    private final FriendRequestManager friendRequestManager = new FriendRequestManager();
    private final UserInfoProvider userInfoProvider = new UserInfoProvider();
    private final PayHelper payHelper = new PayHelper();
    private final ChatHelper chatHelper = new ChatHelper();
    private final FriendDataStore friendStore = new FriendDataStore();
    private List<FriendInfo> recentPlayers = new ArrayList<>();
    private UserInfo userInfo = null;

    public DataHelper() {
        // The data source is registered with the chat helper under its class name as the key.
        chatHelper.addCallback(DataSource.class.getName(), dataSource);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public PayHelper getPayHelper() {
        return payHelper;
    }

    public ChatHelper getChatHelper() {
        return chatHelper;
    }

    public FriendInfoCache getFriendCache() {
        return friendCache;
    }

    public FriendRequestManager getFriendRequestManager() {
        return friendRequestManager;
    }

    public FriendDataStore getFriendStore() {
        return friendStore;
    }

    /**
     * The logged-in user, keyed by the session's uid.
     */
    public synchronized UserInfo getUserInfo() {
        // The uid is read from the config on every call, so a login as another uid is noticed here
        // without any explicit reset.
        String key = Account.makeKey(0, SDKCore.getInstance().getConfigStore().uid);
        // A cached UserInfo for another key is replaced: after uid 5 logs out and uid 7 logs in,
        // the key built from 7 no longer matches. A new UserInfo is then made and put in the map,
        // while the entry under the old key stays until destroy.
        if (userInfo == null || !userInfo.getHashKey().equals(key)) {
            userInfo = new UserInfo(key);
            accounts.put(key, userInfo);
        }
        return userInfo;
    }

    /**
     * The account of a key, created on first use; null for a key that is no "type&id".
     */
    public Account getAccount(String key) {
        // Type 0 keys are users; they go through getUserInfo or getFriend so that a UserInfo or
        // FriendInfo, not a plain Account, is stored for them.
        int type = Account.parseKey(key).status;
        if (type == 0) {
            String selfKey = Account.makeKey(0, SDKCore.getInstance().getConfigStore().uid);
            // statusText is the id part of the key, handed to getFriend as the uid.
            return key.equals(selfKey) ? getUserInfo() : getFriend(Account.parseKey(key).statusText);
        }
        if (type < 0) {
            return null;
        }
        // Other types get a plain Account. If two threads create one at once, putIfAbsent keeps
        // the first stored object and the other thread returns that one, dropping its own copy.
        Account account = accounts.get(key);
        if (account == null) {
            account = new Account(key);
            Account known = accounts.putIfAbsent(key, account);
            if (known != null) {
                account = known;
            }
        }
        return account;
    }

    /**
     * The account of a key if it is known already, else null.
     */
    public Account getUser(String key) {
        // Unlike getAccount this never creates an entry, so it tells whether a key is known yet.
        return accounts.get(key);
    }

    public FriendInfo getFriend(int uid) {
        return getFriend(String.valueOf(uid));
    }

    public FriendInfo getFriend(String uid) {
        String key = Account.makeKey(0, uid);
        Account account = accounts.get(key);
        // A missing entry, or one that is not a FriendInfo, is replaced by a new FriendInfo under
        // the same key.
        if (!(account instanceof FriendInfo)) {
            account = new FriendInfo(key);
            accounts.put(key, account);
        }
        return (FriendInfo) account;
    }

    public void setRecentPlayers(List<FriendInfo> players) {
        // The caller's list itself is stored, not a copy.
        recentPlayers = players;
    }

    public List<FriendInfo> getRecentPlayers() {
        return recentPlayers;
    }

    /**
     * Drops everything of the user that logs out.
     */
    public void destroy() {
        accounts.clear();
        dataSource.clear();
        friendCache.clear();
        friendRequestManager.clearAll();
        chatHelper.clear();
        // A new list is assigned rather than the old one cleared, so a list handed in through
        // setRecentPlayers is not emptied under its owner.
        recentPlayers = new ArrayList<>();
        // Reset so the next getUserInfo builds a fresh object for whoever logs in next.
        userInfo = null;
    }
}
