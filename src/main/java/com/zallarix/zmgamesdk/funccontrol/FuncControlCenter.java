/*
 * Keeps the set of enabled function keys as a string list and tells listeners, registered per key,
 * when a key turns on or off. The set starts from the defaults. update compares a new list with
 * the current one, while openAll and debug mode switch to the full list. Listener registration and
 * notification both go through MainThread2, so the listener map is only read or written inside
 * those posted runnables.
 */
package com.zallarix.zmgamesdk.funccontrol;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 协调好全局的功能开关状态
 */
public class FuncControlCenter {
    /**
     * Created eagerly when the class is first initialised, so the constructor reads the SDKConfig
     * lottery flags at that moment; later flag changes only take effect through reset or update.
     */
    private static final FuncControlCenter instance = new FuncControlCenter();
    /**
     * Per key, listeners in registration order; the same listener added twice is called twice per
     * change.
     */
    private Hashtable<String, List<FuncControlListener>> listeners = null;
    /**
     * Current enabled keys, matched exactly and case-sensitively by isEnabled; replaced as a
     * whole, never edited in place.
     */
    private List<String> enabledFuncs = null;

    public static FuncControlCenter getInstance() {
        return instance;
    }

    private FuncControlCenter() {
        this.listeners = new Hashtable<>();
        this.enabledFuncs = getDefaultFuncs();
    }

    private static List<String> getDefaultFuncs() {
        List<String> defaultFuncs = new ArrayList<>();
        defaultFuncs.add("acc");
        defaultFuncs.add("fri");
        defaultFuncs.add("arc");
        defaultFuncs.add("mor");
        defaultFuncs.add("ach");
        // The lottery key is a default only when both flags are set; openAll includes it
        // regardless.
        if (SDKConfig.lotteryEnabled && SDKConfig.lotteryVisible) {
            defaultFuncs.add("lty");
        }
        return defaultFuncs;
    }

    /**
     * 注册某个功能开关状态变化的监听
     */
    public void addListener(final String key, final FuncControlListener listener) {
        // Registration is deferred, and a new listener is not told the key's current state, only
        // later changes.
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                List<FuncControlListener> list = listeners.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    listeners.put(key, list);
                }
                list.add(listener);
            }
        });
    }

    private void triggerListeners(final String key, final boolean enabled) {
        DebugLog.info("FuncControlCenter, trigger, " + key + ", able: " + enabled);
        // Key and state are fixed now, but the listener list is read only when the runnable runs.
        MainThread2.runOnMain(new Runnable() {
            @Override
            public void run() {
                List<FuncControlListener> list =
                        listeners.get(key);
                if (list == null) {
                    return;
                }
                for (FuncControlListener cur : list) {
                    cur.onChanged(key, enabled);
                }
            }
        });
    }

    /**
     * Goes back to the default list, or to everything when debugMode is set, firing listeners only for
     * keys whose state changes.
     */
    public void reset() {
        DebugLog.info("FuncControlCenter, reset");
        if (SDKConfig.debugMode) {
            // openAll reports enabled for every one of its keys, including ones already on.
            openAll();
        }
        else {
            update(getDefaultFuncs());
        }
    }

    /**
     * With debugMode set the argument is ignored and every function opens. A null list leaves the
     * state unchanged. The list is stored as given, not copied.
     */
    public void update(List<String> enabledFuncs) {
        if (SDKConfig.debugMode) {
            openAll();
        }
        else if (enabledFuncs != null) {
            DebugLog.info("FuncControlCenter, update, "
                    + JsonBuilder.toJson(this.enabledFuncs) + " -> "
                    + JsonBuilder.toJson(enabledFuncs));
            //触发新加入的功能开关回调
            for (String cur : enabledFuncs) {
                if (!this.enabledFuncs.contains(cur)) {
                    triggerListeners(cur, true);
                }
            }
            //触发不可用的功能开关的回调
            for (String cur : this.enabledFuncs) {
                if (!enabledFuncs.contains(cur)) {
                    triggerListeners(cur, false);
                }
            }
            // Replaced only after both loops, because the second loop compares against the old
            // list.
            this.enabledFuncs = enabledFuncs;
        }
    }

    public void openAll() {
        DebugLog.debug("open all control");
        List<String> newEnabledFuncs = new ArrayList<>();
        newEnabledFuncs.add("acc");
        newEnabledFuncs.add("fri");
        newEnabledFuncs.add("arc");
        newEnabledFuncs.add("hlp");
        newEnabledFuncs.add("mor");
        newEnabledFuncs.add("frm");
        newEnabledFuncs.add("sha");
        newEnabledFuncs.add("ach");
        newEnabledFuncs.add("lty");
        newEnabledFuncs.add("cre");
        newEnabledFuncs.add("cls");
        for (String cur : newEnabledFuncs) {
            triggerListeners(cur, true);
        }
        this.enabledFuncs = newEnabledFuncs;
    }

    public boolean isEnabled(String funcKey) {
        return this.enabledFuncs.contains(funcKey);
    }
}
