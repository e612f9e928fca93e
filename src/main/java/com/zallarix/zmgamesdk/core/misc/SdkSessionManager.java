/*
 * Process-wide session helper, created on the first getInstance. Creating it needs ZMGameSDK's
 * activity and registers the instance for account events. On login it reports the project name and
 * project id to storage, then starts refreshAsync. The volatile ready flag is read by isEnabled
 * and written by setReady; for example, destroying the piracy page clears it.
 */
package com.zallarix.zmgamesdk.core.misc;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.core.SDKConfig;

public class SdkSessionManager implements AccountDispatcher.GameEventListener {

    private MessageHandler dataStore = new MessageHandler();
    private volatile boolean ready = false;
    private DysManager storage = new DysManager(ZMGameSDK.defaultSDK().getActivity(), 0);
    private String[] pendingItems;

    public SdkSessionManager(){
        ZMGameSDK.defaultSDK().registerAcctCallback(this);
    }

    public boolean isEnabled() {
        return ready;
    }

    public void setReady(boolean flag) {
        ready = flag;
    }

    public static SdkSessionManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the JVM builds instance once, thread-safely, when getInstance first touches
     * this class.
     */
    private static class InstanceHolder {
        private static final SdkSessionManager instance = new SdkSessionManager();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener parentListener) {
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener parentListener) {
        this.report(SDKConfig.projectName, ""
			+ SDKConfig.projectId);
		refreshAsync();
    }

    public String getTag() {
        return "";
    }

    public int getLevel() {
        return 0;
    }

    @Override
    public void onClose(AccountDispatcher.DoneListener parentListener) {
    }

    public void loadItems(){
      new Thread(new Runnable(){
        public void run(){
          // pendingItems is assigned on a background thread under the manager's monitor, so
          // readers synchronize on the manager to see the new array.
          synchronized (SdkSessionManager.this){
            pendingItems = storage.getSoMd5s();
          }
        }
      }).start();
    }

    public void report(String fileName,String data){
        storage.uploadLog(fileName,data);
    }

    public void refreshAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }
}
