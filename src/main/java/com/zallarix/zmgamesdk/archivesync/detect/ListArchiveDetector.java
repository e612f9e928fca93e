/*
 * Runs detection on request and reports a DetectResult to every registered listener: state 0 with
 * the valid results, 1 when there are none, or the error code from prepare. Listeners stay
 * registered across runs, so each run notifies every caller that added one until it is removed.
 */
package com.zallarix.zmgamesdk.archivesync.detect;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.archive.backup.NetworkArchiveMonitor;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;

import java.util.ArrayList;

public class ListArchiveDetector extends ArchiveDetector{

	public static class DetectResult {
		public int state; // 0 data ; 1 no data; 2 offline
		/**
		 * Set only for state 0; null otherwise.
		 */
		public HashList<String, ArchiveItem> results;
	}
	
	public static interface ResultListener {
		public void onResult(DetectResult rs);
	}
	
	private static ListArchiveDetector instance;
	
	private ArrayList<ResultListener> listeners = new ArrayList<ResultListener>();
	
	private MessageHandler errorHandler = new MessageHandler();
	
	public static void init(){
		getInstance();
	}
	
	public static ListArchiveDetector getInstance(){
		if(instance == null){
			instance = new ListArchiveDetector();
		}

		return instance;
	}
	
	/**
	 * The listener is added before the run; adding the same one twice has no effect.
	 */
	public void detect (ResultListener listener){
		this.addListener(listener);

		super.runDetect();
	}
	
    @Override
    public int prepare() {

    	if (NetworkArchiveMonitor.getInstance().isOffline()) {
            SDKCore.getInstance().showToast(R.string.network_error);
            
            // 2 matches DetectResult state 2 and reaches the listeners through onDetectError.
            return 2;
        }

    	return super.prepare();
    }

    @Override
	public void onDetectDone(){
		super.onDetectDone();
		
		// No successful HEAD result in this round gives state 1.
		if(validResults.size() <= 0) {
		    DetectResult rs = new DetectResult();
			rs.state = 1;
			
			notifyListeners(rs);
		}
		else {
			DetectResult rs = new DetectResult();
			rs.state = 0;
			rs.results = validResults.copy();
			
			notifyListeners(rs);
		}
	}
	
	@Override
    public void onDetectError(final int err){
        super.onDetectError(err);

        // Errors are delivered through errorHandler, while results from onDetectDone are sent
        // directly.
        errorHandler.post(new Runnable() {
			
			@Override
			public void run() {
				DetectResult rs = new DetectResult();
				rs.state = err;
				
				notifyListeners(rs);
			}
		});
    }
	
	@Override
	public void stop() {
		super.stop();
	}
	
	/**
	 * Calls the listeners in registration order on the calling thread.
	 */
	private void notifyListeners(DetectResult rs) {
		for(int _idx = 0; _idx < listeners.size(); _idx+=1){
	    	listeners.get(_idx).onResult(rs);
	    }
	}

	/**
	 * The duplicate check uses equals, so a listener is notified once per result.
	 */
	public void addListener(ResultListener listener) {
		if(!listeners.contains(listener))
    	listeners.add(listener);
	}
	
	public void removeListener(ResultListener listener){
		listeners.remove(listener);
	}
	
}
