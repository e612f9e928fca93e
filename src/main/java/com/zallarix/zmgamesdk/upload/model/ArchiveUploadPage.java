package com.zallarix.zmgamesdk.upload.model;

import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.archive.ui3.ArchiveUploadView;
import com.zallarix.zmgamesdk.core.page.PageFactory;

/**
 * The upload page: its view zips the SDK's save folder and uploads it under the object key.
 * force is true when the player asked for the upload, false for the automatic prompt.
 */
public class ArchiveUploadPage extends PageFactory.ViewPage {
    private String objectKey;
    private boolean force;

    public static ArchiveUploadPage create(String objectKey, boolean force) {
        ArchiveUploadPage page = new ArchiveUploadPage();
        page.objectKey = objectKey;
        page.force = force;
        return page;
    }

    /**
     * The object key (zip name) of the cloud save.
     */
    public String getObjectKey() {
        return objectKey;
    }

    public String getFolderPath() {
        return ArchiveConfig.getArchivePathForSdk();
    }

    public boolean isForce() {
        return force;
    }

    @Override
    protected BaseView createView() {
        return ArchiveUploadView.create(this);
    }
}
