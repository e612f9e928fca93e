/*
 * Uploads packets and keeps a copy of each in FileLogCache until the server accepts it, so failed
 * uploads can be retried. init records the start time, stores the context, registers for network
 * changes and trims the cache. upload caches the packet under its name, sets a callback that
 * removes that entry on success, then hands it to the inherited send. A change to network state 0,
 * 1 or 2 resends each cached packet through upload.
 */
package com.zallarix.common.constant;

import android.content.Context;
import android.os.Process;

import com.zallarix.common.feature.GlobalConfig;
import com.zallarix.common.feature.NetTypeChecker;
import com.zallarix.common.feature.NetworkChangeListener;
import com.zallarix.common.feature.NetworkStateMonitor;
import com.zallarix.common.sys.UploadLog;
import com.zallarix.net.packet.BasePacket;
import com.zallarix.net.packet.PacketCallback;
import com.zallarix.upload.cache.FileLogCache;

import java.util.List;

public class ArchiveUploader extends DataUploader implements NetworkChangeListener {

    /**
     * Created eagerly at class load; getInstance always returns this one object.
     */
    private static ArchiveUploader instance = new ArchiveUploader();
    private NetworkStateMonitor monitor;

    public static ArchiveUploader getInstance() {
        return instance;
    }

    public static Context getContext() {
        return GlobalConfig.context;
    }

    @Override
    public void init(Context p_context) {
        // super.init initialises OkHttpUtil.
        super.init(p_context);
        UploadConfig.startTime = System.currentTimeMillis();
        GlobalConfig.context = p_context;
        monitor = new NetworkStateMonitor(p_context);
        monitor.addListener(this);
        FileLogCache.getInstance().trimCache();
    }

    @Override
    protected String getBaseUrl() {
        // These base URLs have no trailing slash, unlike DataUploader's, so the packet's header
        // string is appended straight after them.
        if (NetTypeChecker.isMode2()) {
            return "http://10.17.64.213:39989";
        } else if (NetTypeChecker.isMode1()) {
            return "http://" + GlobalConfig.serverHost() + ":39989";
        } else {
            return "https://report.example";
        }
    }

    public void upload(final BasePacket packet) {
        UploadLog.debug("BuglyUploader, upload");
        // The copy is saved before sending, so a packet whose send fails or never completes stays
        // cached for uploadArchived.
        FileLogCache.getInstance().saveObject(packet.getPacketName(), packet);
        packet.listener = new PacketCallback() {
            @Override
            public void onSuccess() {
                FileLogCache cache = FileLogCache.getInstance();
                BasePacket obj = (BasePacket) cache.getCachedObject(packet.getPacketName());
                cache.removeObject(packet.getPacketName());

            }

            @Override
            public void onFailure() {

            }
        };
        send(packet);
    }

    public void uploadArchived() {
        List<Object> packets = FileLogCache.getInstance().getAllCachedObjects();
        if (packets != null) {
            for (final BasePacket packet : (List<BasePacket>) (List) packets) {
                packet.listener = new PacketCallback() {
                    @Override
                    public void onSuccess() {
                        FileLogCache cache = FileLogCache.getInstance();
                        cache.removeObject(packet.getPacketName());
                    }

                    @Override
                    public void onFailure() {
                    }
                };
                ArchiveUploader.getInstance().upload(packet);
            }
        }
    }

    @Override
    public void onNetworkChanged(int oldState, int newState) {
        // Only new states 0, 1 and 2 trigger a resend; the old state is used only in the log line.
        switch (newState) {
            case 0:
            case 1:
            case 2:
                uploadArchived();
                break;
            default:
                break;
        }

        UploadLog.debug("archive onNetWorkStateMgrChange _oldState =" + oldState + ",_newState=" + newState + ",Thread.currentThread().getId()=" + Process.myTid());
    }
}
