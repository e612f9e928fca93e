package com.zallarix.zmgamesdk.core.misc;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * The SDK's server addresses. One setting, the system property zm.server.host (read once, default
 * this machine, 127.0.0.1), names the host; port 18080 there answers every HTTP service: the login
 * lookup (check_login), the voice login (audio_login), statistics and their key, and the web pages.
 * The TCP, UDP and voice nodes are handed out by that server's replies. A server address written in
 * the code is passed through local() so that a run only ever reaches this setting.
 */
public class UrlConfig {

    public static final String SERVER = System.getProperty("zm.server.host", "127.0.0.1") + ":18080";

    /** The voice login uses configHost (with configNsId when above 0) while useConfigLs is set. */
    public static boolean useConfigLs = true;
    public static String configHost = SERVER;
    public static int configNsId = 0;

    private static String root() {
        return "http://" + SERVER + "/";
    }

    /** Points a server address named in the code at the setting's server, keeping path and query. */
    public static String local(String url) {
        int hostStart = url.indexOf("://");
        int path = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return root() + (path < 0 ? "" : url.substring(path + 1));
    }

    /** Hosts asked for the login node (NsResolver adds /check_login). */
    public static List<String> getHosts() {
        return Collections.singletonList("http://" + SERVER);
    }

    /** The FAQ page; the caller appends the encrypted game info. */
    public static String getBaseUrl() {
        return root() + "faq?gameinfo=";
    }

    /** Escapes what may not stand in a URL, keeping its structure and existing escapes. */
    public static String encodeUrl(String url) {
        return TextUtils.isEmpty(url) ? url : Uri.encode(url, ":/?&=%#");
    }

    /** A file address from a server reply, made absolute (http when it names no scheme). */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return (url.startsWith("//") ? "http:" : "http://") + url;
    }

    /** Where the voice engine's data-stat files go. */
    public static String getDataStatUploadUrl() {
        return root() + "data_stat/upload";
    }

    public static String getGiftStatusUrl() {
        return root() + "gift_status";
    }

    public static String getNoticeUrl(String projectName) {
        return root() + "notice?gate=" + projectName;
    }

    public static String getUpdateInfoUrl() {
        return root() + "update_info";
    }

    public static String getShareInfoUrl() {
        return root() + "share_info";
    }

    /** The raffle page (RafflePage adds the draw's type). */
    public static String getRaffleUrl() {
        return root() + "raffle";
    }

    /** Where a finished draw's token is sent; the reply names the prize. */
    public static String getRaffleTokenUrl() {
        return root() + "raffle_token";
    }

    public static String getAchievementUrl() {
        return root() + "achievement";
    }

    public static String getForgetPasswordUrl() {
        return root() + "forget_password";
    }

    public static String getServiceUrl() {
        return root() + "service";
    }

    public static String getPrivacyUrl() {
        return root() + "privacy";
    }

    public static String getServiceItemUrl() {
        return root() + "service_item";
    }

    public static String getServiceTermsUrl() {
        return root() + "service_terms";
    }

    public static String serviceRuleUrl() {
        return root() + "service_rule";
    }
}
