/*
 * Wires the SDK floating menu over an already inflated view. It has a main row of fixed entries
 * (account, friend, archive, buy, share, more) and a grid of six slots that show whichever
 * MoreMenuItem objects are currently enabled. The constructor looks up views, attaches click
 * handlers, fills the grid, then subscribes to feature switches, and onChanged later shows or
 * hides entries by key. Grid contents always come from visibleItems, which refreshMenuItems sorts
 * and rebinds into the slots. Lifecycle callbacks start and stop the ActivityHelper on resume and
 * pause, while FAQ and friend-panel listeners toggle red dots.
 */
package com.zallarix.zmgamesdk.widget.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.activity.ActivityHelper;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.activity.ServiceItemDefaultActivity;
import com.zallarix.zmgamesdk.account.controller.RealNameController;
import com.zallarix.zmgamesdk.account.view.BindAccountHintView;
import com.zallarix.zmgamesdk.achievement.AchievementPanel;
import com.zallarix.zmgamesdk.archive.backup.ArchiveManager;
import com.zallarix.zmgamesdk.archive.callback.ArchiveCallbackManager;
import com.zallarix.zmgamesdk.archive.page.ArchiveNoBackPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveSimplePage;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveRecordPage;
import com.zallarix.zmgamesdk.core.ActivityLifecycle;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.page.PageFactory;
import com.zallarix.zmgamesdk.core.ad.page.RafflePage;
import com.zallarix.zmgamesdk.core.ad.page.SettingPage;
import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.misc.ClickableLinkMovementMethod;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.EnvironmentType;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.SDKTestConfig;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.stat.LogHelper;
import com.zallarix.zmgamesdk.faq.FaqManager;
import com.zallarix.zmgamesdk.funccontrol.FuncControlCenter;
import com.zallarix.zmgamesdk.funccontrol.FuncControlListener;
import com.zallarix.zmgamesdk.pay.callback.IPayCallback;
import com.zallarix.zmgamesdk.share.ShareManager;
import com.zallarix.zmgamesdk.widget.moremenu.MoreMenuItem;
import com.zallarix.zmgamesdk.widget.moremenu.MoreMenuViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FloatMenu implements
        ActivityLifecycle.LifecycleListener,
        FaqManager.RedDotListener,
        FuncControlListener,
        FriendMenu.FriendMenuListener {

    // 非正式环境下加载原生堆栈采样库
    static {
        // Runs once when the class is first loaded, before any instance exists; if the library
        // cannot be found, loadLibrary throws UnsatisfiedLinkError and class initialisation fails.
        if (! EnvironmentType.isOfficial()) {
            System.loadLibrary("StackSampler");
        }
    }

    /**
     * Root of the inflated menu layout; every findViewById in initViews and the hint-string
     * lookups in the friend and achievement handlers go through it.
     */
    private View view;
    private View menuLayout;
    private TextView serviceItem;
    private TextView privacyItem;
    private RelativeLayout shareItem;
    private RelativeLayout archiveItem;
    private RelativeLayout buyItem;
    private RelativeLayout accountItem;
    private RelativeLayout friendItem;
    private View friendRedDot;
    private RelativeLayout moreItem;

    private RelativeLayout packUpItem;

    private MoreMenuItem achievementItem;
    private MoreMenuItem forumItem;
    private MoreMenuItem helpItem;
    private MoreMenuItem raffleItem;
    private MoreMenuItem settingItem;
    private MoreMenuItem rtvItem;
    private MoreMenuItem realNameItem;

    /**
     * Six fixed grid slots in layout order; their count caps how many grid items can be shown at
     * once.
     */
    private List<MoreMenuViewHolder> menuItems = null;
    /**
     * Enabled grid items, kept free of duplicates by setItemVisible; after sorting, slot i shows
     * the item at index i.
     */
    private List<MoreMenuItem> visibleItems = null;

    /**
     * May be null; the more and pack-up handlers check it before use.
     */
    private FloatWindowMenu listener;

    /**
     * Started on resume and stopped on pause through the lifecycle callbacks at the end of the
     * class.
     */
    ActivityHelper helper;

    /**
     * Order matters: initViews must run before bindClickListeners because the handlers are
     * attached to the fields it fills, and refreshMenuItems needs the visibleItems list that
     * initViews builds.
     */
    public FloatMenu(Activity activity, View view, FloatWindowMenu listener) {
        this.view = view;
        this.listener = listener;
        helper = ActivityHelper.create(activity);

        ZMGameSDK.defaultSDK().getLifecycle().register(this);

        initViews();
        bindClickListeners();

        refreshMenuItems();

        // The ten keys registered here are exactly the cases handled in onChanged, so a new key
        // needs both an addListener call and a case there.
        FuncControlCenter center = FuncControlCenter.getInstance();
        center.addListener("acc", this);
        center.addListener("fri", this);
        center.addListener("arc", this);
        center.addListener("hlp", this);
        center.addListener("mor", this);
        center.addListener("frm", this);
        center.addListener("sha", this);
        center.addListener("ach", this);
        center.addListener("lty", this);
        center.addListener("cre", this);
    }

    private void initViews() {
        menuLayout = view.findViewById(R.id.ll_menu);
        serviceItem = (TextView) view.findViewById(R.id.tvServiceItem);
        privacyItem = (TextView)view.findViewById(R.id.tvPrivacyItem);
        shareItem = (RelativeLayout) view.findViewById(R.id.rl_share);
        archiveItem = (RelativeLayout) view.findViewById(R.id.rl_archive);
        buyItem = (RelativeLayout) view.findViewById(R.id.rl_buy);
        accountItem = (RelativeLayout) view.findViewById(R.id.rl_account);
        friendItem = (RelativeLayout) view.findViewById(R.id.rl_friend);
        friendRedDot = view.findViewById(R.id.iv_friend_red_dot);
        moreItem = (RelativeLayout) view.findViewById(R.id.rl_more);

        packUpItem = (RelativeLayout) view.findViewById(R.id.rl_more_menu_pack_up);

        // Six slot holders built from numbered view ids; adding a slot needs a new id set in the
        // layout and a holder here.
        menuItems = new ArrayList<>();
        menuItems.add(new MoreMenuViewHolder(view, R.id.rl_1, R.id.iv_1, R.id.tv_1, R.id.dot_1));
        menuItems.add(new MoreMenuViewHolder(view, R.id.rl_2, R.id.iv_2, R.id.tv_2, R.id.dot_2));
        menuItems.add(new MoreMenuViewHolder(view, R.id.rl_3, R.id.iv_3, R.id.tv_3, R.id.dot_3));
        menuItems.add(new MoreMenuViewHolder(view, R.id.rl_4, R.id.iv_4, R.id.tv_4, R.id.dot_4));
        menuItems.add(new MoreMenuViewHolder(view, R.id.rl_5, R.id.iv_5, R.id.tv_5, R.id.dot_5));
        menuItems.add(new MoreMenuViewHolder(view, R.id.rl_6, R.id.iv_6, R.id.tv_6, R.id.dot_6));

        // Seven grid items exist but only six slots, so when all seven are enabled the last one
        // after sorting gets no slot and is not shown.
        achievementItem = new MoreMenuItem(0, R.drawable.zm_sdk_achievement, R.string.achievement);
        forumItem = new MoreMenuItem(1, R.drawable.zm_sdk_forum, R.string.zm_sdk_forum);
        helpItem = new MoreMenuItem(2, R.drawable.zm_sdk_help, R.string.zm_sdk_help);
        raffleItem = new MoreMenuItem(3, R.drawable.zm_sdk_raffle, R.string.zm_sdk_raffle);
        settingItem = new MoreMenuItem(4, R.drawable.zm_sdk_record, R.string.zm_sdk_setting);
        // Shares its icon with settingItem; updateRtvAndSettingItems shows or hides the two
        // together.
        rtvItem = new MoreMenuItem(5, R.drawable.zm_sdk_record, R.string.zm_sdk_rtv);

        // Created here but only enabled through setRealNameVisible.
        realNameItem = new MoreMenuItem(6, R.drawable.zm_sdk_real_name, R.string.zm_sdk_real_name);

        // Only the achievement item starts enabled; the others are added later through
        // setItemVisible, driven by feature switches, the record config and the raffle flag.
        visibleItems = new ArrayList<>();
        visibleItems.add(achievementItem);

        // Buy and share start collapsed; setBuyItemVisible and the "sha" feature switch are the
        // only ways shown here to bring them back.
        buyItem.setVisibility(View.GONE);
        shareItem.setVisibility(View.GONE);
        if(! SDKConfig.recordEnabled) {
            visibleItems.remove(rtvItem);
            visibleItems.remove(settingItem);
        }

        // Goes through setItemVisible, so when raffle starts enabled a second refresh is posted
        // besides the direct one in the constructor.
        setRaffleItemVisible(FloatRaffleViewImpl.isFloatEnabled());
    }

    /**
     * Sorts by MoreMenuItem's own ordering, then binds item i to slot i. Example: with achievement
     * and raffle enabled, slots 0 and 1 are made visible, enabled and bound, while slots 2 to 5
     * are marked invisible and disabled.
     */
    private void refreshMenuItems() {
        // Sorting happens in place, so after any refresh the order of visibleItems is the display
        // order, not the insertion order.
        Collections.sort(visibleItems);
        for (int i = 0; i < menuItems.size(); i++) {
            MoreMenuViewHolder holder = menuItems.get(i);
            if (i < visibleItems.size()) {
                holder.setItemVisibility(View.VISIBLE);
                holder.setItemEnabled(true);
                holder.bind(visibleItems.get(i));

            } else {
                // INVISIBLE rather than GONE keeps the empty slots' space, so the bound slots stay
                // in their grid positions.
                holder.setItemVisibility(View.INVISIBLE);
                holder.setItemEnabled(false);
            }
        }
    }

    /**
     * Attaches every click handler, then registers this instance for FAQ red-dot and friend-panel
     * events; views and items must already exist from initViews. The FAQ listener key joins the
     * class name and hashCode, giving each instance its own key.
     */
    private void bindClickListeners() {
        // 服务条款和隐私协议
        serviceItem.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped link span from being painted with a selection
        // colour.
        serviceItem.setHighlightColor(Color.TRANSPARENT);
        // Here the SDK's current activity supplies only string and colour resources; each click
        // handler fetches the activity again when it runs.
        Context context = ZMGameSDK.defaultSDK().getActivity();
        serviceItem.setText(JsonBuilder.clickableText(
                context.getResources().getString(R.string.zm_sdk_service_item),
                context.getResources().getColor(R.color.cyanblue),
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the terms URL in whatever app handles ACTION_VIEW. If
                        // startActivity throws, for example because no app handles the intent, it
                        // retries with the stock browser component, and a second failure is only
                        // logged.
                        String url = UrlConfig.getServiceUrl();
                        Context context = ZMGameSDK.defaultSDK().getActivity();
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            DebugLog.Logger.warn("show web page error: " + e.getMessage());
                            uri = Uri.parse(url);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // An explicit component names one exact activity, bypassing normal
                            // intent resolution.
                            i.setClassName("com.android.browser",
                                    "com.android.browser.BrowserActivity");
                            try {
                                context.startActivity(i);
                            } catch (Exception e2) {
                                DebugLog.Logger.warn("show web page error2: "
                                        + e.getMessage());
                            }
                        }
                    }
                }));

        privacyItem.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        privacyItem.setHighlightColor(Color.TRANSPARENT);
        privacyItem.setText(JsonBuilder.clickableText(
                context.getResources().getString(R.string.zm_sdk_privacy_item),
                context.getResources().getColor(R.color.cyanblue),
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same two-step launch as the terms link, for the privacy URL.
                        String url = UrlConfig.getPrivacyUrl();
                        Context context = ZMGameSDK.defaultSDK().getActivity();
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            DebugLog.Logger.warn("show web page error: " + e.getMessage());
                            uri = Uri.parse(url);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setClassName("com.android.browser",
                                    "com.android.browser.BrowserActivity");
                            try {
                                context.startActivity(i);
                            } catch (Exception e2) {
                                DebugLog.Logger.warn("show web page error2: "
                                        + e.getMessage());
                            }
                        }
                    }
                }));

        accountItem.setOnClickListener(new View.OnClickListener() {
            // Channel login support is checked before bind state, so on a channel with its own
            // login even a bound account goes to openHome.
            public void onClick(View v) {
                LogHelper.reportClick("SDK_account");
                boolean isChannelAcctSupported = ChannelMgr.isChannleSupportLogin();
                boolean isZmBind = SDKCore.getInstance().getConfigStore().isBindZm();
                DebugLog.Logger.info("FloatMenuClick, account, isChannelAcctSupported: " + isChannelAcctSupported + ", isZmBind: " + isZmBind);
                if(isChannelAcctSupported) {
                    // show channel login
                    ZMGameSDK.defaultSDK().getAccountDispatcherInstance().openHome();
                } else {
                    // Bound accounts go to account management; others start auto login with a null
                    // listener, so no result comes back here.
                    if(isZmBind) {
                        // already logged in: the account page (switch account)
                        ZMGameSDK.defaultSDK().getAccountDispatcherInstance().manageAccount();
                    } else {
                        // not logged in
                        ZMGameSDK.defaultSDK().getAccountDispatcherInstance().autoLogin((ResultListener) null);
                    }
                }
            }
        });

        friendItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogHelper.reportClick("SDK_friend");
                // The friend cache refresh is requested before choosing a page, so it runs for
                // bound and unbound users alike.
                SDKCore.getInstance().getDataHelper().getFriendCache().refresh();
                if (SDKCore.getInstance().getConfigStore().isBindZm()) {
                    FloatMenuManager.getInstance().getMenuPanel().open();
                } else {
                    String hint = view.getResources().getString(R.string.zm_sdk_friend_system_bind_account_hint);
                    ZMGameSDK.defaultSDK().switchTo(PageFactory.create(BindAccountHintView.create(hint)));
                }
                // Clears the friend red dot whichever branch ran, the same as when the friend
                // panel reports it is hidden.
                onHidden();
            }
        });

        buyItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DebugLog.Logger.debug("FloatMenuImpl mRlBuy onClick");
                LogHelper.reportClick("SDK_purchase");
                // Without a configured product the entry simply hides itself. With one, a
                // successful payment hides it through the manager, while a failed payment leaves
                // it visible for another try.
                if (SDKConfig.isBuyProductSet()) {
                    String productId = SDKConfig.getBuyProduct();
                    IPayCallback payCallback = new IPayCallback() {
                        public void onPaySuccess() {
                            FloatMenuManager.getInstance().setBuyVisible(false);
                        }

                        public void onPayFailed() {
                            // do nothing
                        }
                    };
                    DebugLog.Logger.debug("FloatMenuImpl showPay ZMLoginNormal productId:" + productId);
                    ZMGameSDK.defaultSDK().showPay(productId, true, payCallback);
                } else {
                    FloatMenuManager.getInstance().setBuyVisible(false);
                }
            }
        });

        archiveItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unbound accounts get the simple archive page. Bound ones need archives enabled,
                // or they only see a toast, and then the test flag picks the record page over the
                // no-back page.
                LogHelper.reportClick("SDK_cloud");
                // 账号未验证
                if (! SDKCore.getInstance().getConfigStore().isBindZm()) {
                    // 跳转到未登录云存档界面
                    ZMGameSDK.defaultSDK().switchTo(ArchiveSimplePage.create());
                } else {// 账号已验证
                    if (! ArchiveCallbackManager.isArchiveEnable()) {
                        ArchiveManager.showToast(R.string.archive_unavailable);
                    } else {
                        if (SDKTestConfig.testArchive) {
                            ZMGameSDK.defaultSDK().switchTo(ArchiveRecordPage.fromDefaultPath());
                        } else {
                            ZMGameSDK.defaultSDK().switchTo(ArchiveNoBackPage.create());
                        }
                    }
                }
            }
        });

        // Grid items take their listener through MoreMenuItem.setClickListener, and
        // refreshMenuItems binds the item into whichever slot it occupies.
        helpItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.reportClick("SDK_faq");
                ZMGameSDK.defaultSDK().getFAQMgr().openFaqUrl();
            }
        });
        moreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener there is no more menu to toggle, so a hint toast is shown
                // instead.
                if(listener != null) {
                    listener.toggleMoreMenu();
                } else {
                    ToastUtil.show(R.string.new_function_hint);
                }
            }
        });
        forumItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.reportClick("SDK_forum");
                // Fully qualified because the imported FaqManager is a different class, used here
                // only for its RedDotListener interface.
                com.zallarix.zmgamesdk.faqevent.FaqManager.getInstance().openFaq();
            }
        });
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.reportClick("SDK_share");
                ShareManager.showShare();
            }
        });

        achievementItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same bound/unbound split as the friend entry, with an achievement-specific hint
                // on the bind page.
                LogHelper.reportClick("SDK_achievement");
                // 已经绑定账号，进入成就界面
                if (SDKCore.getInstance().getConfigStore().isBindZm()) {
                    ZMGameSDK.defaultSDK().switchTo(AchievementPanel.newInstance());
                } else {//未绑定
                    String hint = view.getResources().getString(R.string.sdk_achieve_band_tip);
                    ZMGameSDK.defaultSDK().switchTo(PageFactory.create(BindAccountHintView.create(hint)));
                }
            }
        });

        settingItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unbound users start auto login instead of reaching the settings page.
                if(SDKCore.getInstance().getConfigStore().isBindZm()) {
                    ZMGameSDK.defaultSDK().switchTo(SettingPage.create());
                } else {
                    ZMGameSDK.defaultSDK().getAccountDispatcherInstance().autoLogin((ResultListener) null);
                }
            }
        });

        raffleItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FloatMenuManager is updated before the page opens, and the page type is read
                // from the static FloatRaffleViewImpl.raffleType at click time.
                FloatMenuManager.getInstance().updateRaffle(2, 0L);

                // 抽奖
                LogHelper.reportEvent("gift_lottery");
                ZMGameSDK.defaultSDK().switchTo(RafflePage.create(FloatRaffleViewImpl.raffleType));
            }
        });

        packUpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the more entry, a null listener makes this a silent no-op.
                if(listener != null) {
                    listener.hideMoreMenu();
                }
            }
        });

        rtvItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the "open_rtv" preference. It defaults to true, so the first tap with no
                // stored value writes false and shows the close message; the next tap writes true
                // and shows the open message.
                PrefsManager prefsManager = PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity());
                if(prefsManager.getBoolean("open_rtv", true)) {
                    prefsManager.putBoolean("open_rtv", false);
                    ToastUtil.show(R.string.zm_sdk_close_rtv_success);
                } else {
                    prefsManager.putBoolean("open_rtv", true);
                    ToastUtil.show(R.string.zm_sdk_open_rtv_success);
                }
            }
        });

        realNameItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZMGameSDK.defaultSDK().switchTo(ServiceItemDefaultActivity.newInstance());
            }
        });


        // 注册help小红点显示/隐藏监听
        ZMGameSDK.defaultSDK().getFAQMgr().addListener(this.getClass().getName() + this.hashCode(), this);
        //添加好友隐藏和显示的监听
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                // Friend-panel registration runs from a posted Runnable rather than inline; until
                // it runs, panel show and hide events do not reach onShown and onHidden.
                FloatMenuManager.getInstance().getMenuPanel().addListener(FloatMenu.this);
            }
        });
    }

    @Override
    public void onRedDotChanged(boolean visible) {
        // The dot is set on the help item, and the slots are then rebound so the one showing help
        // reflects it. Unlike in setItemVisible, the refresh runs directly on the calling thread,
        // which must be allowed to touch views.
        helpItem.setRedDotVisible(visible);
        refreshMenuItems();
    }

    public void setBuyItemVisible(boolean visible) {
        // Buy sits in the main row, so GONE collapses its space instead of leaving a gap.
        buyItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRaffleItemVisible(boolean visible) {
        setItemVisible(raffleItem, visible);
    }

    /**
     * Acts only when membership differs from the request, so the list never gets a duplicate and
     * repeated calls trigger no refresh. Example: with raffle absent, a call with true adds it and
     * posts a refresh; a second call with true finds it present and returns. The list changes at
     * once, but the slots update only when the posted Runnable runs.
     */
    private void setItemVisible(MoreMenuItem item, boolean visible) {
        if (visibleItems.contains(item) != visible) {
            if(visible) {
                visibleItems.add(item);
            } else {
                visibleItems.remove(item);
            }
            MainThread2.post(new Runnable() {
                @Override
                public void run() {
                    refreshMenuItems();
                }
            });
        }
    }

    public void updateRtvAndSettingItems() {
        // Brings rtv and setting in line with SDKConfig.recordEnabled as read at call time; both
        // always move together.
        if(SDKConfig.recordEnabled) {
            setItemVisible(rtvItem, true);
            setItemVisible(settingItem, true);
        } else {
            setItemVisible(rtvItem, false);
            setItemVisible(settingItem, false);
        }
    }

    ////////////////////////////////////////////////////
    // 以下实现 FriendMenu.FriendMenuListener
    ////////////////////////////////////////////////////

    @Override
    public void onShown() {
        // The dot shows while the friend panel reports it is shown and hides again on onHidden.
        friendRedDot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHidden() {
        friendRedDot.setVisibility(View.GONE);
    }

    ////////////////////////////////////////////////////
    // 以下实现 FuncControlListener
    ////////////////////////////////////////////////////

    @Override
    public void onChanged(String funcKey, boolean isOpen) {
        // Main-row entries collapse with GONE, while grid entries go through setItemVisible so the
        // slots are rebound. Keys without a case are ignored, and a null key would throw
        // NullPointerException from the String switch.
        switch (funcKey) {
            case "acc":
                accountItem.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                break;
            case "fri":
                friendItem.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                break;
            case "arc":
                archiveItem.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                break;
            case "hlp":
                setItemVisible(helpItem, isOpen);
                break;
            case "mor":
                moreItem.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                break;
            case "frm":
                setItemVisible(forumItem, isOpen);
                break;
            case "sha":
                shareItem.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                break;
            case "ach":
                setItemVisible(achievementItem, isOpen);
                break;
            case "lty":
                // The lottery key does not touch raffleItem here; it updates the two config flags
                // and hands the decision to setShowRaffle.
                SDKConfig.lotteryEnabled = isOpen;
                SDKConfig.lotteryVisible = isOpen;
                ZMGameSDK.defaultSDK().setShowRaffle(isOpen);
                break;
            case "cre":
                setRealNameVisible(isOpen);
                break;
        }
    }

    public void setRealNameVisible(boolean visible) {
        // Logs the caller's stack through the debug stack logger on every call, whether showing or
        // hiding.
        DebugLog.DebugStackLogger.logStackTrace("setRealNameVisiable " + visible);
        // Hiding always applies. Showing needs both a channel without its own login and an allowed
        // RealNameController state; otherwise the call does nothing and the item keeps its current
        // state. Example: visible true on a login-capable channel leaves a hidden item hidden.
        if(visible) {
            if (!ChannelMgr.isChannleSupportLogin()) {
                DebugLog.Logger.debug("RealNameController state: " + RealNameController.state);
                if (RealNameController.isAllowedState(RealNameController.state)) {
                    setItemVisible(realNameItem, visible);
                }
            }
        } else {
            setItemVisible(realNameItem, visible);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 与生命周期相关的代码
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume2() {
        // Paired with helper.stop in onPause2.
        helper.start();
    }

    @Override
    public void onReStart2() {

    }

    @Override
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        // Always false; no key is acted on here.
        return false;
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public boolean dispatchTouchEvent2(MotionEvent ev) {
        // Always false; no touch event is acted on here.
        return false;
    }

    @Override
    public void onPause2() {
        helper.stop();
    }
}
