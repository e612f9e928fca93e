/*
 * Receives the result intent from the payment app. onCreate opens a SdkLauncher handler keyed by
 * the pay manager's tag and gives it the launch intent. onNewIntent gives any later intent to the
 * same handler. onResp posts the given error code on the default EventBus as a PayUrlMsgEvent
 * under the key _wxapi_baseresp_errcode.
 */
package com.zallarix.zmgamesdk.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.pay.event.PayUrlMsgEvent;
import com.zallarix.zmgamesdk.share.util.SdkLauncher;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调页面
 */
public class WXPayEntryActivitySDK extends Activity implements SdkLauncher.Callback2 {

    private SdkLauncher.ResultListener mOpt = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.debug("WXPayEntryActivitySDK onCreate:");

        // Any failure while opening the handler or delivering the intent is only logged, so the
        // activity stays open and mOpt may stay null.
        try {
            mOpt = SdkLauncher.openView(this, SDKCore.getInstance().getPayManager().getTag(), this);

            mOpt.onResult(getIntent());
        } catch (Exception e) {
            DebugLog.debug("WXPayEntryActivitySDK Exception:" + (e == null ? "Exception null" : e.getMessage()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes getIntent return the newest intent from now on.
        setIntent(intent);

        if (mOpt != null) {
            mOpt.onResult(intent);
        }
    }

    public void onResp(int errCode) {
        EventBus.getDefault().post(PayUrlMsgEvent.create("_wxapi_baseresp_errcode", errCode));
    }

}
