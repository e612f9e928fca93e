package com.zallarix.cc.uploadloglib.scheduler;

import android.content.Context;

import com.zallarix.cc.uploadloglib.scheduler.work.WorkComponent;
import com.zallarix.cc.uploadloglib.upload.LogUploader;
import com.zallarix.cc.uploadloglib.upload.UploadCallback;
import com.zallarix.cc.uploadloglib.upload.UploadConnection;
import com.zallarix.cc.uploadloglib.util.Logger;
import com.zallarix.cc.uploadloglib.util.UploadConstants;

/**
 * Work to get the upload information from server, and start upload.
 */

public class CheckUploadWork extends WorkComponent {
    private String serverUrl = null;
    private Context context = null;
    private UploadCallback callback;
    public UploadConnection connection;


    /**
     * The connection is only initialised here with appId, the default path and account; the
     * connect itself happens on the work thread in doWork.
     */
    CheckUploadWork(Context context, String appId, String account, UploadCallback callback) {
        super("CheckUploadLog");
        this.context = context;
        this.callback = callback;
        connection = new UploadConnection();
        this.connection.init(appId, UploadConstants.DEFAULT_PATH, account);
    }

    @Override
    protected boolean canRun() {
        return true;
    }

    @Override
    protected boolean doWork() {
        boolean result;
        // On success the server URL is kept for onFinished and the connection is closed; on
        // failure nothing is uploaded.
        if (!this.connection.connect()) {
            Logger.error("CheckUploadLog,onWork connectServer fail! !! ");
            result = false;
        } else {
            serverUrl = this.connection.getServerUrl();
            this.connection.close();
            result = true;
        }
        return result;
    }

    @Override
    protected void onFinished(boolean isSuccess) {
        if (isSuccess) {
            // Runs only after a successful connect, so serverUrl has been set.
            LogUploader.upload(serverUrl, callback);
        }
    }
}
