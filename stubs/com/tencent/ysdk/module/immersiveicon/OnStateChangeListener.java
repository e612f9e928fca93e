// Stand-in for Tencent YSDK (not served by any registry): told when an icon feature opens.
package com.tencent.ysdk.module.immersiveicon;

public interface OnStateChangeListener {
    void onStateChange(String tag, boolean opened);
}
