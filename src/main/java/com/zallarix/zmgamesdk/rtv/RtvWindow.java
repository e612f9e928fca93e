/*
 * Shows a floating voice tool bar over the game activity, with mic, listen-in and reply controls
 * that can also be dragged to move the bar. One shared instance is built lazily by getInstance.
 * Its constructor adds the view to the activity's WindowManager, then registers with the lobby
 * dispatcher, the activity lifecycle and the event bus; destroy undoes each of these. Lobby
 * callbacks show, hide or disable the bar. Taps start or toggle the audio session through
 * RtvManager, which reports back through setMicEnabled and setPlaybackEnabled; those only update
 * the check boxes on the main thread. showLoading and hideLoading lock and unlock all three
 * controls, with a 5-second fallback unlock.
 */
package com.zallarix.zmgamesdk.rtv;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.call.rtv.AudioCallManager;
import com.zallarix.zmgamesdk.call.rtv.RtvManager;
import com.zallarix.zmgamesdk.core.ActivityLifecycle;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.misc.LifecycleInitializer;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.PermissionHelper;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionController;
import com.zallarix.zmgamesdk.core.report.ReportHolder;
import com.zallarix.zmgamesdk.core.report.ReportSession;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyCallback;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RtvWindow implements ActivityLifecycle.LifecycleListener, AudioCallManager.AudioControl,
		ILobbyCallback {

	/**
	 * Holds the shared instance; getInstance fills it and destroy clears it, so the next
	 * getInstance rebuilds the bar on whatever activity is current then.
	 */
	public static RtvWindow mInstance;
	private View rootView;
	private TextView statisticText = null;
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	/**
	 * Taken from the activity that is current when the instance is built, so the bar stays tied to
	 * that activity's window until destroy.
	 */
	private WindowManager wm = ZMGameSDK.defaultSDK().getActivity().getWindowManager();
	private RelativeLayout micLayout, listenInLayout;
	private CheckBox micCheckBox, listenInCheckBox, replyCheckBox;
	private TextView offlineHint;
	private View mMoveBtn, toolLayout;
	private View listenInLoading, micLoading;
	/**
	 * These three flags gate the click handlers. showLoading and onOfflineLobbyEnter set them
	 * false, and only hideLoading sets them true again.
	 */
	private boolean isListenEnable = true;
	private boolean isSpeakEnable = true;
	private boolean isReplyEnable = true;
	/**
	 * These record what the user last asked for with a tap, not what the check boxes show;
	 * isMicEnabled and isPlaybackEnabled report them, and lobby enter and exit reset them.
	 */
	private boolean isSpeakManual = false;
	private boolean isListenManual = false;
	private MessageHandler uiHandler;

	public static RtvWindow getInstance() {
		if (mInstance == null) {
			mInstance = new RtvWindow();
		}
		return mInstance;
	}

	public RtvWindow() {
		// TYPE_APPLICATION attaches the bar to the activity's own window. FLAG_NOT_FOCUSABLE
		// leaves key input with the game underneath.
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.alpha = 1.0f;// 透明度
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		Context activity = ZMGameSDK.defaultSDK().getActivity();
		activity.getResources().getDimension(R.dimen.sdk_float_chat_width);
		// With top-left gravity, x and y are offsets from the top-left corner. The bar therefore
		// starts at the stored float x and one chat-height dimension down from the top.
		wmParams.x = LifecycleInitializer.getFloatX();
		wmParams.y = (int) activity.getResources().getDimension(R.dimen.sdk_float_chat_height);
		StackLogger.info("RTVWindow mWmParams x "+wmParams.x+" ; y "+wmParams.y);
		uiHandler = new MessageHandler();
		rootView = ZMGameSDK.defaultSDK().getActivity()
				.getLayoutInflater()
				.inflate(R.layout.rtv_layout,
						null);

		// The view is in the window before the lobby, lifecycle and event-bus registrations, so
		// any callback they deliver finds it attached.
		wm.addView(rootView, wmParams);

		LobbyDispatcher.addLobbyCallback(RtvWindow.this);
		ZMGameSDK.defaultSDK().getLifecycle()
				.register(this);
		initViews();
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		toolLayout = rootView.findViewById(R.id.ll_float_tool);
		micLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_mic);
		listenInLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_listen_in);

		micCheckBox = (CheckBox) rootView
				.findViewById(R.id.tbtn_mic);
		listenInCheckBox = (CheckBox) rootView
				.findViewById(R.id.tbtn_listen_in);
		replyCheckBox = (CheckBox) rootView
				.findViewById(R.id.btn_sdk_float_tool_reply);

		offlineHint = (TextView) rootView.findViewById(R.id.tv_game_room_offline_hint);

		mMoveBtn = rootView.findViewById(R.id.btn_sdk_float_tool_move);
		statisticText = (TextView) rootView.findViewById(R.id.tvStatistic);
		statisticText.setVisibility(SDKConfig.statisticEnabled?View.VISIBLE:View.GONE);

		listenInLoading = rootView.findViewById(R.id.zm_sdk_listen_in_loading);
		micLoading = rootView.findViewById(R.id.zm_sdk_mic_loading);

		// Finger movement up to this many pixels still counts as a tap rather than a drag.
		int touchSlop = ViewConfiguration.get(ZMGameSDK.defaultSDK().getActivity()).getScaledTouchSlop();
		View.OnTouchListener moveListener = new View.OnTouchListener() {
			// One listener instance is shared by all three controls, so these fields hold the
			// state of whichever gesture is running.
			float downX, downY;
			boolean isMove;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
				boolean handled = true;
				float x = 0;
				float y = 0;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						StackLogger.info("onTouch down x "+event.getRawX()+" ; y "+event.getRawY());

						downX = event.getRawX();
						downY = event.getRawY();

						toolLayout
								.setBackgroundResource(R.drawable.sdk_float_toolbar_move_bg);
						isMove = false;
						break;

					case MotionEvent.ACTION_MOVE:
						StackLogger.info("onTouch move x "+event.getRawX()+" ; y "+event.getRawY());
						// Deltas are measured from the last applied position. For example, with a
						// slop of 8, a down at (100,200) followed by a move to (110,203) gives dx
						// 10, so the bar shifts by (10,3) and the origin resets to (110,203). A
						// later move to (112,204) is under the slop and is ignored, but isMove
						// stays true.
						x = event.getRawX() - downX;
						y = event.getRawY() - downY;
						if (Math.abs(x) > touchSlop || Math.abs(y) > touchSlop) {
							isMove = true;
							StackLogger.info("isMove = "+isMove);

							// The compound assignment narrows the float sum back to int, so
							// fractional pixels are dropped.
							wmParams.x += x;
							wmParams.y += y;
							StackLogger.info("onTouch mWmParams x "+ wmParams.x +" ; y "+ wmParams.y );

							wm.updateViewLayout(rootView, wmParams);
							downX = event.getRawX();
							downY = event.getRawY();
						}
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						StackLogger.info("onTouch up cancel");
						toolLayout
								.setBackgroundResource(R.drawable.sdk_float_toolbar_bg);
						// 未拖动的抬起不消费，交给点击处理
						handled = isMove || event.getAction() == MotionEvent.ACTION_CANCEL;
						break;
					default:
						handled = false;
						break;
				}
				return handled;
			}
		};
		
        // Always returning true keeps the gesture stream coming to this listener, so the up event
        // that decides between drag and tap arrives.
        micLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!moveListener.onTouch(v, event)) {
                    onSpeakClick();
                }
                return true;
            }
        });
        listenInLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!moveListener.onTouch(v, event)) {
                    onListenClick();
                }
                return true;
            }
        });
        // This listener returns the drag result. On a tap it returns false, so the check box's own
        // touch handling also runs. The reply panel is toggled only while isReplyEnable holds.
        replyCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (moveListener.onTouch(v, event)) {
                    handled = true;
                } else {
                    if (isReplyEnable) {
                        FloatMenuManager.getInstance().getMenuPanel().getReplyPanel().toggle();
                    }
                }
                return handled;
            }
        });
	}


	/**
	 * Undoes the constructor for the activity that is destroyed: the view leaves its window
	 * manager, the lobby, lifecycle and event bus registrations go, and the next getInstance
	 * builds the tool bar on the current activity.
	 */
	public void destroy() {
		uiHandler.removeCallbacks();
		EventBus.getDefault().unregister(this);
		ZMGameSDK.defaultSDK().getLifecycle().unregister(this);
		LobbyDispatcher.removeLobbyCallback(this);
		wm.removeViewImmediate(rootView);
		mInstance = null;
	}

	public void refreshStatistic() {
		statisticText.setVisibility(SDKConfig.statisticEnabled?View.VISIBLE:View.GONE);

	}

	/**
	 * The mic box is read as the current state, so unchecked means "turn on" and isSpeakManual
	 * becomes its inverse. With no session running, one is started manually. Otherwise a checked
	 * mic is switched off, and an unchecked mic is switched on if permission is held. Without
	 * permission, a permission request is made, and a grant starts the session. The box itself is
	 * not toggled here; it follows RtvManager through setMicEnabled.
	 */
	private void onSpeakClick() {
		DebugLog.debug("RTV mIsSpeakEnable =" + isSpeakEnable
				+ ",mIsListenEnable =" + isListenEnable);
		if (isSpeakEnable) {
			boolean isNetAvailable = SDKCore
					.getInstance().getNetStateMonitor()
					.isNetAvailable();
			DebugLog.debug("RTV onSpeakClick isNetAvailable="
					+ isNetAvailable);
			if (isNetAvailable) {
				final RtvManager rtvManager = SDKCore
						.getInstance().getRtvManager();
				isSpeakManual = !micCheckBox.isChecked();
				if (!rtvManager.getAudioSession()
						.isSessionBeing()) {
					rtvManager.startRtvByManual();
					DebugLog.debug("RTV, onSpeekClick, startRtvByManual");
				} else {

					if (micCheckBox.isChecked()) {
						rtvManager.setMicEnabled(false);
						DebugLog.debug("RTV, onSpeekClick, switchIsEnableMic F");
					} else {
						if (PermissionHelper.hasPermission()) {
							rtvManager.setMicEnabled(true);
							DebugLog.debug("RTV, onSpeekClick, switchIsEnableMic T");
						} else {
							PermissionHelper.getInstance()
									.request(new PermissionController.PermissionCallback() {
										@Override
										public void onGranted() {
											DebugLog.debug("RTV onAllow");
											rtvManager.startRtvByManual();
											DebugLog.debug("RTV, onSpeekClick, startRtvByManual onAllow");
										}


										@Override
										public void onDenied() {
											if(!SDKCore.getInstance().getRoomMonitor().isOnlineRoom()){
												DebugLog.debug("RTV onDenied CoService.getService().getGameRoomMgr().isOnlineGameRoom");
											}else {
												isSpeakManual = false;
											}
										}

										@Override
										public boolean checkPermissions(String[] permissions) {
											return false;
										}
									});
						}
					}
				}
			} else {

				SDKCore.getInstance().showToast(
						R.string.network_error);
			}

		} 
	}

	/**
	 * This follows the same pattern as onSpeakClick, minus the permission step. With a session
	 * running, playback is set to the opposite of the listen-in box.
	 */
	private void onListenClick() {

		DebugLog.debug("RTV mIsSpeakEnable =" + isSpeakEnable
				+ ",mIsListenEnable =" + isListenEnable);
		if (isListenEnable) {
			boolean isNetAvailable = SDKCore
					.getInstance().getNetStateMonitor()
					.isNetAvailable();
			DebugLog.debug("RTV onListenClick isNetAvailable="
					+ isNetAvailable);
			if (isNetAvailable) {
				DebugLog.debug("RTV mTbtnListenIn isChecked ="
						+ listenInCheckBox.isChecked());
				RtvManager rtvManager = SDKCore
						.getInstance().getRtvManager();
				isListenManual = !listenInCheckBox.isChecked();
				if (!rtvManager.getAudioSession()
						.isSessionBeing()) {
					rtvManager.startRtvByManual();
					DebugLog.debug("RTV, onListenClick, startRtvByManual");
				} else {
					rtvManager.setPlaybackEnabled(listenInCheckBox
							.isChecked() ? false : true);
					DebugLog.debug("RTV, onListenClick, switchIsEnableListenIn");
				}
			} else {

				SDKCore.getInstance().showToast(
						R.string.network_error);
			}
		} 
	}

	/**
	 * Called from onLobbyEnter. Both boxes are reset to enabled and unchecked, and the offline
	 * hint is cleared. The tool layout is hidden when room chat is closed or a report session is
	 * enabled, but nothing here makes it visible again; bannedReceiver does that.
	 */
	private void show() {
		DebugStackLogger.info("RTV show");
		DebugLog.debug("RTV RTVWindow show");
		rootView.setVisibility(View.VISIBLE);
		if (SDKCore.getInstance().isRoomChatClosed() ||
				ReportSession.getInstance().isEnabled()) {
			DebugLog.debug("chat is gone");
			toolLayout.setVisibility(View.GONE);

		}
		micCheckBox.setEnabled(true);
		listenInCheckBox.setEnabled(true);
		micCheckBox.setChecked(false);
		listenInCheckBox.setChecked(false);
		offlineHint.setVisibility(View.GONE);
	}

	public void setStatisticText(String text) {
		statisticText.setText(text);
	}

	/**
	 * This acts only while inside a lobby. Unlike show, it leaves the check boxes and the offline
	 * hint as they are and checks only the room-chat state.
	 */
	public void showAll() {
		//声音模块不支持房间外弹出显示
		if (LobbyDispatcher.getInstance().isInLobby()) {
			DebugStackLogger.info("RTV showAll");
			DebugLog.debug("RTV RTVWindow showAll");
			MainThread2.runOnMain(new Runnable() {
				@Override
				public void run() {
					rootView.setVisibility(View.VISIBLE);
					if (SDKCore.getInstance().isRoomChatClosed()) {
						DebugLog.debug("chat is gone");
						toolLayout.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * This only hides the view. The window stays attached and every registration remains, so
	 * showAll or a lobby enter can bring it back.
	 */
	public void hide() {
		DebugStackLogger.info("RTV hide");
		DebugLog.debug("RTV RTVWindow hide");
		MainThread2.runOnMain(new Runnable() {
			@Override
			public void run() {
				rootView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * This can be called from any thread, so the update is posted to the main thread. It mirrors
	 * the audio side only and does not change isSpeakManual.
	 */
	@Override
	public void setMicEnabled(final boolean isEnableMic) {
		DebugLog.debug("RTV RTVWindow switchIsEnableMic isEnableMic ="
				+ isEnableMic);
		MainThread2.runOnMain(new Runnable() {
			@Override
			public void run() {
				micCheckBox.setChecked(isEnableMic);
			}
		});
	}

	@Override
	public void setPlaybackEnabled(final boolean isEnableListenIn) {
		DebugLog.debug("RTV RTVWindow switchIsEnableListenIn isEnableListenIn ="
				+ isEnableListenIn);
		MainThread2.runOnMain(new Runnable() {
			@Override
			public void run() {
				listenInCheckBox.setChecked(isEnableListenIn);
			}
		});
	}

	/**
	 * This returns the user's last tap request, which can differ from the mic box until RtvManager
	 * reports back.
	 */
	@Override
	public boolean isMicEnabled() {
		return isSpeakManual;
	}

	@Override
	public boolean isPlaybackEnabled() {
		return isListenManual;
	}

	public void resetToggles() {
		micCheckBox.setChecked(false);
		listenInCheckBox.setChecked(false);
	}

	/**
	 * The posted work shows both spinners, blocks all three clicks and schedules hideLoading after
	 * 5000 ms. That fallback keeps the bar from staying locked if nothing else ends the loading.
	 */
	public void showLoading() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listenInLoading.setVisibility(View.VISIBLE);
				micLoading.setVisibility(View.VISIBLE);
				isListenEnable = false;
				isSpeakEnable = false;
				isReplyEnable = false;
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				}, 5000L);
			}
		});

	}

	public void hideLoading() {
		// uiHandler's queued work is cleared before the unlock is posted, which cancels the
		// pending 5-second fallback when loading ends early.
		uiHandler.removeCallbacks();
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listenInLoading.setVisibility(View.GONE);
				micLoading.setVisibility(View.GONE);
				isListenEnable = true;
				isSpeakEnable = true;
				isReplyEnable = true;
			}
		});
	}

	private interface RtvTask {

		void execute();

	}

	private void runTask(final RtvTask task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.execute();
		} else {
			task.execute();
		}
	}

	/**
	 * The bar appears only while the "open_rtv" preference is true, which is the default when
	 * unset. show goes through getInstance, so a window cleared by destroy is rebuilt here.
	 */
	@Override
	public void onLobbyEnter(int lobbyId) {
		boolean open = PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity()).getBoolean("open_rtv", true);
		if (open) {
			runTask(new RtvTask() {
				@Override
				public void execute() {
					RtvWindow.getInstance().show();
					isListenManual = false;
					isSpeakManual = false;
				}
			});
		}

	}

	/**
	 * Hiding ignores the open_rtv preference, and the manual flags reset so the next lobby starts
	 * with no user request recorded.
	 */
	@Override
	public void onLobbyExit() {
		runTask(new RtvTask() {
			@Override
			public void execute() {
				RtvWindow.getInstance().hide();

				isListenManual = false;
				isSpeakManual = false;

			}
		});

	}

	@Override
	public void onLobbyReconnect() {
		
	}

	@Override
	public void onLobbyLost() {

	}

	/**
	 * An offline lobby disables all three controls, unchecks both boxes and shows the hint.
	 * Nothing in this callback re-enables the controls; only hideLoading does.
	 */
	@Override
	public void onOfflineLobbyEnter(int lobbyId) {
		runTask(new RtvTask() {

			@Override
			public void execute() {
				isListenEnable = false;
				isSpeakEnable = false;
				isReplyEnable = false;
				resetToggles();
				offlineHint.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * If microphone permission was revoked while the activity was away and a session is still
	 * running, the mic is switched off on return.
	 */
	@Override
	public void onResume2() {

		if (!PermissionHelper.hasPermission()) {
			if (SDKCore.getInstance().getRtvManager().getAudioSession()
					.isSessionBeing()) {
				SDKCore.getInstance().getRtvManager()
						.setMicEnabled(false);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult2(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

	}

	@Override
	public void onReStart2() {

	}

	@Override
	public void onPause2() {

	}

	@Override
	public boolean onKeyDown2(int keyCode, KeyEvent event) {
		// Returning false leaves the key event to the game.
		return false;
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean dispatchTouchEvent2(MotionEvent ev) {
		return false;
	}

	/**
	 * Runs on the main thread. An enabled report session hides the tool layout and toasts the
	 * session's reason; a disabled one makes the layout visible again.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void bannedReceiver(ReportHolder holder) {
		if (toolLayout != null) {
			if (holder.getSession().isEnabled()) {
					toolLayout.setVisibility(View.GONE);
					ToastUtil.show(holder.getSession().getReason());
			} else {
				toolLayout.setVisibility(View.VISIBLE);

			}
		}
	}

}
