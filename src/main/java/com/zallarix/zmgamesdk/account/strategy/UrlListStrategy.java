/*
 * Strategy that queries a URL list through OkHttpUtil.getWithFallback with shared data. It passes
 * the result to the chain together with the list entry that the answering URL starts with.
 */
package com.zallarix.zmgamesdk.account.strategy;

import com.zallarix.zmgamesdk.core.http.OkHttpUtil;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

import java.util.List;

public class UrlListStrategy implements Strategy {

	private List<String> urls = null;
	private String data = null;
	
	public UrlListStrategy(List<String> urls, String data){
		this.urls = urls;
		this.data = data;
	}

	@Override
	public void execute(final QueryChain callback) {
		// A null or empty list skips straight to the next strategy without making any request.
		if (null == urls || urls.isEmpty()) {
			callback.tryNext();
		} else {
		    DebugLog.Logger.debug("StrategyUrl: " + urls + " Data: " + data);
		    OkHttpUtil.getWithFallback(urls, data, new OkHttpUtil.ResponseListener() {
				
				// Matches by startsWith in list order, and returns null when the url is null or no
				// entry matches.
				private String findPrefix(String url){
					if (null != url) {
						for (String str : urls) {
							if (url.startsWith(str)) {
								return str;
							}
						}
					}
					return null;
				}
				@Override
				public void onSuccess(String result, String url) {
					callback.deliverSuccess(result, findPrefix(url));
				}
				
				@Override
				public void onFailure() {
					callback.tryNext();
				}
			});
		}
	}

}
