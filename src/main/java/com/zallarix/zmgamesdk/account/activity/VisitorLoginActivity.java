package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.MapFile;

import java.util.UUID;

/**
 * Guest login. The first guest login of a device makes a guest account ("visitor_" and a random
 * id) with a random token and keeps both in visitor.bin; every guest login of the device then logs
 * in with them, and the server takes an unknown guest account as a new one.
 */
public class VisitorLoginActivity extends LoginResultPage {

    public static VisitorLoginActivity newInstance(ResultListener callback) {
        return new VisitorLoginActivity(callback);
    }

    private VisitorLoginActivity(ResultListener callback) {
        super(callback);
    }

    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        MapFile file = new MapFile(FileUtils.getDirectory("MISC"), "visitor.bin");
        String account = file.get("account");
        String token = file.get("token");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            account = "visitor_" + UUID.randomUUID().toString().replace("-", "");
            token = UUID.randomUUID().toString().replace("-", "");
            file.put("account", account);
            file.putAndSave("token", token);
        }
        startLogin(account, token);
    }
}
