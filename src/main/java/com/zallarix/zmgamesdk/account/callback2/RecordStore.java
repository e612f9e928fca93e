/*
 * Keeps small per-device account records, each in its own MapFile under the MISC directory: the
 * archive upload time, the accounts that accepted the terms of service, the accounts logged in
 * today, the new-user flag, and the password error count with its lock time. It also holds two
 * in-memory cooldown offsets. Each persisted record loads lazily, guarded by its file field being
 * null, and then serves reads from static fields. Each write updates the field and saves the file
 * in the same call. All state is static and process-wide, and the two cooldowns are not stored, so
 * they start from 0 after a restart.
 */
package com.zallarix.zmgamesdk.account.callback2;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.MapFile;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordStore {

    /**
     * 存档账号及最近一次上传时间的记录
     */
    public static class ArchiveRecord {
        /**
         * Null until the first load; once it is set the record counts as loaded, so the file is
         * read only once per process.
         */
        private static MapFile file = null;
        private static String archiveAccount = "";
        private static long lastUploadTime = 0L;

        /**
         * Reads the stored account and upload time once. A missing account becomes the empty
         * string, and the time is parsed with a fallback of 0, which isUploadedToday treats as no
         * upload.
         */
        private static void loadRecord() {
            if (file == null) {
                file = new MapFile(FileUtils.getDirectory("MISC"), "archiveAccount.bin");
                archiveAccount = file.get("archiveAccount");
                if (archiveAccount == null) {
                    archiveAccount = "";
                }
                lastUploadTime = ArrayUtils.parseLong(file.get("lastUploadTime"), 0);
            }
        }

        /**
         * Updates memory and file together; isUploadedToday later reads the value as epoch
         * milliseconds through Date.
         */
        public static void setLastUploadTime(long lastUploadTime) {
            loadRecord();
            ArchiveRecord.lastUploadTime = lastUploadTime;
            file.put("lastUploadTime", String.valueOf(lastUploadTime));
            file.save();
        }

        /**
         * 最近一次上传是否与当前时间在同一天
         */
        public static boolean isUploadedToday() {
            boolean sameDay = false;
            loadRecord();
            // A time of 0 means no upload is recorded, so the answer is false without building any
            // calendars.
            if (lastUploadTime != 0L) {
                Date now = new Date(TimeUtil.nowMillis());
                Date last = new Date(lastUploadTime);
                Calendar nowCalendar = Calendar.getInstance();
                Calendar lastCalendar = Calendar.getInstance();
                nowCalendar.setTime(now);
                lastCalendar.setTime(last);
                // Same day means the same year and the same day-of-year in the default time zone.
                // For example, day 45 on both sides of the same year gives true, while day 45 of
                // two different years gives false.
                sameDay = nowCalendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR)
                        && nowCalendar.get(Calendar.DAY_OF_YEAR) == lastCalendar.get(Calendar.DAY_OF_YEAR);
            }
            return sameDay;
        }
    }

    /**
     * 对账号服务条例的记录
     */
    public static class ServiceItemRecord {
        /**
         * 存储条例confirm的账号
         */
        private static Set<String> items = new HashSet<>();

        /**
         * Set before parsing starts, so a failed parse is not retried and the set stays empty for
         * the rest of the process.
         */
        private static MapFile file = null;

        private static void loadItems() {
            if (file == null) {
                file = new MapFile(FileUtils.getDirectory("MISC"), "serviceItems.bin");
                JSONArray arr;
                try {
                    // The whole set is one JSON array string under the key data; a missing or
                    // malformed value ends the load here with no accounts.
                    arr = new JSONArray(file.get("data"));
                } catch (Exception excp) {
                    DebugLog.Logger.warn("fail to init account record from file.");
                    return;
                }
                for (int i = 0; i < arr.length(); i++) {
                    // Empty or absent entries are skipped, so blank strings never count as
                    // confirmed accounts.
                    if (!TextUtils.isEmpty(arr.optString(i, null))) {
                        items.add(arr.optString(i, ""));
                    }
                }
                DebugLog.Logger.info("finish init itemOfService from file, count: " + items.size());
            }
        }

        /**
         * Rewrites the full array on every save and needs loadItems to have set file first.
         * Failures are only logged, so the in-memory set can be ahead of the file.
         */
        private static void saveItems() {
            try {
                final JSONArray arr = new JSONArray(items);
                file.putAndSave("data", arr.toString());

                DebugLog.Logger.info("otherInfo: ServiceItem, saveData, count: " + items.size());
                DebugLog.ToggleLogger.info(arr.toString());
            } catch (Exception excp) {
                DebugLog.Logger.error("otherInfo: ServiceItem, fail to save data. error: " + excp.getMessage());
            }
        }

        /**
         * 账号登录后,调用这个方法,判断是否需要弹出服务条例
         * @param acct 账号
         * @return ture 标示已经接受条例，直接进入游戏， false , 标示条例需要显示
         */
        public static boolean isItemConfirmed(String acct) {
            loadItems();
            // Matches the exact account string; an unknown or null account is unconfirmed, which
            // makes callers show the terms.
            return items.contains(acct);
        }

        /**
         * 点击同意,将账号存储到本地文件中
         * @param acct 账号
         */
        public static void confirmItem(String acct) {
            if (TextUtils.isEmpty(acct)) {
                return;
            }
            loadItems();
            // Adding an account that is already present leaves the set unchanged, but the file is
            // still rewritten.
            items.add(acct);
            DebugLog.Logger.info("otherInfo: ServiceItem, confirmItems: " + JsonBuilder.toJson(acct));

            saveItems();
        }
    }

    /**
     * 对一天登录账号数量的记录
     */
    public static class AccountCountRecord {
        /**
         * Start of the day that the account set belongs to, as given by TimeUtil.dayStart; it
         * stays 0 until a record is loaded or a day is set.
         */
        private static int day = 0;
        private static Set<String> accounts = new HashSet<>();

        private static MapFile file = null;

        private static void loadRecords() {
            if (file == null) {
                file = new MapFile(FileUtils.getDirectory("MISC"), "accountRecord.bin");
                JSONObject obj;
                try {
                    // Stored as one JSON object under data, with the day under time and the
                    // accounts under array.
                    obj = new JSONObject(file.get("data"));
                } catch (Exception excp) {
                    DebugLog.Logger.warn("fail to init account record from file.");
                    return;
                }
                day = obj.optInt("time", 0);

                JSONArray arr = obj.optJSONArray("array");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        if (!TextUtils.isEmpty(arr.optString(i, null))) {
                            accounts.add(arr.optString(i, ""));
                        }
                    }
                }
                DebugLog.Logger.info("finish init account record from file, time: "
                        + TimeUtil.format(day, "yyyy-MM-dd HH:mm") + ", count: " + accounts.size());
            }
        }

        private static void saveRecords() {
            try {
                final JSONArray arr = new JSONArray(accounts);

                final JSONObject obj = new JSONObject();
                obj.put("time", day);
                obj.put("array", arr);
                file.putAndSave("data", obj.toString());

                DebugLog.Logger.info("otherInfo: accountCount, saveData, time: "
                        + TimeUtil.format(day, "yyyy-MM-dd HH:mm") + ", count: " + accounts.size());
                DebugLog.ToggleLogger.info(obj.toString());
            } catch (Exception excp) {
                DebugLog.Logger.error("otherInfo: accountCount, fail to save data. error: " + excp.getMessage());
            }
        }

        /**
         * 如果是新的一天，则重置
         */
        private static void resetOnNewDay() {
            // Only the day start is compared, so the set is cleared at most once per day and the
            // change is written at once. A fresh or unreadable file, with day 0, is replaced by
            // today's empty record on first use.
            final int curDay = TimeUtil.dayStart(TimeUtil.now());
            if (curDay != day) {
                day = curDay;
                accounts.clear();
                saveRecords();
            }
        }

        /**
         * 判断是否在登录账号的数量限制内
         *
         * @param acct     待检测的账号
         * @param maxCount 最大数量
         * @return ture 标示需要继续, false，标示需要跳转注册页面
         */
        public static boolean isAccountAllowed(String acct, int maxCount) {
            loadRecords();
            // Loading must come before the reset, so a stored record from today is kept rather
            // than replaced.
            resetOnNewDay();
            // A blank account, an account already seen today, or room for one more all pass. For
            // example, with maxCount 3 and a, b, c stored, b passes and d fails. This only checks;
            // recordAccount adds the entry.
            return TextUtils.isEmpty(acct)
                    || accounts.contains(acct) || accounts.size() < maxCount;
        }

        /**
         * 在账号登陆成功后，调用这个方法，添加记录
         *
         * @param acct 待记录的账号
         */
        public static void recordAccount(String acct) {
            if (TextUtils.isEmpty(acct)) {
                return;
            }

            loadRecords();
            resetOnNewDay();
            // No limit is checked here; the count stays within maxCount only if callers ask
            // isAccountAllowed first.
            accounts.add(acct);
            saveRecords();
        }
    }

    /**
     * 存储是否是新用户
     */
    public static class NewUserRecord {
        /**
         * Starts as true, and a missing stored value parses as 1, so a device counts as new until
         * setNotNew writes 0.
         */
        private static boolean newUserFlag = true;
        private static MapFile file = null;

        private static void loadFlag() {
            if (file == null) {
                file = new MapFile(FileUtils.getDirectory("MISC"), "newUser.bin");
                newUserFlag = ArrayUtils.parseInt(file.get("newUserFlag"), 1) == 1;
            }
            // Logs on every call, not only on the first load.
            DebugLog.Logger.info("finish init NewUser record from file, newUserFlag: " + newUserFlag);
        }

        /**
         * 是否是新用户
         *
         * @return true, 是。 false, 否
         */
        public static boolean isNewUser() {
            loadFlag();
            return newUserFlag;
        }

        /**
         * 如果新用户提醒过,不在弹出提醒
         */
        public static void setNotNew() {
            loadFlag();
            // Writes only on the first change, so repeated calls cause no file write.
            if (newUserFlag) {
                newUserFlag = false;
                file.putAndSave("newUserFlag", "0");

                DebugLog.Logger.info("NewUser: setNotNew.");
            }
        }
    }

    /**
     * 密码错误记录错误次数和错误时间
     */
    public static class PasswordErrorRecord {
        private static int errorCount = 0;//错误次数
        /**
         * Holds the TimeUtil.now() value from the failure that reached the threshold; 0 means no
         * lock is in force.
         */
        private static int errorTime = 0;//错误时间

        private static MapFile file = null;

        private static void loadErrors() {
            if (file == null) {
                file = new MapFile(FileUtils.getDirectory("MISC"), "pwdErrorRecord.bin");
                errorCount = ArrayUtils.parseInt(file.get("count"), 0);
                errorTime = ArrayUtils.parseInt(file.get("time"), 0);
            }
            DebugLog.Logger.info("finish init pwdError record from file, count: "
                    + errorCount + ", time: " + errorTime);
        }

        /**
         * Needs loadErrors to run first, since file is only set there.
         */
        private static void saveErrors() {
            file.put("count", String.valueOf(errorCount));
            file.put("time", String.valueOf(errorTime));
            file.save();
        }

        /**
         * 当密码错误后，增加ErrorCount, 如果达到某个阈值，则记录此时的时间。
         * @param threshold 阈值
         */
        public static void increaseError(int threshold) {
            loadErrors();

            ++errorCount;
            // Each failure at or above the threshold moves errorTime to now, so the lock window
            // restarts with every further wrong password.
            if (errorCount >= threshold) {
                errorTime = TimeUtil.now();
            }
            saveErrors();

            DebugLog.Logger.info("%s: passwordError, increase, count: %d, time: %d",
                    "otherInfo", errorCount, errorTime);
        }

        //重置错误
        public static void resetErrors() {
            loadErrors();

            errorCount = 0;
            errorTime = 0;
            saveErrors();

            DebugLog.Logger.info("%s: passwordError, reset", "otherInfo");
        }

        /**
         * 是否过了密码错误的时间窗口
         *
         * @param threshold 阈值
         * @param timeout   如果超过阈值，需要等待多少时间
         * @return ture 代表已经过了时间窗口，可以正常输入, false , 代表 还没过时间窗口,需要阻止输入
         */
        public static boolean isWindowExpired(int threshold, int timeout) {
            // Example with threshold 5 and timeout 300, with errorTime at 1000. At now 1200 the
            // difference is 200, so input stays blocked with 100 left. At now 1301 the difference
            // is 301, over the timeout, so the record resets and input is allowed.
            loadErrors();

            boolean flag = true;
            // Below the threshold input is allowed whatever errorTime holds.
            if (errorCount >= threshold) {
                final int curTime = TimeUtil.now();
                // A current time earlier than the stored one, as after a clock change, clears the
                // lock instead of blocking.
                if (curTime < errorTime) {
                    resetErrors();
                }
                //时间窗口已过, 重置
                else if (curTime - errorTime > timeout) {
                    // Resetting zeroes the count, so the full number of tries is available again.
                    resetErrors();
                }
                //时间窗口内
                else {
                    DebugLog.Logger.info("%s: passwordError, timeOffset: %ds",
                            "otherInfo", timeout - (curTime - errorTime));
                    flag = false;
                }
            }
            return flag;
        }
    }


    /**
     * 从记录的起始时间算起, 剩余需要等待的秒数
     */
    public static class ResendCooldown {

        /**
         * Start time in TimeUtil.now() units, kept only in memory.
         */
        private static int offset = 0;

        public static void setOffset(int offset) {
            ResendCooldown.offset = offset;
        }

        public static void resetOffset() {
            offset = 0;
        }

        /**
         * Remaining time is second minus the elapsed time, floored at 0. For example, offset 100,
         * now 130 and second 60 give 30, while now 200 gives 0. An offset in the future counts as
         * no time elapsed, so the full second is returned.
         */
        public static int remainingSeconds(int second) {
            int timeGap = TimeUtil.now() - offset;
            if (timeGap < 0) {
                //修复offset异常
                timeGap = 0;
            }

            DebugLog.Logger.info("timeOffset: " + timeGap);
            int result = second - timeGap;

            return (result >= 0 ? result : 0);
        }

    }

    /**
     * 从记录的起始时间算起, 剩余需要等待的秒数
     */
    public static class RetryCooldown {

        /**
         * Separate from ResendCooldown's offset, so the two waits run independently with the same
         * arithmetic.
         */
        private static int offset = 0;

        public static void setOffset(int offset) {
            RetryCooldown.offset = offset;
        }

        public static void resetOffset() {
            offset = 0;
        }

        /**
         * @param second 需要等待的秒数
         * @return 剩余时间
         */
        public static int remainingSeconds(int second) {
            // After resetOffset the offset is 0, so the elapsed time equals the whole
            // TimeUtil.now() value and the result is 0 unless second is larger.
            int timeGap = TimeUtil.now() - offset;
            if (timeGap < 0) {
                //修复offset异常
                timeGap = 0;
            }

            DebugLog.Logger.info("timeOffset: " + timeGap);
            int result = second - timeGap;

            return (result >= 0 ? result : 0);
        }

    }

}
