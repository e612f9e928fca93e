/*
 * Common state for friend screens: the owning panel, navigation parameters and named callbacks.
 * The show, refresh and hide hooks do nothing here, and onDestroy releases every registered
 * callback.
 */
package com.zallarix.zmgamesdk.core.friend;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import com.zallarix.zmgamesdk.core.model.ViewCallback;

public abstract class BaseFriendView
{
	protected FriendPanel host;

	protected FriendParams params;

	/**
	 * Keyed by caller-chosen name; adding under an existing key replaces the earlier callback, and
	 * only the last one is released.
	 */
	protected ConcurrentHashMap<String,ViewCallback> callbacks = new ConcurrentHashMap<String,ViewCallback>();

	public void setParams(FriendParams params){
		this.params = params;
	}
	
	public FriendParams getParams(){
		return params;
	}
	
	public void onShow(){}

	public void onRefresh(){}

	public void onHide(){}

	/**
	 * Each non-null callback is released with its own key before the map is emptied, so none is
	 * held past destroy.
	 */
	public void onDestroy(){
		Iterator<Entry<String, ViewCallback>> it = callbacks.entrySet().iterator();
		while(it.hasNext()){
			Entry<String, ViewCallback> entry = it.next();
			if(null != entry.getValue())
				entry.getValue().release(entry.getKey());
		}
		callbacks.clear();
	}
	
	public void addCallback(String key, ViewCallback callback){
		callbacks.put(key, callback);
	}
}
