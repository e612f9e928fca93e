/*
 * A process-wide singleton that owns the floating logo, its buy menu, the friend panel and the
 * raffle badge, and decides when each of them appears. attach() builds the windows once, hides
 * them, and registers the manager for account, activity-message and pay-check callbacks. The logo
 * becomes visible only after the first onPayCheck sets hasPayed. After that, onUnreadChanged
 * re-shows it while hasPayed holds and neither the panel nor the menu is open. destroy(hashKey)
 * tears everything down and clears the singleton, but only when the key matches the one stored
 * through setDemoTestMenuHashKey.
 */
package com.zallarix.zmgamesdk.widget.floatmenu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher.DoneListener;
import com.zallarix.zmgamesdk.account.AccountDispatcher.GameEventListener;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.AccountChangeDispatcher;
import com.zallarix.zmgamesdk.core.friend.FriendPanel;
import com.zallarix.zmgamesdk.core.activity.ActivityTracker;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.InfoLog;
import com.zallarix.zmgamesdk.core.protocol.GameDlcStateProtocol;
import com.zallarix.zmgamesdk.pay.CheckPayRegistry;
import com.zallarix.zmgamesdk.pay.CheckPayRegistry.PayCheckListener;
import com.zallarix.zmgamesdk.pay.callback.ICheckPayCallback;
import com.zallarix.zmgamesdk.rtv.RtvWindow;

/**
 * 悬浮窗管理类
 */
public class FloatMenuManager implements GameEventListener, ActivityTracker.MessageCountListener,PayCheckListener {

    /**
     * Created at class load. destroy() may set it to null, and the next getInstance() then builds
     * a fresh manager that has no windows until attach() runs.
     */
    private static FloatMenuManager instance = new FloatMenuManager();
    private FloatWindowLogo logoWindow;
    private FloatWindowMenu menuWindow;
    private FriendMenu menuPanel;
    private FloatRaffleView raffleView;

    /**
     * Set by the first pay check for the current account and cleared by onLogout. onPayCheck,
     * onUnreadChanged and refreshWindows read it before showing the logo.
     */
    private boolean hasPayed = false;
    /**
     * Compared in destroy(). Only a caller passing an equal key can tear the manager down.
     */
    private String demoTestMenuHashKey;

    public static FloatMenuManager getInstance() {
        if (instance == null) {
            instance = new FloatMenuManager();
        }
        return instance;
    }

    /**
     * Writes through the static instance rather than this, and returns that instance, so chained
     * calls act on the current singleton.
     */
    public FloatMenuManager setDemoTestMenuHashKey(String hashKey){
        instance.demoTestMenuHashKey = hashKey;
        DebugLog.debug("setDemoTestMenuHashKey key ="+hashKey +",instance.hashCode()="+instance.hashCode());
        return instance;
    }

    public static void destroy(String hashKey) {
        DebugLog.debug("onDestroy key ="+hashKey +",instance == null = "+ (instance == null));
        if (instance != null) {
            DebugLog.debug("instance.hashCode() ="+instance.hashCode());
            synchronized (instance){
                DebugLog.debug("instance.mDemoTestMenuHashKey ="+instance.demoTestMenuHashKey);
                // hashKey must be non-null because equals is called on it. A key that does not
                // match, or a stored key that was never set, leaves everything in place.
                if(hashKey.equals(instance.demoTestMenuHashKey)){
                    // Windows are removed first, then the three registrations made in attach() are
                    // undone, and finally the singleton is cleared.
                    FloatMenuManager.instance.destroyWindows();
                    ZMGameSDK.defaultSDK().getActMgr().unregister(FloatMenuManager.instance);
                    CheckPayRegistry.unregister(FloatMenuManager.instance);
                    ZMGameSDK.defaultSDK().unregisterAcctCallback(FloatMenuManager.instance);
                    FloatMenuManager.instance = null;
                }
            }
        }
    }

    /**
     * 创建悬浮窗并挂载到Window
     */
    public void attach(Activity activity) {
        InfoLog.log("float mFloatWindowLogo != null =" + (logoWindow != null));
        // Only the first call builds windows. Later calls, even with another activity, keep the
        // views made for the first activity.
        if (logoWindow == null) {
            logoWindow = new FloatWindowLogo(activity);
            menuWindow = new FloatWindowMenu(activity, logoWindow);
            menuPanel = new FriendMenu(activity, logoWindow);
            // Gives the logo its menu, which refreshLogo() hides on every re-docking and which
            // onMenuClosed relies on.
            logoWindow.setFloatMenu(menuWindow);
            //注册红点监听
            raffleView = new FloatRaffleView();

            // Everything starts hidden. Nothing is shown until a pay check arrives.
            hideWindowAndRetPosition();
            // Registers for account, activity and pay-check callbacks; destroy() unregisters all
            // three.
            ZMGameSDK.defaultSDK().registerAcctCallback(this);
            ZMGameSDK.defaultSDK().getActMgr().register(this);
            CheckPayRegistry.register(this);
        }
    }

