package com.zallarix.lib.common;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the application context for helpers that have none of their own, and the image loader
 * set up with it. init must run before getContext or imageLoader are read.
 */
public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();

    private Context context;
    public ImageLoader imageLoader;

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void init(Application application) {
        context = application;
        ImageLoader loader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so a second init keeps its first configuration.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(application));
        }
        imageLoader = loader;
    }

    public Context getContext() {
        return context;
    }
}
