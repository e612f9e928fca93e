package com.zallarix.zmgamesdk.netarchive.download.model;

import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.archive.ui.ArchiveDownloadPage;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.core.page.PageFactory;

/**
 * The download page: its view fetches the cloud save gameId (the object key) and unzips it over
 * the save folder archiveName. force is true when the player chose the save. A total size of 0
 * is learnt from the download.
 */
public class ArchiveLaunchRequest extends PageFactory.ViewPage {
    private String gameId;
    private String archiveName;
    private boolean force;
    private long totalSize;

    public static ArchiveLaunchRequest create(String gameId, String archiveName, boolean force, long totalSize) {
        ArchiveLaunchRequest request = new ArchiveLaunchRequest();
        request.gameId = gameId;
        request.archiveName = archiveName;
        request.force = force;
        request.totalSize = totalSize;
        return request;
    }

    /**
     * A save the player picked from the list.
     */
    public static ArchiveLaunchRequest create(String gameId, String archiveName, long totalSize) {
        return create(gameId, archiveName, true, totalSize);
    }

    /**
     * Into the SDK's save folder.
     */
    public static ArchiveLaunchRequest create(String gameId, boolean force, long totalSize) {
        return create(gameId, ArchiveConfig.getArchivePathForSdk(), force, totalSize);
    }

    public String getGameId() {
        return gameId;
    }

    public String getArchiveName() {
        return archiveName;
    }

    public boolean isForce() {
        return force;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Override
    protected BaseView createView() {
        return ArchiveDownloadPage.create(this);
    }
}
