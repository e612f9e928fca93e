/*
 * Reads and writes the UnderAgeInfo of the account named in the SDK config store, under that
 * account's U_MISC user path; save writes only when that path is non-empty.
 */
package com.zallarix.zmgamesdk.core.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class UnderAgeManager {

    /**
     * 读取默认存储
     */
    @Nullable
    public static UnderAgeInfo getInfo() {
        String userPath = FileUtils.getUserPath(SDKCore.getInstance().getConfigStore().account, "U_MISC");
        UnderAgeInfo data = null;
        if (!TextUtils.isEmpty(userPath)) {
            Logger.info("MiscUserDataUtil getDefault userFilePath:" + userPath);
            data = UnderAgeInfo.load(userPath);
        }

        // Never returns null: an empty path, a missing file or an empty file all give a fresh
        // record that is not confirmed.
        if (data == null) {
            data = new UnderAgeInfo();
        }
        return data;
    }

    /**
     * 保存默认存储
     */
    public static void save(@NonNull UnderAgeInfo m) {
        // Null is checked despite the annotation, so a null argument writes nothing.
        if (m != null) {
            String userPath = FileUtils.getUserPath(SDKCore.getInstance().getConfigStore().account, "U_MISC");
            if (!TextUtils.isEmpty(userPath)) {
                Logger.info("MiscUserDataUtil saveDefault userFilePath:" + userPath);
                m.save(userPath);
            }
        }
    }
}
