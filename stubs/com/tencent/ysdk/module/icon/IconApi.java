// Stand-in for Tencent YSDK (not served by any registry): the store's floating icon. There is no
// store here, so loading it only logs.
package com.tencent.ysdk.module.icon;

import android.util.Log;

public class IconApi {
    private static final IconApi instance = new IconApi();

    public static IconApi getInstance() {
        return instance;
    }

    public void loadIcon() {
        Log.i("YSDK", "loadIcon: no store icon in the stand-in");
    }
}
