/*
 * Downloads notification and in-app images through GlideUtil and clears Glide's caches.
 * Single-image loads funnel into fetch, which hands the URL and the caller's Glide RequestListener
 * straight through. List loads walk the carousel objects one at a time through fetchFull, dropping
 * items whose picture fails to load, and signal the AllCompletedListener once the walk reaches the
 * end. The injected Context is the only instance state and backs every Glide call.
 */
package com.obsalio;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class PushImageFetcher implements ImageFetcher {

    @VisibleForTesting
    static final int LARGE_ICON_SIZE = 40;

    @VisibleForTesting
    static final int BIG_PICTURE_WIDTH = 344;

    @VisibleForTesting
    static final int BIG_PICTURE_HEIGHT = 192;

    @VisibleForTesting
    static final int CAROUSEL_PICTURE_WIDTH = 206;

    @VisibleForTesting
    static final int CAROUSEL_PICTURE_HEIGHT = 192;

    @VisibleForTesting
    static final int PRODUCT_DISCOVERY_PICTURE_WIDTH = 172;

    @VisibleForTesting
    static final int PRODUCT_DISCOVERY_PICTURE_HEIGHT = 256;

    private final Context context;

    @Inject
    PushImageFetcher(Context context) {
        this.context = context;
    }

    /**
     * Fired once per list load, after each item has either loaded or been removed from the list.
     */
    interface AllCompletedListener {
        void onCompleted();
    }

    @Override
    public void clearImages(String pushId) {
        // Memory must be cleared on the main thread (taps are handled off it), while disk clearing
        // runs in the background because Glide forbids it on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> Glide.get(context).clearMemory());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Glide.get(context).clearDiskCache();
                return null;
            }
        }.execute();
    }

    @Override
    public void loadLargeIcon(String url, RequestListener<Bitmap> listener) {
        // The four single-image loaders differ only in name; each goes to fetch with its listener
        // unchanged.
        fetch(url, listener);
    }

    @Override
    public void loadBigPicture(String url, RequestListener<Bitmap> listener) {
        fetch(url, listener);
    }

    @Override
    public void loadThumbnail(String url, RequestListener<Bitmap> listener) {
        fetch(url, listener);
    }

    @Override
    public void fetchInAppMessagePicture(String url, RequestListener<Bitmap> listener) {
        fetch(url, listener);
    }

    @Override
    public void loadSliderImages(List<ObsalioCarouselObject> objectList, AllCompletedListener listener) {
        // Slider, carousel and product discovery lists share one sequential walk starting at index
        // 0; the list passed in is edited in place, so afterwards it holds only the items that
        // loaded.
        fetchFull(context, objectList, listener, 0);
    }

    @Override
    public void loadCarouselImages(List<ObsalioCarouselObject> objectList, AllCompletedListener listener) {
        fetchFull(context, objectList, listener, 0);
    }

    @Override
    public void loadProductDiscoveryImages(List<ObsalioCarouselObject> objectList, AllCompletedListener listener) {
        fetchFull(context, objectList, listener, 0);
    }

    @Override
    public void fetch(String url, RequestListener<Bitmap> listener) {
        GlideUtil.downloadImageWithListener(context, url, listener);
    }

    /**
     * Downloads one item per call and recurses from the Glide callback, so at most one download of
     * the list is in flight and items load in list order.
     */
    private void fetchFull(final Context context, final List<ObsalioCarouselObject> carouselObjects, final AllCompletedListener listener, final int position) {
        // Also covers an empty list, which completes at once without any download.
        if (position >= carouselObjects.size()) {
            listener.onCompleted();
            return;
        }

        GlideUtil.downloadImageWithListener(context, carouselObjects.get(position).getPicturePath(),
                new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Removing the failed item shifts the next one into this index, so the
                        // walk retries the same position instead of advancing; for A, B, C with B
                        // failing, the list becomes A, C and C is loaded at index 1.
                        carouselObjects.remove(position);
                        fetchFull(context, carouselObjects, listener, position);
                        // Returning false leaves Glide to finish its normal handling of the
                        // failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Success keeps the item and moves on to the next index.
                        fetchFull(context, carouselObjects, listener, position + 1);
                        return false;
                    }
                });
    }

    /**
     * Converts a dp count to pixels with the display density, truncating to an int; 40 at density
     * 2.5 gives 100.
     */
    private int getPixelValueOfDpi(int dpi) {
        Resources resources = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, resources.getDisplayMetrics());
    }
}
