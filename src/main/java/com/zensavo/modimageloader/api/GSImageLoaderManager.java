/*
 * Process-wide holder set by init(). Each init replaces the instance, getInstance returns null
 * until the first init, and loadImage hands every request to the loader of the stored
 * configuration.
 */
package com.zensavo.modimageloader.api;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads images through the implementation of the configuration given to init().
 */
public final class GSImageLoaderManager {

    private static GSImageLoaderManager sInstance;

    private final GSImageLoaderConfiguration mConfiguration;

    private GSImageLoaderManager(GSImageLoaderConfiguration configuration) {
        mConfiguration = configuration;
    }

    /**
     * Synchronized together with getInstance, so another thread sees the latest instance.
     */
    public static synchronized void init(Context context, GSImageLoaderConfiguration configuration) {
        sInstance = new GSImageLoaderManager(configuration);
    }

    public static synchronized GSImageLoaderManager getInstance() {
        return sInstance;
    }

    /**
     * Asks the configuration for its loader on each request, so the loader it returns at that
     * moment handles the call.
     */
    public void loadImage(Context context, ImageView imageView, String url, boolean withSizeManagement, boolean withPlaceholder) {
        mConfiguration.getImageLoaderImpl().loadImage(context, imageView, url, withSizeManagement, withPlaceholder);
    }
}
