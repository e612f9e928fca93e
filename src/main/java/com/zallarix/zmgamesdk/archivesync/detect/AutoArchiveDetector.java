/*
 * After a detection round, picks which save page to show. It sorts the valid remote copies by last
 * modified time, checks for a local save and whether the user changed, then posts a page code with
 * its data to pageHandler. The handler callback turns each code into a page switch or a toast.
 * reset empties that queue on logout or stop.
 */
package com.zallarix.zmgamesdk.archivesync.detect;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.netarchive.download.model.ArchiveAutoCoverModel;
import com.zallarix.zmgamesdk.netarchive.download.model.ArchiveCoverModel;
import com.zallarix.zmgamesdk.netarchive.download.model.ArchiveLaunchRequest;
import com.zallarix.zmgamesdk.upload.model.ArchiveUploadPage;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.collect.ValueComparator;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detector that runs automatically after login. It compares the local save with the remote copies.
 * The chosen page is picked by a message code posted through pageHandler, so page switching happens
 * in the handler callback.
 */
public class AutoArchiveDetector extends ArchiveDetector{
	private MessageHandler pageHandler = new MessageHandler();

    private boolean stopped = false;

    public AutoArchiveDetector(){
    	super();

    	this.pageHandler.setCallback(new MessageHandler.MessageCallback() {
			
			@Override
			public void handleMessage(int what, int arg1, Object data) {
				Logger.debug("ArchiveDetectAuto _arg1=" + what);
				// Codes: 1 no remote copy, 2 remote not newer than local, 3 remote newer, 4 no
				// local save, 5 neither local save nor remote copy, 6 and 7 a changed user without
				// or with a remote copy.
				switch(what){
				case 1:{
					// Codes 1 and 2 show the upload page only if nothing was uploaded today and
					// canUploadDetect passes; the second check is skipped when the first fails, so
					// the stored time is not touched then.
					if(!RecordStore.ArchiveRecord.isUploadedToday()
                            && canUploadDetect()
                            )
					ZMGameSDK.defaultSDK().switchTo(ArchiveUploadPage.create((String)data, false));
				}break;
				case 2: {
					if(!RecordStore.ArchiveRecord.isUploadedToday()
							&& canUploadDetect()
							)
					ZMGameSDK.defaultSDK().switchTo(ArchiveUploadPage.create((String)data, false));
				}break;
				case 3:{
					try {
						// The JSON built in onDetectDone carries the remote time and its object
						// key.
						JSONObject json = (JSONObject)data;
						long time = json.getLong("time");
						String objectKey = json.getString("object_key");
						ZMGameSDK.defaultSDK().switchTo(ArchiveAutoCoverModel.create(time, objectKey, false));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}break;

				case 4:{
					String objectKey = (String)data;

                    long len = 0;

					// The size comes from the HEAD result for that copy, or stays 0 when the key
					// is absent.
					if(validResults.containsKey(objectKey)){
                        len = validResults.get(objectKey).getContentLength();
                    }

                    ZMGameSDK.defaultSDK().switchTo(ArchiveLaunchRequest.create((String)data, false, len));
				}break;
				case 5:{
	            	SDKCore.getInstance().showToast(R.string.archive_net_down_hint);
				}break;
				case 6: {
					// A changed user with no remote copy goes straight to the upload page, without
					// the daily or time checks.
					ZMGameSDK.defaultSDK().switchTo(ArchiveUploadPage.create((String) data, false));
				}break;
				case 7: {
					ZMGameSDK.defaultSDK().switchTo(ArchiveCoverModel.create((String) data));
				}break;
				default:
					break;
				}
			}
		});
    }
    
    // 与上次记录的上传检测时间比较，满足条件时更新记录
    private boolean canUploadDetect() {
        boolean rs;

        int lastTime = PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity()).getInt("archive_upload_time");

        Logger.debug("canUpDetect lastTime " + lastTime);

        int curTime = TimeUtil.now();

        Logger.debug("canUpDetect curTime " + curTime);

        // A true result also stores the current time under archive_upload_time, which uses up the
        // check: the next call compares against this new time.
        if (TimeUtil.secondsSince(lastTime) > 0) {
            PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity()).putInt("archive_upload_time", curTime);

            rs = true;
        } else {
            rs = false;
        }

        return rs;
    }
    
    @Override
    public int prepare() {
    	return super.prepare();
    }

    @Override
	public void onDetectDone(){
		super.onDetectDone();

        // 对最新数据进行排序
        validResults.sortByValue(new ValueComparator<ArchiveItem>() {
            @Override
            public int compareValues(ArchiveItem t1, ArchiveItem t2) {
                // Ascending order leaves the newest copy last (lastKey, getLast) and the oldest at
                // index 0; items without a stored time sort as the current time.
                return t1.getLastModified().compareTo(t2.getLastModified());
            }
        });

        // With no local save at the SDK path (nothing there, or the game's empty save folder), it
        // offers the newest remote copy (code 4) or shows the network hint (code 5).
        if(!FileUtils.isFileValid(ArchiveConfig.getArchivePathForSdk())) {
            if (validResults.size() <= 0) {
                pageHandler.sendMessage(0, 5, 0, null);
            } else {
                pageHandler.sendMessage(0, 4, 0, validResults.lastKey());
            }
            return;
        }

        // Set by AutoDetectManager when the uid differs from the one seen on the previous call.
        boolean userChanged = AutoDetectManager.getInstance().isUserChanged();

        if (validResults.size() <= 0){
            // 无存档数据

            if (userChanged) {
                pageHandler.sendMessage(0, 6, 0, ArchiveConfig.archiveFileNames.get(0));
            } else {
                // 提示上传
                pageHandler.sendMessage(0, 1, 0, ArchiveConfig.archiveFileNames.get(0));
            }

            return;
        }

        // For a changed user, it offers the newest remote copy without comparing times.
        if (userChanged){
            pageHandler.sendMessage(0, 7, 0, validResults.lastKey());
            return;
        }

        Date localLastModifiedAt = FileUtils.getLastModifiedDate(ArchiveConfig.getArchivePathForSdk());

        // Read straight from the newest copy's metadata, without the getLastModified fallback.
        Date remoteLastModifiedAt = validResults.getLast().getResult().getMetadata().getLastModified();

        // Equal times count as not newer. Example: remote 1000 ms and local 1500 ms give code 2;
        // remote 2000 ms gives code 3 carrying that time.
        if (remoteLastModifiedAt.getTime() <= localLastModifiedAt.getTime()){
            // keyAt(0) is the oldest valid copy; with only one copy it is also the newest.
            pageHandler.sendMessage(0, 2, 0, validResults.keyAt(0));
        }else{
            // 远程记录时间 比 本地时间 来得新

            JSONObject data = new JSONObject();
            try {
                data.put("time", remoteLastModifiedAt.getTime());
                data.put("object_key", validResults.lastKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pageHandler.sendMessage(0, 3, 0, data);
        }
    }

    @Override
    public void stop (){
        stopped = true;

        super.stop();
    }

    @Override
    public void reset() {
        super.reset();
        // Base onLogout and stop call reset, which dispatches here, so page switches still queued
        // from the ended session are dropped too.
        pageHandler.removeCallbacks();
    }
}
