package com.zallarix.zmgamesdk.cloud.upload.state;

import com.zallarix.zmgamesdk.cloud.download.state.StateDispatcher;
import com.zallarix.zmgamesdk.upload.ArchiveUploadFacade;

/**
 * Drives a cloud-save upload as StateDispatcher drives a download. Upload states: 0 no network,
 * 1 mobile and 2 Wi-Fi once the zip is made, 3 switched to mobile with bytes left, 4 network
 * lost, 6 the upload failed; 3 and 4 are the download's 4 and 3.
 */
public class UploadStateQueue extends StateDispatcher {

    @Override
    public void dispatch(int state) {
        super.dispatch(state == 3 ? 4 : state == 4 ? 3 : state);
    }

    @Override
    protected void start() {
        ArchiveUploadFacade.getInstance().startUpload();
    }

    @Override
    protected void resume() {
        ArchiveUploadFacade.getInstance().continueUpload();
    }

    @Override
    protected void cancel() {
        ArchiveUploadFacade.getInstance().cancelUpload();
    }

    @Override
    protected void abort() {
        ArchiveUploadFacade.getInstance().abortUpload();
    }

    @Override
    protected long getRemainingBytes() {
        return ArchiveUploadFacade.getInstance().getRemainingBytes();
    }
}
