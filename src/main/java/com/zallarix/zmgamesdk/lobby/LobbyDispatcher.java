/*
 * Central singleton for lobby state and traffic. It holds the current lobby id and the uid at
 * entry, and posts enter, offline-enter, exit, lost and reconnect notices to the main thread,
 * first for registered ILobbyCallback listeners and then for one callback taken from SDK params.
 * sendRequest executes LobbyTask requests and tracks silent ones for timeout. pushResponse cancels
 * the matching timeout and hands each response to IResponseCallback listeners. An account switch,
 * or a reconnect failure reported by LobbyGoingListener, ends in the leave path. A creator whose
 * reconnect times out gets an offline-enter notice instead.
 */
package com.zallarix.zmgamesdk.lobby;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.lobby.callback.DefaultCallback;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyCallback;
import com.zallarix.zmgamesdk.lobby.callback.IResponseCallback;
import com.zallarix.zmgamesdk.lobby.object.GameRoom;
import com.zallarix.zmgamesdk.lobby.request.LobbyTask;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.param.SDKParamKey;
import com.zallarix.zmgamesdk.param.SDKParams;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * 联盟协议分发器
 */
public class LobbyDispatcher implements AccountCallbackCenter.TypeCallback,
        LobbyGoingListener.ReconnectListener {

    /**
     * Created lazily by getInstance. Its constructor also builds the LobbyGoingListener and the
     * LobbyBackgroundController, so both exist once anything has called getInstance.
     */
    private static LobbyDispatcher instance = null;
    /**
     * Static, so listeners can register without getInstance, as LobbyBackgroundController does
     * while the dispatcher is still being constructed. Each notice loop holds this list's lock
     * while iterating, so add and remove cannot change it mid-loop.
     */
    private static final List<ILobbyCallback> lobbyCallbacks = new ArrayList<ILobbyCallback>();  // 联盟事件回调
    /*==========进入联盟通知，退出联盟通知==========*/
    private ILobbyCallback callback = null;
    /*==========当前联盟的id==========*/
    private int lobbyId = 0;    // 当前联盟id
    /*==========缓存联盟的id==========*/
    private int cachedLobbyId = 0;   // 缓存联盟id
    /*==========断线时是否延迟通知联盟重置==========*/
    private boolean delayLeave = false;
    /*==========进入联盟时的用户id==========*/
    private int entryUid = 0;
    /*==========联盟请求超时handler==========*/
    private Handler handler = null;
    /*==========联盟请求列表==========*/
    private final Hashtable<Integer, LobbyTask> pendingRequests = new Hashtable<Integer, LobbyTask>();
    /*==========联盟响应回调==========*/
    private List<IResponseCallback> responseCallbacks = new ArrayList<IResponseCallback>();
    /*==========联盟响应队列==========*/
    private final List<BaseResponse> responseQueue = new LinkedList<BaseResponse>();
    /*==========联盟重连监听器==========*/
    private LobbyGoingListener goingListener = null;
    /*==========联盟挂机控制器==========*/
    private LobbyBackgroundController lobbyBackground = null;


    /**
     * synchronized so that concurrent first calls build only one dispatcher.
     */
    public static synchronized LobbyDispatcher getInstance() {
        if (instance == null) {
            instance = new LobbyDispatcher();
        }
        return instance;
    }

    private LobbyDispatcher() {
        /*==========账号切换监听==========*/
        AccountCallbackCenter.addCallback(1, this);

        /*==========联盟状态监听器==========*/
        goingListener = new LobbyGoingListener(this);

        /*==========初始化联盟挂机控制器==========*/
        lobbyBackground = new LobbyBackgroundController();

        // Main-looper handler for timeouts. sendRequest posts each silent LobbyTask as the message
        // obj, with its seq as the message what, delayed by the task's timeout.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final LobbyTask request = (LobbyTask) msg.obj;
                // The task times out only if it is still pending; pushResponse or an account
                // switch may already have removed it, and then the late message is dropped. The
                // entry is removed by seq under the lock, and onTimeout runs after the lock is
                // released.
                synchronized (pendingRequests) {
                    /*==========如果已经没有相关请求就不回调==========*/
                    if (!pendingRequests.contains(request)) {
                        return;
                    }
                    pendingRequests.remove(request.getSeq());
                }
                request.onTimeout();
            }
        };
    }

    /**
     * 注册联盟事件回调
     */
    public static void addLobbyCallback(ILobbyCallback callback) {
        // Duplicate registrations are ignored, so each listener hears each notice once.
        synchronized (lobbyCallbacks) {
            if (!lobbyCallbacks.contains(callback)) {
                lobbyCallbacks.add(callback);
            }
        }
    }

    public static void removeLobbyCallback(ILobbyCallback callback) {
        synchronized (lobbyCallbacks) {
            if (lobbyCallbacks.contains(callback)) {
                lobbyCallbacks.remove(callback);
            }
        }
    }

    public void configure(SDKParams params) {
        // Replaces the external callback from SDK params, with null as the default when the key is
        // absent. The notice runnables skip it while it is null.
        callback = params.get(SDKParamKey.KEY_LOBBY_CALLBACK, null);
    }

    /**
     * 设置当前所在联盟id
     */
    public void setCurrentLobby(int lobbyId) {
        updateLobbyId(lobbyId);
    }

    /**
     * Only a change of id records entryUid and fires onLobbyEnter. Example: going from 0 to 12
     * stores the configured uid and tells listeners 12; calling again with 12 does nothing.
     */
    private void updateLobbyId(final int newLobbyId) {
        if (lobbyId != newLobbyId) {
            lobbyId = newLobbyId;

            entryUid = SDKCore.getInstance().getConfigStore().uid;

            // newLobbyId is captured as a final parameter, so listeners receive the id from this
            // call even if the field changes before the post runs.
            MainThread2.runOnMain(new Runnable() {
                @Override
                public void run() {
                    synchronized (lobbyCallbacks) {
                        for (ILobbyCallback listener : lobbyCallbacks) {
                            listener.onLobbyEnter(newLobbyId);
                        }
                    }
                    if (callback != null) {
                        callback.onLobbyEnter(newLobbyId);
                    }
                }
            });
        }
    }

    /**
     * Fires only while in a lobby, and captures the id before posting. lobbyId is not changed, so
     * the user still counts as in the lobby afterwards.
     */
    private void notifyOfflineEnter() {
        if (isInLobby()) {
            final int offlineLobbyId = lobbyId;
            MainThread2.runOnMain(new Runnable() {
                @Override
                public void run() {
                    synchronized (lobbyCallbacks) {
                        for (ILobbyCallback listener : lobbyCallbacks) {
                            listener.onOfflineLobbyEnter(offlineLobbyId);
                        }
                    }
                    if (callback != null) {
                        callback.onOfflineLobbyEnter(offlineLobbyId);
                    }
                }
            });
        }
    }

    /**
     * 通知联盟离开
     */
    public void notifyLobbyExit() {
        // The id and entryUid are zeroed synchronously, before the post, so isInLobby and
        // isLobbyCreator are false as soon as this returns, even though listeners hear later. When
        // already out of a lobby it does nothing, so an exit is reported once.
        if (lobbyId != 0) {
            lobbyId = 0;
            entryUid = 0;

            MainThread2.runOnMain(new Runnable() {
                @Override
                public void run() {
                    synchronized (lobbyCallbacks) {
                        for (ILobbyCallback listener : lobbyCallbacks) {
                            listener.onLobbyExit();
                        }
                    }
                    if (callback != null) {
                        callback.onLobbyExit();
                    }
                }
            });
        }
    }

    /**
     * 通知联盟断开
     */
    public void notifyLobbyLost() {
        // Lost and reconnect notices leave lobbyId untouched and fire on every call, with no state
        // check.
        MainThread2.runOnMain(new Runnable() {
            @Override
            public void run() {
                synchronized (lobbyCallbacks) {
                    for (ILobbyCallback listener : lobbyCallbacks) {
                        listener.onLobbyLost();
                    }
                }
                if (callback != null) {
                    callback.onLobbyLost();
                }
            }
        });
    }

    /**
     * 通知联盟重连
     */
    public void notifyLobbyReconnect() {
        MainThread2.runOnMain(new Runnable() {
            @Override
            public void run() {
                synchronized (lobbyCallbacks) {
                    for (ILobbyCallback listener : lobbyCallbacks) {
                        listener.onLobbyReconnect();
                    }
                }
                if (callback != null) {
                    callback.onLobbyReconnect();
                }
            }
        });
    }

    public int getLobbyId() {
        return lobbyId;
    }

    public void setDelayLeave(boolean delay) {
        this.delayLeave = delay;
    }

    /**
     * 判断是否是联盟创建者
     *
     * @param lobbyId 联盟id
     */
    public boolean isLobbyCreator(int lobbyId) {
        // False for ids of 0 or below and for rooms absent from RoomCache. A configured uid of 0
        // or below falls back to entryUid.
        boolean b = false;
        if (lobbyId > 0) {
            GameRoom room = RoomCache.getRoom(lobbyId);
            if (room != null) {
                // Example: with a configured uid of 0, an entryUid of 77 and a room whose creator
                // uid is 77, the result is true.
                int uid = SDKCore.getInstance().getConfigStore().uid;
                if (uid <= 0) {
                    uid = this.entryUid;
                }
                b = room.getCreateUid() == uid;
            }
        }
        return b;
    }

    /**
     * 判断是否已经加入联盟
     */
    public boolean isInLobby() {
        return lobbyId > 0;
    }

    /**
     * 判断是否是联盟成员
     *
     * @param memberId 成员id
     */
    public boolean isMember(int memberId) {
        // False outside a lobby or when RoomCache has no room for the current id. Otherwise the
        // result is whether memberId is a key of the room's member data.
        boolean isMember = false;
        if (isInLobby()) {
            GameRoom room = RoomCache.getRoom(lobbyId);
            if (room != null) {
                isMember = room.getMemberData().containsKey(memberId);
            }
        }
        return isMember;
    }

    /**
     * 注册联盟通讯协议返回监听器
     */
    public synchronized void addResponseCallback(IResponseCallback callback) {
        // Null and duplicate callbacks are skipped. Both methods lock the dispatcher, the same
        // lock dispatchResponse holds, so the list cannot change while a response is being
        // delivered.
        if (callback != null && !responseCallbacks.contains(callback)) {
            responseCallbacks.add(callback);
        }
    }

    /**
     * 移除联盟通讯协议返回监听器
     */
    public synchronized void removeResponseCallback(IResponseCallback callback) {
        if (callback != null) {
            responseCallbacks.remove(callback);
        }
    }

    /**
     * Every callback receives every response in registration order. The boolean returned by
     * onResponse is not consulted.
     */
    private synchronized void dispatchResponse(BaseResponse response) {
        Logger.info("LobbyDispatcher, response, " + response.getClass().getSimpleName() + ", " + response);
        /*==========返回响应结果==========*/
        for (IResponseCallback callback : responseCallbacks) {
            callback.onResponse(response);
        }
    }

    /**
     * 发送一个联盟请求
     */
    public boolean sendRequest(@NonNull LobbyTask request) {
        boolean success = false;
        // When execute returns false, this returns false and records nothing. Only silent tasks
        // are stored by seq and given a timeout message; other tasks get no timeout tracking here.
        if (request.execute()) {
            if (request.isSilent()) {
                /*==========记录请求并等待超时==========*/
                synchronized (pendingRequests) {
                    pendingRequests.put(request.getSeq(), request);
                }
                // The message what is the seq, which lets pushResponse cancel this timeout with
                // removeMessages(seq).
                handler.sendMessageDelayed(
                        Message.obtain(null, request.getSeq(), request),
                        request.getTimeoutMillis());
            }
            success = true;
        }
        return success;
    }

    /**
     * 增加联盟返回队列
     */
    public void pushResponse(@NonNull final BaseResponse response) {
        /*==========加入等待执行的联盟返回==========*/
        synchronized (responseQueue) {
            // Queued first so that popResponse can take it before the posted dispatch finishes.
            // Whichever path runs second finds it already gone, and removing an absent element
            // changes nothing.
            responseQueue.add(response);
        }
        /*==========异步返回已完成的联盟请求==========*/
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                /*==========移除超时等待==========*/
                handler.removeMessages(response.getSeq());
                synchronized (pendingRequests) {
                    pendingRequests.remove(response.getSeq());
                }

                /*==========分发联盟返回==========*/
                dispatchResponse(response);

                synchronized (responseQueue) {
                    responseQueue.remove(response);
                }
            }
        });
    }

    public BaseResponse popResponse() {
        synchronized (responseQueue) {
            // Returns the oldest queued response, or null when the queue is empty.
            return responseQueue.isEmpty() ? null : responseQueue.remove(0);
        }
    }

    /**
     * Acts only while in a lobby. Example: the creator of lobby 12 triggers onDismissLobby(12),
     * while a member with entryUid 77 triggers onLeaveLobby(12) and then onMemberLeaveLobby(12,
     * 77).
     */
    private void handleLobbyLeave() {
        if (isInLobby()) {
            // Local copies keep these values for the client reports after notifyLobbyExit zeroes
            // the fields.
            final int lobbyId = getLobbyId();
            final int entryUid = this.entryUid;

            // Computed before notifyLobbyExit zeroes lobbyId and entryUid, which isLobbyCreator
            // reads.
            final boolean isCreator = isLobbyCreator(lobbyId);

            /*==========通知联盟离开==========*/
            notifyLobbyExit();

            /*==========通知客户端==========*/
            if (delayLeave) {
                /*==========延迟发送联盟离开消息==========*/
                MainThread2.postDelayed(500L, new Runnable() {
                    @Override
                    public void run() {
                        if (isCreator) {
                            DefaultCallback.onDismissLobby(lobbyId);
                        } else {
                            DefaultCallback.onLeaveLobby(lobbyId);
                            // Non-creators get both a leave and a member-leave report carrying the
                            // captured entryUid.
                            DefaultCallback.onMemberLeaveLobby(lobbyId, entryUid);
                        }
                    }
                });
            } else {
                if (isCreator) {
                    DefaultCallback.onDismissLobby(lobbyId);
                } else {
                    DefaultCallback.onLeaveLobby(lobbyId);
                    DefaultCallback.onMemberLeaveLobby(lobbyId, entryUid);
                }
            }
        }
    }

    /*=============================
     * 联盟管理器-账号切换回调
     *=============================*/

    @Override
    public void onGoing(int type) {
        // Only type 1 is handled, the type the constructor registered with AccountCallbackCenter.
        switch (type) {
            case 1: {
                /*==========清理联盟请求==========*/
                synchronized (pendingRequests) {
                    pendingRequests.clear();
                }
                // Removing every handler message drops all pending timeouts, so no onTimeout fires
                // for the requests cleared above.
                handler.removeCallbacksAndMessages(null);

                /*==========清理联盟返回==========*/
                synchronized (responseQueue) {
                    responseQueue.clear();
                }

                // The leave path below must run before RoomCache is cleared, because
                // isLobbyCreator looks the room up there. If the cache were cleared first, a
                // creator would be reported as a leaving member.
                UdpDispatcher.getInstance().showUdpInfo("切换帐号");

                /*==========处理主机断线==========*/
                handleLobbyLeave();

                /*==========清理联盟缓存==========*/
                RoomCache.clearRooms();
                break;
            }
            default:
                break;
        }
    }

    /*=============================
     * 联盟管理器-重连监听器回调
     *=============================*/

    @Override
    public void onReconnectTimeout() {
        // A creator whose reconnect timed out is moved to offline mode and keeps the lobby id.
        // Anyone else takes the leave path.
        if (isLobbyCreator(lobbyId)) {
            notifyOfflineEnter();
        } else {
            handleLobbyLeave();
        }
    }

    @Override
    public void onReconnectFail() {
        // A reconnect failure always takes the leave path, whatever the user's role.
        handleLobbyLeave();
    }

}
