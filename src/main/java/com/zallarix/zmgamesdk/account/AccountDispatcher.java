/*
 * Routes the game's account requests (automatic, offline, visitor and account logins, binding,
 * account management, logout) to SDK pages and controllers, and fans out game lifecycle events. A
 * single lazily created instance holds the Activity and the auth and background controllers.
 * Static state holds the game's callback adapter and a list of internal GameEventListeners. For
 * logout, login and close, internal listeners are called first with a null DoneListener, and only
 * the game's adapter gets the caller's DoneListener, which it completes when the game calls
 * onDone. Login entry points check storage permission first and report a missing permission
 * asynchronously.
 */
package com.zallarix.zmgamesdk.account;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.activity.AutoLoginActivity;
import com.zallarix.zmgamesdk.account.activity.BindAccountActivity;
import com.zallarix.zmgamesdk.account.activity.ChangeAccountActivity;
import com.zallarix.zmgamesdk.account.activity.OfflineAutoLoginActivity;
import com.zallarix.zmgamesdk.account.activity.VisitorLoginActivity;
import com.zallarix.zmgamesdk.account.activity.ZmLoginActivity;
import com.zallarix.zmgamesdk.account.callback.IDoneCallback;
import com.zallarix.zmgamesdk.account.callback.IGameCallback;
import com.zallarix.zmgamesdk.account.callback.ILoginCallback;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.controller.AuthController;
import com.zallarix.zmgamesdk.account.controller.BackgroundController;
import com.zallarix.zmgamesdk.account.controller.LogoutController;
import com.zallarix.zmgamesdk.account.view.PreChannelAccountView;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.page.PageFactory;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.StoragePermissionHelper;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 分发账号系统的功能请求，并接收各UI/逻辑模块的回调，统一处理后，在回调给游戏层。
 *
 */
public class AccountDispatcher {
    /**
     * Created on the first getInstance call; later calls ignore their Activity argument and return
     * the same instance.
     */
    private static AccountDispatcher instance = null;
    private static IGameCallback gameCallback = null;
    /**
     * Adapter built by setGameCallback that turns GameEventListener calls into IGameCallback
     * calls; null when no game callback is set.
     */
    private static GameEventListener gameEventListener = null;
    private Activity activity = null;
    private BackgroundController backgroundController = null;
    private AuthController authController = null;

    /**
     * Internal listeners, always notified before the game adapter.
     */
    private static List<GameEventListener> callbacks = new ArrayList<GameEventListener>();

    public static AccountDispatcher getInstance(Activity activity) {
        if (instance == null) {
            instance = new AccountDispatcher(activity);
        }
        return instance;
    }

    public static void setGameCallback(final IGameCallback callback) {
        // Passing null clears the adapter, after which the on-game methods reach only the internal
        // listeners.
        if (callback == null) {
            gameEventListener = null;
        } else {
            gameEventListener = new GameEventListener() {
                @Override
                public void onLogout(final DoneListener doneListener) {
                    callback.onGameLogout(new IDoneCallback() {
                        @Override
                        public void onDone() {
                            // The caller may pass no DoneListener; the game's onDone is then
                            // ignored.
                            if (doneListener != null) {
                                doneListener.onDone3();
                            }
                        }
                    });
                }

                @Override
                public void onLogin(final DoneListener doneListener) {
                    callback.onGameLogin(new IDoneCallback() {
                        @Override
                        public void onDone() {
                            if (doneListener != null) {
                                doneListener.onDone3();
                            }
                        }
                    });
                }

                @Override
                public void onClose(final DoneListener doneListener) {
                    callback.onGameClose(new IDoneCallback() {
                        @Override
                        public void onDone() {
                            if (doneListener != null) {
                                doneListener.onDone3();
                            }
                        }
                    });
                }
            };
        }
    }

    public static synchronized void onGameLogout(final DoneListener doneListener) {
        Logger.debug("AcctDispatcher, onGameLogout.");
        // Fires type 1 on AccountCallbackCenter before any listener here runs; from a background
        // thread its handlers are posted to the main thread, so they may run after the loops
        // below.
        AccountCallbackCenter.trigger(1);
        // Iterating a copy lets a listener register or unregister during the loop without a
        // ConcurrentModificationException.
        List<GameEventListener> calls = new ArrayList<GameEventListener>(callbacks);
        for (GameEventListener c : calls) {
            c.onLogout(null);
        }
        if (gameEventListener != null) {
            gameEventListener.onLogout(doneListener);
        }
    }

    public static synchronized void onGameLogin(final DoneListener doneListener) {
        Logger.debug("AcctDispatcher, onGameLogin.");
        // Unlike onGameLogout, no AccountCallbackCenter event is fired for login.
        List<GameEventListener> calls = new ArrayList<GameEventListener>(callbacks);
        for (GameEventListener c : calls) {
            c.onLogin(null);
        }
        if (gameEventListener != null) {
            gameEventListener.onLogin(doneListener);
        }
    }

    /**
     * Like login and logout, this loops over a copy of the list.
     */
    public static synchronized void onGameClose(final DoneListener doneListener) {
        Logger.debug("AcctDispatcher, onGameClose.");
        List<GameEventListener> calls = new ArrayList<GameEventListener>(callbacks);
        for (GameEventListener c : calls) {
            c.onClose(null);
        }
        if (gameEventListener != null) {
            gameEventListener.onClose(doneListener);
        }
    }

    private AccountDispatcher(Activity activity) {
        // The background controller is enabled against this Activity right away, so it stays bound
        // to the first Activity passed to getInstance.
        this.activity = activity;
        this.backgroundController = new BackgroundController();
        this.backgroundController.enable(activity);
        this.authController = new AuthController(activity);
    }

