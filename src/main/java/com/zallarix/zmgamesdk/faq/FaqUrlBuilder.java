/*
 * Builds FAQ page URLs from config given to setConfig: a JSON array of base URLs and an app key.
 * Both URL getters take the array's first entry and append ?gameinfo= with the output of
 * DesUtils.desEncrypt. That output is computed from a query of user and project fields and keyed
 * by the app key. The pay variant also appends the category and question stored by setQuery.
 */
package com.zallarix.zmgamesdk.faq;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.checksum.DesUtils;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;

public class FaqUrlBuilder {
    private String faqUrls;
    private String appKey;
    private String category;
    private String question;

    public void setConfig(String urls,String appKey)
    {
        this.faqUrls = urls;
        this.appKey = appKey;
    }
    private String buildGameInfo() {
        String baseInfo = null;
        try {
            // The nickname goes in as Md5Utils.bytesToHex of its UTF-8 bytes. The uid fills both
            // userid and aid, and serverid, lang and device are fixed. If the charset is rejected,
            // null is returned and both URL builders yield null.
            baseInfo = "" +
                    "key=" + appKey +
                    "&nick=" + Md5Utils.bytesToHex(SDKCore.getInstance().getDataHelper().getUserInfo().getNickname().getBytes("UTF8")) +
                    "&gate=" + SDKConfig.projectName +
                    "&userid=" + SDKCore.getInstance().getConfigStore().uid +
                    "&serverid=1" +
                    "&aid=" + SDKCore.getInstance().getConfigStore().uid +
                    "&lang=zh_CN" +
                    "&device=Android";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return baseInfo;
    }


    public String getFaqUrl() {
        String retUrl = null;
        try {
            // Any failure, such as text that is not a JSON array or an empty array, is logged and
            // returns null. For example, ["a","b"] gives a?gameinfo= followed by the encrypted
            // text.
            JSONArray urlArray = new JSONArray(faqUrls);
            String gameInfo = buildGameInfo();
            if (gameInfo != null)
                retUrl = urlArray.get(0) + "?gameinfo=" + DesUtils.desEncrypt(gameInfo, appKey);
        } catch (Exception e) {
            Logger.error("getFaqUrl " + e.getMessage());
        }
        return retUrl;
    }

    public void setQuery(String category, String question) {
        this.category = category;
        this.question = question;
    }

    private String buildPayUrl(String category, String question) {
        String categoryInfo = "";
        // Each part is added only when non-null and without URL escaping. After clear, both fields
        // are empty strings, so "&category=&question=" is appended.
        if (category != null)
            categoryInfo += ("" +
                    "&category=" + category);
        String questionInfo = "";
        if (question != null)
            questionInfo += ("" +
                    "&question=" + question);

        DebugStackLogger.info("faq openPayUrl category =" + category + ",question =" + question);
        String gameInfo = buildGameInfo();
        String ret = null;
        if (gameInfo != null) {
            gameInfo += categoryInfo + questionInfo;
            DebugStackLogger.info("faq openPayUrl gameInfo =" + gameInfo);
            try {
                JSONArray urlArray = new JSONArray(faqUrls);
                ret = urlArray.get(0) + "?gameinfo=" + DesUtils.desEncrypt(gameInfo, appKey);
                DebugStackLogger.info("faq openPayUrl openPayUrl =" + ret);
            } catch (Exception e) {
                Logger.error("getFaqUrl " + e.getMessage());
            }
        }
        return ret;
    }
    public boolean isReady(){
        // After clear, both fields are empty, so this stays false until setConfig runs again.
        return !TextUtils.isEmpty(faqUrls) && !TextUtils.isEmpty(appKey);
    }

    public String getPayUrl() {
        return buildPayUrl(category, question);
    }

    public void clear() {
        faqUrls = "";
        appKey = "";
        category = "";
        question ="";
    }
}
