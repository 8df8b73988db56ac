package com.zensavo.modimageloader.contract;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads the image at a URL into a view (default implementation or a custom one).
 */
public interface GSImageLoader {

    void loadImage(Context context, ImageView imageView, String url, boolean withSizeManagement, boolean withPlaceholder);
}
