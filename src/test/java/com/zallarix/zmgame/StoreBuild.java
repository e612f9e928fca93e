/*
 * Shadows AssetManager so that reading channelSdk/channel.ini yields the YYB channel manager's
 * class name, while any other asset is read by the real implementation.
 */
package com.zallarix.zmgame;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.AssetManager;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The store build's assets, for a test that names it in @Config: its channel.ini names the YYB adapter. */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class StoreBuild extends ShadowArscAssetManager14 {
    /**
     * This is the real AssetManager the shadow is attached to, needed to reach its own open.
     */
    @RealObject
    private AssetManager assets;

    @Implementation
    protected InputStream open(String fileName) throws IOException {
        if (fileName.equals("channelSdk/channel.ini")) {
            return new ByteArrayInputStream("com.zallarix.channel.yyb.ChannelMgr".getBytes(StandardCharsets.UTF_8));
        }
        // A plain assets.open call would come back into this shadow and recurse; the @Direct
        // reflector calls the original implementation instead.
        return reflector(Assets.class, assets).open(fileName);
    }

    @ForType(AssetManager.class)
    private interface Assets {
        @Direct
        InputStream open(String fileName) throws IOException;
    }
}
