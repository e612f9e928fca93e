/*
 * Checks a local archive key and the network, then turns the inherited detection's valid results
 * into one ArchiveDetectResult for every registered listener. startDetect stores the key and
 * listener and calls runDetect, while prepare, onDetectDone and onDetectError override inherited
 * steps. The result names a cloud slot from ArchiveConfig.archiveFileNames, and the key and
 * listener list belong to the single instance that getInstance lazily creates.
 */
package com.zallarix.zmgamesdk.archivesync.detect;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.archive.backup.NetworkArchiveMonitor;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.collect.ValueComparator;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.ArrayList;

/**
 * 云存档拉取管理类
 *
 */

public class ArchiveDetectMgr extends ArchiveDetector {
    /**
     * Created on the first getInstance call; init only forces that creation.
     */
    public static ArchiveDetectMgr instance;
    private MessageHandler uiHandler = new MessageHandler();
    private ArrayList<ArchiveDetectListener> listeners = new ArrayList<>();
    /**
     * Overwritten by each startDetect and read by prepare.
     */
    private String archiveKey;

    public static void init() {
        getInstance();
    }

    public static ArchiveDetectMgr getInstance() {
        if (instance == null) {
            instance = new ArchiveDetectMgr();
        }
        return instance;
    }

    /**
     * @param archiveKey 云存档的key
     */
    public void startDetect(String archiveKey, ArchiveDetectListener listener) {
        // Repeated calls with the same listener still give one callback per result, since
        // addListener skips duplicates.
        this.archiveKey = archiveKey;
        addListener(listener);
        super.runDetect();
    }

    @Override
    public int prepare() {
        // Returns 0 when every check passes, else the code of the first failing check: 1 for an
        // empty or null key, 2 for a key FileUtils.isFileValid rejects, 3 when offline. The empty
        // check runs first, so isFileValid never sees an empty key, and only the offline case
        // shows a toast.
        int code = 0;
        if (TextUtils.isEmpty(archiveKey)) {
            code = 1;
        } else if (!FileUtils.isFileValid(archiveKey)) {
            code = 2;
        } else if (NetworkArchiveMonitor.getInstance().isOffline()) {
            SDKCore.getInstance().showToast(R.string.network_error);
            code = 3;
        }
        return code;
    }

    @Override
    public void onDetectDone() {
        super.onDetectDone();
        // None valid gives code 4 with the first configured name; some valid names an unused slot;
        // all valid names the earliest-modified slot.
        if (validResults.size() <= 0) {
            reportDetect(4, ArchiveConfig.archiveFileNames.get(0));
        } else if (validResults.size() < ArchiveConfig.archiveFileNames.size()) {
            // Copies the configured names and removes each valid key. For example, names a, b, c
            // with valid results for a and b leave only c, which becomes objectKey.
            ArrayList<String> archiveFileNameList = new ArrayList<>();
            for (int i = 0; i < ArchiveConfig.archiveFileNames.size(); i++) {
                archiveFileNameList.add(ArchiveConfig.archiveFileNames.get(i));
            }
            for (int i = 0; i < validResults.size(); i++) {
                archiveFileNameList.remove(validResults.keyAt(i));
            }
            // 取剩下的存档名中的最后一个
            String key = archiveFileNameList.get(archiveFileNameList.size() - 1);
            // The comparator orders entries by last-modified date, earlier first, and the
            // timestamp is taken from getLast. objectKey is the unused slot, not a sorted entry.
            validResults.sortByValue(new ValueComparator<ArchiveDetector.ArchiveItem>() {
                @Override
                public int compareValues(ArchiveItem item1, ArchiveItem item2) {
                    return item1.getLastModified().compareTo(item2.getLastModified());
                }
            });

            ArchiveDetectResult detectResult = new ArchiveDetectResult();
            detectResult.code = 5;
            detectResult.objectKey = key;
            detectResult.timestamp = validResults.getLast().getLastModified().getTime();
            notifyListeners(detectResult);
        } else {
            // With every slot in use, the earliest-modified entry comes first, and both its key
            // and its time are reported. For example, a modified at 10 and b at 20 gives objectKey
            // a and timestamp 10.
            validResults.sortByValue(new ValueComparator<ArchiveDetector.ArchiveItem>() {
                @Override
                public int compareValues(ArchiveItem item1, ArchiveItem item2) {
                    return item1.getLastModified().compareTo(item2.getLastModified());
                }
            });

            String key = validResults.firstKey();
            ArchiveDetectResult detectResult = new ArchiveDetectResult();
            detectResult.code = 5;
            detectResult.objectKey = key;
            detectResult.timestamp = validResults.getFirst().getLastModified().getTime();
            notifyListeners(detectResult);
        }
    }

    @Override
    public void onDetectError(final int code) {
        super.onDetectError(code);
        // Unlike onDetectDone, which notifies inline, errors reach listeners through
        // uiHandler.post, after this call returns.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                reportDetect(code, null);
            }
        });
    }

    @Override
    public void stop() {
        super.stop();
    }

    private void reportDetect(int code, String objectKey) {
        Logger.debug(
                "archive ArchiveDetectUpload code =" + code + ",objectKey =" + objectKey);
        ArchiveDetectResult detectResult = new ArchiveDetectResult();
        detectResult.code = code;
        detectResult.objectKey = objectKey;
        notifyListeners(detectResult);
    }

    /**
     * 添加拉取结果的监听
     *
     * @param listener 拉取结果监听器
     */
    public void addListener(ArchiveDetectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除拉取结果的监听
     *
     * @param listener 拉取结果监听器
     */
    public void removeListener(ArchiveDetectListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(ArchiveDetectResult result) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResult(result);
        }
    }

    public interface ArchiveDetectListener {
        /**
         * @param result 拉取云存档的结果
         */
        public void onResult(ArchiveDetectResult result);
    }

    public static class ArchiveDetectResult {
        /**
         * @value 拉取云存档的状态 1-key为空，2-key无效，3-网络不可用，4-云存档为空，5-无最新云存档
         */
        public int code;
        /**
         * @value 云存档的key
         */
        public String objectKey;
        /**
         * reportDetect leaves this at 0, so only the two code 5 paths set it.
         */
        public long timestamp;
    }
}
