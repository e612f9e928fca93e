/*
 * Keeps account records in two places: a default history in the MISC directory and a per-account
 * copy in that account's U_MISC path. saveAccount writes both, so the default holds the record
 * most recently saved. remove deletes the per-account copy, and deletes the default only when it
 * belongs to the same account. getLastAccount scans the USER directory, keeps the per-account
 * records that have both an account and a password, and returns the one with the latest lastTime.
 */
package com.zallarix.zmgamesdk.core.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * 持久化存储管理
 */

public class AccountStore {

    /**
     * 读取默认存储
     */
    @Nullable
    public static AccountInfo getAccountInfo() {
        return AccountInfo.load(FileUtils.getDirectory("MISC"));
    }

    /**
     * 保存默认存储
     */
    public static void saveAccount(@NonNull AccountInfo accountInfo) {
        // 保存默认存储
        accountInfo.save(FileUtils.getDirectory("MISC"));

        // 保存每个用户存储
        accountInfo.save(FileUtils.getUserPath(accountInfo.getAccount(), "U_MISC"));

        Logger.info("HistoryUtil, saveDef: " + describe(accountInfo));
    }



    /**
     * 移除历史账户信息
     */
    public static void remove(AccountInfo accountInfo) {
        if (accountInfo == null) return;

        // The default file is read first to see whose it is; deleting it for a different account
        // would lose that other account's default.
        final AccountInfo defHistory = getAccountInfo();
        if (defHistory != null) {
            if (JsonBuilder.isEqual(defHistory.getAccount(), accountInfo.getAccount())) {
                FileUtils.delete(AccountInfo.getHistoryPath(FileUtils.getDirectory("MISC")));
                Logger.info("HistoryUtil, remove default history: " + defHistory.getAccount());
            }

            else {
                Logger.info("HistoryUtil, ignore removing default history, def: " + defHistory.getAccount() + ", deleting: " + accountInfo.getAccount());
            }
        }

        // The per-account copy is deleted whether or not the default matched.
        FileUtils.delete(AccountInfo.getHistoryPath(FileUtils.getUserPath(accountInfo.getAccount(), "U_MISC")));
        Logger.info("HistoryUtil, remove user history: " + accountInfo.getAccount());
    }

    /**
     * 查找历史记录中优先使用的账户
     */
    @Nullable
    public static AccountInfo getLastAccount() {
        final File usersDir = FileUtils.getDirectory("USER", false);
        if (usersDir == null || !usersDir.isDirectory()) {
            Logger.info("HistoryUtil, pick priority: usersDir does not exist");
            return null;
        }

        // Each entry name in USER is used as an account name to build its U_MISC path. Entries are
        // skipped when they have no history file, fail to load, or have an empty account or
        // password.
        final String[] files = usersDir.list();
        if (CollectionUtils.isEmpty(files)) {
            Logger.info("HistoryUtil, pick priority: usersDir is empty");
            return null;
        }

        final List<AccountInfo> historyList = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            final String userPath = FileUtils.getUserPath(files[i], "U_MISC");
            if (!FileUtils.exists(AccountInfo.getHistoryPath(userPath))) continue;

            final AccountInfo history = AccountInfo.load(userPath);
            if (history == null) continue;

            if (TextUtils.isEmpty(history.getAccount())) continue;
            if (TextUtils.isEmpty(history.getPassword())) continue;

            historyList.add(history);
        }

        Collections.sort(historyList, new Comparator<AccountInfo>() {
            @Override
            public int compare(AccountInfo lhs, AccountInfo rhs) {
                return compareByLastTime(lhs, rhs);
            }

            public int compareByLastTime(AccountInfo lhs, AccountInfo rhs) {
                // Sorts descending by lastTime: for records stamped 300 and 120, compare(300, 120)
                // gives 120 - 300 = -180, so 300 sorts first.
                return rhs.getLastTime() - lhs.getLastTime();
            }
        });

        // The sorted list is only logged here; any exception while building the JSON log is
        // ignored, so the pick still proceeds.
        try {
            JSONArray items = new JSONArray();
            items.put("---- historyList ----");
            for (AccountInfo item: historyList) {
                items.put(describe(item));
            }
            items.put("---- end ----");

            ToggleLogger.info(items.toString());
        } catch (Exception e) {
        }

        // Checked after sorting and logging because every entry may have been skipped even when
        // USER was not empty.
        if (CollectionUtils.isEmpty(historyList)) {
            Logger.info("HistoryUtil, pick priority: usersDir is empty2");
            return null;
        }

        Logger.info("HistoryUtil, pick priority: " + describe(historyList.get(0)));
        return historyList.get(0);
    }



    private static String describe(AccountInfo accountInfo) {
        // Builds "account(displayName): lastTime" and leaves out the brackets when there is no
        // display name, e.g. player1: 1200.
        if (accountInfo == null) return "null";

        String name = accountInfo.getAccount();

        if (!TextUtils.isEmpty(accountInfo.getDisplayName())) {
            name += "(" + accountInfo.getDisplayName() + ")";
        }

        name += ": " + accountInfo.getLastTime();
        return name;
    }
}
