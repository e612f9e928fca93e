/*
 * Holds a shared instance whose init does nothing and whose getObbPath always calls onFail, so
 * callers never receive a path.
 */
package com.zallarix.zmgamesdk.obb;

import android.app.Activity;

public class ObbPathHelper {
    private static ObbPathHelper instance = new ObbPathHelper();

    public static ObbPathHelper getInstance() {
        return instance;
    }

    public void init(Activity activity) {

    }

    public void getObbPath(IGetObbPathCallback callback) {
        callback.onFail();
    }
}
