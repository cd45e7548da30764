/*
 * Declares how push images are loaded: a single image reports to a Glide RequestListener<Bitmap>,
 * and a list of carousel objects reports to one PushImageFetcher.AllCompletedListener.
 */
package com.obsalio;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;

import java.util.List;

/**
 * Loads the images a push names; the new code's names (load*, clearImages).
 */
interface ImageFetcher {
    void clearImages(String pushId);

    void loadLargeIcon(String url, RequestListener<Bitmap> listener);

    void loadBigPicture(String url, RequestListener<Bitmap> listener);

    void loadThumbnail(String url, RequestListener<Bitmap> listener);

    void fetchInAppMessagePicture(String url, RequestListener<Bitmap> listener);

    /**
     * One listener covers the whole list, not each image; the three list loaders share this shape.
     */
    void loadSliderImages(List<ObsalioCarouselObject> objectList, PushImageFetcher.AllCompletedListener listener);

    void loadCarouselImages(List<ObsalioCarouselObject> objectList, PushImageFetcher.AllCompletedListener listener);

    void loadProductDiscoveryImages(List<ObsalioCarouselObject> objectList, PushImageFetcher.AllCompletedListener listener);

    void fetch(String url, RequestListener<Bitmap> listener);
}
