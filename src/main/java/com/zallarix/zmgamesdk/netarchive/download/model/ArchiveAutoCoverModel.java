package com.zallarix.zmgamesdk.netarchive.download.model;

import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.archive.ui.ArchiveAutoCoverPage;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.core.page.PageFactory;

/**
 * The page that offers a cloud save newer than the local one: the server time (ms) is the cloud
 * save's, the local time is read from the SDK's save folder.
 */
public class ArchiveAutoCoverModel extends PageFactory.ViewPage {
    private long serverTime;
    private String gameId;
    private boolean force;

    public static ArchiveAutoCoverModel create(long serverTime, String gameId, boolean force) {
        ArchiveAutoCoverModel model = new ArchiveAutoCoverModel();
        model.serverTime = serverTime;
        model.gameId = gameId;
        model.force = force;
        return model;
    }

    /**
     * The save folder, whose last change is the local time.
     */
    public String getArchivePath() {
        return ArchiveConfig.getArchivePathForSdk();
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isForce() {
        return force;
    }

    @Override
    protected BaseView createView() {
        return ArchiveAutoCoverPage.create(this);
    }
}
