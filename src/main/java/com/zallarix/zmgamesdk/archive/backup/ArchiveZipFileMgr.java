/*
 * Zips a local archive into a single file for upload and unzips downloaded ones with zip4j,
 * returning result codes instead of throwing: 0 for success, 1000006 or 1000007 for zip failures
 * and 1000008 for unzip failures. While zipFile runs, an ArchiveZipThread polls the shared static
 * progress monitor and listener and turns its count of checks into three coarse progress steps.
 * zipFile's finally block clears that shared state, after which the thread's check reports false.
 */
package com.zallarix.zmgamesdk.archive.backup;

import android.support.annotation.NonNull;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;

import com.zallarix.zmgamesdk.archive.ui4.ArchiveZipThread;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class ArchiveZipFileMgr {

    /**
     * Set by the caller before zipFile and cleared by zipFile when it ends.
     */
    private static volatile ZipProgressListener zipListener;
    private static volatile ProgressMonitor sProgressMonitor;
    /**
     * Counts the polling thread's checks, not bytes; zipFile resets it to 0 after each zip.
     */
    private static int progressStep;
    private static ArchiveZipThread zipTask = null;

    public interface ZipProgressListener{
        void onZipProgress(int size);
    }

    public static ArchiveZipThread createZipTask() {
        return new ArchiveZipThread(new ArchiveZipThread.Condition() {
            @Override
            public boolean check() {
                boolean mRunning = true;
                final ProgressMonitor monitor = sProgressMonitor;
                final ZipProgressListener listener = zipListener;

                // Once zipFile's finally has cleared the monitor or the listener, the check
                // reports false.
                if (monitor == null) {
                    DebugLog.info("archive sProgressMonitor == null");
                    mRunning = false;
                    return mRunning;
                }

                if (listener == null) {
                    DebugLog.info("archive sIZipProgress == null");
                    mRunning = false;
                    return mRunning;
                }
                DebugLog.info("archive sProgressMonitor.getWorkCompleted()=" +
                        monitor.getWorkCompleted()
                        + ",sProgressMonitor.getTotalWork()=" + monitor.getTotalWork());
                // The 20th check reports step 1, the 60th step 2 and the 150th step 3. A zip that
                // ends sooner reports fewer steps, and the monitor's work counts are only logged.
                progressStep ++;
                switch (progressStep) {
                    case 20:
                        listener.onZipProgress(1);
                        break;
                    case 60:
                        listener.onZipProgress(2);
                        break;
                    case 150:
                        listener.onZipProgress(3);
                        break;
                    default:
                        break;
                }
                return mRunning;
            }
        });
    }

    public static void setZipListener(ZipProgressListener zipProgress){
        zipListener = zipProgress;
    }

    public static void startZipTask() {
        try {
            DebugLog.info("archive ArchiveZipFileMgr start");
            // Any earlier polling thread is stopped first, so only one reads the shared state.
            if (zipTask != null) {
                zipTask.stop();
                zipTask = null;
            }
            zipTask = createZipTask();
            zipTask.start();
        } catch (Exception e) {
            Logger.error("ArchiveZipFileMgr start="+e.getMessage());
        }
    }

    //压缩档案
    public static int zipFile(@NonNull String srcPath, @NonNull String dstPath) {
        File srcFile = new File(srcPath);
        // A missing source returns 1000007 before any zip file is created or polling starts.
        if(!srcFile.exists()){
            return 1000007;
        }
        try {
            ZipParameters zipParameters = new ZipParameters();
            ZipFile zipFile = new ZipFile(dstPath);
            DebugLog.info("archive1 zipFile");
            // Stored before startZipTask so that the first check finds a monitor and does not stop
            // at once.
            sProgressMonitor = zipFile.getProgressMonitor();
            DebugLog.info("archive2 zipFile");
            startZipTask();
            DebugLog.info("archive3 zipFile");
            // A single file is added on its own; a directory is added with its contents.
            if (srcFile.isFile()) {
                zipFile.addFile(srcFile, zipParameters);
            } else {
                zipFile.addFolder(srcFile, zipParameters);
            }
        } catch (ZipException e) {
            DebugLog.info("archive zipFile e.getMessage() ="+e.getMessage());
            e.printStackTrace();
            return 1000006;
        } finally {
            // Runs on success and failure alike, which makes the polling thread's next check
            // report false.
            sProgressMonitor = null;
            zipListener = null;
            progressStep = 0;
        }
        return 0;
    }

    //解压档案
    public static int unzipFile(String zipName,String desDir){

        try {
            ZipFile zip = new ZipFile(zipName);
            // An invalid zip, a ZipException or running out of memory all return 1000008; only a
            // completed extraction returns 0.
            if(zip.isValidZipFile()){
                zip.extractAll(desDir);
            }else{
                return 1000008;
            }
        } catch (OutOfMemoryError e) {
            Logger.error("ArchiveZipFileMgr unzipFile e.getMessage()="+e.getMessage());
            return 1000008;
        } catch (ZipException e) {
            Logger.error("ArchiveZipFileMgr unzipFile e.getMessage()="+e.getMessage());
            return 1000008;
        }
        return 0;
    }
}
