/*
 * Process-wide hub that init creates once and getInstance returns. It builds and owns the SDK's
 * networking, state machine, storage, chat, audio, payment and task-queue objects. The constructor
 * wires them in dependency order, registers the protocol handlers on the main connection and the
 * voice protocols on the audio thread, then attaches ConnectionWatcher. Other code reaches each
 * part through getters. The login flag and saved account kept here decide whether
 * ConnectionWatcher reconnects. reset tears down the main connection and clears that status,
 * stopServices stops the audio side, and onDestroy shuts down queues and managers.
 */
package com.zallarix.zmgamesdk.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.achievement.AchievementManager;
import com.zallarix.zmgamesdk.achievement.FriendAchievementListRequest;
import com.zallarix.zmgamesdk.achievement.FriendAchievementNotify;
import com.zallarix.zmgamesdk.achievement.GetAchievementProtocol;
import com.zallarix.zmgamesdk.achievement.SetAchievementProtocol;
import com.zallarix.zmgamesdk.account.net.BindPhoneProtocol;
import com.zallarix.zmgamesdk.call.CallStateListener;
import com.zallarix.zmgamesdk.call.rtv.RtvManager;
import com.zallarix.zmgamesdk.core.audio.AudioEventStats;
import com.zallarix.zmgamesdk.core.audio.AudioPlayer;
import com.zallarix.zmgamesdk.core.channel.ChannelOrderProtocol;
import com.zallarix.zmgamesdk.core.chatMsg.ChatHelper;
import com.zallarix.zmgamesdk.core.chatMsg.ChatManager;
import com.zallarix.zmgamesdk.core.chatMsg.misc.EmotionManager;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.data.DataSource;
import com.zallarix.zmgamesdk.core.data.GameSession;
import com.zallarix.zmgamesdk.core.data.DataHelper;
import com.zallarix.zmgamesdk.core.data.StateMonitor;
import com.zallarix.zmgamesdk.core.data.UserInfoProvider;
import com.zallarix.zmgamesdk.core.friend.transfer.TaskManager;
import com.zallarix.zmgamesdk.core.gifts.ZMGiftStatusRequest;
import com.zallarix.zmgamesdk.core.login.LoginScheduler;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.MapFile;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.pinyin.PinyinHelper;
import com.zallarix.zmgamesdk.core.net.AudioProtocolHandler;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;
import com.zallarix.zmgamesdk.core.net.NetThread;
import com.zallarix.zmgamesdk.core.net.NodeServerConnection;
import com.zallarix.zmgamesdk.core.net.NodeServerConnection2;
import com.zallarix.zmgamesdk.core.net.operation.RtvLoginOperation;
import com.zallarix.zmgamesdk.core.protocol.ArchiveProtocol;
import com.zallarix.zmgamesdk.core.protocol.ArchiveProtocol2;
import com.zallarix.zmgamesdk.core.protocol.AssistantProtocol;
import com.zallarix.zmgamesdk.core.protocol.AudioUploadReporter;
import com.zallarix.zmgamesdk.core.protocol.BindAccountProtocol;
import com.zallarix.zmgamesdk.core.protocol.CCResultProtocol;
import com.zallarix.zmgamesdk.core.protocol.ChatAckProtocol;
import com.zallarix.zmgamesdk.core.protocol.ChatResourceProtocol;
import com.zallarix.zmgamesdk.core.protocol.ChatStateProtocol;
import com.zallarix.zmgamesdk.core.protocol.ClientServiceProtocol;
import com.zallarix.zmgamesdk.core.protocol.ContactEditProtocol;
import com.zallarix.zmgamesdk.core.protocol.CredentialCache;
import com.zallarix.zmgamesdk.core.protocol.DataStatUploadProtocol;
import com.zallarix.zmgamesdk.core.protocol.FriendDetailProtocol;
import com.zallarix.zmgamesdk.core.protocol.FriendInfoListProtocol;
import com.zallarix.zmgamesdk.core.protocol.FriendListProtocol;
import com.zallarix.zmgamesdk.core.protocol.FriendStatusProtocol;
import com.zallarix.zmgamesdk.core.protocol.GameActivationProtocol;
import com.zallarix.zmgamesdk.core.protocol.GameDlcStateProtocol;
import com.zallarix.zmgamesdk.core.protocol.GameIconProtocol;
import com.zallarix.zmgamesdk.core.protocol.GetKeyProtocol;
import com.zallarix.zmgamesdk.core.protocol.HeartbeatProtocol;
import com.zallarix.zmgamesdk.core.protocol.LoginFinishProtocol;
import com.zallarix.zmgamesdk.core.protocol.LoginProtocol;
import com.zallarix.zmgamesdk.core.protocol.MuteNotifyProtocol;
import com.zallarix.zmgamesdk.core.protocol.NickUpdateProtocol;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.core.protocol.PunishNotifyProtocol;
import com.zallarix.zmgamesdk.core.protocol.RealNameProtocol;
import com.zallarix.zmgamesdk.core.protocol.RealNameRequest;
import com.zallarix.zmgamesdk.core.protocol.RecentPlayProtocol;
import com.zallarix.zmgamesdk.core.protocol.RegisterAndBindProtocol;
import com.zallarix.zmgamesdk.core.protocol.ReportLogProtocol;
import com.zallarix.zmgamesdk.core.protocol.ReportProtocol;
import com.zallarix.zmgamesdk.core.protocol.RoomChatAckProtocol;
import com.zallarix.zmgamesdk.core.protocol.RoomChatProtocol;
import com.zallarix.zmgamesdk.core.protocol.SelfInfoProtocol;
import com.zallarix.zmgamesdk.core.protocol.ShieldInfoProtocol;
import com.zallarix.zmgamesdk.core.protocol.ShieldProtocol;
import com.zallarix.zmgamesdk.core.protocol.SingleChatProtocol;
import com.zallarix.zmgamesdk.core.protocol.SingleChatSyncProtocol;
import com.zallarix.zmgamesdk.core.protocol.TempNameProtocol;
import com.zallarix.zmgamesdk.core.protocol.UdpInfoProtocol;
import com.zallarix.zmgamesdk.core.protocol.UidStateProtocol;
import com.zallarix.zmgamesdk.core.protocol.UpdateAccountProtocol;
import com.zallarix.zmgamesdk.core.protocol.UserInfoProtocol;
import com.zallarix.zmgamesdk.core.protocol.WebAuthorizeLoginTokenProtocol;
import com.zallarix.zmgamesdk.core.protocol.WebLoginProtocol;
import com.zallarix.zmgamesdk.core.protocol.ZmLoginProtocol;
import com.zallarix.zmgamesdk.core.protocol.ZoneInfoProtocol;
import com.zallarix.zmgamesdk.core.protocol.ZoneJoinProtocol;
import com.zallarix.zmgamesdk.core.protocol.audio.AudioNetThread;
import com.zallarix.zmgamesdk.core.protocol.friend.FindFriendProtocol;
import com.zallarix.zmgamesdk.core.protocol.friend.FriendAddProtocol;
import com.zallarix.zmgamesdk.core.protocol.friend.FriendApplyProtocol;
import com.zallarix.zmgamesdk.core.protocol.friend.FriendRemoveProtocol;
import com.zallarix.zmgamesdk.core.protocol.friend.OpenApplyProtocol;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyAddMember;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyAreaCheck;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyCreate;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyDelMember;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyDismiss;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyEnter;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyExit;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyInfo;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyInvite;
import com.zallarix.zmgamesdk.core.lobby.protocol.RoomListProtocol;
import com.zallarix.zmgamesdk.core.lobby.protocol.RoomMemberBackstageProtocol;
import com.zallarix.zmgamesdk.core.lobby.protocol.RoomMemberInfoProtocol;
import com.zallarix.zmgamesdk.core.lobby.protocol.RoomMemberLostProtocol;
import com.zallarix.zmgamesdk.core.lobby.protocol.RoomMemberReconnectProtocol;
import com.zallarix.zmgamesdk.core.lobby.protocol.RoomUpdateInfoProtocol;
import com.zallarix.zmgamesdk.core.lobby.protocol.RoomUpdateMemberProtocol;
import com.zallarix.zmgamesdk.core.lobby.protocol.UdpInfoUploadProtocol;
import com.zallarix.zmgamesdk.core.protocol2.UdpLimitProtocol;
import com.zallarix.zmgamesdk.core.state.FinishLoginState;
import com.zallarix.zmgamesdk.core.state.LoadingState;
import com.zallarix.zmgamesdk.core.state.LoginState;
import com.zallarix.zmgamesdk.core.state.NetDownState;
import com.zallarix.zmgamesdk.core.state.StateMachine;
import com.zallarix.zmgamesdk.helper.PayHelper;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.pay.PayManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 存取SDKCore核心数据
 */