    public FriendMenu getMenuPanel() {
        return menuPanel;
    }

    public FriendPanel getFriendList() {
        // Requires attach() to have run, because menuPanel is dereferenced without a null check.
        return menuPanel.getFriendPanel();
    }

    public void setBuyVisible(boolean isVisiable) {
        InfoLog.log("float setBuyVisiable isVisiable =" + isVisiable);
        if (menuWindow != null) {
            InfoLog.log("float setBuyVisiable mFloatWindowMenu != null isVisiable =" + isVisiable);
            menuWindow.setBuyVisible(isVisiable);
        }
    }
    /**
     * 显示悬浮窗
     */
    private void showWindows() {
        // Shows only the logo, and collapses the menu and the panel so the user starts from the
        // compact state.
        if (logoWindow != null) {
            logoWindow.setLogoVisibility(View.VISIBLE);
        }
        if (menuWindow != null) {
            menuWindow.hide();
        }
        if (menuPanel != null) {
            menuPanel.close();
        }
    }

    /**
     * 销毁悬浮窗
     */
    private void destroyWindows() {
        if (logoWindow != null) {
            logoWindow.destroyLogo();
        }
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
        if (menuPanel != null) {
            menuPanel.handleAccountChange();
            menuPanel.getReplyPanel().destroy();
        }
        if (raffleView != null) {
            raffleView.removeView();
        }
        // Also destroys the static RtvWindow instance, so teardown reaches beyond the windows this
        // manager created.
        if (RtvWindow.mInstance != null) {
            RtvWindow.mInstance.destroy();
        }
    }


    private void hideWindowAndRetPosition() {
        InfoLog.log("float hideWindowAndRetPosition");
        if (logoWindow != null) {
            InfoLog.log("float1 hideWindowAndRetPosition");
            // hideLogo re-docks the logo through refreshLogo before hiding it, so the next show
            // starts at the screen edge.
            logoWindow.hideLogo();
        }
        if (menuWindow != null) {
            menuWindow.hideImmediately();
        }
    }

    public void hideLogoAndMenu() {
        if (logoWindow != null) {
            // Hides the logo at once and lets the menu react through onFriendOpen.
            logoWindow.hideLogoNow();
        }

        if (menuWindow != null) {
            menuWindow.onFriendOpen();
        }
    }

    public void showLogoAndMenu() {
        if (logoWindow != null) {
            // dismissLogo sets the logo to GONE, so only the menu becomes visible here.
            logoWindow.dismissLogo();
        }

        if (menuWindow != null) {
            menuWindow.showImmediately();
        }
    }

    /**
     * 显示购买浮窗界面
     */
    public void showBuyMenu() {
        // With unread messages the friend panel opens instead and the buy menu stays hidden;
        // otherwise, or with no panel, the menu is shown.
        boolean displayed = (menuPanel == null) || !menuPanel.openIfUnread();
        if (displayed) {
            // menuWindow is used unchecked. This is reached from FloatWindowLogo.onMenuClosed,
            // which exists only after attach().
            menuWindow.show();
        }
    }

    public boolean isPanelShowing() {
        return menuPanel != null && menuPanel.isVisible();
    }

    @Override
    public void onClose(DoneListener cb) {

    }

    @Override
    public void onLogin(DoneListener cb) {

    }

    @Override
    public void onLogout(DoneListener cb) {
        DebugLog.debug("FloatMenuSDK onLogout");
        // Resetting the flag means the next account must pass a pay check before onUnreadChanged can
        // show the logo again.
        hasPayed = false;
        hideWindowAndRetPosition();
        AccountChangeDispatcher.destroyAll();
    }

    @Override
    public void onPayCheck() {
        // Only the first check after attach or logout acts. With SDKConfig.preShow the flag is
        // still set but nothing is shown, so a later onUnreadChanged can reveal the logo.
        if (!hasPayed) {//第一次支付
            DebugLog.info("float, onPayed");
            hasPayed = true;
            if(SDKConfig.preShow) {
                DebugLog.debug("no show float menu for preShow");
            }else{
                showWindows();
                updateBuyState();
                raffleView.reset();
                //先隐藏抽奖按钮（状态2：隐藏）
                updateRaffle(2, 0);
            }
        }
    }

