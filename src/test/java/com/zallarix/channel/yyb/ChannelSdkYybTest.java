/*
 * Runs the YYB channel manager through init, login, a clashing login, pay and logout against
 * YSDKApi. Each callback only appends a line to events, and the assertions read those lines by
 * index in the order the steps ran. Main-looper work is run with idle after each step that posts
 * it, so results have arrived before they are read.
 */
package com.zallarix.channel.yyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.zallarix.sdk.channel.core.ChannelSdk;
import com.zallarix.sdk.channel.core.ILoginCallback;
import com.zallarix.sdk.channel.core.ILogoutCallback;
import com.zallarix.sdk.channel.core.IPayCallback;
import com.zallarix.zmgamesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The YYB store channel adapter (which a YYB build names in assets/channelSdk/channel.ini), signing
 * in and paying through the YSDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkYybTest {

    /** The YYB adapter takes lifecycle events only from activities named like this. */
    public static class GamePKActivity extends Activity {
    }

    /**
     * Static and never cleared, so the indexes asserted below rely on this class's single test
     * being the only writer.
     */
    private static final List<String> events = new ArrayList<>();

    /**
     * Runs work posted to the main looper, which is how dialogs and several callbacks arrive.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the uid, nick or failure code into the line, so assertions can tell outcomes apart.
     */
    private static ILoginCallback login() {
        return new ILoginCallback() {
            @Override
            public void onSuccess(String uid, String token, String nick) {
                events.add("login " + uid + " " + nick);
            }

            @Override
            public void onFail(int code, String msg) {
                events.add("login fail " + code);
            }
        };
    }

    private static IPayCallback<String> pay() {
        return new IPayCallback<String>() {
            @Override
            public void onSuccess(String result) {
                events.add("paid");
            }

            @Override
            public void onFail(int code, String msg) {
                events.add("pay fail " + code);
            }
        };
    }

    @Test
    public void initLoginAndPayThroughYsdk() {
        Application app = RuntimeEnvironment.getApplication();
        ChannelMgr yyb = new ChannelMgr();
        yyb.init(app, null);
        // attachLifecycle runs before the activity is built, so the activity's lifecycle events
        // all come after it.
        ChannelSdk.attachLifecycle(app);
        // setup takes the activity through create, start and resume before init is called with it.
        Activity activity = Robolectric.buildActivity(GamePKActivity.class).setup().get();
        yyb.init(activity, null);

        // Login: the select dialog, then QQ; the stand-in answers with its account.
        yyb.login(activity, login());
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.sdk_qq_ll).performClick();
        idle();
        assertEquals(1, events.size());
        // The pattern needs a uid of non-space characters followed by the nick "qq".
        assertTrue(events.get(0).matches("login \\S+ qq"));

        // A second login while the first is pending tells the pending one 1003.
        yyb.login(activity, login());
        idle();
        yyb.login(activity, login());
        idle();
        // The 1003 line is already recorded before any dialog is touched, right after the second
        // login call.
        assertEquals("login fail 1003", events.get(1));
        // Closing the remaining select dialog ends the login still waiting with 1001.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.close_btn).performClick();
        assertEquals("login fail 1001", events.get(2));

        // Pay answers unpaid unless the test marks the item paid.
        String order = "{\"money\":60,\"item_id\":\"gem\",\"order\":\"o1\",\"name\":\"Gem\",\"desc\":\"60 gems\"}";
        yyb.pay(activity, order, pay());
        idle();
        // An unpaid item answers with failure code 1002.
        assertEquals("pay fail 1002", events.get(3));
        YSDKApi.markPaidForTest("gem");
        yyb.pay(activity, order, pay());
        idle();
        assertEquals("paid", events.get(4));

        // Logout reaches YSDK: its login record is gone.
        yyb.logout(activity, new ILogoutCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                events.add("logout");
            }

            @Override
            public void onFail(int code, String msg) {
                events.add("logout fail " + code);
            }
        });
        // Checked without idle, so the logout callback has run by the time logout returns.
        assertEquals("logout", events.get(5));
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        // getLoginRecord fills the record passed in; FLAG_NOT_LOGGED_IN shows the logout reached
        // YSDK.
        assertEquals(YSDKApi.FLAG_NOT_LOGGED_IN, record.flag);
    }
}
