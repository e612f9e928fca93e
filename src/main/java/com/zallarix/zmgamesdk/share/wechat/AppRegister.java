package com.zallarix.zmgamesdk.share.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.zmgamesdk.share.util.SdkLauncher;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //将该app注册到微信
        SdkLauncher.sendEvent(context, "WECHAT_APP_ID");
    }
}
