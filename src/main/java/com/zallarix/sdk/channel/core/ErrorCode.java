/*
 * Codes passed to the onFail methods of the callbacks; DefaultChannel and ChannelSdk.logout send
 * UNSUPPORTED_OPERATION (1006) when an operation is unavailable.
 */
package com.zallarix.sdk.channel.core;

public class ErrorCode
{
    public final static int CANCEL = 1001;
    public final static int FAIL = 1002;
    public final static int REPEATED_ORDER = 1003; // repeated order detected
    public final static int ERROR_PARAM = 1004; // invalid param
    public final static int AUTH_FAILED = 1005;
    public final static int UNSUPPORTED_OPERATION = 1006;
    public final static int UNSUPPORTED_ENVIRONMENT = 1007;

    public final static int UNKNOWN_SDK_ERROR = 9998;


    public final static int UNKNOWN_ERROR = 9999;
}