public class SDKCore {
    /**
     * Stays null until init has run. ConnectionWatcher.onNetChanged checks getInstance for null
     * for this reason.
     */
    private static SDKCore instance = null;
    /***网络连接管理***/
    private NetThread netThread = null;
    //网络状态监听
    private NetStateMonitor netStateMonitor = null;
    /**
     * Built in the constructor after the state machine and connections, and destroyed in
     * onDestroy.
     */
    private RtvManager rtvManager;
    /***流程控制***/
    private NodeServerConnection connection = null;
    /**
     * Holds the four states registered in the constructor. Its state id is read by isOfflineMode,
     * startAudioLogin, checkNetworkAndToast and ConnectionWatcher.checkConnection.
     */
    private StateMachine stateMachine = null;
    /***数据存储 持久化***/
    private GameSession moduleRegistry = null;
    /**
     * Backed by nativeData.bin in the CONFIG directory obtained from FileUtils.
     */
    private MapFile localStorage = null;
    /***整体数据 复用***/
    private DataHelper dataHelper = null;
    /**
     * Built with this core in the constructor and returned by getPayManager.
     */
    private PayManager payManager = null;
    /**
     * Built from the SDK context as the first step of the constructor.
     */
    private CallStateListener callStateListener;
    //用于断网重连
    private AccountInfo currentAccount = null;
    /*** 标记是否已经登录***/
    private boolean loggedIn = false;

