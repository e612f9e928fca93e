/*
 * Singleton front end that drives a voice engine living in a bound service. Each public call first
 * makes sure a bind to MyService has been requested, then forwards through the IVoiceService
 * binder once onServiceConnected has stored it. Binding is asynchronous, so calls made before the
 * connection arrives return API_RES_FUN_INVALID (or null from queryValue) and must be retried.
 * initEngine registers an IEngineCallback wrapper built by createCallback, starts a local
 * DeviceManager and sets engineStarted, which the call methods check before reaching the service;
 * releaseEngine undoes these steps. Speaker selection and two device queries are answered by the
 * DeviceManager without the service.
 */
package com.zallarix.audio.manager;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zallarix.audio.device.AudioDevice;
import com.zallarix.audio.manager.AudioConstants.ApiResult;
import com.zallarix.audio.manager.AudioConstants.DeviceStatus;
import com.zallarix.audio.manager.AudioConstants.DeviceType;
import com.zallarix.buildinfo.BuildInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VoiceEngineManager implements IVoiceEngine {
    private final String tag = "ALLTAG";
    /**
     * Volatile, so the double-checked locking in getInstance cannot hand another thread a
     * reference to a half-built object.
     */
    private volatile static VoiceEngineManager instance = null;
    /**
     * Static, set by bindVoiceService whenever the service is not yet bound and a context is
     * given; later methods bind with this stored context and getNetworkType reads it too, so a
     * context must have been passed once before those run.
     */
    private static Context appContext = null;
    /**
     * Static binder proxy, stored by onServiceConnected and cleared by onServiceDisconnected; each
     * method that reaches the service checks it for null first and returns its default result when
     * it is null.
     */
    private static IVoiceService service = null;
    private boolean serviceBound = false;
    /**
     * Set by initEngine and cleared by releaseEngine; volatile, so the unsynchronized call methods
     * see the value written by those two synchronized methods.
     */
    private volatile boolean engineStarted = false;
    private boolean engineReady = false;
    private AudioDevice audioDevice = null;
    /**
     * Call details copied from the AudioConnectInfo by startCall; callType holds the network type
     * after any fill-in from getNetworkType.
     */
    private int callType = -1;
    private String callToken = null;
    private int callFlag = 0;
    private int callMode = -1;
    private String callNumber = "";
    private int callDirection = -1;
    private int callState = -1;
    private int callSource = -1;
    private String callName = "";
    private int volumeLevel = 99;
    /**
     * Gains sent again to the service by resumeCall after a call resumes, each with zero for the
     * remaining arguments.
     */
    private float inputGain = (float)10.0;
    private float outputGain = (float)10.0;
    /**
     * Service-side callback wrapper; registerCallback stores it even when registration fails, and
     * unregisterCallback clears it only after a successful unregister.
     */
    private volatile IEngineCallback callback = null;
    private EngineState engineState = null;
    private VoiceApi unusedApi = null;

    /**
     * Receives bind and unbind events; set by setStatusListener and cleared by releaseEngine.
     */
    private ConnectionListener statusListener = null;
    /**
     * Package-private and volatile; created by initEngine if absent, released and set to null by
     * releaseEngine. While null, CMD_SPEAKER returns API_RES_FUN_INVALID and the MSG_CODE_15 and
     * MSG_CODE_23 queries answer the string null.
     */
    volatile DeviceManager deviceManager = null;

    private VoiceEngineManager() {}

    /**
     * The unlocked null check keeps later calls lock-free, and the second check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static VoiceEngineManager getInstance() {
        if (instance == null) {
            synchronized (VoiceEngineManager.class) {
                if (instance == null) {
                    instance = new VoiceEngineManager();
                    Log.i("ALLTAG", "instance == null");
                }
            }
        }
        return instance;
    }

    /**
     * Told of bind and unbind from the ServiceConnection, which Android calls on the main thread;
     * only one listener is held and each set replaces the previous one.
     */
    public interface ConnectionListener {
        public void onConnected();
        public void onDisconnected();
    }

    /**
     * Requests a bind only while service is null, so once connected this is a cheap no-op that the
     * other methods call first. The bind completes later: service stays null until
     * onServiceConnected runs, so a call made right after this one still sees no service, and each
     * call made before then issues another bindService request.
     */
    @Override
    public void bindVoiceService(Context context) {
        if (service == null) {
            if (context == null) {
                Log.e(tag, "context is null");
                return;
            }
            appContext = context;
            Log.i(tag, "try bind service");

            Intent theIntent = new Intent(appContext, MyService.class);
            // A false result means the service cannot be reached; only a log line records it and
            // service stays null.
            if(!appContext.bindService(theIntent, serviceConnection, Context.BIND_AUTO_CREATE)){
                Log.e(tag, "bind service failed!");
            }
        }
    }

    /**
     * Keeps service and serviceBound in step with the binding and tells the status listener of
     * each change.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(tag, "onServiceDisconnected");
            serviceBound = false;
            service = null;
            if(statusListener != null){
                statusListener.onDisconnected();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.e(tag, "onServiceConnected");
            // asInterface wraps the binder in a proxy whose calls can throw RemoteException, which
            // the callers below catch.
            service = IVoiceService.Stub.asInterface(binder);
            serviceBound = true;
            if(statusListener != null){
                statusListener.onConnected();
            }
        }
    };

    /**
     * Returns 0 when the listener is stored and -1 for null, in which case the earlier listener is
     * kept.
     */
    @Override
    public int setStatusListener(ConnectionListener listener){
        if(listener != null){
            statusListener = listener;
            return 0;
        }
        return -1;
    }

    /**
     * Stores the callback before any check, then registers it with the service. Returns 0 on
     * success, -1 when the callback or service is null, and -2 when the remote call throws.
     */
    private int registerCallback(IEngineCallback callback){
        int ret = -1;
        try {
            this.callback = callback;
            if (this.callback != null && service != null) {
                service.registerCallback(this.callback);
                Log.d(tag, "registerCallback");
                ret = 0;
            }
            else{
                Log.e(tag, "registerCallback but null");
                ret = -1;
            }
        }
        catch (Exception e){
            Log.d(tag, e.toString());
            ret = -2;
        }

        return ret;
    }

    /**
     * Same 0, -1 and -2 results as registerCallback; the stored callback is kept when the service
     * is gone or the remote call throws.
     */
    private int unregisterCallback(){
        int ret = -1;
        try {
            if (callback != null && service != null) {
                service.unregisterCallback(callback);
                callback = null;
                Log.d(tag, "unregisterCallback");
                ret = 0;
            }
            else{
                Log.e(tag, "unregisterCallback but null");
                ret = -1;
            }
        }
        catch (Exception e){
            Log.d(tag, e.toString());
            ret = -2;
        }

        return ret;
    }

    /**
     * Refused only when neither engineStarted nor engineReady is set. CMD_SPEAKER never reaches
     * the service. It is applied to the local DeviceManager and remembered so resumeCall can apply
     * it again. With no DeviceManager it returns API_RES_FUN_INVALID.
     */
    @Override
    public int sendCommand(int opCode, String param) {
        int ret = ApiResult.API_RES_FUN_INVALID.getValue();
        if(engineStarted == false && engineReady == false){
            ret = ApiResult.API_RES_ENGINE_UNINIT.getValue();
            return ret;
        }

        if(opCode == AudioConstants.CMD_SPEAKER){
            if(deviceManager != null){
                deviceManager.selectDevice(param);
                lastArgument = param;
                ret = ApiResult.API_RES_OK.getValue();
            }
            return ret;
        }

        // Any other opcode goes to the service; if it is not bound yet, or the remote call throws,
        // the API_RES_FUN_INVALID default is returned.
        bindVoiceService(appContext);
        if(service != null) {
            try {
                ret = service.setCtrlParam(opCode, param);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Parameter of the last CMD_SPEAKER that a DeviceManager accepted; null until then. resumeCall
     * sends it again.
     */
    private String lastArgument;

    /**
     * Three opcodes are answered locally and never touch the service: the build revision, the
     * device state and the device name. Everything else needs the bound service and a started
     * engine.
     */
    @Override
    public String queryValue(int opCode, String param) {
        String ret = null;
        if(opCode == AudioConstants.MSG_CODE_100){
            // Returns the last space-separated token of the revision string; for example "build 2
            // r45" splits into three parts and yields "r45", while a string with no spaces comes
            // back whole.
            String rev = BuildInfo.revision;
            String[] revs = rev.split(" ");
            if(revs != null){
                ret = revs[revs.length - 1];
            }
            else{
                ret = "-1";
            }
            return ret;
        }

        // Device state and name come from the local DeviceManager, so they work without a bound
        // service or started engine.
        if(opCode == AudioConstants.MSG_CODE_15){
            if(deviceManager != null){
                ret = String.valueOf(deviceManager.getDeviceState());
            }
            else{
                ret = "null";
            }
            return ret;
        }

        if(opCode == AudioConstants.MSG_CODE_23){
            if(deviceManager != null){
                ret = deviceManager.getDeviceName();
            }
            else{
                ret = "null";
            }
            return ret;
        }
        bindVoiceService(appContext);
        if(service != null){
            try {
                // Checked inside the service branch: with no service the result is null, with a
                // service but no started engine it is "-1".
                if(!engineStarted){
                    return "-1";
                }
                ret = service.getCtrlParam(opCode, param);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Order matters here. The callback is registered and the DeviceManager started before
     * service.init, so events raised during init already have a listener. If the service is
     * not bound yet, nothing is set up and API_RES_FUN_INVALID is returned, and the caller has to
     * retry after the connection arrives.
     */
    @Override
    public synchronized int initEngine(final EngineCallback callback, AudioConfig cfg) {

        Log.d(tag, "JAVA_BUILD_TIME:" + BuildInfo.buildTime);
        // On API 23 and above with an Activity context this only starts a permission request; the
        // setup below goes ahead without waiting for the user's answer.
        checkPermissions(appContext);
        bindVoiceService(appContext);
        int ret = ApiResult.API_RES_FUN_INVALID.getValue();
        // Built before the service check, so a call made while unbound creates a wrapper that is
        // then discarded.
        IEngineCallback engineCallback = createCallback(callback);
        if(service != null) {
            try {
                if(engineStarted == false){
                    registerCallback(engineCallback);
                    // An existing DeviceManager is reused, for instance one left behind after a
                    // service.init that threw.
                    if(deviceManager == null){
                        deviceManager = new DeviceManager(appContext);
                    }
                    if(deviceManager != null){
                        // Device results go straight to the app callback as onMessage with callId
                        // 0, and are also written to the service log.
                        deviceManager.setDeviceListener(new DeviceManager.DeviceListener() {
                            @Override
                            public void onDeviceResult(DeviceStatus status, DeviceType type, String devName) {
                                if(callback != null){
                                    callback.onMessage(0, status.getValue(), type.getValue(), devName);
                                }
                                // Reads the static field once into a local, so a disconnect that
                                // nulls service between the check and the call cannot cause a null
                                // dereference here.
                                IVoiceService svc = service;
                                try {
                                    if(svc != null){
                                        svc.printLog("VoiceEngineImpl DeviceResult status:" + status.getValue() + " type:" + type.getValue() +
                                                " name:" + devName);
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        deviceManager.start();
                    }
                    ret = service.init(cfg);
                    // Set whatever service.init returned. A second call then gets
                    // API_RES_ENGINE_INIT_ALREADY until releaseEngine clears the flag.
                    engineStarted = true;
                }
                else{
                    ret = ApiResult.API_RES_ENGINE_INIT_ALREADY.getValue();
                }
            } catch (RemoteException e) {
                // If registration or init throws, engineStarted stays false and
                // API_RES_FUN_INVALID is returned, while the callback and DeviceManager already
                // set up stay in place.
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Adapts service callbacks to the app's EngineCallback. With a null app callback every event
     * does nothing, except status 6 in onAuthResult, which still ends the call and releases the
     * engine.
     */
    private IEngineCallback createCallback(final EngineCallback callback){
        return new IEngineCallback.CallbackStub(){
            @Override
            public void onSpectrum(int callId, int[] index, float[] values, int num) {
                if(callback != null) {
                    callback.onSpectrum(callId, index, values, num);
                }
            }

            @Override
            public void onPcmData(int type, byte[] pcmData, int signalChn, int chnSize) {
                if(callback != null) {
                    callback.onPcmData(type, pcmData, signalChn, chnSize);
                }
            }

            @Override
            public void onRawData(byte[] rawData, int size) {
                if(callback != null) {
                    callback.onRawData(rawData, size);
                }
            }

            @Override
            public void onLevel(int callId, int signalIntensity, int SNR, float bgNoise) {
                if(callback != null) {
                    callback.onLevel(callId, signalIntensity, SNR, bgNoise);
                }
            }

            @Override
            public void onIndexData(int type, int[] indexs, int[] values, int num) {
                if(callback != null) {
                    callback.onIndexData(type, indexs, values, num);
                }
            }

            @Override
            public void onCallInfo(int type, int call, int arg2) {
                if(callback != null) {
                    callback.onCallInfo(type, call, arg2);
                }
            }

            // Turns a raw device status into an onMessage with a built-in device type and name:
            // DEVICE_PLAY and DEVICE_NO_PLAYER are reported against the receiver, the other five
            // listed statuses against the microphone. The status value itself is passed on
            // unchanged.
            @Override
            public void onDeviceEvent(int callId, int status) {
                if(callback != null){
                    DeviceStatus deviceStatus = DeviceStatus.fromCode(status);
                    switch (deviceStatus){
                        case DEVICE_OK:
                            callback.onMessage(callId, status, DeviceType.DEVICE_BUILTIN_MICROPHONE.getValue(), AudioConstants.DEVICE_NAME_MICROPHONE);
                            break;
                        case DEVICE_PLAY:
                            callback.onMessage(callId, status, DeviceType.DEVICE_BUILTIN_RECEIVER.getValue(), AudioConstants.DEVICE_NAME_RECEIVER);
                            break;
                        case DEVICE_CAPTURE:
                            callback.onMessage(callId, status, DeviceType.DEVICE_BUILTIN_MICROPHONE.getValue(), AudioConstants.DEVICE_NAME_MICROPHONE);
                            break;
                        case DEVICE_PLAY_AND_CAPTURE:
                            callback.onMessage(callId, status, DeviceType.DEVICE_BUILTIN_MICROPHONE.getValue(), AudioConstants.DEVICE_NAME_MICROPHONE);
                            break;
                        case DEVICE_NO_PLAYER:
                            callback.onMessage(callId, status, DeviceType.DEVICE_BUILTIN_RECEIVER.getValue(), AudioConstants.DEVICE_NAME_RECEIVER);
                            break;
                        case DEVICE_NO_MIC:
                            callback.onMessage(callId, status, DeviceType.DEVICE_BUILTIN_MICROPHONE.getValue(), AudioConstants.DEVICE_NAME_MICROPHONE);
                            break;
                        case DEVICE_UNPERMISSION:
                            callback.onMessage(callId, status, DeviceType.DEVICE_BUILTIN_MICROPHONE.getValue(), AudioConstants.DEVICE_NAME_MICROPHONE);
                            break;
                    }
                }
            }

            @Override
            public void onPeerInfo(int callId, int peerRole, int isHoldCall, int isOwnPeer, String peerId, String peerName) {
                if(callback != null) {
                    callback.onPeerInfo(callId, peerRole, isHoldCall, isOwnPeer, peerId, peerName);
                }
            }

            @Override
            public void onAuthResult(int callId, int status){
                // status 6: the service asks to stop, so end the call and release the engine off this thread
                if(status==6){
                    // Status 6 is never forwarded to callback.onAuthResult. A new pool is built
                    // for each such event, so the thread delivering this callback returns without
                    // waiting for endCall and releaseEngine.
                    int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
                    TimeUnit TIME_UNIT = TimeUnit.SECONDS;
                    BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
                    // Core size equals the processor count and the queue is unbounded, so the
                    // single task starts at once on a fresh core thread and the maximum size never
                    // comes into play.
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES*2, 1, TIME_UNIT, queue);
                    threadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(tag, "StopSelf");
                            // callId is passed as endCall's reason argument; endCall and
                            // releaseEngine each return API_RES_ENGINE_UNINIT without calling the
                            // service if the engine is already released.
                            endCall(callId);
                            releaseEngine();
                        }
                    });
                    // shutdown does not cancel the queued task; it lets the pool's thread end once
                    // the task finishes, and nothing waits for that here.
                    threadPoolExecutor.shutdown();
                }
                else {
                    if (callback != null) {
                        callback.onAuthResult(callId, status);
                    }
                }
            }

            @Override
            public void onDeviceStatus(int status, int type){
                if(callback != null) {
                    callback.onDeviceStatus(status, type);
                }
            }

            @Override
            public void onText(String text) {
                if(callback != null) {
                    callback.onText(text);
                }
            }

            @Override
            public void onAudioData(int type, int userId, byte[] audioData, int size) {
                if(callback != null) {
                    callback.onAudioData(type, userId, audioData, size);
                }
            }

            @Override
            public void onCallEnded(int callId) {
                if(callback != null) {
                    callback.onCallEnded(callId);
                }
            }

            @Override
            public void onError(int id, int status, int code, String message) {
                if(callback != null){
                    callback.onError(id, status, code, message);
                }
            }
        };
    }

    /**
     * Fills in a missing network type and records the call details even when the engine is not
     * started; they are skipped only when the service is unbound or service.startCall throws
     * first.
     */
    @Override
    public int startCall(AudioConnectInfo info) {
        int ret = ApiResult.API_RES_FUN_INVALID.getValue();
        bindVoiceService(appContext);
        if(service != null) {
            try {
                // A network type of -1 is replaced by getNetworkType's value, which is written
                // back into the caller's info object; on Wi-Fi, for example, it becomes 1.
                if(info.getNetworkType() == -1){
                    char netType = getNetworkType();
                    info.setNetworkType(netType);
                }
                if(engineStarted == false){
                    ret = ApiResult.API_RES_ENGINE_UNINIT.getValue();
                }
                else {
                    ret = service.startCall(info);
                }

                callType = info.getNetworkType();
                callNumber = info.getCallNumber();
                callName = info.getCallName();
                callDirection = info.getCallDirection();
                callState = info.getCallState();
                callSource = info.getCallSource();
                callMode = info.getCallMode();   //call mode
                callToken = info.getCallToken();
                callFlag = info.getCallFlag();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else{
            Log.e(tag, "startCall service not bound yet");
        }
        return ret;
    }

    /**
     * Forwarded only when the service is bound and the engine started; otherwise the result is
     * API_RES_FUN_INVALID or API_RES_ENGINE_UNINIT respectively.
     */
    @Override
    public int pauseCall() {
        int ret = ApiResult.API_RES_FUN_INVALID.getValue();
        bindVoiceService(appContext);
        if(service != null) {
            try {
                if(engineStarted == false){
                    ret = ApiResult.API_RES_ENGINE_UNINIT.getValue();
                }
                else {
                    ret = service.pauseCall();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else{
            Log.e(tag, "pauseCall service not bound yet");
        }
        return ret;
    }

    @Override
    public int resumeCall() {
        int ret = ApiResult.API_RES_FUN_INVALID.getValue();
        bindVoiceService(appContext);
        if(service != null) {
            try {
                if(engineStarted == false){
                    ret = ApiResult.API_RES_ENGINE_UNINIT.getValue();
                }
                else {
                    // Re-selects the last speaker device before resuming; its result is ignored,
                    // and with no DeviceManager it changes nothing.
                    sendCommand(AudioConstants.CMD_SPEAKER, lastArgument);
                    ret = service.resumeCall();
                    // The stored gains are sent after resume; their return values are dropped, so
                    // ret reflects only service.resumeCall.
                    service.adjustMicVol(inputGain, 0);
                    service.adjustPlayerVol(outputGain, 0, 0);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * reason goes to service.stopCall unchanged; engineStarted is left set, so another startCall
     * can follow without a new initEngine.
     */
    @Override
    public int endCall(int reason) {
        int ret = ApiResult.API_RES_FUN_INVALID.getValue();
        bindVoiceService(appContext);
        if(service != null) {
            try {
                if(engineStarted == false){
                    ret = ApiResult.API_RES_ENGINE_UNINIT.getValue();
                }
                else {
                    ret = service.stopCall(reason);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Teardown order: the service release runs on a pool thread and is waited for, then the
     * callback is unregistered, the DeviceManager released and dropped, the status listener
     * cleared, and engineStarted reset so initEngine can run again. The service binding itself
     * stays in place.
     */
    @Override
    public synchronized int releaseEngine() {

        int ret = ApiResult.API_RES_FUN_INVALID.getValue();
        // One-element array so the anonymous Runnable can hand its result back; a plain local
        // would have to be effectively final.
        final int[] retCode = {0};
        bindVoiceService(appContext);
        // With no bound service nothing is torn down and API_RES_FUN_INVALID is returned, so
        // engineStarted and the DeviceManager stay as they were.
        if(service != null) {
            if(engineStarted == false){
                ret = ApiResult.API_RES_ENGINE_UNINIT.getValue();
            }
            else {
                int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
                TimeUnit TIME_UNIT = TimeUnit.SECONDS;
                BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES*2, 1, TIME_UNIT, queue);
                // service.release runs on a pool thread while this thread blocks on it below; the
                // instance lock is held the whole time, so initEngine cannot run until the release
                // returns.
                threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked again on the pool thread because a disconnect may have
                            // nulled the static field since the outer check.
                            if(service != null) {
                                retCode[0] = service.release();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
                threadPoolExecutor.shutdown();
                try {
                    // Waiting Long.MAX_VALUE seconds blocks until the task ends. If this thread is
                    // interrupted the wait stops early and ret takes whatever retCode holds, still
                    // 0 if release has not returned.
                    threadPoolExecutor.awaitTermination(Long.MAX_VALUE, TIME_UNIT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If release threw RemoteException, retCode was never written and ret is 0;
                // teardown still continues.
                ret = retCode[0];
                unregisterCallback();

                if (deviceManager != null) {
                    deviceManager.release();
                    deviceManager = null;
                }
                // The listener must be set again after a release to hear later bind and unbind
                // events.
                statusListener = null;
                engineStarted = false;
            }
        }

        return ret;

    }

    /**
     * Maps to service.enableMic with both arguments passed through, under the same
     * bound-and-started checks as the other call methods.
     */
    @Override
    public int setAudioOption(boolean enable, int value) {
        int ret = ApiResult.API_RES_FUN_INVALID.getValue();
        bindVoiceService(appContext);
        if(service != null) {
            try {
                if(engineStarted == false){
                    ret = ApiResult.API_RES_ENGINE_UNINIT.getValue();
                }
                else {
                    ret = service.enableMic(enable, value);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Maps to service.enablePlay, passing enable and both parameters through.
     */
    @Override
    public int setAudioParams(boolean enable, int param1, int param2) {
        int ret = ApiResult.API_RES_FUN_INVALID.getValue();
        bindVoiceService(appContext);
        if(service != null) {
            try {
                if(engineStarted == false){
                    ret = ApiResult.API_RES_ENGINE_UNINIT.getValue();
                }
                else {
                    ret =  service.enablePlay(enable, param1, param2);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns -1 after asking for permissions and 1 in every other case, including a null context,
     * an API level below 23 or a non-Activity context, where nothing is checked.
     */
    private int checkPermissions(Context cxt) {

        if (cxt != null && android.os.Build.VERSION.SDK_INT >= 23) {
            if (cxt instanceof Activity) {
                Activity act = (Activity)cxt;

                // checkSelfPermission gives 0 for granted and -1 for denied, so a negative sum
                // means at least one of the five is missing; two denials, for example, sum to -2.
                int permissionSum = ContextCompat.checkSelfPermission(cxt, Manifest.permission.RECORD_AUDIO) +
                        ContextCompat.checkSelfPermission(cxt, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                        ContextCompat.checkSelfPermission(cxt, Manifest.permission.READ_PHONE_STATE) +
                        ContextCompat.checkSelfPermission(cxt, Manifest.permission.INTERNET)+
                        ContextCompat.checkSelfPermission(cxt, Manifest.permission.MODIFY_AUDIO_SETTINGS);
                if (permissionSum < 0) {
                    // Only three of the five checked permissions are requested, with request code
                    // 0.
                    String[] permissions = new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    };
                    ActivityCompat.requestPermissions(act, permissions, 0);
                    Log.d(tag, "request unget permission" );
                    return -1;

                }
            }
        }
        return 1;
    }

    /**
     * Needs appContext set by an earlier bindVoiceService call. Wi-Fi gives 1; known mobile
     * subtypes give 2, 3 or 4 by group; an unlisted mobile subtype gives 3 when named TD-SCDMA,
     * WCDMA or CDMA2000. No active connection, any other network type or any other subtype name
     * gives 1.
     */
    public static char getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = networkInfo.getSubtypeName();

                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 4;
                    default:
                        // Unlisted subtypes are matched by name, case-insensitively; a subtype
                        // named wcdma, for example, returns 3, and a non-matching name falls
                        // through to the final return of 1.
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return 3;
                        }
                        break;
                }
            }
        }
        return 1;
    }

    public interface VoiceApi {

    }

    /**
     * Implemented by the app and driven by createCallback's wrapper, plus DeviceManager results
     * sent as onMessage with callId 0; onAuthResult never receives status 6, which is handled
     * internally.
     */
    public interface EngineCallback{
        // Call part
        void onAuthResult(int callId, int status);
        void onCallInfo(int num , int var2, int var3);
        void onCallEnded(int callId);

        // Message part
        void onMessage(int callId, int status, int code, String message);
        void onError(int callId, int status, int code, String message);

        // Data part
        void onAudioData(int type, int arg1, byte[] audioData, int size);
        void onPcmData(int type, byte[] pcmData, int signalChn, int chnSize);
        void onSpectrum(int callId, int[] index, float[] values, int num);
        void onIndexData(int type, int[] index, int[] values, int num);
        void onText(String text);
        void onRawData(byte[] rawData, int size);

        // Status part
        void onLevel(int callId, int signalIntensity, int SNR, float bgNoise);
        void onPeerInfo(int callId, int peerRole, int isHoldCall, int isOwnPeer, String peerId, String peerName);
        void onDeviceStatus(int status, int type);

    }
}
