package com.zallarix.sdk.channel.compat;

/**
 * Login result of ChannelSdkCompat.login: the channel account on success, the channel's error
 * code (ErrorCode values, 1006 when the channel has no login) on failure.
 */
public interface LoginCallback
{
    void onSuccess(AuthResult result);
    void onFail(int code, String message);
}