    /**
     * Stopped by stopServices, not by reset or onDestroy.
     */
    private AudioNetThread audioNetThread = null;
    /**
     * Disconnected by stopServices. The main connection is closed only by reset.
     */
    private NodeServerConnection2 audioConnection = null;
    /**
     * Created lazily by getCacheMap and null until the first call.
     */
    private ConcurrentHashMap<Integer, Byte> cacheMap;
    //投递Toast任务
    private MessageHandler toastHandler;
    /**
     * Destroyed in onDestroy, together with the emotion manager, data helper and RTV manager.
     */
    private ChatManager chatManager;
    private EmotionManager emotionManager;
    /**
     * The upload and download queues are separate TaskManager instances, and onDestroy shuts down
     * both.
     */
    private TaskManager uploadQueue;
    private TaskManager downloadQueue;
    private AudioPlayer audioPlayer;
    private StateMonitor roomMonitor;
    private AudioEventStats eventStats;
    /**
     * A plain flag with no side effects, read and written only through isRoomChatClosed and
     * setRoomChatClosed.
     */
    private boolean roomChatClosed = false;
    /**
     * The context passed to init, which getContext returns.
     */
    private Context context = null;

    /**
     * Private, so init is the only way to build the core.
     */
    private SDKCore(@NonNull Context sdkContext) {
        context = sdkContext;
        callStateListener = new CallStateListener(sdkContext);

        stateMachine = new StateMachine(this);
        stateMachine.registerState(new NetDownState());
        stateMachine.registerState(new LoginState());
        stateMachine.registerState(new LoadingState());
        stateMachine.registerState(new FinishLoginState());

        // PinyinHelper gets the context before the remaining components are built.
        PinyinHelper.setContext(context);
        moduleRegistry = new GameSession();

        // netStateMonitor and connection must exist before the NetThread is built from them.
        // connection must also exist before initModules() registers handlers on it.
        netStateMonitor = new NetStateMonitor(getContext());
        connection = new NodeServerConnection(this);
        dataHelper = new DataHelper();
        netThread = new NetThread(netStateMonitor, connection);

        // audioConnection must be built before the AudioNetThread that takes it.
        audioConnection = new NodeServerConnection2(this);
        audioNetThread = new AudioNetThread(netStateMonitor, audioConnection);

        // The storage file is opened during construction, so FileUtils must be able to resolve the
        // CONFIG directory at init time.
        localStorage = new MapFile(FileUtils.getDirectory("CONFIG"), "nativeData.bin", "1");
        payManager = new PayManager(this);
        toastHandler = new MessageHandler();
        chatManager = new ChatManager();
        emotionManager = new EmotionManager(sdkContext);
        uploadQueue = new TaskManager(sdkContext, 1, "Http上传", 1500);
        downloadQueue = new TaskManager(sdkContext, 1, "Http下载任务", 133);
        audioPlayer = new AudioPlayer();
        roomMonitor = new StateMonitor();
        eventStats = new AudioEventStats();
        // RtvManager gets this core before initModules runs, so protocol handlers are not yet on
        // the connection when it is built.
        rtvManager = new RtvManager(this);
        // Needs both roomMonitor and eventStats, built just above.
        roomMonitor.setEventStats(eventStats);

        // Registers every protocol handler on connection, then the voice protocols on the audio
        // thread's connection.
        initModules();
        audioNetThread.registerProtocols(this);

        // Runs last, once the connections and handlers exist. getInstance stays null until this
        // constructor returns and init stores the result, so onNetChanged drops network events
        // that arrive before then.
        ConnectionWatcher.attach(this);
    }

