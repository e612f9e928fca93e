/*
 * Checks which configured save names exist in OSS by sending one HEAD request per name and
 * collecting the outcomes. runDetect calls prepare, and a zero result starts doInBackground, which
 * issues the requests. Each callback records an ArchiveItem and posts {name, round} to
 * detectResultHandler, whose callback drops the name from the pending list and calls
 * doInBackgroundFinish. When the last name is in, doInBackgroundFinish copies the successful items
 * into validResults and calls the onDetectDone hook that subclasses override. A round counter,
 * bumped by each run and by reset on logout or stop, makes responses from an earlier round be
 * ignored.
 */
package com.zallarix.zmgamesdk.archivesync.detect;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.archive.OssArchive;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ArchiveDetector implements AccountDispatcher.GameEventListener{

    private MessageHandler detectResultHandler = new MessageHandler();

    public static class ArchiveItem {
        public boolean succeeded = false;

        public HeadObjectRequest request;
        public HeadObjectResult result;

        public ClientException clientException;
        public ServiceException serviceException;

        public boolean isSucceeded() {
            return succeeded;
        }

        public ArchiveItem setSucceeded(boolean succeeded) {
            this.succeeded = succeeded;
            return this;
        }
        public ArchiveItem setRequest(HeadObjectRequest request) {
            this.request = request;
            return this;
        }
        public HeadObjectResult getResult() {
            return result;
        }
        public ArchiveItem setResult(HeadObjectResult result) {
            this.result = result;
            return this;
        }
        public ArchiveItem setClientException(
                ClientException clientException) {
            this.clientException = clientException;
            return this;
        }
        public ArchiveItem setServiceException(
                ServiceException serviceException) {
            this.serviceException = serviceException;
            return this;
        }
        /**
         * Falls back to the current time when there is no result, no metadata or no stored time,
         * so a failed item reports the moment of the call.
         */
        public Date getLastModified() {
            Date lastModified;
            if (result == null) {
                lastModified = new Date();
            } else {
                ObjectMetadata metadata = result.getMetadata();
                if (metadata == null) {
                    lastModified = new Date();
                } else {
                    lastModified = metadata.getLastModified() == null ? new Date() : metadata.getLastModified();
                }
            }
            return lastModified;
        }

        /**
         * Reads result without a null check, so it needs a succeeded item such as one from
         * validResults; missing metadata gives 0.
         */
        public long getContentLength() {
            long contentLength;
            ObjectMetadata metadata = result.getMetadata();
            if (metadata == null) {
                contentLength = 0;
            } else {
                contentLength = metadata.getContentLength();
            }
            return contentLength;
        }
    }

    /**
     * Names whose request has not yet reported back in the current round; the round is complete
     * when this is empty.
     */
    protected List<Object> archiveNames = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * Every name's outcome in the current round, success or failure, keyed by archive name.
     */
    protected HashList<String, ArchiveItem> detectResults = new HashList<>();

    /**
     * Successful subset of detectResults, rebuilt when a round completes; it keeps the previous
     * round's entries until then, and subclasses read it in onDetectDone.
     */
    protected HashList<String, ArchiveItem> validResults = new HashList<>();

    @Override
    public void onLogin(AccountDispatcher.DoneListener listener) {
        
    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener listener) {
        reset();
    }

    @Override
    public void onClose(AccountDispatcher.DoneListener listener) {
    	
    }
    
    /**
     * In-flight HEAD tasks keyed by archive name, cancelled at the start of the next run and on
     * reset.
     */
    protected HashList<String, OSSAsyncTask> tasks;

    /**
     * Each run and each reset increments it; callbacks and messages carrying an older value are
     * dropped. Example: a run takes round 1, logout resets it to 2, and a late onSuccess with
     * myRound 1 returns without storing anything.
     */
    private volatile int detectRound = 0;
    
    public ArchiveDetector(){
    	super();
    	// 单个存档检测结束后移除，全部结束时汇总结果
    	this.detectResultHandler.setCallback(new MessageHandler.MessageCallback() {
			
			@Override
			public void handleMessage(int what, int arg1, Object data) {
                // data is always {archive name, round} posted from onSuccess or onFailure.
                Object[] msg = (Object[]) data;
                // A message from an earlier round is ignored, because its name belongs to a list
                // that has since been cleared.
                if ((Integer) msg[1] != detectRound) return;

                // msg[0] is typed Object, so this resolves to List.remove(Object) and removes the
                // name rather than an index.
                archiveNames.remove(msg[0]);

                tasks.remove((String)msg[0]);

                // Called once for every finished name; only the call that empties archiveNames
                // goes on to summarize.
                doInBackgroundFinish();
			}
		});
    	tasks = new HashList<>();
    	
    	// Registering for account events is what makes logout call reset.
    	ZMGameSDK.defaultSDK().registerAcctCallback(this);
    }

    /**
     * A nonzero result from prepare goes to onDetectError as the error code and no request is
     * sent; ListArchiveDetector returns 2 when offline.
     */
    public void runDetect(){
        Logger.debug("archive ArchiveDetect name = " + this.getClass().getName() + " execute");

        int err_code = this.prepare();
        if(err_code == 0) {
            doInBackground();
        }
        else{
            onDetectError(err_code);
        }
    }

	/************************************** preExecute ************************************************/

    public int prepare() {
        Logger.debug("archive ArchiveDetect name = " + this.getClass().getName() + " onPreExecute");
        return 0;
    }
	
	/************************************** doInBackground ********************************************/


    public void doInBackground() {
        Logger.debug("archive ArchiveDetect name = " + this.getClass().getName() + " doInBackground");
    	// Cancelling first keeps the previous round's requests from running alongside the new
    	// ones.
    	cancelTasks();
    	
        // The round is bumped before the lists are cleared, so an old callback already under way
        // fails its round check instead of writing into this round. With an empty archiveFileNames
        // no request is sent and doInBackgroundFinish is never called, so onDetectDone is not
        // reached.
        final int myRound = ++detectRound;
        archiveNames.clear();
        detectResults.clear();

        for(int _idx = 0; _idx < ArchiveConfig.archiveFileNames.size(); _idx+=1){
            final String archiveName = ArchiveConfig.archiveFileNames.get(_idx);
            Logger.debug("archive ArchiveDetect doInBackground archiveName =" + archiveName);

            // Added before the request goes out, so the name is already pending when its message
            // arrives.
            archiveNames.add(archiveName);

            OSSAsyncTask task = OssArchive.getInstance(ZMGameSDK.defaultSDK().getActivity()).headObject(archiveName, new OssArchive.HeadObjectCallback() {
                @Override
                public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                    Logger.debug("archive ArchiveDetect doInBackground onSuccess archiveName" + archiveName);

                    if (myRound != detectRound) return;

                    ArchiveItem item = new ArchiveItem().setSucceeded(true).setRequest(request).setResult(result);

                    // Only the result is stored here; removing the name and finishing the round
                    // happen in the handler callback.
                    detectResults.put(archiveName, item);

                    detectResultHandler.sendMessage(0, 0, 0, new Object[]{archiveName, myRound});
                }

                @Override
                public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    if (clientException != null) {
                        Logger.debug("archive ArchiveDetect doInBackground clientException.getMessage() =" + clientException.getMessage());
                    }

                    if (serviceException != null) {
                        Logger.debug("archive ArchiveDetect doInBackground serviceException.getMessage() =" + serviceException.getMessage());
                    }

                    if (myRound != detectRound) return;

                    ArchiveItem item = new ArchiveItem().setSucceeded(false).setRequest(request).setClientException(clientException).setServiceException(serviceException);

                    detectResults.put(archiveName, item);

                    detectResultHandler.sendMessage(0, 0, 0, new Object[]{archiveName, myRound});
                }
            });

            tasks.put(archiveName, task);
        }
    }

    /************************************** PostExecute ***********************************************/
    public void doInBackgroundFinish(){
        Logger.debug("archive ArchiveDetect name = " + this.getClass().getName() + " onPostExecute" + " mList.size() =" + archiveNames.size());

        // Example: with names A, B and C, the first two messages return here with 2 and then 1
        // names still pending.
        if (archiveNames.size() > 0) return;

        validResults.clear();

        // Keeps the order of detectResults: if A succeeded, B failed and C succeeded, validResults
        // becomes A then C.
        for(int _idx = 0, _count = detectResults.size(); _idx < _count; _idx+=1){

            ArchiveItem item = detectResults.getAt(_idx);

            if (item.isSucceeded()) {
                validResults.put(detectResults.keyAt(_idx), item);
            }
        }

        onDetectDone();
    }

    /**
     * Empty hook called once per completed round; subclasses act on validResults here.
     */
    public void onDetectDone(){

    }

	/************************************** OnCancelled ********************************************/
	public void stop() {
		reset();
	}
	
	/************************************** OnError ********************************************/
    public void onDetectError(int err){
        // The base handling only logs; subclasses override this to deliver the code.
        Logger.debug("archive ArchiveDetect name = " + this.getClass().getName() + " onError");
    }

	/**
	 * Cancels every stored task and empties the map while holding this object's lock.
	 */
	private void cancelTasks() {
    	synchronized (this) {
    		for(int _idx = 0, _count = tasks.size(); _idx < _count; _idx+=1){
	    		tasks.getAt(_idx).cancel();
	    	}
	    	
	    	tasks.clear();
		}
        
    }
	
	/**
	 * Runs on logout and on stop. It clears all three collections and cancels in-flight requests,
	 * then calls detectResultHandler.cancelAll.
	 */
	public void reset () {
    	// Bumped first, so any callback or already queued message from the ended round fails its
    	// round check.
    	detectRound++;
    	archiveNames.clear();

    	detectResults.clear();
    	
    	validResults.clear();
    	
    	cancelTasks();
    	
    	detectResultHandler.removeCallbacks();
    }
}
