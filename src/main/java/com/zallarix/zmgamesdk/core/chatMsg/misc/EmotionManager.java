/*
 * Creates animated face and emoji views from the frame tables in EmotionData and drives listeners
 * with a shared 33 ms tick. Two maps built in the constructor give each name's row in the face and
 * emoji tables. getCachedGif reuses one view per face name, while createGif and createTwoPhaseGif
 * build a new view on each call. Registered listeners get onFrame on each tick until the last is
 * removed or releaseAll clears them.
 */
package com.zallarix.zmgamesdk.core.chatMsg.misc;

import android.content.Context;

import com.zallarix.zmgamesdk.core.friend.bar.emotion.EmotionData;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class EmotionManager {

	public static interface FrameListener {
		public void onFrame();
	}
	
	private Context context = null;
	private MessageHandler frameTimer = null;
	
	private ArrayList<FrameListener> listeners;

	/**
	 * One shared view per face name, so repeated requests for a name return the same view
	 * instance.
	 */
	private HashList<String, GifView> gifCache = null;
	
	private HashMap<String, Integer> faceIndexMap = null;
	private HashMap<String, Integer> emojiIndexMap = null;
	
	public EmotionManager(Context context) {
		this.context = context;
		gifCache = new HashList<String, GifView>();
		listeners = new ArrayList<EmotionManager.FrameListener>();
		frameTimer = new MessageHandler();
		// Each message, whatever its arguments, calls onFrame on every listener, not only the one
		// passed as arg1.
		frameTimer.setCallback(new MessageHandler.MessageCallback() {

			@Override
			public void handleMessage(int what, int arg0, Object arg1) {
				for(int i = 0; i < listeners.size(); i++) {
					FrameListener l = listeners.get(i);
					if(l != null) {
						l.onFrame();
					}
				}
			}
		});
		
		buildIndexMaps();
	}
	
	private void buildIndexMaps() {
		faceIndexMap = null;
		faceIndexMap = new HashMap<String, Integer>();
		for(int i = 0; i < EmotionData.faceNames.length; i++) {
			faceIndexMap.put(EmotionData.faceNames[i], i);
		}
		
		emojiIndexMap = null;
		emojiIndexMap = new HashMap<String, Integer>();
		for(int i = 0; i < EmotionData.emojiNames.length; i++) {
			emojiIndexMap.put(EmotionData.emojiNames[i], i);
		}
	}
	
	public boolean containsEmotion(String fn) {
		return emojiIndexMap.containsKey(fn);
	}
	
	/**
	 * Returns null for non-emoji names; the emoji row supplies the opening frames and repeat
	 * count, the face row of the same name the looping frames.
	 */
	public TwoPhaseGifView createTwoPhaseGif(String fn) {
		TwoPhaseGifView view = null;
		if(emojiIndexMap.containsKey(fn)) {
			int repeat = 0;
			int eidx = emojiIndexMap.get(fn);
			int[] fids = EmotionData.emojiFirstFrameIds[eidx];
			int[] fdls = EmotionData.emojiFirstFrameDelays[eidx];
			repeat = EmotionData.emojiRepeatCounts[eidx];
			
			int fidx = faceIndexMap.get(fn);
			int[] ids = EmotionData.faceFrameIds[fidx];
			int[] dls = EmotionData.faceFrameDelays[fidx];
			
			view = new TwoPhaseGifView(context);
			view.loadTwoPhase(ids, dls, fids, fdls, repeat);
			view.setPaused(false);
		}
		return view;
	}
	
	public GifView getCachedGif(String fn) {
		DebugStackLogger.info("Emo _fn =" + fn);
		DebugStackLogger.info("Emo m_faceIndexMap.toString()=" + faceIndexMap.toString());
		// Unknown names fall back to EmotionData.defaultFace before the cache lookup, so they all
		// share that face's cached view.
		if(!faceIndexMap.containsKey(fn)) {
			fn = EmotionData.defaultFace;
		}
		
		GifView view = null;
		if(gifCache.containsKey(fn)) {
			view = gifCache.get(fn);
		} else {
			int idx = faceIndexMap.get(fn);
			int[] ids = EmotionData.faceFrameIds[idx];
			int[] dls = EmotionData.faceFrameDelays[idx];
			view = new GifView(context);
			view.load(ids, dls);
			view.setPaused(false);
			gifCache.put(fn, view);
		}
		return view;
	}
	
	/**
	 * No cache and no default fallback: the name must be in the face table.
	 */
	public GifView createGif(String fn) {
		int idx = faceIndexMap.get(fn);
		int[] ids = EmotionData.faceFrameIds[idx];
		int[] dls = EmotionData.faceFrameDelays[idx];
		GifView view = new GifView(context);
		view.load(ids, dls);
		view.setPaused(false);
		
		return view;
	}
	
	public void releaseAll() {
		listeners.clear();
		frameTimer.removeCallbacks();
	}
	
	public void removeListener(FrameListener l) {
		listeners.remove(l);
		// The tick stops once no listener remains.
		if(listeners.size() <= 0) {
			frameTimer.removeCallbacks();
		}
	}
	
	public void addListener(final FrameListener l) {
		if(l != null) {
			listeners.add(l);
			frameTimer.removeCallbacks();
			// The posted task sends one message and reposts itself every 33 ms, roughly 30 ticks
			// per second.
			frameTimer.postDelayed(new Runnable() {

				@Override
				public void run() {
					frameTimer.sendMessage(0, 0, 0, l);
					frameTimer.postDelayed(this, 33);
				}
			}, 33);
		}
	}
	
	public void destroy() {
		releaseAll();
	}
}
