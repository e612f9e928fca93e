/*
 * Brings up the save-sync subsystem once: the first init or getInstance call builds the single
 * instance, whose constructor initializes configuration, the network monitor, the detectors, and
 * the download, upload and reminder managers in a fixed order.
 */
package com.zallarix.zmgamesdk.archivesync;

import android.app.Activity;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.archivesync.detect.ArchiveDetectMgr;
import com.zallarix.zmgamesdk.archivesync.detect.AutoDetectManager;
import com.zallarix.zmgamesdk.archivesync.detect.ListArchiveDetector;
import com.zallarix.zmgamesdk.cloud.download.ArchiveDownloadManager;
import com.zallarix.zmgamesdk.archive.backup.NetworkArchiveMonitor;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.archive.ui4.ArchiveTimingReminder;
import com.zallarix.zmgamesdk.upload.ArchiveUploadFacade;

public class ArchiveDetectBootstrap {
    /**
     * Set by the first getInstance call and returned by every later call, so the setup in the
     * constructor runs only once.
     */
    private static ArchiveDetectBootstrap instance;

    public ArchiveDetectBootstrap(){
        Activity activity = ZMGameSDK.defaultSDK().getActivity();
        // Configuration comes first because the detectors read its save names and save path when
        // they run.
        ArchiveConfig.init();
        NetworkArchiveMonitor.init(activity);

        //自动监听器
        AutoDetectManager.init();

        ListArchiveDetector.init();

        ArchiveDetectMgr.init();

        ArchiveDownloadManager.init();

        ArchiveUploadFacade.init();

        ArchiveTimingReminder.init();
    }

    public static void init(){
        getInstance();
    }

    public static ArchiveDetectBootstrap getInstance(){
        if (instance == null){
            instance = new ArchiveDetectBootstrap();
        }
        return instance;
    }
}
