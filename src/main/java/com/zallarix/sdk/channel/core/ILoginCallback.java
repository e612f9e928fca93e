/*
 * Login result callback; ChannelSdk wraps it so that a ChannelUser is recorded before success is
 * forwarded.
 */
package com.zallarix.sdk.channel.core;

public interface ILoginCallback
{
    void onSuccess(String channelUid, String token, String nickName);
    void onFail(int errorCode, String errorMsg);
}
