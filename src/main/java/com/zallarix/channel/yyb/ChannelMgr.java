/*
 * Links the channel SDK interfaces to YSDKApi and YYBUtil. Account, payment, info, role, exit and
 * logout calls go straight to YYBUtil, and the channel id is reported as qqMobileAssistant. init
 * with the Application registers this object for activity lifecycle events. Each event except
 * onStart goes to YSDKApi only for activities that pass isGameAct; others are just logged. The
 * game activity's onCreate starts YSDK and YYBUtil, so the Application init must come before that
 * activity is created.
 */
package com.zallarix.channel.yyb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zallarix.sdk.channel.core.ChannelId;
import com.zallarix.sdk.channel.core.ConfigBundle;
import com.zallarix.sdk.channel.core.IChannelOpt;
import com.zallarix.sdk.channel.core.IChannelOptExtended;
import com.zallarix.sdk.channel.core.IExitCallback;
import com.zallarix.sdk.channel.core.IGetInfoCallback;
import com.zallarix.sdk.channel.core.ILoginCallback;
import com.zallarix.sdk.channel.core.ILogoutCallback;
import com.zallarix.sdk.channel.core.IPayCallback;
import com.zallarix.sdk.channel.core.IUploadRoleCallback;
import com.zallarix.sdk.channel.core.lifecycle.ILifecycleCallback;
import com.zallarix.sdk.channel.core.lifecycle.Lifecycle;
import com.zallarix.sdk.channel.core.misc.log.LogTool;
import com.tencent.ysdk.api.YSDKApi;

import java.lang.ref.WeakReference;

public class ChannelMgr implements IChannelOpt, ILifecycleCallback, IChannelOptExtended {
    /**
     * A weak reference, so this static field does not keep the game activity alive after it is
     * destroyed.
     */
    static WeakReference<Activity> gameActivy;

    @Override
    public ChannelId getChannelId() {
        return ChannelId.qqMobileAssistant;
    }

    @Override
    public void init(Activity gameActivity, ConfigBundle config) {
        gameActivy = new WeakReference<Activity>(gameActivity);

    }

    @Override
    public void init(Application application, ConfigBundle config) {
        // Without this registration the lifecycle methods below never run, and YSDK is never
        // started.
        Lifecycle.registerLifecycleCallback(this);
    }

    @Override
    public void login(final Activity activity, final ILoginCallback callback) {
        // Login is posted to the main thread, so this method returns before YYBUtil.login begins.
        // Pay and the other calls run on the caller's thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                YYBUtil.login(activity, callback);
            }
        });

    }

    @Override
    public void pay(Activity activity, String payInfo, IPayCallback callback) {
        YYBUtil.pay(activity, payInfo, callback);
    }

    @Override
    public void getInfo(Activity activity, IGetInfoCallback callback) {
        YYBUtil.getUserInfo(activity, callback);
    }

    @Override
    public void uploadRoleInfo(Activity activity, String roleInfo, IUploadRoleCallback callback) {
        // Only the role string and callback go on; the activity is not passed.
        YYBUtil.sendRoleInfo(roleInfo, callback);

    }

    @Override
    public void exit(Activity activity, IExitCallback callback) {
        YYBUtil.onExit(activity, callback);
    }

    @Override
    public void onCreate(Activity activity) {
        if (!isGameAct(activity)){
            LogTool.d("YYBUtil",activity.getClass().getName()+" is no game act");
            return;
        }

        LogTool.d("YYBUtil", "onCreate");
        // Order matters: YSDKApi.onCreate runs before the launch intent is handed over, and
        // YYBUtil.init runs last.
        YSDKApi.onCreate(activity);
        YSDKApi.handleIntent(activity.getIntent());
        YYBUtil.init(activity);

    }

    @Override
    public void onStart(Activity activity) {
        // Runs for every activity and only logs; YSDKApi receives no start event.
        LogTool.d("YYBUtil", "onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        if (!isGameAct(activity)){
            LogTool.d("YYBUtil",activity.getClass().getName()+" is no game act");
            return;
        }

        LogTool.d("YYBUtil", "onRestart");
        YSDKApi.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (!isGameAct(activity)){
            LogTool.d("YYBUtil",activity.getClass().getName()+" onResume is no game act");
            return;
        }


        LogTool.d("YYBUtil", "onResume");
        YSDKApi.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (!isGameAct(activity)){
            LogTool.d("YYBUtil",activity.getClass().getName()+" onPause is no game act");
            return;
        }

        LogTool.d("YYBUtil", "onPause");
        YSDKApi.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (!isGameAct(activity)){
            LogTool.d("YYBUtil",activity.getClass().getName()+" onStop is no game act");
            return;
        }
        LogTool.d("YYBUtil", "onStop");
        YSDKApi.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (!isGameAct(activity)){
            LogTool.d("YYBUtil",activity.getClass().getName()+" onDestroy is no game act");
            return;
        }

        LogTool.d("YYBUtil", "onDestroy");
        YSDKApi.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (!isGameAct(activity)){
            LogTool.d("YYBUtil",activity.getClass().getName()+" onNewIntent is no game act");
            return;
        }

        LogTool.d("YYBUtil", "onNewIntent");
        // The new intent is passed directly, because activity.getIntent() still returns the launch
        // intent unless setIntent was called.
        YSDKApi.handleIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!isGameAct(activity)){
            LogTool.d("YYBUtil",activity.getClass().getName()+" onActivityResult is no game act");
            return;
        }
        LogTool.d("YYBUtil", "onActivityResult");
        // The activity is dropped; YSDKApi receives only the codes and the data intent.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Null is never a game activity. A class name passes if it contains "PKActivity" anywhere, or
     * equals one of the two exact MainActivity names.
     */
    private static boolean isGameAct(Activity act){
        if (act!=null&&(act.getClass().getName().contains("PKActivity")|| act.getClass().getName().equals("com.zallarix.testzmgamesdk.MainActivity")
                ||act.getClass().getName().equals("com.zallarix.channeladapter.MainActivity")
        ))
           return   true;
        return false;
    }

    @Override
    public void logout(Activity activity, ILogoutCallback iLogoutCallback) {
        // Only the callback is passed on; the activity is not used.
        YYBUtil.logout(iLogoutCallback);
    }
}
