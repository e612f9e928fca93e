/*
 * Tracks whether the local user is in an online lobby. While the user is in one, it keeps the
 * event-bus subscription on, so that a non-creator member sees a wait dialog when the lobby
 * creator goes to the background and loses it when the creator returns. The constructor registers
 * the instance as a lobby callback with LobbyDispatcher and as a lifecycle listener with the SDK.
 * onLobbyEnter turns the subscription on, and onOfflineLobbyEnter and onLobbyExit turn it off.
 * While enabled, resuming the activity of a creator sets member-backstage for the current lobby,
 * and pausing clears it. The enabled flag and the single dialog reference are the state these
 * paths share.
 */
package com.zallarix.zmgamesdk.lobby;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.ActivityLifecycle;
import com.zallarix.zmgamesdk.core.friend.request.EventBusComponent;
import com.zallarix.zmgamesdk.core.lobby.protocol.RoomMemberBackstageProtocol;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.lobby.event.LobbyMoveRequest;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyCallback;
import com.zallarix.zmgamesdk.widget.dialog.WaitDialog;

/**
 * @module 联盟挂机控制器
 */
public class LobbyBackgroundController extends EventBusComponent implements ActivityLifecycle.LifecycleListener, ILobbyCallback {

    /**
     * Mirrors whether register2 has been called without a matching unregister2. Enable and disable
     * act only on a change of this flag, so the subscription is never registered twice.
     */
    private boolean enabled = false;
    /**
     * Holds the dialog currently on screen, or null. showBackgroundDialog creates one only while
     * this is null, and dismissBackgroundDialog resets it, so repeated background notices create
     * no second dialog while one is held.
     */
    private WaitDialog dialog = null;

    /**
     * Runs from LobbyDispatcher's constructor. Both registrations happen here, so callbacks flow
     * as soon as the instance exists, while the event subscription stays off until a lobby is
     * entered.
     */
    public LobbyBackgroundController() {
        /*==========监听联盟进出事件==========*/
        LobbyDispatcher.addLobbyCallback(this);
        /*==========监听生命周期事件==========*/
        ZMGameSDK.defaultSDK().getLifecycle().register(this);
    }

    /**
     * Called on every lobby entry. Moving from one lobby id to another calls it again, which does
     * nothing because enabled is already true.
     */
    private void enableBackground() {
        if (!enabled) {
            enabled = true;
            register2();
            Logger.info("LobbyBackgroundController, enable.");
        }
    }

    private void disableBackground() {
        if (enabled) {
            enabled = false;
            unregister2();
            Logger.info("LobbyBackgroundController, disable.");
        }
    }

    private void showBackgroundDialog() {
        // runOnMain builds the dialog on the UI thread, which Android requires for views.
        MainThread2.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    Logger.info("LobbyBackgroundController, show dialog.");
                    // The SDK's current activity is both the dialog's context and the source of
                    // the sdk_host_turn_background message text.
                    Activity activity = ZMGameSDK.defaultSDK().getActivity();
                    dialog = new WaitDialog(activity);
                    dialog.setMessage(activity.getString(R.string.sdk_host_turn_background));
                    dialog.show(null, 10000, null);
                }
            }
        });
    }

    /**
     * Dismisses and forgets the held dialog, so the next background notice can create a fresh one.
     * With no dialog held it does nothing.
     */
    private void dismissBackgroundDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onLobbyEnter(int lobbyId) {
        enableBackground();
    }

    @Override
    public void onLobbyLost() {
    }

    @Override
    public void onLobbyReconnect() {
    }

    @Override
    public void onOfflineLobbyEnter(int lobbyId) {
        disableBackground();
    }

    @Override
    public void onLobbyExit() {
        disableBackground();
    }

    /**
     * Only while enabled and only when the local user created the current lobby does resuming call
     * setMemberBackstage with that lobby id. Members and users outside a lobby send nothing.
     */
    @Override
    public void onResume2() {
        if (enabled) {
            int roomId = LobbyDispatcher.getInstance().getLobbyId();
            if (LobbyDispatcher.getInstance().isLobbyCreator(roomId)) {
                RoomMemberBackstageProtocol.setMemberBackstage(roomId);
            }
        }
    }

    /**
     * Counterpart of onResume2: on pause the creator calls clearMemberBackstage for the current
     * lobby id, under the same enabled and creator checks.
     */
    @Override
    public void onPause2() {
        if (enabled) {
            int roomId = LobbyDispatcher.getInstance().getLobbyId();
            if (LobbyDispatcher.getInstance().isLobbyCreator(roomId)) {
                RoomMemberBackstageProtocol.clearMemberBackstage(roomId);
            }
        }
    }

    @Override
    public void onReStart2() {
    }

    @Override
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    public boolean dispatchTouchEvent2(MotionEvent ev) {
        return false;
    }

    /**
     * Messages arrive here only between register2 and unregister2, that is, while enabled is true.
     */
    @Override
    protected void onEvent(final CodeHolder msg) {
        ToggleLogger.info("LobbyBackgroundController, msg: " + msg);
        // Code 10021 marks a LobbyMoveRequest, so the cast depends on that code being used only
        // for that type.
        if (msg.getCode() == 10021) {
            LobbyMoveRequest request = (LobbyMoveRequest) msg;
            int roomId = request.getRoomId();
            int memberId = request.getMemberId();
            // Only notices for the lobby the user is currently in count, and only a non-creator
            // reacts. Sub-code 4, logged as host background, shows the dialog; 5, logged as host
            // return, dismisses it; any other sub-code is ignored.
            if (roomId == LobbyDispatcher.getInstance().getLobbyId() &&
                !LobbyDispatcher.getInstance().isLobbyCreator(roomId)) {
                switch (request.getSubCode()) {
                    case 4:
                        Logger.info("LobbyBackgroundController, HOST_BACKGROUND, lobbyId: " + roomId + ", memberId: " + memberId);
                        showBackgroundDialog();
                        break;
                    case 5:
                        Logger.info("LobbyBackgroundController, HOST_BACKGROUND_RETURN, lobbyId: " + roomId + ", memberId: " + memberId);
                        dismissBackgroundDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
