/*
 * Hook the game implements to learn that an archive download succeeded.
 */
package com.zallarix.zmgamesdk.archive.callback;

import com.zallarix.zmgamesdk.account.callback.IDoneCallback;

public interface IArchiveGameCallBack {
    void onArchiveDownloadSuccess(IDoneCallback callBack);
}
