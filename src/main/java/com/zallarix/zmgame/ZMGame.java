/*
 * Bridges the game's native code and ZMGameSDK. The constructor resolves the save, log and crash
 * directories and registers itself as an activity-result listener. It then initializes the SDK,
 * passing those paths and itself as the game, archive and reward callback, and finally hands
 * itself to native code through ZMGameNative.onCreate. Native code calls the public methods
 * (login, payment, gifts, exit), which forward to ZMGameSDK.defaultSDK() and report outcomes back
 * through ZMGameNative from anonymous callbacks. Activity lifecycle, key, touch, result and
 * permission events are passed to the SDK's lifecycle object, and destroy undoes the listener
 * registration.
 */
package com.zallarix.zmgame;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zallarix.sdk.channel.compat.utils.RoleInfo;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.callback.IDoneCallback;
import com.zallarix.zmgamesdk.account.callback.IGameCallback;
import com.zallarix.zmgamesdk.account.callback.IGameExitCallback;
import com.zallarix.zmgamesdk.account.callback.ILoginCallback;
import com.zallarix.zmgamesdk.achievement.callback.ISetAchievementCallback;
import com.zallarix.zmgamesdk.archive.callback.IArchiveGameCallBack;
import com.zallarix.zmgamesdk.core.ad.callback.IRewardCallback;
import com.zallarix.zmgamesdk.core.gifts.IGetGiftStatus;
import com.zallarix.zmgamesdk.param.SDKParamKey;
import com.zallarix.zmgamesdk.param.SDKParams;
import com.zallarix.zmgamesdk.pay.callback.ICheckPayCallback;
import com.zallarix.zmgamesdk.pay.callback.IPayCallback;
import com.selrarix.base.IActivityResultListener;
import com.selrarix.gameframework.GameActivity;

import java.io.File;
import java.util.Arrays;

public class ZMGame implements IActivityResultListener, IGameCallback, IArchiveGameCallBack, IRewardCallback{
	
	private long m_nativeInstance = 0;
	private GameActivity m_gameActivity = null;
	/**
	 * Product id that startCheckPayment uses for productType 0; the same literal is also written
	 * into the init params and into the startShowPayment JSON, so all three must change together
	 * to stay in agreement.
	 */
	private String m_productName = "";

