/*
 * Watches a joined lobby for lost connectivity and drives the recovery wait. A loss can come from
 * the SDK state machine moving to state 0, from the host leaving (an event-bus event) or from the
 * inner detector finding that UDP data stopped arriving. Each of these calls onConnectionLost,
 * which shows a wait dialog, pauses outgoing UDP, and arms a 60 s give-up prompt and a 120 s
 * timeout. Recovery through a member-enter event or resumed UDP data calls onConnected, and every
 * way out of the wait goes through reset. Lobby entry switches listening on; offline entry or exit
 * switches it off.
 */
package com.zallarix.zmgamesdk.lobby;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.request.EventBusComponent;
import com.zallarix.zmgamesdk.core.lobby.protocol.RoomMemberReconnectProtocol;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.state.StateListener;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.lobby.event.LobbyRoomRequest;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyCallback;
import com.zallarix.zmgamesdk.lobby.callback.IResponseCallback;
import com.zallarix.zmgamesdk.lobby.dialog.ReconnectDialog;
import com.zallarix.zmgamesdk.lobby.dialog.WaitDialog;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.widget.dialog.BaseDialog;
import com.zallarix.zmgamesdk.widget.dialog.ViewBoundDialog;

// 大厅重连控制：断线后显示等待框，超时、放弃或失败时结束重连。
public class LobbyGoingListener extends EventBusComponent implements
        StateListener, ILobbyCallback, IResponseCallback, Runnable {

    /**
     * Receives only the timeout and failure outcomes; the user's give-up choice and a successful
     * recovery are not reported to it.
     */
    private ReconnectListener listener = null;
    /**
     * Guards enable and disable so that the state listener, the event-bus registration and the UDP
     * detector are attached at most once per lobby session.
     */
    private boolean enabled = false;
    /**
     * True from the first loss until reset. It stops a second loss from re-arming the timers, and
     * it gates the reconnect request in onStateChanged.
     */
    private boolean waitingForLobby = false;

    private WaitDialog connectingDialog = null;
    /**
     * Which loss the wait dialog describes: 1 own socket, 2 host socket, 3 UDP tunnel, 0 none. A
     * value of 3 also lets the next UDP packet count as recovery.
     */
    private int connectState = 0;

    private UdpResponseDetector udpDetector = new UdpResponseDetector();
    private Runnable giveUpPromptTask = null;

    private BaseDialog giveUpDialog = null;

    public interface ReconnectListener {
        void onReconnectTimeout();

        void onReconnectFail();
    }

    public LobbyGoingListener(@NonNull ReconnectListener listener) {
        this.listener = listener;
        LobbyDispatcher.addLobbyCallback(this);
    }

    /**
     * The enabled flag makes repeated lobby entries register the listeners once only; reset()
     * clears anything left from an earlier session.
     */
    private void enable() {
        if (!enabled) {
            enabled = true;
            reset();

            SDKCore.getInstance().getStateMachine().addStateListener(this);
            register2();
            UdpDispatcher.getInstance().addCallback(udpDetector);
            udpDetector.start();
            Logger.info("LobbyReconnectCtrl, enable.");
        }
    }

    /**
     * Runs reset before detaching so that a pending timeout, prompt or dialog cannot outlive the
     * lobby session.
     */
    private void disable() {
        if (enabled) {
            enabled = false;
            reset();

            SDKCore.getInstance().getStateMachine().removeStateListener(this);
            unregister2();
            UdpDispatcher.getInstance().removeCallback(udpDetector);
            udpDetector.stop();
            Logger.info("LobbyReconnectCtrl, disable.");
        }
    }

    @Override
    public synchronized void run() {
        reset();
        Logger.info("LobbyReconnectCtrl, timeout.");
        listener.onReconnectTimeout();

        ToastUtil.show(R.string.timeout_to_reconnect_lobby);
    }

    /**
     * Returns to idle from any point of the wait. Each step is null-guarded, so with nothing
     * pending it only clears the flags and re-enables UDP dispatch. Zeroing connectState stops a
     * later packet from counting as a UDP recovery.
     */
    private synchronized void reset() {
        waitingForLobby = false;

        if (connectingDialog != null) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }
        connectState = 0;

        // Undoes the pause set by onConnectionLost, so sendUdpData forwards data again.
        UdpDispatcher.getInstance().setDispatchEnabled(true);
        // This runnable is the 120 s timeout and giveUpPromptTask runs at 60 s; both must
        // be cancelled or they fire after recovery.
        MainThread2.remove(this);

        if (giveUpPromptTask != null) {
            MainThread2.remove(giveUpPromptTask);
            giveUpPromptTask = null;
        }

        if (giveUpDialog != null) {
            giveUpDialog.dismiss();
            giveUpDialog = null;
        }
    }

    private Activity getActivity2() {
        return ZMGameSDK.defaultSDK().getActivity();
    }

    /**
     * Stores the loss kind and applies it in a posted runnable. If several calls happen before it
     * runs, the dialog ends up showing the last kind stored.
     */
    private void showConnectingTip(int connectState) {
        this.connectState = connectState;
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                String tip = "";
                switch (LobbyGoingListener.this.connectState) {
                    case 1: // 房间成员网络通道断开（Socket）
                        tip = getActivity2().getResources().
                                getString(R.string.lobby_member_offline_connecting);
                        break;
                    case 2: // 房间成员的房主网络通道断开（Socket）
                        tip = getActivity2().getResources().
                                getString(R.string.lobby_host_offline_connecting);
                        break;
                    case 3: // 房间成员的UDP隧道断开
                        tip = getActivity2().getResources().
                                getString(R.string.lobby_member_udp_connecting);
                        break;
                }
                // Only a dialog that is already showing gets updated. If the dialog does not exist
                // yet, its creation runnable calls this again with the stored kind.
                if ((connectingDialog != null) && connectingDialog.isShowing()) {
                    connectingDialog.setHint(tip);
                }
            }
        });
    }

    private synchronized void showGiveUpDialog() {
        if (giveUpDialog == null) {
            giveUpDialog = new ViewBoundDialog(getActivity2(),
                    new ReconnectDialog(
                            new View.OnClickListener() {
                                // The first click handler does nothing, so the wait and its 120 s
                                // timeout keep running.
                                @Override
                                public void onClick(View v) {
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The second handler ends the wait at once; it reports nothing
                                    // to the listener and only shows a toast.
                                    reset();
                                    Logger.info("LobbyReconnectCtrl, user give up reconnect.");

                                    ToastUtil.show(R.string.give_up_reconnect);
                                }
                            }));
        }

        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                if (giveUpDialog != null) {
                    giveUpDialog.showWithMode(0);
                }
            }
        });
    }

    /**
     * Starts the recovery wait. If waitingForLobby is already true, a further loss from another
     * source only changes the tip that the caller shows.
     */
    private synchronized void onConnectionLost() {
        if (!waitingForLobby) {
            waitingForLobby = true;

            MainThread2.post(new Runnable() {
                @Override
                public void run() {
                    // Locks and checks again because reset may have run before this posted step;
                    // in that case no dialog is created.
                    synchronized (LobbyGoingListener.this) {
                        if (waitingForLobby && (connectingDialog == null)) {
                            Activity activity = ZMGameSDK.defaultSDK().getActivity();
                            connectingDialog = new WaitDialog(activity);
                            connectingDialog.showWithMode(0);
                            showConnectingTip(connectState);
                        }
                    }
                }
            });
            // Pauses outgoing game UDP for the duration of the wait; sendUdpData still reports
            // such sends as handled.
            UdpDispatcher.getInstance().setDispatchEnabled(false);

            // 120秒，2分钟
            MainThread2.postDelayed(120000L, this);

            if (giveUpPromptTask == null) {
                giveUpPromptTask = new Runnable() {
                    @Override
                    public void run() {
                        showGiveUpDialog();
                    }
                };
            }
            // The prompt at 60 s lets the user give up before the 120 s timeout; reset cancels
            // both.
            MainThread2.postDelayed(60000L, giveUpPromptTask);

            LobbyDispatcher.getInstance().notifyLobbyLost();
            Logger.info("LobbyReconnectCtrl, onConnectionLost.");
        }
    }

    /**
     * Asks the server to readmit this member to the current lobby. The answer arrives as a
     * member-enter event.
     */
    private void onConnecting() {
        RoomMemberReconnectProtocol.requestReconnect(
                LobbyDispatcher.getInstance().getLobbyId());
        Logger.info("LobbyReconnectCtrl, onConnecting.");
    }

    /**
     * Shared success path for a member-enter answer and for resumed UDP data: it tells the lobby
     * callbacks about the reconnect, then clears the wait.
     */
    private synchronized void onConnected() {
        LobbyDispatcher.getInstance().notifyLobbyReconnect();
        Logger.info("LobbyReconnectCtrl, onConnectionConnected.");
        reset();
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        // State 0 is treated as the socket dropping, and state 3 as a usable connection again.
        // State 3 outside a wait is ignored.
        if (newState == 0) {
            onConnectionLost();

            // 房间成员网络通道断开（Socket连接断开）
            showConnectingTip(1);
        }
        else if ((newState == 3)
                && waitingForLobby) {
            onConnecting();
        }
    }

    /*
    * 进入大厅
    * */
    @Override
    public void onLobbyEnter(int lobbyId) {
        enable();
    }

    /*
    * 丢失大厅
    * */
    @Override
    public void onLobbyLost() {
    }

    /*
    * 重连大厅
    * */
    @Override
    public void onLobbyReconnect() {
    }

    /*
    * 离线大厅登录
    * */
    @Override
    public void onOfflineLobbyEnter(int offlineId) {
        disable();
    }

    /*
    * 离开大厅
    * */
    @Override
    public void onLobbyExit() {
        disable();
    }

    @Override
    protected void onEvent(CodeHolder msg) {
        ToggleLogger.info(
                "LobbyReconnectionController, msg: " + msg);
        // Only lobby room events for the current lobby are handled. Subcode 2 is a member entering
        // and subcode 1 is a member leaving.
        if (msg.getCode() == 10020) {
            LobbyRoomRequest request = (LobbyRoomRequest)msg;
            int lobbyId = request.getRoomId();
            int memberId = request.getMemberId();
            boolean isHost = request.isHost();
            if (lobbyId == LobbyDispatcher.getInstance().getLobbyId()) {
                switch (request.getSubCode()) {
                    case 2: {
                        Logger.info("LobbyReconnectCtrl, onMemberEnter, " +
                                "lobbyId: " + lobbyId + ", " +
                                "memberId: " + memberId + ", " +
                                "isHost: " + isHost);

                        // This device's own re-entry: result 0 ends the wait as a success, result
                        // 3 keeps waiting, and any other result ends it as a failure.
                        if (memberId == SDKCore.getInstance().getConfigStore().uid) {
                            if (request.getResult() == 0) {
                                onConnected();

                                // 重进成功
                                ToastUtil.show(R.string.success_to_reconnect_lobby);
                            } else {
                                // Result 3 leaves the timers running, so the wait ends later
                                // through another entry event, the give-up prompt or the 120 s
                                // timeout.
                                if (request.getResult() == 3) {
                                    // 这里也不处理，等待流程自动继续直到超时
                                    Logger.info("LobbyReconnectCtrl, onMemberEnter, host is not ready.");
                                } else {
                                    reset();
                                    Logger.info("LobbyReconnectCtrl, onMemberEnter fail.");

                                    listener.onReconnectFail();

                                    // 重进失败
                                    ToastUtil.show(R.string.fail_to_reconnect_lobby);
                                }
                            }
                        } else {
                            // Another member entering counts as recovery only when that member is
                            // the host, for example the host rejoining after a case 1 event.
                            if (isHost) {
                                onConnected();

                                // Host重进成功
                                ToastUtil.show(R.string.success_to_reconnect_lobby);
                            }
                        }
                        break;
                    }

                    case 1: {
                        Logger.info("LobbyReconnectCtrl, onMemberLeave, " +
                                "lobbyId: " + lobbyId + ", " +
                                "memberId: " + memberId + ", " +
                                "isHost: " + isHost);

                        // A departing host is treated as a lost connection with tip kind 2; a
                        // departing ordinary member changes nothing.
                        if (isHost) {
                            // 房间成员的房主网络通道断开
                            onConnectionLost();

                            showConnectingTip(2);
                            break;
                        }

                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onResponse(BaseResponse response) {
        // Returns false without acting on the response; UDP data reaches this controller through
        // the inner detector instead.
        return false;
    }

    /**
     * Infers UDP loss from silence. Example: first data at 0 s moves it to pre with a check at 2
     * s. Packets were seen, so the count is cleared and the next check is at 4 s. If nothing
     * arrived since 2 s, it moves to post and checks at 7 s. If still nothing, it returns to await
     * and reports a UDP loss after about 5 s of silence.
     */
    private class UdpResponseDetector implements IResponseCallback, Runnable {
        private final int preDelay = 2 * 1000;//Delay检测,2秒
        private final int postDelay = 3 * 1000;//Delay检测,3秒
        private final int stateIdle = 0;//空闲
        private final int statePre = 1;//检测中
        private final int statePost = 2;//减速检测
        private final int stateAwait = 3;//等待中

        private boolean received = false;//收到回复
        private int responseCount = 0;//回复数

        private int detectState = stateIdle;

        /**
         * Arms the detector in the await state, so polling begins with the first game data and a
         * lobby where no data flows yet is not taken as lost.
         */
        private void start() {
            responseCount = 0;
            detectState = stateAwait;
        }

        /**
         * Cancels any pending check so polling stops once the lobby is left.
         */
        private void stop() {
            detectState = stateIdle;
            MainThread2.remove(this);
        }

        @Override
        public boolean onResponse(BaseResponse response) {
            // Counts in every state, so a packet that arrives in await both counts and restarts
            // polling.
            responseCount++;
            if (detectState == stateAwait) {
                detectState = statePre;
                MainThread2.postDelayed(preDelay, this);
                Logger.info("UdpResponseDetector, enter status [pre]");

                // Kind 3 means this detector started the wait, so data flowing again is itself the
                // recovery.
                if (connectState == 3) {
                    onConnected();
                    MainThread2.post(new Runnable() {
                        @Override
                        public void run() {
                            // 重进成功
                            ToastUtil.show(R.string.success_to_reconnect_lobby);
                        }
                    });
                }
            }
            return true;
        }

        @Override
        public void run() {
            switch (detectState) {
                case statePre: {
                    // 快速检测模式，每2秒检测是否UDP断开
                    if (responseCount == 0) {
                        detectState = statePost;
                        // 慢速检测模式，每3秒检测是否UDP断开
                        MainThread2.postDelayed(postDelay, this);
                        Logger.info("UdpResponseDetector, enter status [post]");

                    } else {
                        responseCount = 0;

                        MainThread2.postDelayed(preDelay, this);
                    }
                    break;
                }

                case statePost: {
                    // In post, a silent 3 s window stops polling in await until the next packet;
                    // any traffic returns it to pre.
                    if (responseCount == 0) {
                        detectState = stateAwait;

                        // 防止重复显示Dialog
                        if (!waitingForLobby) {
                            onConnectionLost();
                            // 房间成员的UDP通道断开
                            showConnectingTip(3);
                        }

                        Logger.info("UdpResponseDetector, enter status [await]");
                    } else {
                        responseCount = 0;
                        detectState = statePre;
                        MainThread2.postDelayed(preDelay, this);
                        Logger.info("UdpResponseDetector, enter status [pre]");
                    }
                    break;
                }
            }
        }
    }
}
