/*
 * Banks each user's in-lobby play time in preferences and schedules raffle reminders from it. On
 * lobby entry, unless 2 hours (7200 s) are already banked, it schedules a main-thread callback for
 * the 2-hour mark. Below 5 minutes it also schedules one for the 5-minute mark. Each callback sets
 * the static raffleType, which the raffle button passes to RafflePage, banks time, and asks
 * FloatMenuManager for status 1. Lobby exit banks the session and cancels any pending callbacks.
 */
package com.zallarix.zmgamesdk.widget.floatmenu;

import android.content.Context;
import android.view.View;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher.DoneListener;
import com.zallarix.zmgamesdk.account.AccountDispatcher.GameEventListener;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.ad.page.RafflePage;
import com.zallarix.zmgamesdk.core.stat.LogHelper;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyCallback;

public class FloatRaffleViewImpl implements GameEventListener,ILobbyCallback{

    private final PrefsManager playTimeStore;
    private final Runnable raffleTimeoutRunnable;
    private final Runnable raffleEarlyRunnable;
    /**
     * Static, so it outlives instances. The click handler reads it when opening RafflePage; it is
     * 0 until a reminder fires.
     */
    public static int raffleType = 0;
    /**
     * Session start in TimeUtil.now() units, which the arithmetic treats as seconds. 0 means no
     * timed session is running.
     */
    public int playTimeStart = 0;

    public FloatRaffleViewImpl(View rootView, final FloatRaffleView raffleView) {
        rootView.findViewById(R.id.sdk_btn_raffle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.debug("on float reward click");
                // Hides the badge before switching pages.
                raffleView.hide();
                LogHelper.reportEvent("gift_lottery");
                ZMGameSDK.defaultSDK().switchTo(RafflePage.create(raffleType));
            }
        });
        LobbyDispatcher.addLobbyCallback(this);
        playTimeStore = PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity());
        // Fires at the 2-hour mark and sets raffle type 2.
        raffleTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                raffleType = 2;
                DebugLog.debug("post time arrive show raffle type ="+raffleType);
                updateCountTime();
                // 状态1：时间到
                FloatMenuManager.getInstance().updateRaffle(1,0);
            }
        };
        // Fires at the 5-minute mark and sets raffle type 1.
        raffleEarlyRunnable = new Runnable() {
            @Override
            public void run() {
                raffleType = 1;
                DebugLog.debug("post time arrive show raffle type ="+raffleType);
                updateCountTime();
                FloatMenuManager.getInstance().updateRaffle(1,0);
            }
        };
        ZMGameSDK.defaultSDK().registerAcctCallback(this);
    }

    public boolean isRaffleEnabled(Context context) {
        // Both the lottery switch and showRaffle must be true.
        return SDKConfig.lotteryEnabled && SDKConfig.showRaffle;
    }

    public static boolean isFloatEnabled(){
        return SDKConfig.lotteryEnabled;
    }

    @Override
    public void onLobbyEnter(int lobbyID) {
        int playtime = playTimeStore.getInt(getPlayTimeKey());
        //开始计时
        DebugLog.debug("FloatRaffleViewImpl onLobbyEnter playtime ="+playtime);
        // Example: with 1000 s banked, the 2-hour callback runs in 6200 s. With 100 s banked, a
        // 5-minute callback also runs in 200 s. At 7200 s or more nothing is scheduled and
        // playTimeStart stays 0, so lobby exit banks nothing.
        if(playtime < 60*2 *60) {
            playTimeStart = TimeUtil.now();
            int time = (60*2 *60) - playtime;
            DebugLog.debug("FloatRaffleViewImpl post "+time);
            MainThread2.postDelayed(time * 1000,raffleTimeoutRunnable);
            if(playtime < 5 * 60){
                int earlyTime = (5 * 60) - playtime;
                DebugLog.debug("FloatRaffleViewImpl post "+earlyTime);
                MainThread2.postDelayed(earlyTime * 1000,raffleEarlyRunnable);
            }
        }

    }

    @Override
    public void onLobbyLost() {
    }

    @Override
    public void onLobbyReconnect() {
    }

    @Override
    public void onOfflineLobbyEnter(int lobby) {
    }

    @Override
    public void onLobbyExit() {
        DebugLog.debug("FloatRaffleViewImpl onLobbyExit");
        // Banks only a timed session: elapsed time since playTimeStart is added to the stored
        // total.
        if(playTimeStart > 0){
            int currentPlayTime = TimeUtil.now() - playTimeStart;
            playTimeStart = 0;
            int playTime = playTimeStore.getInt(getPlayTimeKey());
            playTimeStore.putInt(getPlayTimeKey(),currentPlayTime +playTime);
            DebugLog.debug("FloatRaffleViewImpl onLobby time ="+currentPlayTime);
            DebugLog.debug("FloatRaffleViewImpl onLobby total time ="+(playTime+currentPlayTime));
            //清除定时
            MainThread2.remove(raffleTimeoutRunnable);
            MainThread2.remove(raffleEarlyRunnable);
        }
    }

    public void updateCountTime(){
        // Adds the elapsed session time plus one to the total and restarts the session clock, so
        // onLobbyExit does not count that span twice.
        if(playTimeStart > 0) {
            //累加时间
            int currentPlayTime = TimeUtil.now() - playTimeStart + 1 ;
            DebugLog.debug("FloatRaffleViewImpl updateCountTime post time ="+currentPlayTime);
            playTimeStart = TimeUtil.now();
            //cache store
            int playTime = playTimeStore.getInt(getPlayTimeKey());
            // Totals under 300 are raised to 300, so the 5-minute reminder is not scheduled again.
            // Example: 0 banked plus 150 elapsed stores 300, and 120 banked plus 181 elapsed
            // stores 301.
            if (playTime + currentPlayTime < (5 * 60)) {
                playTimeStore.putInt(getPlayTimeKey(), 5 * 60);
            }else{
                playTimeStore.putInt(getPlayTimeKey(), playTime + currentPlayTime);
            }
            DebugLog.debug("FloatRaffleViewImpl updateCountTime record time ="+(playTime + currentPlayTime));
        }
    }

    public static String getPlayTimeKey(){
        // Built from the config store's uid, so each account keeps its own total.
        return SDKCore.getInstance().getConfigStore().uid +"_playTime";
    }

    @Override
    public void onClose(DoneListener cb) {

    }

    @Override
    public void onLogin(DoneListener cb) {
        // On login the menu's raffle badge follows lotteryEnabled (the "lty" switch).
        FloatMenuManager.getInstance().setRaffleVisible(isFloatEnabled());

    }

    @Override
    public void onLogout(DoneListener cb) {
        // 状态2：隐藏
        FloatMenuManager.getInstance().updateRaffle(2,0);
    }
}
