/*
 * Reacts to the outcome of archive detection. start builds a handler that registers itself as the
 * SDK detect manager's listener, then calls startDetect(0) after one second. Each result comes
 * back through onDetectResult as an ArchiveMessage, and its code chooses a toast, a page switch or
 * nothing.
 */
package com.zallarix.zmgamesdk.archive.ui4;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.archive.backup.ArchiveDetectManager;
import com.zallarix.zmgamesdk.archive.backup.ArchiveManager;
import com.zallarix.zmgamesdk.archive.page.ArchiveBasicPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveBuilderPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveDetailPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveSafePage;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;

import java.util.Date;

public class ArchiveEventHandler implements ArchiveDetectManager.ArchiveDetectListener {

    private ArchiveDetectManager detectManager;
    private MessageHandler handler;

    /**
     * Nothing keeps the created instance; only the detect manager refers to it after registration.
     */
    public static void start() {
        new ArchiveEventHandler().requestArchiveDelayed();
    }

    public ArchiveEventHandler() {
        handler = new MessageHandler();
        detectManager = ZMGameSDK.defaultSDK().getArchiveMgr().getDetectManager();
        // The listener is registered in the constructor, so it is in place before the delayed
        // startDetect can report a result.
        detectManager.setDetectListener(this);
    }

    private void requestArchiveDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArchiveEventHandler.this.detectManager.startDetect(0);
            }
        }, 1000L);
    }

    @Override
    public void onDetectResult(ArchiveMessage event) {
        int what = event.getCode();
        Object object = event.getPayload();
        // Result codes reported by the detect manager
        switch (what) {
            case 3:
                ArchiveManager.showToast(R.string.archive_net_down_hint);
                break;
            case 4:
                ZMGameSDK.defaultSDK().switchTo(ArchiveBasicPage.create());
                break;
            case 5:
                // Code 5 switches pages only when the payload is a Date; any other payload, null
                // included, is silently dropped.
                if (object instanceof Date) {
                    ZMGameSDK.defaultSDK().switchTo(ArchiveDetailPage.create((Date) object));
                }
                break;
            case 6:
                ZMGameSDK.defaultSDK().switchTo(ArchiveBuilderPage.create());
                break;
            // Codes 7 and 8 show the safe page only if no upload is recorded for today, so this
            // prompt appears at most until the first upload of the day.
            case 7:
            case 8:
                DebugStackLogger.info("archive OtherInfo.ArchiveInfo.isSameDay() =" + RecordStore.ArchiveRecord.isUploadedToday());
                if (!RecordStore.ArchiveRecord.isUploadedToday()) {
                    DebugStackLogger.info("archive !OtherInfo.ArchiveInfo.isSameDay()");
                    ZMGameSDK.defaultSDK().switchTo(ArchiveSafePage.create());
                }
                break;
            case 9:
                ArchiveManager.showToast(R.string.archive_net_down);
                break;
            // Unlike 7 and 8, code 12 shows the safe page without checking today's upload record.
            case 12:
                ZMGameSDK.defaultSDK().switchTo(ArchiveSafePage.create());
                break;
            // Codes 1, 2, 10, 11 and any others are ignored.
            default:
                break;
        }

    }
}
