/*
 * Reports an OBB path lookup: onSuccess carries the path, and onFail carries nothing.
 */
package com.zallarix.zmgamesdk.obb;

public interface IGetObbPathCallback {

    void onSuccess(String path);

    void onFail();
}
