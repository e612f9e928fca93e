/*
 * Opens FAQ pages in a FaqFragment and keeps a red-dot flag for tagged listeners. Logged-out users
 * get a fixed default page. For logged-in users, an unready FaqUrlBuilder triggers a config
 * request and a wait dialog, and the wanted page is recorded in state. receiveMessage stores the
 * config on sub code 0 and replays the recorded page through reopenPending, and it handles red-dot
 * changes on sub codes 1 and 2. Login requests fresh config, and logout clears it.
 */
package com.zallarix.zmgamesdk.faq;

import android.app.Activity;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.archive.backup.ArchiveManager;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.ClientServiceProtocol;
import com.zallarix.zmgamesdk.event.client.ArchiveRequest;
import com.zallarix.zmgamesdk.faq2.FaqFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaqManager implements AccountDispatcher.GameEventListener {

	public interface RedDotListener{
		void onRedDotChanged(boolean show);
	}
	private FaqUrlBuilder faqUrlBuilder;
	private boolean redDot = false;
	private Activity activity;
	private HashList<String,RedDotListener> listeners;
	/**
	 * state records which page to open once config arrives; Pending_None means nothing is waiting.
	 */
	private static final int Pending_None = -1;
    private static final int Pending_PayUrl = 1;
    private static final int Pending_FaqUrl = 2;
	private FaqLoadingHelper loadingHelper;
	private int state = Pending_None;
    public FaqManager(Activity activity) {
		this.activity = activity;
		faqUrlBuilder = new FaqUrlBuilder();
		loadingHelper = new FaqLoadingHelper(activity);
		listeners = new HashList<>();
		// Each instance registers with both the account callbacks and EventBus, so it receives
		// login events and ArchiveRequest posts.
		ZMGameSDK.defaultSDK().registerAcctCallback(this);
		EventBus.getDefault().register(this);
	}

	/**
	 * 打开默认常见问题
	 */
	public static void openFaqDefUrl(){
		// Appends a fixed path to the base URL and runs the result through encodeUrl; an empty
		// result is only logged, and no page opens.
		String buildUrl = UrlConfig.getBaseUrl() + "4430BE42902F26A7FE9301BA77F86DC29F87CC5FCB769F1965BDC691092A870B603A6CCA004EA25694DF954B226FD41253EE03060AE14CDD08B9F06B1FA29F58AA95D7239A9BF30D1888F63C74ABC587E6A464598A81C2130A8E830D56CE5A51";
		String openDefFAQUrl = UrlConfig.encodeUrl(buildUrl);
		DebugStackLogger.info((Object) ("faq openFAQDefUrl url =" + openDefFAQUrl));
		if(TextUtils.isEmpty(openDefFAQUrl)){
			Logger.error("openFAQDefUrl url =" + openDefFAQUrl);
		}else {
			ZMGameSDK.defaultSDK().switchTo(FaqFragment.newInstance(openDefFAQUrl));
		}

	}

	public void clearState(){
		state = Pending_None;
		// Requests sub codes 0 and 1, which receiveMessage handles as config and as the red-dot
		// flag.
		ClientServiceProtocol.sendClientService(SDKCore.getInstance(), SDKConfig.projectId, (byte) 0);
		ClientServiceProtocol.sendClientService(SDKCore.getInstance(), SDKConfig.projectId, (byte) 1);
	}
	// Shows the loading dialog and requests the FAQ config when it is not ready yet.
	private boolean prepareFaq(){
		// A true result tells the caller to stop; the later sub code 0 event retries the open
		// through reopenPending.
		boolean pending = false;
		if(!faqUrlBuilder.isReady()){
			loadingHelper.show();
			ClientServiceProtocol.sendClientService(SDKCore.getInstance(), SDKConfig.projectId, (byte) 0);
			pending = true;
		}
		return pending;
	}
	public void openFaq(String category, String question){
	    if(SDKCore.getInstance().getConfigStore().isLoggedIn()){
            if(!ArchiveManager.showNetworkErrorIfOffline()){
                // The query is stored first, so a deferred openPayUrl still uses it once config
                // arrives.
                faqUrlBuilder.setQuery(category, question);
                openPayUrl();
            }
        }else {
            openFaqDefUrl();
        }
	}
	private void openPayUrl(){
	    // state is set before prepareFaq, so the pay page is reopened if config has to be fetched
	    // first.
	    state = Pending_PayUrl;
		if(!prepareFaq()){
			String payUrl = faqUrlBuilder.getPayUrl();
			if(!TextUtils.isEmpty(payUrl)) {
				// Unlike the plain FAQ URL, the pay URL passes through encodeUrl before it opens.
				String openFAQUrl = UrlConfig.encodeUrl(payUrl);
				if(TextUtils.isEmpty(openFAQUrl)){
					Logger.error("openPayUrl encodeUrl=" + openFAQUrl);
				}else {
					ZMGameSDK.defaultSDK().switchTo(FaqFragment.newInstance(openFAQUrl));
				}
			}
		}
	}
	public void openFaqUrl(){
		if(SDKCore.getInstance().getConfigStore().isLoggedIn()){
		    if(!ArchiveManager.showNetworkErrorIfOffline()){
                state = Pending_FaqUrl;
                if (!prepareFaq()) {
                    String faqURL = faqUrlBuilder.getFaqUrl();
                    if (!TextUtils.isEmpty(faqURL)) {
                        ZMGameSDK.defaultSDK().switchTo(FaqFragment.newInstance(faqURL));
                        // Only listeners are told; the redDot field keeps its value, which
                        // addListener reports later.
                        notifyRedDot(false);
                    }
                }
            }
		}else {
			openFaqDefUrl();
		}

	}
	private void reopenPending(){
		// Pending_None matches no case and does nothing.
		switch(state){
			case Pending_PayUrl:
				openPayUrl();
				break;
			case Pending_FaqUrl:
				openFaqUrl();
				break;
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void receiveMessage(final ArchiveRequest event)
	{
		DebugStackLogger.info("faq ClientServiceEvent event.getSubCode() =" + event.getSubCode());
		switch (event.getSubCode())
		{
			case 0:
				// The config reply closes the wait dialog, and the builder is refilled before the
				// recorded open is retried.
				loadingHelper.dismiss();
				String faqURL= event.getFaqUrls();
	    		String appKey = event.getAppKey();
				faqUrlBuilder.setConfig(faqURL, appKey);
				reopenPending();
				break;
			case 1:
				redDot = event.isRedDotShown();
				DebugStackLogger.info("faq ClientServiceEvent.RED_DOT mIsShowRedDot=" + redDot);
				notifyRedDot(redDot);
				break;
			case 2:
				redDot = false;
				notifyRedDot(redDot);
				break;
		}
	}
	private void notifyRedDot(boolean show){
		for(int i=0;i<listeners.size();i++)
			listeners.getAt(i).onRedDotChanged(show);
	}
	public void addListener(String tag,RedDotListener listener) {
		// A non-null listener gets the current flag at once, without waiting for the next change.
		listeners.put(tag,listener);
		if(listener!=null)
			listener.onRedDotChanged(redDot);
	}
	
	@Override
	public void onLogin(AccountDispatcher.DoneListener listener) {
		// Fetches the FAQ config and the red dot state for the new account.
		clearState();
	}

	@Override
	public void onLogout(AccountDispatcher.DoneListener listener) {
		state = Pending_None;
		// Emptying the builder makes isReady false, so opens wait for the config that the next
		// login requests.
		faqUrlBuilder.clear();
	}

	@Override
	public void onClose(AccountDispatcher.DoneListener listener) {
		
	}
}
