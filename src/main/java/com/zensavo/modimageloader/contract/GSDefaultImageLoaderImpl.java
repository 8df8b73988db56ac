/*
 * Each call tags the view with its URL and enqueues an OkHttp request. The body is decoded on the
 * callback thread, and the bitmap is then posted back to the view.
 */
package com.zensavo.modimageloader.contract;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Downloads the image with OkHttp and shows it as it is, once the view is still attached to the
 * same URL; the size options are left to custom implementations.
 */
public class GSDefaultImageLoaderImpl implements GSImageLoader {

    /**
     * One client serves all requests of this loader instance, so they share its connection pool.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public void loadImage(Context context, ImageView imageView, String url, boolean withSizeManagement, boolean withPlaceholder) {
        // The tag marks the latest URL requested for this view. A later call overwrites it, so an
        // older response that arrives last fails the check in the posted block and is dropped.
        imageView.setTag(url);
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.w(e, "Image not loaded: %s", url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (InputStream body = response.body().byteStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(body);
                    // post moves the view update onto the UI thread, because the OkHttp callback
                    // runs on a background thread.
                    imageView.post(() -> {
                        // decodeStream returns null for data it cannot decode, and in that case
                        // the view keeps its current image.
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Timber.w(e, "Image not loaded: %s", url);
                }
            }
        });
    }
}