	public ZMGame(long nativeInstance, GameActivity game) {
		// keep native instance for callback
		m_nativeInstance = nativeInstance;
		m_gameActivity = game;

		m_productName = "m2csm.android.activation";

		// get paths
		String crashDirectory = getAbsoluteCrashDirectory();
		String logDirectory = getAbsoluteLogDirectory();
		String saveDirectory = getAbsoluteSaveDirectory();
		
		// add sdk resume
		m_gameActivity.addActivityResultListener(this);
		
		// init sdk
		try {
			// Everything in this try block only prints a stack trace on failure, so construction
			// still goes on to ZMGameNative.onCreate and native code receives the instance even if
			// the SDK did not initialize.
			SDKParams m_sdk_params1 = new SDKParams();//多参数init接口
			m_sdk_params1.put(SDKParamKey.KEY_PROJECT_ID, 312);
			m_sdk_params1.put(SDKParamKey.KEY_PROJECT_NAME, "m2csm");
			m_sdk_params1.put(SDKParamKey.KEY_LOG_CRASH_DIR, crashDirectory);
			m_sdk_params1.put(SDKParamKey.KEY_LOG_NORMAL_DIR, logDirectory);
			// Passing this as both game and archive callback is how the SDK reaches onGameLogin,
			// onGameLogout, onGameClose and onArchiveDownloadSuccess below.
			m_sdk_params1.put(SDKParamKey.KEY_GAME_CALLBACK, this);
			m_sdk_params1.put(SDKParamKey.KEY_ARCHIVE_PATH, saveDirectory);
			m_sdk_params1.put(SDKParamKey.KEY_ARCHIVE_GAME_CALLBACK, this);
			m_sdk_params1.put("key_float_button_buy_product", "m2csm.android.activation");
			m_sdk_params1.put(SDKParamKey.KEY_ZM_AUTH_SUPPORT, true);
			Log.w("keen", "defaultSDK.initSDK");
            ZMGameSDK.defaultSDK().initSDK(m_gameActivity, m_sdk_params1);

            // Registered after initSDK inside the same try, so if initSDK throws, this
            // registration is skipped and onReward is never reached through it.
            ZMGameSDK.defaultSDK().registerRewardCallback(this);

            Log.w("keen", "defaultSDK.initSDK.end");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// log
		Log.w("keen", "[zmgame] crashDir: " + crashDirectory);
		Log.w("keen", "[zmgame] logDir: " + logDirectory);
		
		// Runs last, so native code gets the instance only after the listener registration and the
		// SDK setup attempt.
		ZMGameNative.onCreate(this);
	}

	public void destroy() {
		// remove sdk resume
		m_gameActivity.removeActivityResultListener(this);
	}

	/**
	 * Native code is told first, then the SDK is acknowledged through onDone; a null callback just
	 * skips the acknowledgement.
	 */
	@Override
	public void onGameLogin(IDoneCallback callback) {

		Log.w("keen", "[zmgame] onGameLogin");
		ZMGameNative.onLogin();
		if(callback != null)
			callback.onDone();
	}

	@Override
	public void onGameLogout(IDoneCallback callback) {
		Log.w("keen", "[zmgame] onGameLogout");
		ZMGameNative.onLogout();
		if(callback != null)
			callback.onDone();
	}
	
	@Override
	public void onArchiveDownloadSuccess(IDoneCallback callback) {
		Log.w("keen", "[zmgame] onGameLogout");
		ZMGameNative.onArchiveDownloadSuccess();
		if(callback != null)
			callback.onDone();
	}

	/**
	 * Unlike the other SDK-driven handlers, this one neither informs native code nor calls
	 * callback.onDone.
	 */
	@Override
	public void onGameClose(IDoneCallback callback) {
		Log.w("keen", "[zmgame] onGameClose");
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// The float menu's windows go with their activity (the key initRealSDK built for it), so a
		// game opened again attaches new ones.
		ZMGameSDK.defaultSDK().onFloatMenuSDKDestroy(m_gameActivity.getClass().getName() + m_gameActivity.hashCode());
	}

	@Override
	public void onResume() {
		ZMGameSDK.defaultSDK().getLifecycle().onResume();
	}

	@Override
	public void onPause() {
		ZMGameSDK.defaultSDK().getLifecycle().onPause();
	}

	/**
	 * Returns the SDK lifecycle's answer, so the activity sees the key as handled only when the
	 * SDK says so.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return ZMGameSDK.defaultSDK().getLifecycle().onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return ZMGameSDK.defaultSDK().getLifecycle().dispatchTouchEvent(ev);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZMGameSDK.defaultSDK().getLifecycle().onActivityResult(requestCode, resultCode,data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ZMGameSDK.defaultSDK().getLifecycle().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Name and count go to native code unchanged.
	 */
	@Override
	public void onReward(String name, int count) {
		Log.w("keen", "defaultSDK.onReward");
		ZMGameNative.onRewardItem(name, count);
	}

	/*
	 * call from native code
	 */
	public void autoLogin() {
		Log.w("keen", "defaultSDK.autoLogin");
		ZMGameSDK.defaultSDK().autoLogin(new ILoginCallback() {
			
			@Override
			public void onSuccess() {
				Log.w("keen", "defaultSDK.autoLogin.onSuccess");
				ZMGameNative.onAutoLoginSuccess();
			}
			
			@Override
			public void onFail(int errorCode) {
				// 1: no account exists
				if (errorCode == ILoginCallback.NO_ACCOUNT){
					Log.w("keen", "defaultSDK.autoLogin.onNoAccount");
					ZMGameNative.onAutoLoginNoAccount();
				}
				else {
					Log.w("keen", "defaultSDK.autoLogin.onFail");
					ZMGameNative.onAutoLoginFail(errorCode);
				}
			}
		});
	}

	/*
	 * call from native code
	 */
	public void guestLogin() {


		Log.w("keen", "defaultSDK.guestLogin");
		ZMGameSDK.defaultSDK().visitorLogin(new ILoginCallback() {
			
			@Override
			public void onSuccess() {
				Log.w("keen", "defaultSDK.guestLogin.onSuccess");
				ZMGameNative.onGuestLoginSuccess();
			}
			
			@Override
			public void onFail(int errorCode) {
				Log.w("keen", "defaultSDK.guestLogin.onFail");
				ZMGameNative.onGuestLoginFail(errorCode);
			}
		});
		// Written as soon as visitorLogin returns; the result arrives only through the callback
		// above.
		Log.w("keen", "defaultSDK.guestLogin.end");
	}

	/*
	 * call from native code
	 */
	public void zmLogin() {
		Log.w("keen", "defaultSDK.zmLogin");
		ZMGameSDK.defaultSDK().zmLogin(new ILoginCallback() {
			
			@Override
			public void onSuccess() {
				Log.w("keen", "defaultSDK.zmLogin.onSuccess");
				ZMGameNative.onZMLoginSuccess();
			}
			
			@Override
			public void onFail(int errorCode) {
				Log.w("keen", "defaultSDK.zmLogin.onFail");
				ZMGameNative.onZMLoginFail(errorCode);
			}
		});
		Log.w("keen", "defaultSDK.zmLogin.end");
	}

	/*
	 * call from native code
	 */
	public void startCheckPayment(final int productType) {

		Log.w("keen", "defaultSDK.startCheckPayment");
		ICheckPayCallback callback = new ICheckPayCallback() {
			
			@Override public void onCheckPayResult(int result) {
				// 0: success, 1: failed, 2: error
				switch (result) {
				case 0:
					Log.w("keen", "defaultSDK.startCheckPayment.onPaySuccess");
					ZMGameNative.onPaySuccess(productType);
					break;
				case 1:
					Log.w("keen", "defaultSDK.startCheckPayment.onPayFailed");
					ZMGameNative.onPayFail(productType);
					break;
				case 2:
					Log.w("keen", "defaultSDK.startCheckPayment.onPayFailed");
					ZMGameNative.onPayError(productType);
					break;
				}
			}
		};
		
		// productType picks the SDK type byte and product id: 0 gives type 1 with m_productName, 1
		// gives type 2 with the second fixed id. Any other value logs and returns before checkPay,
		// so native code never hears back for that request.
		byte type = 0;
		String id = "";
		if(productType == 0) {
			type = 1;
			id = m_productName;
		} else if(productType == 1) {
			type = 2;
			id = "m2csm.android.dlc.err.activation.cny.12";
		}else {
			Log.w("keen", "defaultSDK.startCheckPayment.invalidProductType");
			return ;
        }
        ZMGameSDK.defaultSDK().checkPay(id, type, callback);
        Log.w("keen", "defaultSDK.startCheckPayment.end");
	}
	

	/*
	 * call from native code
	 */
	public void startShowPayment(final int productType) {
		
		Log.w("keen", "defaultSDK.startShowPayment");
		IPayCallback callback = new IPayCallback() {

			@Override
			public void onPaySuccess() {
				Log.w("keen", "defaultSDK.startShowPayment.onPaySuccess");
				ZMGameNative.onPaySuccess(productType);
			}

			@Override
			public void onPayFailed() {
				Log.w("keen", "defaultSDK.startShowPayment.onPayFailed");
				ZMGameNative.onPayFail(productType);
			}
		};
		// showPay takes the products as a JSON array of type/id objects; each entry repeats the
		// type and id that startCheckPayment uses for the same productType. This path only ever
		// reports success or failure, never onPayError.
		String id = "";
		if (productType == 0) {
			id = "[{\"type\":1,\"id\":\"m2csm.android.activation\"}]";
		} else if (productType == 1) {
			id = "[{\"type\":2,\"id\":\"m2csm.android.dlc.err.activation.cny.12\"}]";
		} else {
			Log.w("keen", "defaultSDK.startShowPayment.invalidProdutType");
			return;
		}
		ZMGameSDK.defaultSDK().showPay(id, callback);

        Log.w("keen", "defaultSDK.startShowPayment.end");
	}

	/**
	 * The failure code is dropped; native code only learns success or failure.
	 */
	public void startCheckGift() {
		Log.w("keen", "defaultSDK.startCheckGift");
		IGetGiftStatus callback = new IGetGiftStatus() {
			@Override
			public void onSuccess() {
				Log.w("keen", "defaultSDK.startCheckGift.onGiftSuccess");
				ZMGameNative.onGiftSuccess();
			}

			@Override
			public void onFail(int code) {
				Log.w("keen", "defaultSDK.startCheckGift.onGiftFail");
				ZMGameNative.onGiftFail();
			}
		};
		ZMGameSDK.defaultSDK().getGiftsStatus(callback);
		Log.w("keen", "defaultSDK.startCheckGift.end");
	}

	/**
	 * Uses the same callback type as startCheckGift, but queries getZMWebStatus and reports
	 * through the ZMBox native callbacks instead.
	 */
	public void startCheckZMBox() {
		Log.w("keen", "defaultSDK.startCheckZMBox");
		IGetGiftStatus callback = new IGetGiftStatus() {
			@Override
			public void onSuccess() {
				Log.w("keen", "defaultSDK.startCheckZMBox.onZMBoxSuccess");
				ZMGameNative.onZMBoxSuccess();
			}

			@Override
			public void onFail(int code) {
				Log.w("keen", "defaultSDK.startCheckZMBox.onZMBoxFail");
				ZMGameNative.onZMBoxFail();
			}
		};
        ZMGameSDK.defaultSDK().getZMWebStatus(callback);
		Log.w("keen", "defaultSDK.startCheckZMBox.end");
	}

	public void setCanHandleAchive(boolean enable) {
		ZMGameSDK.defaultSDK().setArchiveEnable(enable);
	}

	public boolean isInitSensitiveWordFinish() {
		return ZMGameSDK.defaultSDK().isInitSensitiveWordFinish();
	}

	public boolean checkSensitiveWordByAllLib(String content) {
		return ZMGameSDK.defaultSDK().checkSensitiveWordByAllLib(content);
	}

	/**
	 * Each directory is the app-specific external storage subdirectory named save, log or crash,
	 * which getExternalFilesDir creates when missing.
	 */
	public String getAbsoluteSaveDirectory() {
		return m_gameActivity.getExternalFilesDir("save").getAbsolutePath();
	}

	public String getAbsoluteLogDirectory() {
		return m_gameActivity.getExternalFilesDir("log").getAbsolutePath();
	}

	public String getAbsoluteCrashDirectory() {
		return m_gameActivity.getExternalFilesDir("crash").getAbsolutePath();
	}

	/**
	 * Keeps at most 8 entries. Arrays.sort orders File objects by path name, and the entries
	 * sorted first are deleted: with 11 files, indices 0 to 2 are removed and the last 8 by name
	 * stay. With 8 or fewer files nothing is removed.
	 */
	public void clearLogDirectory() {
		String directory = getAbsoluteLogDirectory();
		final int keepCount = 8;

		File logDir = new File(directory);
		File[] files = logDir.listFiles();

		if (files.length > keepCount) {
			Arrays.sort(files);
			for (int i = 0; i < files.length - keepCount; i++) {
				Log.d("keen", "delete LogFile:" + files[i].getName());
				files[i].delete();
			}
		}
	}
	
	/**
	 * A successful result is ignored, and a failure is only logged with its code; native code is
	 * not told either way.
	 */
	public void setAchievement(String key, int num) {
		ZMGameSDK.defaultSDK().setAchievement(key, num, new ISetAchievementCallback() {
			@Override
			public void onSuccess(int code) { }
			
			@Override
			public void onFail(int code) {
				Log.w("keen", "defaultSDK.setAchievement.onFail(" + code + ")");
			}
		});
	}
	
	public void setShowRaffle(boolean visible) {
		ZMGameSDK.defaultSDK().setShowRaffle(visible);
	}
	
	public boolean getZMGiftsStatus() {
		return ZMGameSDK.defaultSDK().getZMGiftsStatus();
	}

	public boolean getBindPhoneGiftsStatus() {
		return ZMGameSDK.defaultSDK().getBindPhoneGiftsStatus();
	}
	
	public boolean checkShowShop() {
		return ZMGameSDK.defaultSDK().checkShowShop();
	}
	
	public void uploadRoleInfo(String roleId, String roleLevel, String roleName) {
		// RoleInfo takes id, name, level, while this method's parameters come as id, level, name,
		// so the last two are swapped on purpose here.
		RoleInfo roleInfo = new RoleInfo(roleId, roleName, roleLevel);
        ZMGameSDK.defaultSDK().uploadRoleInfo(roleInfo);
    	
    	// log
    	Log.w("keen", "ZMGameSDK.uploadRoleInfo(" + roleId + ", " + roleName + ", " + roleLevel +")");
	}
	
	/**
	 * EXIT_SUCCESS and EXIT_CANCEL get their own native callbacks; NO_UNSUPPORT and any other code
	 * both go to onExitInGame, so play resumes for them.
	 */
	public void startExit() {
		Log.w("keen", "ZMGameSDK.onExit");
		ZMGameSDK.defaultSDK().onExit(new IGameExitCallback() {
			@Override
			public void onShowGameFinish(int code) {
				// 1: exit, 0: cancel, -1: not supported (back to game)
				if(code == IGameExitCallback.EXIT_SUCCESS) {
					ZMGameNative.onExitSuccess();
				} else if(code == IGameExitCallback.EXIT_CANCEL) {
					ZMGameNative.onExitCancel();
				} else if(code == IGameExitCallback.NO_UNSUPPORT) {
					ZMGameNative.onExitInGame();
				} else {
					ZMGameNative.onExitInGame();
				}
			}
		});
	}
	
	/**
	 * Calls the SDK's exit directly, with no callback, unlike startExit, which only reports the
	 * result through onShowGameFinish.
	 */
	public void notifyExit() {
		Log.w("keen", "ZMGameSDK.exit");
		ZMGameSDK.defaultSDK().exit();
	}
	
	public boolean isTrialEvent() {
		return ZMGameSDK.defaultSDK().isTasteMode();
	}

   
}
