package com.zallarix.sdk.channel.compat;

/**
 * One channel login, as ILoginCallback.onSuccess(channelUid, token, nickName) hands it over. The
 * channel uid is the account the SDK stores.
 */
public class AuthResult
{
    private final String mAccount;
    private final String mToken;
    private final String mNickName;

    public AuthResult(String account, String token, String nickName)
    {
        mAccount = account;
        mToken = token;
        mNickName = nickName;
    }

    public String getAccount()
    {
        return mAccount;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getNickName()
    {
        return mNickName;
    }
}
