/*
 * Handles a BaseResponse and answers with a boolean.
 */
package com.zallarix.zmgamesdk.lobby.callback;

import com.zallarix.zmgamesdk.lobby.response.BaseResponse;

public interface IResponseCallback {
    boolean onResponse(BaseResponse resp);
}
