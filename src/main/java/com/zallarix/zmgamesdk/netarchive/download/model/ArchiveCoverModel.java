package com.zallarix.zmgamesdk.netarchive.download.model;

import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.archive.ui.ArchiveCoverPage;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.core.page.PageFactory;

/**
 * The page shown when the local save belongs to another account: it offers the cloud save gameId
 * in its place, in the SDK's save folder.
 */
public class ArchiveCoverModel extends PageFactory.ViewPage {
    private String gameId;

    public static ArchiveCoverModel create(String gameId) {
        ArchiveCoverModel model = new ArchiveCoverModel();
        model.gameId = gameId;
        return model;
    }

    public String getGameId() {
        return gameId;
    }

    public String getArchiveName() {
        return ArchiveConfig.getArchivePathForSdk();
    }

    @Override
    protected BaseView createView() {
        return ArchiveCoverPage.create(this);
    }
}