    /**
     * Created on the first call and reused after that.
     */
    public ConcurrentHashMap<Integer, Byte> getCacheMap() {
        if (cacheMap == null) {
            cacheMap = new ConcurrentHashMap<>();
        }
        return cacheMap;
    }

    public boolean isRoomChatClosed() {
        return roomChatClosed;
    }

    public void setRoomChatClosed(boolean closed) {
        this.roomChatClosed = closed;
    }

    /**
     * Only the first call builds the core. Later calls, even with another context, are ignored and
     * the first context is kept.
     */
    public static void init(@NonNull Context context) {
        if (instance == null) {
            instance = new SDKCore(context);
        }
    }

    public static SDKCore getInstance() {
        return instance;
    }

    /**
     * Builds each handler with this core and passes it to registerModule, so the handlers reach
     * connection.registerProtocol in the order listed. A new protocol handler is wired by adding a
     * line here.
     */
    private void initModules() {
        registerModule(new GetKeyProtocol(this));

        registerModule(new LoginProtocol(this));
        registerModule(new ClientServiceProtocol(this));
        registerModule(new PunishNotifyProtocol(this));
        registerModule(new ArchiveProtocol(this));
        registerModule(new HeartbeatProtocol(this));
        registerModule(new BindAccountProtocol(this));

        registerModule(new ZmLoginProtocol(this));
        registerModule(new RegisterAndBindProtocol(this));
        registerModule(new UpdateAccountProtocol(this));
        registerModule(new ChannelOrderProtocol(this));

        registerModule(new GameActivationProtocol(this));
        registerModule(new GameDlcStateProtocol(this));
        registerModule(new CredentialCache(this));
        registerModule(new WebLoginProtocol(this));
        registerModule(new RecentPlayProtocol(this));
        registerModule(new ZoneInfoProtocol(this));
        registerModule(new RealNameProtocol(this));
        registerModule(new RealNameRequest(this));

        registerModule(new SelfInfoProtocol(this));
        registerModule(new FriendListProtocol(this));
        registerModule(new LoginFinishProtocol(this));
        registerModule(new FriendStatusProtocol(this));
        registerModule(new FriendInfoListProtocol(this));

        registerModule(new CCResultProtocol(this));
        registerModule(new UidStateProtocol(this));
        registerModule(new TempNameProtocol(this));
        registerModule(new SingleChatProtocol(this));
        registerModule(new SingleChatSyncProtocol(this));
        registerModule(new ChatResourceProtocol(this));
        registerModule(new ZoneJoinProtocol(this));
        registerModule(new ChatAckProtocol(this));
        registerModule(new ChatStateProtocol(this));
        registerModule(new ArchiveProtocol2(this));
        registerModule(new FindFriendProtocol(this));
        registerModule(new FriendApplyProtocol(this));
        registerModule(new FriendAddProtocol(this));
        registerModule(new ContactEditProtocol(this));
        registerModule(new OpenApplyProtocol(this));
        registerModule(new FriendRemoveProtocol(this));
        registerModule(new FriendDetailProtocol(this));
        registerModule(new NickUpdateProtocol(this));
        registerModule(new UserInfoProtocol(this));
        registerModule(new BindPhoneProtocol(this));
        registerModule(new DataStatUploadProtocol(this));
        registerModule(new AssistantProtocol(this));
        registerModule(new WebAuthorizeLoginTokenProtocol(this));
        registerModule(new ReportLogProtocol(this));
        registerModule(new GameIconProtocol(this));
        registerModule(new ShieldInfoProtocol(this));
        registerModule(new ShieldProtocol(this));

        registerModule(new UdpLimitProtocol(this));

        registerModule(new LobbyCreate(this));
        registerModule(new LobbyInfo(this));
        registerModule(new RoomUpdateInfoProtocol(this));
        registerModule(new RoomMemberInfoProtocol(this));
        registerModule(new RoomUpdateMemberProtocol(this));
        registerModule(new LobbyInvite(this));
        registerModule(new LobbyAreaCheck(this));
        registerModule(new LobbyEnter(this));
        registerModule(new LobbyAddMember(this));
        registerModule(new LobbyExit(this));
        registerModule(new LobbyDelMember(this));
        registerModule(new LobbyDismiss(this));
        registerModule(new AudioUploadReporter(this));
        registerModule(new RoomChatAckProtocol(this));
        registerModule(new RoomChatProtocol(this));

        registerModule(new RoomListProtocol(this));

        registerModule(new RoomMemberLostProtocol(this));
        registerModule(new RoomMemberReconnectProtocol(this));
        registerModule(new RoomMemberBackstageProtocol(this));
        registerModule(new UdpInfoUploadProtocol(this));
        registerModule(new UdpInfoProtocol(this));
        registerModule(new SetAchievementProtocol(this));
        registerModule(new GetAchievementProtocol(this));

        registerModule(new ZMGiftStatusRequest(this));
        registerModule(new FriendAchievementListRequest(this));
        registerModule(new FriendAchievementNotify(this));
        registerModule(new ReportProtocol(this));
        registerModule(new MuteNotifyProtocol(this));

    }

