package com.zallarix.zmgamesdk.upload.model;

import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.archive.ui3.ArchiveCoverView;
import com.zallarix.zmgamesdk.core.page.PageFactory;

import java.util.Date;

/**
 * The page that asks before the local save replaces the cloud save under the object key; the
 * server time is that cloud save's.
 */
public class ArchiveData extends PageFactory.ViewPage {
    private String objectKey;
    private Date serverTime;

    public static ArchiveData newInstance(String objectKey, Date serverTime) {
        ArchiveData page = new ArchiveData();
        page.objectKey = objectKey;
        page.serverTime = serverTime;
        return page;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public Date getServerTime() {
        return serverTime;
    }

    @Override
    protected BaseView createView() {
        return ArchiveCoverView.create(this);
    }
}
