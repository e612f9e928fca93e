/*
 * Callback that receives a single boolean result through onResponse.
 */
package com.zallarix.zmgamesdk.lobby.callback;

public interface IAreaCheckCallback {
    void onResponse(boolean img);
}