    private boolean hasStoragePermission(final ResultListener listener) {
        // Returns true at once when the permission is held; otherwise returns false and posts
        // onFail(1000012) to the main thread, so the failure arrives after the caller has
        // returned. A null listener simply gets no report.
        if (StoragePermissionHelper.checkStoragePermission(activity)) {
            return true;
        }
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFail(1000012);
                }
            }
        });
        return false;
    }

    /**
     * Opens AutoLoginActivity with the caller's listener, so raw failure codes reach it unmapped,
     * unlike the ILoginCallback overload below.
     */
    public void autoLogin(@NonNull final ResultListener listener) {
        Logger.debug("AcctDispatcher, autoLogin.");
        if (hasStoragePermission(listener)) {
            ZMGameSDK.defaultSDK().switchTo(AutoLoginActivity.newInstance(listener));
        }
    }

    @NonNull
    private ResultListener wrapLoginCallback(final ILoginCallback callback) {
        return new ResultListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(int code) {
                int failCode;
                switch (code) {
                    case 1000004:
                        failCode = 1;
                        break;
                    default:
                        failCode = 2;
                        break;
                }
                if (callback != null) {
                    callback.onFail(failCode);
                }
            }
        };
    }

    /**
     * Uses OfflineAutoLoginActivity, and callers see only the mapped codes 1 and 2.
     */
    public void autoLogin(ILoginCallback callback) {
        Logger.debug("AcctDispatcher, autoLogin.");
        final ResultListener listener = wrapLoginCallback(callback);
        if (hasStoragePermission(listener)) {
            ZMGameSDK.defaultSDK().switchTo(OfflineAutoLoginActivity.newInstance(listener));
        }
    }

    public void loginWithFallback(final ILoginCallback callback) {
        // Logs out first and, once the logout controller reports done, runs the offline auto-login
        // with the same callback.
        logout(new ResultListener() {
            @Override
            public void onSuccess() {
                autoLogin(callback);
            }

            @Override
            public void onFail(int code) {
                callback.onFail(code);
            }
        });
    }

    public void visitorLogin(@NonNull ILoginCallback callback) {
        Logger.debug("AcctDispatcher, visitorLogin.");
        final ResultListener listener = wrapLoginCallback(callback);
        if (hasStoragePermission(listener)) {
            ZMGameSDK.defaultSDK().switchTo(VisitorLoginActivity.newInstance(listener));
        }
    }

    public void zmLogin(@NonNull ILoginCallback callback) {
        Logger.debug("AcctDispatcher, zmLogin.");
        final ResultListener listener = wrapLoginCallback(callback);
        if (hasStoragePermission(listener)) {
            // The auth route is tried only when both the config flag and the controller allow it;
            // any auth failure falls back to the ZmLoginActivity page, so the caller sees failure
            // only from that page or from the permission check.
            if (SDKConfig.zmAuthSupported && authController.isSupported()) {
                authController.authLogin(new ResultListener() {
                    @Override
                    public void onSuccess() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFail(int code) {
                        ZMGameSDK.defaultSDK().switchTo(ZmLoginActivity.newInstance(listener));
                    }
                });
            } else {
                ZMGameSDK.defaultSDK().switchTo(ZmLoginActivity.newInstance(listener));
            }
        }
    }

    /**
     * Unlike the login entry points, no storage permission check is made before opening the page.
     */
    public void bindAccount(@NonNull ResultListener listener) {
        Logger.debug("AcctDispatcher, bindAcct.");
        ZMGameSDK.defaultSDK().switchTo(BindAccountActivity.newInstance(listener));
    }

    public void manageAccount() {
        Logger.debug("AcctDispatcher, manageAcct.");
        ZMGameSDK.defaultSDK().switchTo(ChangeAccountActivity.newInstance());
    }

    public void openHome() {
        ZMGameSDK.defaultSDK().switchTo(PageFactory.create(PreChannelAccountView.create()));
    }

    public void logout(@NonNull final ResultListener listener) {
        Logger.debug("AcctDispatcher, logout.");
        // Internal listeners hear the logout with a null DoneListener before the controller runs;
        // neither the game adapter nor AccountCallbackCenter is notified here. The listener's
        // onSuccess fires when the controller reports done.
        List<GameEventListener> calls = new ArrayList<GameEventListener>(callbacks);
        for (GameEventListener c : calls) {
            c.onLogout(null);
        }

        new LogoutController().logout(new LogoutController.LogoutCallback() {
            @Override
            public void onDone() {
                listener.onSuccess();
            }
        });
    }

    /**
     * Completion signal passed only to the game adapter; internal listeners receive null instead.
     */
    public interface DoneListener {
        public void onDone3();
    }

    public interface GameEventListener {
        public void onLogout(DoneListener doneListener);
        public void onLogin(DoneListener doneListener);
        public void onClose(DoneListener doneListener);
    }

    public void handleIntent(Intent intent) {
        // Forwards the Intent to the auth controller's response handler, the same controller
        // zmLogin uses for authLogin.
        authController.onAuthResp(intent);
    }

    public static void registerCallback(GameEventListener callback) {
        // Null and already-present listeners (by equals) are logged and ignored, so each listener
        // is called at most once per event.
        if (callback == null) {
            Logger.warn("AccountDispatcher, registerCallback, callback should not be null.");
            return;
        }
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        } else {
            Logger.warn("AccountDispatcher, registerCallback, callback has been registered in the old time.");
        }
    }

    public static void unregisterCallback(GameEventListener callback) {
        // Null or unknown listeners are ignored without a log.
        if (callback == null || !callbacks.contains(callback)) return;
        callbacks.remove(callback);
    }
}
