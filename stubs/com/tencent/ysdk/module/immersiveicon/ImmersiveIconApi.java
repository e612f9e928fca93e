// Stand-in for Tencent YSDK (not served by any registry): the store's in-game icon features (forum,
// video, events). There is no store page here, so performing a feature only tells the listeners it
// opened.
package com.tencent.ysdk.module.immersiveicon;

import java.util.ArrayList;
import java.util.List;

public class ImmersiveIconApi {
    private static final ImmersiveIconApi instance = new ImmersiveIconApi();
    private final List<OnStateChangeListener> listeners = new ArrayList<>();

    public static ImmersiveIconApi getInstance() {
        return instance;
    }

    public synchronized void regOnStateChangeListener(OnStateChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized void performFeature(String tag) {
        for (OnStateChangeListener listener : listeners) {
            listener.onStateChange(tag, true);
        }
    }
}