    /**
     * Each module is registered on connection, the NodeServerConnection.
     */
    private void registerModule(ProtocolHandler module) {
        connection.registerProtocol(module);
    }

    public Context getContext() {
        return context;
    }

    public StateMachine getStateMachine() {
        return stateMachine;
    }

    /**
     * Returns connection's queue, not connection itself. getConnection() returns the
     * connection.
     */
    public com.zallarix.zmgamesdk.core.net.ProtocolHandler getDataStore() {
        // Delegates to the connection at each call, so the result follows whatever queue the
        // connection holds.
        return connection.getQueue();
    }

    public NetStateMonitor getNetStateMonitor() {
        return netStateMonitor;
    }

    public NetThread getNetThread() {
        return netThread;
    }

    public AudioNetThread getAudioNetThread() {
        return audioNetThread;
    }

    public AudioProtocolHandler getAudioHandler() {
        // Looked up through the audio thread's manager at each call instead of being stored here.
        return audioNetThread.getManager().getAudioHandler();
    }

    public NodeServerConnection2 getAudioConnection() {
        return audioConnection;
    }

    public GameSession getConfigStore() {
        // The session object; startAudioLogin reads its account, reset(true) clears it and
        // stopServices calls prepare on it.
        return moduleRegistry;
    }

    public MapFile getLocalStorage() {
        return localStorage;
    }

    public NodeServerConnection getConnection() {
        return connection;
    }

    public DataHelper getDataHelper() {
        return dataHelper;
    }

    public PayHelper getPayHelper() {
        // PayHelper, ChatHelper, DataSource and UserInfoProvider all come from dataHelper rather
        // than being held by the core.
        return dataHelper.getPayHelper();
    }

    public ChatHelper getChatHelper() {
        return dataHelper.getChatHelper();
    }

    public ChatManager getChatManager() {return chatManager;}
    public EmotionManager getEmotionManager() {return emotionManager;}

    public DataSource getDataSource() {
        return getDataHelper().getDataSource();
    }

    public UserInfoProvider getUserInfoProvider() {
        return getDataHelper().getUserInfoProvider();
    }

    public void setCurrentAccount(AccountInfo currentAccount) {
        // Setting null removes the account that ConnectionWatcher.reLogin needs, so reconnects
        // stop until a new account is set.
        this.currentAccount = currentAccount;
    }

    public AccountInfo getCurrentAccount() {
        return currentAccount;
    }

    public void setLoggedIn(boolean loggedIn) {
        // The lobby delay-leave flag is set to the opposite of the login flag. setLoggedIn(true)
        // turns it off, and false turns it on, which matches what reset does directly.
        this.loggedIn = loggedIn;
        LobbyDispatcher.getInstance().setDelayLeave(!loggedIn);
    }

