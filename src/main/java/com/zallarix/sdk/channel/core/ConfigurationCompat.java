/*
 * Gives code outside this package access to the package-private createBundle.
 */
package com.zallarix.sdk.channel.core;

import android.support.annotation.NonNull;

public class ConfigurationCompat
{
    public static ConfigBundle generateBundle(@NonNull Configuration configuration)
    {
        return configuration.createBundle();
    }
}
