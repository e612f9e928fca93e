package com.zallarix.sdk.channel.compat;

import com.zallarix.sdk.channel.core.ChannelUser;

/**
 * One channel login, as ILoginCallback.onSuccess(channelUid, token, nickName) hands it over. The
 * channel uid is the account the SDK stores.
 */
public class AuthResult extends ChannelUser
{
    public AuthResult(String account, String token, String nickName)
    {
        super(account, token, nickName);
    }

    public String getAccount()
    {
        return getChannelUserId();
    }
}