    /**
     * True once a login succeeded, until reset().
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    //监听网络变化，断网方式登录游戏，单机模式打开
    public boolean isOfflineMode() {
        // True only when the current state id is 0 and the user has not logged in.
        return getInstance().getStateMachine().getState() == 0 && !loggedIn;
    }

    public PayManager getPayManager() {
        return payManager;
    }

    /**
     * Returns 0 when a login was started. Returns 1000 when the state id is 0, and also posts a
     * network-error toast. Returns 1001 when the session has no account.
     */
    public int startAudioLogin() {
        // Stays 0 only when the voice login operation is actually started.
        int result = 0;
        StateMachine netState = getStateMachine();
        if (netState.getState() == 0) {
            result = 1000;
            showToast(R.string.network_error);
        } else {
            //使用会话中的账号登录语音服务器
            String account = getConfigStore().account;
            if (TextUtils.isEmpty(account)) {
                result = 1001;
            } else {
                RtvLoginOperation.executeLoginOp(account, this);
            }
        }

        return result;
    }

    /**
     * Affects only the audio side and the session object. The main netThread and connection are
     * stopped by reset.
     */
    public void stopServices() {
        if (audioNetThread != null) {
            audioNetThread.stop();
        }
        if (audioConnection != null) {
            audioConnection.disconnect();
        }
        getConfigStore().prepare();
    }

    //断开连接，clearSession为true时同时清除会话数据
    public synchronized void reset(boolean clearSession) {
        // Teardown order: cancel the scheduled login, set the lobby delay-leave flag, stop
        // netThread, then close the connection.
        LoginScheduler.cancelLogin();
        LobbyDispatcher.getInstance().setDelayLeave(true);
        if (netThread != null) {
            netThread.stop();
        }
        if (connection != null) {
            connection.closeAndNotify();
        }
        // Only clearSession true drops session data and the saved account, which leaves reLogin()
        // nothing to use.
        if (clearSession) {
            moduleRegistry.clear();
            currentAccount = null;
        }
        // The flag is always false afterwards, so ConnectionWatcher.reLogin() will not reconnect
        // until setLoggedIn(true) is called.
        loggedIn = false;

        // The achievement map is static. It is emptied and set to null for either clearSession
        // value.
        if (AchievementManager.achievementMap != null) {
            AchievementManager.achievementMap.clear();
            AchievementManager.achievementMap = null;
        }
    }

    /**
     * @return 当前无网络
     */
    public boolean checkNetworkAndToast() {
        // With state id 0 this returns true and posts the network-error toast. With any other id
        // it returns false and shows nothing.
        boolean isNoNet = false;

        if (getInstance().getStateMachine().getState() != 0) {
            isNoNet = false;
        } else {
            isNoNet = true;
            showToast(R.string.network_error);
        }

        return isNoNet;
    }

    /**
     * The toast is queued on toastHandler and shown when that handler runs the task, not inside this
     * call.
     */
    public void showToast(final int resId) {
        toastHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(resId);
            }
        });
    }

    public void showToast(final String msg) {
        // Queued on toastHandler just like the resource-id version, so the text is shown later,
        // when the handler runs the task.
        toastHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * Shuts down the task queues and destroys the managers. The network threads are stopped
     * separately by stopServices and reset, which this method does not call.
     */
    public void onDestroy() {
        DebugLog.debug("Coservice onDestroy");
        // Each member is null-checked before its shutdown or destroy call.
        if (downloadQueue != null){
            downloadQueue.shutdown();
        }
        if (uploadQueue != null) {
            uploadQueue.shutdown();
        }
        if (chatManager!=null){
            chatManager.destroy();
        }
        if (dataHelper!=null){
            dataHelper.destroy();
        }
        if (emotionManager!=null){
            emotionManager.destroy();
        }
        if (rtvManager!=null){
            rtvManager.destroy();
        }
    }

    public TaskManager getUploadQueue() {return uploadQueue;}

    public TaskManager getDownloadQueue() {return downloadQueue;}

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public StateMonitor getRoomMonitor() {
        return roomMonitor;
    }

    public AudioEventStats getEventStats() {
        return eventStats;
    }

    public RtvManager getRtvManager() {
        return rtvManager;
    }

    public CallStateListener getCallStateListener() {
        // The same listener the constructor built first from the SDK context.
        return callStateListener;
    }
}