    @Override
    public void onUnreadChanged(int time) {
        ZMGameSDK.defaultSDK().getActMgr().logEvent("onSizeUpdate");
        // When the config disallows the floating window, everything is hidden and re-docked, even
        // before any payment.
        if (SDKCore.getInstance().getConfigStore().isFloatVisible()) {
            // Shows the logo only when no panel or menu is open and a pay check has already
            // happened.
            if ((menuPanel == null || !menuPanel.isVisible())
                    && (menuWindow == null || !menuWindow.isShowing())) {
                DebugLog.debug("FloatMenuSDK onSizeUpdate showWindow");
                if (hasPayed) {
                    showWindows();
                }
            }
        } else {
            hideWindowAndRetPosition();
        }
    }

    private void updateBuyState() {
        InfoLog.log("float SDKConfig.isFloatButtonHaveBuyProduct()=" + SDKConfig.isBuyProductSet());

        // The buy button starts visible whenever a product is configured; a later check result may
        // hide it.
        if (SDKConfig.isBuyProductSet()) {

            setBuyVisible(true);

            if (SDKCore.getInstance().getConfigStore().isBuyCheckEnabled()) {
                final String product = SDKConfig.getBuyProduct();
                byte dlcType = SDKConfig.getBuyMode();

                ICheckPayCallback cb = new ICheckPayCallback() {

                    @Override
                    public void onCheckPayResult(int res) {
                        DebugLog.debug("FloatMenuSDK updateBuyState pay code:" + res);
                        // Code 0 hides the button, 1 or 2 shows it, and any other code leaves it
                        // as already set.
                        switch (res) {
                            // 0：已购买
                            case 0:
                                setBuyVisible(false);
                                break;
                            case 1:
                            case 2:
                                setBuyVisible(true);
                                break;
                            default:
                                break;
                        }

                    }
                };
                DebugLog.debug("FloatMenuSDK updateBuyState pay sendRequest");
                // An already activated DLC of the configured mode answers 0 synchronously, so the
                // button is hidden before this method returns. Otherwise checkPay replies later
                // through cb.
                if (GameDlcStateProtocol.isActivated(dlcType)) {
                    cb.onCheckPayResult(0);
                } else {
                    ZMGameSDK.defaultSDK().checkPay(product, dlcType, cb);
                }
            }
        } else {
            setBuyVisible(false);
        }
    }

    public void onBuyProductSuccess(String product) {
        // Null or empty names are ignored. The button is hidden only when the bought product
        // equals the configured one.
        if (!TextUtils.isEmpty(product)) {
            DebugLog.debug("FloatMenuSDK buyProductSuccess product:" + JsonBuilder.toJson(product));
            if (SDKConfig.isBuyProductSet() && product.equals(SDKConfig.getBuyProduct())) {
                setBuyVisible(false);
            }
        }
    }

    /**
     * Needs attach() to have run, since all three windows are used without null checks. The logo
     * shows again only after a pay check has set hasPayed.
     */
    public void refreshWindows() {
        // refreshWindows shows and docks the logo through onOutsideTouch only after a pay check.
        if (hasPayed) {
            logoWindow.onOutsideTouch();
        }
        menuWindow.hide();
        menuPanel.close();
    }

    public void setRaffleVisible(boolean visible) {
        menuWindow.setRaffleVisible(visible);
    }

    public void updateRaffle(final int status, final long remainTime) {
        // Posted to the main thread because it touches views. It uses menuWindow and raffleView
        // unchecked, so attach() must have run first.
        MainThread2.post(new Runnable() {

            @Override
            public void run() {
                // 状态2为隐藏
                if (status != 2) {
                    //非隐藏状态显示红点
                    if(FloatRaffleViewImpl.isFloatEnabled()) {
                        menuWindow.setRaffleVisible(true);
                    }
                }
                raffleView.updateStatus(status, remainTime);
            }
        });
    }

    public void setShowRaffle(boolean show) {
        // Writes the global flag only on change. FloatRaffleView reads it through isRaffleEnabled
        // before showing.
        if (show != SDKConfig.showRaffle) {
            DebugLog.debug("setShowRaffle " + show);
            SDKConfig.showRaffle = show;
        }
    }

    public void updateRtvAndSettingItems() {
        menuWindow.updateRtvAndSettingItems();
    }

    public void setMenuVisible(boolean visible) {
        // Controls the menu's real-name item.
        menuWindow.setRealNameVisible(visible);
    }
}
