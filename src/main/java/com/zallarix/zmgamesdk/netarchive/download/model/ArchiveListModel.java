package com.zallarix.zmgamesdk.netarchive.download.model;

import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.archive.ui.ArchiveListPage;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.archivesync.detect.ArchiveDetector;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.page.PageFactory;

/**
 * The list of the account's cloud saves (object key to HEAD result), one of which the player
 * downloads into the SDK's save folder.
 */
public class ArchiveListModel extends PageFactory.ViewPage {
    private HashList<String, ArchiveDetector.ArchiveItem> items = new HashList<>();

    public static ArchiveListModel newInstance() {
        return new ArchiveListModel();
    }

    public void setArchives(HashList<String, ArchiveDetector.ArchiveItem> archives) {
        items = archives;
    }

    public HashList<String, ArchiveDetector.ArchiveItem> getItems() {
        return items;
    }

    /**
     * The save folder the chosen save is unzipped over.
     */
    public String getArchivePath() {
        return ArchiveConfig.getArchivePathForSdk();
    }

    public void close() {
        finish();
    }

    @Override
    protected BaseView createView() {
        return ArchiveListPage.create(this);
    }
}
