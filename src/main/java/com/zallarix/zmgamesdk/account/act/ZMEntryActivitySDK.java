/*
 * Forwards each launching or re-delivered intent to the account dispatcher and then finishes at
 * once, so the activity never shows content of its own.
 */
package com.zallarix.zmgamesdk.account.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class ZMEntryActivitySDK extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("ZMEntryAct, onCreate");
        AccountDispatcher.getInstance(this).handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent in step with the newest delivery, matching the intent passed
        // to the dispatcher.
        setIntent(intent);
        Logger.info("ZMEntryAct, onNewIntent");
        AccountDispatcher.getInstance(this).handleIntent(intent);
        finish();
    }
}
