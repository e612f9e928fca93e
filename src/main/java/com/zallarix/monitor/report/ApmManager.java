/*
 * Gates and dispatches performance uploads, and keeps a serialized sample cache on disk between
 * runs. Each upload first checks GlobalConfig.reportEnabled. Then, per MonitorCore flag, it
 * flushes PerfCollector's samples to the QA uploader, queues a report task on ArchiveUploader, or
 * both. init readies the uploaders and, with the base flag, uploads any cached ".apm" batches left
 * from earlier runs. writeCacheFile and deleteCache manage the current uid's cache file, which
 * uploadCachedFiles later reads back as a SampleBatch.
 */
package com.zallarix.monitor.report;

import android.content.Context;

import com.zallarix.common.sys.StorageUtil;
import com.zallarix.common.sys.UploadLog;
import com.zallarix.common.constant.ArchiveUploader;
import com.zallarix.common.constant.QAUploader;
import com.zallarix.common.constant.UploadConfig;
import com.zallarix.common.feature.GlobalConfig;
import com.zallarix.monitor.core.MonitorCore;
import com.zallarix.monitor.data.BlockReport;
import com.zallarix.monitor.core.data.NormalRecord;
import com.zallarix.monitor.data.SampleBatch;
import com.zallarix.monitor.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ApmManager {
    /**
     * Created eagerly at class load; every caller shares this one instance.
     */
    private static ApmManager instance = new ApmManager();
    public static ApmManager getInstance(){
        return instance;
    }

    public void uploadBasicRecord(BlockReport report) {

        // With reporting disabled nothing happens, not even the sample flush.
        if (!GlobalConfig.reportEnabled) {
            LogUtils.logDebug("upload Apm is not auto upload");
            return;
        }

        // The extra flag sends the collected samples apart from the report itself. Both flags may
        // be set, giving two uploads.
        if(MonitorCore.hasExtraFlag()) {
            PerfCollector.flushSamples();
        }

        if(MonitorCore.hasBaseFlag()) {
            ApmReportTask task = ApmReportTask.create(report);
            ArchiveUploader.getInstance().upload(task);
        }
    }


    public void uploadNormalRecord(NormalRecord normalRecord){
        if (!GlobalConfig.reportEnabled) {
            LogUtils.logDebug("upload Apm is not auto upload");
            return;
        }

        if(MonitorCore.hasExtraFlag()) {
            PerfCollector.flushSamples();
        }

        if(MonitorCore.hasBaseFlag()) {
            NormalApmReport task = new NormalApmReport(normalRecord);
            ArchiveUploader.getInstance().upload(task);
        }
    }

    public void init(Context context){
        // ArchiveUploader is initialized before the cached files are uploaded, because those
        // uploads go through it.
        if(MonitorCore.hasBaseFlag()) {
            ArchiveUploader.getInstance().init(context);
            uploadCachedFiles();
        }

        if(MonitorCore.hasExtraFlag()) {
            QAUploader.getInstance().init(context);
        }
    }


    public void writeCacheFile(Object object){
        // The file name is the current uid plus ".apm", so each uid has one cache file and a new
        // write replaces it.
        String path = StorageUtil.getCollectCachePath() + UploadConfig.uid + ".apm";

        File file = new File(path);

        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }

        // The file is deleted and recreated so that it holds exactly one serialized object.
        if(file.exists()){
            file.delete();
        }

        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {
            file.createNewFile();

            fileOut = new FileOutputStream(file);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(object);
            out.close();
            fileOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Reached on every path; on failure it closes any streams left open.
            StorageUtil.closeQuietly(out);
            StorageUtil.closeQuietly(fileOut);
        }
    }

    public void deleteCache(){
        String path = StorageUtil.getCollectCachePath() + UploadConfig.uid + ".apm";
        File file = new File(path);
        if(file.exists()){
            file.delete();
            UploadLog.debug("del " + path);
        }
    }


    private void uploadCachedFiles(){
        String path = StorageUtil.getCollectCachePath();
        File folder = new File(path);
        // Scans every ".apm" file in the folder, not only the current uid's. listFiles returns
        // null when the folder is missing or unreadable.
        File[] dataFiles = folder.listFiles();
        if(dataFiles != null){
            for(File file : dataFiles){
                if(file.getName().endsWith(".apm")){
                    SampleBatch batch = (SampleBatch)readCacheFile(file);
                    // Batches with fewer than 20 samples, and files that could not be read, are
                    // not uploaded.
                    if(batch != null && batch.getSampleCount() >= 20) {
                        ApmManager.getInstance().uploadNormalRecord(batch.buildAll());
                        UploadLog.debug("upload " + file.getName());
                    }
                    // Every cache file is deleted once examined, whether or not it was uploaded,
                    // so each is handled only once.
                    file.delete();
                }
            }
        }
    }

    private Object readCacheFile(File file){
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        Object obj = null;
        try {

            UploadLog.debug(" read from " + file.getPath());
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);

            // obj stays null when reading fails in any way.
            obj = in.readObject();

        } catch (InvalidClassException e) {
            // This catch sits before the IOException catch because InvalidClassException is a
            // subclass of it. A file written by an incompatible class version can never be read,
            // so it is deleted.
            e.printStackTrace();
            file.delete();
            UploadLog.debug(" delete from " + file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }finally {
            StorageUtil.closeQuietly(in);
            StorageUtil.closeQuietly(fileIn);
        }

        return obj;
    }
}
