/*
 * Holds the id, token and name of a logged-in channel user, set only through the constructor;
 * ChannelSdk's login proxy creates one for each successful login.
 */
package com.zallarix.sdk.channel.core;

public class ChannelUser
{
    private String mChannelUserId = null;
    private String mToken = null;
    private String mUserName = null;

    public ChannelUser(String channelUserId, String token, String userName)
    {
        mChannelUserId = channelUserId;
        mToken = token;
        mUserName = userName;
    }

    public String getChannelUserId()
    {
        return mChannelUserId;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getUserName()
    {
        return mUserName;
    }
}
