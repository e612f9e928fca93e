/*
 * Sets up and drives log uploading. start or requestStoragePermission asks for external-storage
 * write permission. Once it is granted, init copies the upload settings from SDKParams into static
 * fields and registers an account listener whose login handler runs checkLog and starts the crash
 * monitor. init also runs checkLog at once if an account is already stored. checkLog schedules
 * periodic uploads for the account and uploads crash logs, then uploads recent log directories
 * only when that crash upload returns true. The static fields keep their empty or zero values
 * until init runs, so any upload made earlier uses those values.
 */
package com.zallarix.zmgamesdk.log;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.monitor.MonitorLauncher;
import com.zallarix.cc.uploadloglib.upload.LogUploader;
import com.zallarix.cc.uploadloglib.upload.UploadCallback;
import com.zallarix.cc.uploadloglib.util.LogFileHelper;
import com.zallarix.cc.uploadloglib.scheduler.AutoUploadScheduler;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.data.AccountStore;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.LogUtils;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.StoragePermissionHelper;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionController;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionHelper;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionRequester;
import com.zallarix.zmgamesdk.param.SDKParamKey;
import com.zallarix.zmgamesdk.param.SDKParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {

    private static LogManager instance = new LogManager();
    private static String projectName = "";           // 项目名
    private static String crashDir = "";
    /**
     * Milliseconds between scheduled uploads, handed to the scheduler at registration.
     */
    private static int logIntervalTime = 0;
    private static String normalLogDir = "";
    /**
     * Byte caps chosen by network type; init defaults them to 5,242,880 bytes (5 MiB) off Wi-Fi
     * and 52,428,800 bytes (50 MiB) on Wi-Fi.
     */
    private static long maxFileSize4G = 0L;
    private static long maxFileSizeWifi = 0L;
    /**
     * Account whose periodic upload is already registered, used only to skip a repeat
     * registration; the logout handler does nothing, so it is never cleared.
     */
    private String account = null;

    private LogManager() {
    }

    public static LogManager getInstance() {
        return instance;
    }


    /**
     * 注册定时日志上传，同一账号已注册时跳过
     */
    public void registerNormalLog(Context context, String account) {
        if (JsonBuilder.isEqual(this.account, account)) {
            DebugLog.info("ZMGameLog, register normal log, skip same account");
            return;
        }
        // Recorded before scheduling, so a later call with this account skips, even though
        // checkLog still runs the crash upload for it.
        this.account = account;
        boolean isWifi = LogFileHelper.isWifi(context);
        // Chosen once from the network at registration; a later switch between Wi-Fi and mobile
        // does not change this scheduler's cap.
        long limitedSize = isWifi? maxFileSizeWifi : maxFileSize4G;

        UploadCallback uploadCallback = AutoUploadScheduler.createCallback(
                limitedSize, normalLogDir, projectName);

        // A new scheduler is built for each different account.
        AutoUploadScheduler autoUploadScheduler = new AutoUploadScheduler(context, uploadCallback);
        autoUploadScheduler.register(projectName, account, logIntervalTime);
        autoUploadScheduler.uploadNow();                                            // 登录成功后立即检查日志上传
    }

    /**
     * 立即上传游戏崩溃日志
     */
    public boolean uploadCrashLog(Context context, String accountName) {
        // Stays false when no crash directory is found, so checkLog then skips uploadLastFile;
        // otherwise it holds whatever the uploader returns.
        boolean shouldGoLastFileFlow = false;
        String versionName = "";
        try {
            // If the package lookup fails, versionName stays empty and the upload still goes
            // ahead.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The configured crash directory comes first, then the SDK's own CRASH_LOG directory;
        // either may be absent.
        final List<String> dirs = new ArrayList<>();
        if(!TextUtils.isEmpty(crashDir)) {
            dirs.add(crashDir);
        }
        String curCrashDir = FileUtils.getDirectory("CRASH_LOG");

        if (!TextUtils.isEmpty(curCrashDir)) {
            dirs.add(curCrashDir);
        }

        //上传crash记录
        if (dirs.size() <= 0) {
            DebugLog.warn("ZMGameLog, no valid crash dir path is found.");
        } else {
            // 当前网络为wifi还是4G
            boolean isWifi = LogFileHelper.isWifi(context);
            // 不管是wifi还是4G还是其他都会触发上传
            long limitedSize = isWifi? maxFileSizeWifi : maxFileSize4G;
            // Both directories go into one call with the network-based cap, and its boolean result
            // decides whether recent log files follow.
            shouldGoLastFileFlow = LogUploader.forProject(projectName).upload(accountName, versionName, limitedSize,
                    true, dirs.toArray(new String[dirs.size()]));
        }
        return shouldGoLastFileFlow;
    }

    //上传普通日志目录与默认日志目录下的文件
    public void uploadLastFile(Context context, final String accountName) {
        DebugLog.debug("uploadLastFile start");

        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // At most two uploads happen: the configured normal-log directory when it resolves to a
        // file, then the default log directory or, if that is missing, the older LOG directory.
        final File dir = LogFileHelper.toFile(normalLogDir);
        if (null != dir) {
            DebugLog.debug("uploadLastFile dir =" + normalLogDir);
            // Each upload files the directory under the Crash category with a fixed 1024*1024*5 =
            // 5,242,880-byte cap and forced upload, ignoring the Wi-Fi and mobile limits.
            LogUploader.forProject(projectName)
                    .withFiles(LogFileHelper.getUploadDir(projectName), false) // 本工程存放打包文件的位置
                    .withAccount(accountName, versionName)
                    .addFiles("Crash", 1, new String[]{dir.getAbsolutePath()})
                    .limit("Crash", "", 1024 * 1024 * 5)
                    .setForceUpload(true)
                    .start();
        }

        final File fileDir = FileUtils.getDefaultLogDir();
        if (fileDir == null) {
            //默认日志目录不存在时，使用旧的日志路径
            final File oldFileDir = LogFileHelper.toFile(FileUtils.getDirectory("LOG"));
            if (null != oldFileDir) {
                DebugLog.debug("uploadLastFile dir =" + oldFileDir.getPath());
                LogUploader.forProject(projectName)
                        .withFiles(LogFileHelper.getUploadDir(projectName), false) // 本工程存放打包文件的位置
                        .withAccount(accountName, versionName)
                        .addFiles("Crash", 1, new String[]{oldFileDir.getAbsolutePath()})
                        .limit("Crash", "", 1024 * 1024 * 5)
                        .setForceUpload(true)
                        .start();
            }
        } else {
            DebugLog.debug("uploadLastFile dir =" + fileDir.getPath());
            LogUploader.forProject(projectName)
                    .withFiles(LogFileHelper.getUploadDir(projectName), false) // 本工程存放打包文件的位置
                    .withAccount(accountName, versionName)
                    .addFiles("Crash", 1, new String[]{fileDir.getAbsolutePath()})
                    .limit("Crash", "", 1024 * 1024 * 5)
                    .setForceUpload(true)
                    .start();
        }

    }

    /**
     * 请求存储写权限，授权后初始化日志上传
     */

    public void start(Activity activity) {
        // Reuses the SDKParams saved by the last requestStoragePermission call instead of taking
        // new ones.
        requestStoragePermission(activity, params);
    }

    private SDKParams params;
    public void requestStoragePermission(final Activity activity, SDKParams params){
        // Kept so that start can repeat the request later with the same parameters.
        this.params = params;
        PermissionRequester.request(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionController.PermissionCallback() {
                    public boolean dialogShown;
                    @Override
                    public void onGranted() {
                        // The same grant the login pages ask StoragePermissionHelper about.
                        StoragePermissionHelper.initLog(activity);
                        // Inside this callback, params is the method argument, not the field, so
                        // init receives exactly what was passed here.
                        LogManager.getInstance().init(params);
                    }

                    // Nothing happens on denial, so init is not reached through this request.
                    @Override
                    public void onDenied() {
                    }

                    @Override
                    public boolean checkPermissions(String[] permissions) {
                        // Shows a dialog that can't be dismissed without a choice: the positive
                        // button opens the app's settings page, and the negative one ends the
                        // whole process with System.exit(0).
                        dialogShown = true;
                        new AlertDialog.Builder(activity).setPositiveButton(R.string.zm_sdk_go_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                PermissionHelper.openAppSettings(activity);
                            }
                        }).setNegativeButton(R.string.zm_sdk_cancle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        }).setCancelable(false)
                                .setMessage(R.string.zm_sdk_storage_go_setting_content).show();
                        return true;
                    }
                }, null, null);

    }


    /**
     * The order of steps matters. The periodic schedule is registered first, then crash logs are
     * uploaded, recent log files follow only if that upload returned true, and LogUtils.cleanUp
     * runs in every case.
     */
    private void checkLog(Context context, String accountName) {
        //日志上传相关
        DebugLog.info("ZMGameLog, checkLog, acct: " + JsonBuilder.mask(accountName));
        //注册定时日志上传
        LogManager.getInstance().registerNormalLog(context, accountName);
        //有崩溃日志上传时，同时上传最近的日志文件
        if (LogManager.getInstance().uploadCrashLog(context, accountName)) {
            // This upload uses the SDK's activity and the config store's account, not the context
            // and accountName passed to checkLog.
            LogManager.getInstance().uploadLastFile(ZMGameSDK.defaultSDK().getActivity(), SDKCore.getInstance().getConfigStore().account);
        }
        LogUtils.cleanUp();
    }

    /**
     * 日志上传的初始化工程
     */
    public void init(SDKParams sdkParams) {
        // With null params, nothing is configured and no account listener is registered.
        if (sdkParams == null) {
            DebugLog.error("init log params null");
            return;
        }
        // 项目名
        projectName = sdkParams.get(SDKParamKey.KEY_PROJECT_NAME, "");
        // 日志上传的间隔时间
        logIntervalTime = sdkParams.get(SDKParamKey.KEY_LOG_INTERVAL_TIME, 5 * 60 * 1000);//300000ms,5min
        crashDir = sdkParams.get(SDKParamKey.KEY_LOG_CRASH_DIR, "");

        // 普通日志目录
        normalLogDir = sdkParams.get(SDKParamKey.KEY_LOG_NORMAL_DIR, "");
        // 4g日志上传的大小限定
        maxFileSize4G = sdkParams.get(SDKParamKey.KEY_LOG_4G_MAX_FILE_SIZE, 5 * 1024 * 1024L);
        // wifi日志上传的大小限定
        maxFileSizeWifi = sdkParams.get(SDKParamKey.KEY_LOG_WIFI_MAX_FILE_SIZE, 50 * 1024 * 1024L);

        // Each call registers this listener; only onLogin does any work, and logout and close are
        // ignored.
        ZMGameSDK.defaultSDK().registerAcctCallback(new AccountDispatcher.GameEventListener() {
            @Override
            public void onLogout(AccountDispatcher.DoneListener listener) {

            }

            @Override
            public void onLogin(AccountDispatcher.DoneListener listener) {
                Context context = SDKCore.getInstance().getContext();
                String acct = SDKCore.getInstance().getConfigStore().account;
                // Without a context or a non-empty account in the config store, a login triggers
                // neither uploads nor monitoring.
                if (context == null || TextUtils.isEmpty(acct)) {
                    return;
                }
                // Because registerNormalLog skips an account it already holds, logging in again as
                // the same user only re-runs the crash and recent-file uploads.
                checkLog(context, acct);
                MonitorLauncher.setUserInfo("{uid:\""+SDKCore.getInstance().getConfigStore().uid+"\", role_id:\"1\"}");
                MonitorLauncher.setEnabled(true);
                JSONObject nativeExtra = new JSONObject();
                // The try is needed because JSONObject.put declares JSONException; a failure is
                // only printed, and the monitor still starts.
                try {
                    nativeExtra.put("game_id", 2);
                    nativeExtra.put("zm_id", "1");
                    nativeExtra.put("game_version", "66");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The monitor starts with the SDK activity, the extras built above and a fixed
                // settings string.
                MonitorLauncher.start(ZMGameSDK.defaultSDK().getActivity(), nativeExtra.toString(), "{server:\"868\", log_type:\"m2test\", engine_version:\"3.1.2\", script_version:\"1.2.3\", bugly_crash_host:\"http://203.0.113.10:40002\",bugly_error_host:\"http://203.0.113.11:39989\", inside:1}");
            }

            @Override
            public void onClose(AccountDispatcher.DoneListener listener) {

            }
        });

        //已登陆，直接上传启动时的所有日志文件
        AccountInfo lastLoginInfo = AccountStore.getAccountInfo();
        // An account that is already stored gets checkLog right away, without waiting for a login
        // event; a later login with the same account then skips re-registering the schedule.
        final String account = lastLoginInfo == null ? null : lastLoginInfo.getAccount();
        Activity context = ZMGameSDK.defaultSDK().getActivity();
        if (!TextUtils.isEmpty(account) && context != null) {
            checkLog(context, account);
        }
    }
}
