/*
 * Fetches the notice list for the configured project over HTTP and turns it into NoticeItems.
 * loadNotices swallows any request error, so a failure becomes a null body. parseNotices returns
 * null for an empty or unparsable body and otherwise a list, which may be empty.
 */
package com.zallarix.zmgamesdk.notice;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.http.OkHttpUtil;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeLoader {

    public static List<NoticeItem> loadNotices() {
        // The empty-string prefix converts projectName to a String whatever its type.
        String url = UrlConfig.getNoticeUrl("" + SDKConfig.projectName);

        String strNotices = null;
        try {
            strNotices = OkHttpUtil.get(url);
        } catch (Exception e) {
            // do nothing
        }

        return parseNotices(strNotices);
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    private static List<NoticeItem> parseNotices(String strNotices) {
        try {
            ToggleLogger.info(strNotices);
        } catch (Throwable t) {
            // do nothing
        }

        if (TextUtils.isEmpty(strNotices)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(strNotices).getJSONObject("ext_data");
            JSONArray jsonNotices = json.getJSONArray("items");

            List<NoticeItem> noticeList = new ArrayList<>();
            for (int i = 0; i < jsonNotices.length(); ++i) {
                JSONObject jsonItem = jsonNotices.getJSONObject(i);
                // A missing platform defaults to 2, which has bit 0x02 set, so items without the
                // field are kept; for example 3 passes and 1 is skipped.
                int platform = jsonItem.optInt("platform", 2);
                if ((platform & 0x02) != 0x02) {
                    continue;
                }

                int type = jsonItem.optInt("type", 0);
                // Only types 0 and 2 are kept, and a missing type counts as 0.
                if (type != 2 && type != 0) {
                    continue;
                }

                String title = jsonItem.optString("title", null);
                String content = jsonItem.optString("content", null);
                // An item with empty or missing content is dropped, while a null title is allowed.
                if (TextUtils.isEmpty(content)) {
                    continue;
                }

                NoticeItem item = new NoticeItem();
                item.title = title;
                item.content = content;
                item.type = type;

                noticeList.add(item);
            }

            return noticeList;

        } catch (Exception e) {
            // do nothing
        }

        return null;
    }

}
