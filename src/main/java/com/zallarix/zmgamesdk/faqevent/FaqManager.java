/*
 * Opens the FAQ in two steps. openFaq shows a loading view and sends a web-login request of type 2
 * when checkNetworkAndToast returns false. The reply arrives as a FaqOpenEvent on the EventBus
 * main thread. For sub code 1 with a non-empty URL, the loading view is dismissed and the SDK
 * switches to a FaqFragment for that URL. The constructor registers with EventBus and nothing here
 * unregisters it, so an instance keeps receiving events once created.
 */
package com.zallarix.zmgamesdk.faqevent;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.protocol.WebLoginProtocol;
import com.zallarix.zmgamesdk.faq.FaqLoadingHelper;
import com.zallarix.zmgamesdk.faq2.FaqFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaqManager {
    private static FaqManager instance;
    private FaqLoadingHelper faqPage;

    /**
     * Lazily creates the shared instance, bound to whatever activity the SDK reports on the first
     * call; later calls reuse it, and the method is unsynchronized.
     */
    public static FaqManager getInstance() {
        if (instance == null) {
            instance = new FaqManager(ZMGameSDK.defaultSDK().getActivity());
        }
        return instance;
    }

    /**
     * Each instance registers itself separately, so creating one outside getInstance would handle
     * every FaqOpenEvent twice.
     */
    public FaqManager(@NonNull Activity activity) {
        faqPage = new FaqLoadingHelper(activity);
        EventBus.getDefault().register(this);
    }

    public void openFaq() {
        if (!SDKCore.getInstance().checkNetworkAndToast()) {
            faqPage.show();
            WebLoginProtocol.sendWebLogin(SDKCore.getInstance(), (byte) 2);
        }
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(FaqOpenEvent event) {
        // Only sub code 1 opens a page; other sub codes are ignored and leave the loading view as
        // it is.
        switch (event.getSubCode()) {
            case 1:
                String url = event.getUrl();
                // An empty url leaves the loading view showing and opens nothing.
                if (!TextUtils.isEmpty(url)) {
                    faqPage.dismiss();
                    ZMGameSDK.defaultSDK().switchTo(FaqFragment.newInstance(url));
                }
                break;
            default:
                break;
        }
    }

}
