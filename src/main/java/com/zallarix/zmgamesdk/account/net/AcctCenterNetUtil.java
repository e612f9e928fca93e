package com.zallarix.zmgamesdk.account.net;

import android.net.Uri;

import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.account.event.DetailEvent;
import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.account.event.FlagEvent;
import com.zallarix.zmgamesdk.account.event.NamedCountEvent;
import com.zallarix.zmgamesdk.account.strategy.HeadPingStrategy;
import com.zallarix.zmgamesdk.account.strategy.NetClient;
import com.zallarix.zmgamesdk.account.strategy.QueryCallback;
import com.zallarix.zmgamesdk.account.strategy.SingleUrlStrategy;
import com.zallarix.zmgamesdk.account.strategy.UrlListStrategy;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.checksum.KeyStoreCipher;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * HTTP client of the account centre. Each request is a GET of
 * {@code <host>/<action>?project=<id>&<param>=<value>...}, tried on releaseHosts in order, then on
 * fallbackHosts[0], then on whichever of ipHosts answers a HEAD first. The answer is JSON:
 * {@code {"code": 0, "msg": "...", "data": {...}}}; code 0 is success. Each request posts its
 * result on EventBus; a request that reaches no host reports 1000002, an answer that is not that
 * JSON 1000003. Messages pass through ErrorMessages, so an empty one gets the code's text.
 */
public class AcctCenterNetUtil {

    /**
     * The account centre, on the server named by the setting (UrlConfig). Three entries are tried
     * in turn; the last also names the certificate that ipHosts present.
     */
    public static String[] releaseHosts = {accountCentre(), accountCentre(), accountCentre()};
    /**
     * [0] the fallback host, [1] the same by address (OkHttpUtil checks its certificate against [0]).
     */
    public static String[] fallbackHosts = {accountCentre(), accountCentre()};
    public static Iterable<String> ipHosts = Collections.singletonList(accountCentre());

    private static String accountCentre() {
        return "http://" + UrlConfig.SERVER + "/acct";
    }

    /**
     * Posts ErrorEvent sub 7: code 0 when the account exists (active: its mail is verified), 10300
     * when it does not.
     */
    public static void checkAcctExist(String account) {
        query("check_account", new Reply() {
            @Override
            void onReply(int code, String msg, JSONObject data) {
                EventBus.getDefault().post(ErrorEvent.createAccountCheck(code, msg, data.optBoolean("active")));
            }
        }, "account", account);
    }

    /**
     * Posts FlagEvent sub 0, with agreed true when the account has agreed to the current terms.
     */
    public static void requestServiceItem(String account) {
        query("service_item", new Reply() {
            @Override
            void onReply(int code, String msg, JSONObject data) {
                EventBus.getDefault().post(FlagEvent.createAgreed(code, msg, data.optBoolean("agreed")));
            }
        }, "account", account);
    }

    /**
     * Records that the account agreed to the terms; nobody waits for the answer.
     */
    public static void updateServiceItem(String account) {
        query("service_item_agree", null, "account", account);
    }

    /**
     * Sends a code to the phone by SMS, or by a voice call when sms is false. Posts DetailEvent
     * sub 0.
     */
    public static void requestSmsCode(String phone, boolean sms) {
        query("verify_code", new Reply() {
            @Override
            void onReply(int code, String msg, JSONObject data) {
                EventBus.getDefault().post(DetailEvent.createSimple(code, msg));
            }
        }, "phone", phone, "type", sms ? "sms" : "voice");
    }

    /**
     * Registers a phone account with the code sent to it. Posts ErrorEvent sub 2.
     */
    public static void registerPhone(String phone, String md5Password, String verifyCode) {
        query("register_phone", new Reply() {
            @Override
            void onReply(int code, String msg, JSONObject data) {
                EventBus.getDefault().post(ErrorEvent.createSimple(code, msg));
            }
        }, "phone", phone, "password", md5Password, "code", verifyCode);
    }

    /**
     * Registers a mail account; the phone and its code guard the registration. Posts ErrorEvent
     * sub 3. The account centre then sends the verification mail.
     */
    public static void registerEmail(String mail, String md5Password, String phone, String verifyCode) {
        query("register_mail", new Reply() {
            @Override
            void onReply(int code, String msg, JSONObject data) {
                EventBus.getDefault().post(ErrorEvent.createMailRegistered(code, msg));
            }
        }, "mail", mail, "password", md5Password, "phone", phone, "code", verifyCode);
    }

    /**
     * Sends the verification mail again. Posts ErrorEvent sub 4.
     */
    public static void resendActiveMail(String mail) {
        query("resend_mail", new Reply() {
            @Override
            void onReply(int code, String msg, JSONObject data) {
                EventBus.getDefault().post(ErrorEvent.createMailResent(code, msg));
            }
        }, "mail", mail);
    }

    /**
     * Asks for a picture code under the caller's id. Posts DetailEvent sub 1, with the picture
     * (base64) as detail and the id as position.
     */
    public static void requestImgCode(final int id) {
        query("image_code", new Reply() {
            @Override
            void onReply(int code, String msg, JSONObject data) {
                EventBus.getDefault().post(DetailEvent.createDetailed(code, msg, null, data.optString("image"), id));
            }
        }, "id", String.valueOf(id));
    }

    /**
     * Asks for this device's identity code. Posts NamedCountEvent with the code as name and the
     * request id as count.
     */
    public static void requestIdentityCode(final int requestId) {
        query("identity_code", new Reply() {
            @Override
            void onReply(int code, String msg, JSONObject data) {
                EventBus.getDefault().post(NamedCountEvent.createNamed(code, msg, data.optString("identity"), requestId));
            }
        }, "device", KeyStoreCipher.getAndroidId(SDKCore.getInstance().getContext()));
    }

    private static void query(final String action, final Reply reply, String... params) {
        Uri.Builder path = new Uri.Builder().path(action)
                .appendQueryParameter("project", SDKConfig.getProjectIdString());
        for (int i = 0; i + 1 < params.length; i += 2) {
            path.appendQueryParameter(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        final String data = path.build().toString();
        List<String> probes = new ArrayList<>();
        for (String host : ipHosts) {
            probes.add(host);
        }
        new NetClient()
                .addStrategy(new UrlListStrategy(Arrays.asList(releaseHosts), data))
                .addStrategy(new SingleUrlStrategy(fallbackHosts[0], data))
                .addStrategy(new HeadPingStrategy(probes, data))
                .query(new QueryCallback() {
                    @Override
                    public void onSuccess(String result, String url) {
                        int code = 1000003;
                        String msg = null;
                        JSONObject body = new JSONObject();
                        try {
                            JSONObject json = new JSONObject(result);
                            code = json.getInt("code");
                            msg = json.optString("msg");
                            if (json.optJSONObject("data") != null) {
                                body = json.getJSONObject("data");
                            }
                        } catch (Exception e) {
                            Logger.warn("AcctCenter, " + action + ", bad answer: " + e.getMessage());
                        }
                        deliver(reply, code, msg, body);
                    }

                    @Override
                    public void onFailure() {
                        deliver(reply, 1000002, null, new JSONObject());
                    }
                });
    }

    private static void deliver(Reply reply, int code, String msg, JSONObject data) {
        Logger.info("AcctCenter, reply, code: " + code + ", msg: " + msg);
        if (reply != null) {
            reply.onReply(code, ErrorMessages.getMessage(code, msg), data);
        }
    }

    private abstract static class Reply {
        abstract void onReply(int code, String msg, JSONObject data);
    }
}
