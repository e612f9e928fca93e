/*
 * Routes lobby UDP traffic in both directions and ties the UDP subsystems to the lobby lifecycle.
 * Incoming UdpDataResponse posts from the event bus, and direct onUdpData calls, go first to the
 * single game callback and then to each internal callback. Outgoing game data must pass
 * sendUdpData's checks before a reliable send. The lobby enter, lost, reconnect, offline and exit
 * callbacks start, notify or stop the message store, the UDP service, the rate limiter and the
 * packet log.
 */
package com.zallarix.zmgamesdk.lobby;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol2.UdpDataProtocol;
import com.zallarix.zmgamesdk.i.state.MessageStore;
import com.zallarix.zmgamesdk.i.state.PacketLogger2;
import com.zallarix.zmgamesdk.i.state.UdpRateLimiter;
import com.zallarix.zmgamesdk.i.state.UdpService;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyCallback;
import com.zallarix.zmgamesdk.lobby.callback.IResponseCallback;
import com.zallarix.zmgamesdk.lobby.response.UdpDataResponse;
import com.zallarix.zmgamesdk.param.SDKParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UdpDispatcher implements ILobbyCallback {
    private static UdpDispatcher instance = null;

    /**
     * Internal listeners. They share the instance lock with receiveMessage, so adding or removing
     * one never overlaps a dispatch loop.
     */
    private List<IResponseCallback> callbacks = new ArrayList<>();
    /**
     * The game's receiver; a second set call replaces the first rather than adding to it.
     */
    private IResponseCallback responseCallback = null;
    private LobbyResultHandler resultHandler = new LobbyResultHandler();
    /**
     * Turned off during a reconnect wait. While it is false, sends to valid members are dropped
     * but still reported as handled.
     */
    private boolean dispatchEnabled = true;

    public static UdpDispatcher getInstance() {
        if (instance == null) {
            instance = new UdpDispatcher();
        }
        return instance;
    }

    /**
     * Registering at construction lets the first getInstance call subscribe the dispatcher to
     * lobby events.
     */
    private UdpDispatcher() {
        LobbyDispatcher.addLobbyCallback(this);
    }

    public void init(SDKParams params)
    {
        // Only after this does the ASYNC subscriber below get UdpDataResponse posts. A game opened
        // again in the same process inits again: EventBus would throw on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 设置响应回调
     *
     * @param iResponseCallback 响应回调
     */
    synchronized public void setResponseCallback(IResponseCallback iResponseCallback) {
        responseCallback = iResponseCallback;
    }

    synchronized public void addCallback(IResponseCallback callback) {
        callbacks.add(callback);
    }

    synchronized public void removeCallback(IResponseCallback callback) {
        callbacks.remove(callback);
    }

    public void setDispatchEnabled(boolean enable) {
        dispatchEnabled = enable;
    }

    public void onUdpData(@NonNull UdpDataResponse response) {
        receiveMessage(response);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    synchronized public void receiveMessage(UdpDataResponse response) {
        // The game receives each packet before the internal callbacks, and every return value is
        // ignored.
        if (responseCallback != null) {
            Log.d("udpTest", "response message from " + response.getSenderUid() + " to game.");
            // 分发数据给游戏
            responseCallback.onResponse(response);
        }

        for (IResponseCallback cb : callbacks) {
            cb.onResponse(response);
        }
    }

    /**
     * 发送UDP数据
     */
    public boolean sendUdpData(int udpCode, int receiveId, byte[] body) {
        // True means handled, whether sent or dropped; false comes back only when receiveId is not
        // positive or not a lobby member. Example: receiveId 0 gives false, while a valid member
        // with UDP disconnected gives true with nothing sent.
        boolean processed = false;

        if (receiveId <= 0) {
            Logger.debug("udpTest", "invalid receiveId: " + receiveId);
        }

        else if (!LobbyDispatcher.getInstance().isMember(receiveId)) {
            Logger.debug("udpTest", "invalid lobby member: " + receiveId);
        }

        else {
            // Sending to one's own id is only logged, and the send still goes ahead.
            if (SDKCore.getInstance().getConfigStore().uid == receiveId) {
                Logger.debug("udpTest", "receiveId == currentUid, " + receiveId);
            }

            // The checks run in this order: UDP connected, dispatch enabled, rate limit. The first
            // check that fails drops the data.
            if (UdpService.getInstance().getState() != UdpService.CONNECTED) {
                Logger.debug("udpTest", "udp is disconnected, drop");
                processed = true;
            }
            else if (!dispatchEnabled) {
                Logger.debug("udpTest", "udp cannot dispatch, drop");
                processed = true;
            }
            // 频率限制，true可以发，false,不可以发
            else if (!UdpRateLimiter.getInstance().allowSend(body)) {
                processed = true;
            }
            else {
                Log.d("udpTest", "send udp data to " + receiveId);
                UdpDataProtocol.sendReliable(receiveId, body);
                processed = true;
            }
        }

        return processed;
    }

    public void showUdpInfo(final String prefix) {
        final String udpInfo = UdpService.getInstance().getStateInfo();
        // Nothing is logged or toasted when the service reports no state info.
        if (!TextUtils.isEmpty(udpInfo)) {
            Logger.info("UdpDispatcher, " + prefix + ", udpInfo: " + udpInfo);
            MainThread2.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(prefix + " " + udpInfo);
                }
            });
        }
    }

    @Override
    public void onLobbyEnter(int lobbyId) {
        // Lobby entry starts the UDP service and the rate limiter, plus packet logging when the
        // config flag is on.
        MessageStore.getInstance().onLobbyEnter(lobbyId);
        UdpService.getInstance().enable();

        UdpRateLimiter.getInstance().start();

        if (SDKConfig.packetLogEnabled) {
            PacketLogger2.getInstance().start();
        }
    }

    @Override
    public void onLobbyLost() {
        MessageStore.getInstance().onLobbyLost();
    }

    @Override
    public void onLobbyReconnect() {
        MessageStore.getInstance().onLobbyReconnect();
    }

    @Override
    public void onOfflineLobbyEnter(int lobbyId) {
        // Offline entry and exit shut down the same pieces; exit also clears the UDP sequence
        // numbers first.
        MessageStore.getInstance().onOfflineLobbyEnter();
        UdpService.getInstance().onDisable();
        UdpRateLimiter.getInstance().stop();

        if (SDKConfig.packetLogEnabled) {
            PacketLogger2.getInstance().stop();
        }
    }

    @Override
    public void onLobbyExit() {
        UdpDataProtocol.clearSeqs();

        MessageStore.getInstance().onLobbyExit();
        UdpService.getInstance().onDisable();
        UdpRateLimiter.getInstance().stop();

        if (SDKConfig.packetLogEnabled) {
            PacketLogger2.getInstance().stop();
        }
    }
}
