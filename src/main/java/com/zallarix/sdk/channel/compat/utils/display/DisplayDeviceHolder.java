/*
 * Keeps one process-wide DisplayDevice: configure replaces it with the object under the bundle key
 * "displayDevice" if one of that type is present, and getInstance creates a ProgressDialogDisplay
 * the first time when none is set.
 */
package com.zallarix.sdk.channel.compat.utils.display;

import com.zallarix.sdk.channel.core.ConfigBundle;

public class DisplayDeviceHolder
{
    private static DisplayDevice instance = null;

    public static void configure(ConfigBundle bundle)
    {
        instance = bundle.getObject("displayDevice", DisplayDevice.class, instance);
    }

    public static DisplayDevice getInstance()
    {
        if (instance != null)
        {
            return instance;
        }

        instance = new ProgressDialogDisplay();
        return instance;
    }
}
