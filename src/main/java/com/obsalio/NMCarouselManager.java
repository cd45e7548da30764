/*
 * Renders expanded push notifications in three styles (slider, carousel and product discovery),
 * each as a RemoteViews layout attached to a NotificationCompat builder. Both public build methods
 * turn the Bundle into a push object through NotificationHelper, and the private build dispatches
 * on the style number. Each style wraps the index stored in the Bundle, loads images (through a
 * Glide listener or an AsyncTask), and wires NEXT, PREV, OPEN or ITEM broadcast PendingIntents
 * that carry the Bundle with a new index. notifyManager then posts the result. Builders passed to
 * the two-argument build are kept per notification id and reused by later single-argument builds.
 */
package com.obsalio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * As a Dagger singleton, one instance and therefore one notificationMap serve every push in the
 * component.
 */
@Singleton
class NMCarouselManager implements CarouselBuilder {

    /**
     * Builders keyed by notification id. Only the two-argument build adds entries, a later call
     * for the same id replaces the entry, and nothing here removes one.
     */
    private final Map<Integer, NotificationCompat.Builder> notificationMap;
    private final NotificationHelper notificationHelper;
    private final Context context;
    /**
     * Bundle key holding the item index that a render starts from; getCarouselActionPendingIntent
     * writes it and getCarouselCurrentStartIndex reads it.
     */
    static String KEY_CAROUSEL_PUSH_START_INDEX = "key.carousel.start.index";
    /**
     * Lowest valid index. Stored values below it wrap to the last item, and values at or past the
     * list size wrap back to it.
     */
    static int CAROUSEL_PUSH_START_INDEX = 0;

    @Inject
    public NMCarouselManager(Context context, NotificationHelper notificationHelper) {
        this.context = context;
        this.notificationHelper = notificationHelper;
        this.notificationMap = new LinkedHashMap<>();
    }

    /**
     * Reuses a builder cached for this id if one exists; otherwise NotificationHelper creates one,
     * and that builder is not stored in the map. A missing id reads as 0 from Bundle.getInt.
     */
    @Override
    public void build(Bundle pushData) {
        final int notificationId = pushData.getInt(NMNotificationHelper.KEY_NOTIFICATION_ID);
        final ObsalioPushObject pushObject = notificationHelper.createPushObjectFromBundle(pushData);
        if (pushObject == null) {
            return;
        }
        if (notificationMap.containsKey(notificationId)) {
            build(pushData, pushObject, notificationMap.get(notificationId));
        } else {
            build(pushData, pushObject, notificationHelper.createNotification(pushData, pushObject, notificationId));
        }
    }

    @Override
    public void build(Bundle pushData, NotificationCompat.Builder notificationBuilder) {
        final int notificationId = pushData.getInt(NMNotificationHelper.KEY_NOTIFICATION_ID);
        final ObsalioPushObject pushObject = notificationHelper.createPushObjectFromBundle(pushData);
        // When the Bundle yields no push object, the method returns before caching, so the
        // supplied builder is not remembered.
        if (pushObject == null) {
            return;
        }
        notificationMap.put(notificationId, notificationBuilder);
        build(pushData, pushObject, notificationBuilder);
    }

    /**
     * Any style value other than 2, 3 or 4 falls through the switch, so no notification is posted.
     */
    private void build(Bundle pushData, ObsalioPushObject pushObject, NotificationCompat.Builder notificationBuilder) {
        // 2: slider, 3: carousel, 4: product discovery
        switch (pushObject.getPushStyle().getPushStyle()) {
            case 2:
                applySliderPushStyle(pushData, pushObject, notificationBuilder);
                break;
            case 3:
                applyCarouselPushStyle(pushData, pushObject, notificationBuilder);
                break;
            case 4:
                applyProductDiscoveryPushStyle(pushData, pushObject, notificationBuilder);
                break;
        }
    }

    private void applySliderPushStyle(Bundle pushData, ObsalioPushObject pushObject, NotificationCompat.Builder notificationBuilder){
        final ObsalioPushStyle pushStyle = pushObject.getPushStyle();
        // Requires a non-empty carousel list: with no items the wrapped index is 0 and get throws
        // IndexOutOfBoundsException.
        int startIndex = getCarouselCurrentStartIndex(pushData, pushStyle);
        final int notificationId = pushData.getInt(NMNotificationHelper.KEY_NOTIFICATION_ID);
        final ObsalioCarouselObject currentCarouselObject = pushStyle.getCarouselObjects().get(startIndex);

        RemoteViews bigContentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.obsalio_slider_notification_item);
        bigContentView.setImageViewResource(R.id.ivAppIcon, PushUtils.getSmallIconId(context, pushStyle.getSmallIconName()));
        // An empty title falls back to the app name only below Android N; on N and later the
        // layout's own title text is left.
        if(!TextUtils.isEmpty(pushStyle.getContentTitle())){
            bigContentView.setTextViewText(R.id.tvTitle, pushStyle.getContentTitle());
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            bigContentView.setTextViewText(R.id.tvTitle, PushUtils.getAppName(context));
        }
        bigContentView.setTextViewText(R.id.tvContent, pushStyle.getContentText());
        // Each intent gets its own target index. With startIndex 2, NEXT carries 3, PREV carries 1
        // and OPEN carries 2. These values are not wrapped here: PREV from 0 carries -1, and the
        // next render wraps it to the last item.
        startIndex ++;
        bigContentView.setOnClickPendingIntent(R.id.ivNext, getCarouselActionPendingIntent(pushData, "com.obsalio.push.intent.carousel.NEXT", startIndex));
        startIndex = startIndex - 1 - 1;
        bigContentView.setOnClickPendingIntent(R.id.ivPrev, getCarouselActionPendingIntent(pushData, "com.obsalio.push.intent.carousel.PREV", startIndex));
        startIndex = startIndex + 1;
        bigContentView.setOnClickPendingIntent(R.id.ivImage, getCarouselActionPendingIntent(pushData, "com.obsalio.push.intent.carousel.OPEN", startIndex));
        // The notification is posted once the image load ends. If the download fails, it is shown
        // or updated without the image.
        GlideUtil.downloadImageWithListener(context, currentCarouselObject.getPicturePath(), new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                notifyManager(bigContentView, notificationBuilder, notificationId);
                // Returning false lets Glide go on with its normal handling of the target once the
                // notification has been posted.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                bigContentView.setImageViewBitmap(R.id.ivImage, resource);
                notifyManager(bigContentView, notificationBuilder, notificationId);
                return false;
            }
        });
    }

    /**
     * Shows the current item beside the one after it. The index sits in a one-element array so the
     * anonymous AsyncTask can change it.
     */
    private void applyCarouselPushStyle(Bundle pushData, ObsalioPushObject pushObject, NotificationCompat.Builder notificationBuilder){
        final ObsalioPushStyle pushStyle = pushObject.getPushStyle();
        final int[] startIndex = {getCarouselCurrentStartIndex(pushData, pushStyle)};
        final int notificationId = pushData.getInt(NMNotificationHelper.KEY_NOTIFICATION_ID);
        final ObsalioCarouselObject currentCarouselObject = pushStyle.getCarouselObjects().get(startIndex[0]);

        final RemoteViews bigContentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.obsalio_carousel_notification_item);

        // The next item wraps to the first: with 4 items and start 3, nextIndex is (3 + 1) % 4 =
        // 0. With a single item, both slots show the same item.
        final int nextIndex = (startIndex[0] + 1) % pushStyle.getCarouselObjects().size();
        final ObsalioCarouselObject nextCarouselObject = pushStyle.getCarouselObjects().get(nextIndex);

        // Both images load one after the other in doInBackground; onPostExecute then fills the
        // views and posts on the main thread, so the notification appears only after both loads
        // finish.
        new AsyncTask<Void, Void, ArrayList<Bitmap>>() {
            @Override
            protected ArrayList<Bitmap> doInBackground(Void... voids) {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                Bitmap currentBitmap = GlideUtil.loadImageBitmap(context, currentCarouselObject.getPicturePath(), PushImageFetcher.CAROUSEL_PICTURE_WIDTH, PushImageFetcher.CAROUSEL_PICTURE_HEIGHT);
                Bitmap nextBitmap = GlideUtil.loadImageBitmap(context, pushStyle.getCarouselObjects().get(nextIndex).getPicturePath(), PushImageFetcher.CAROUSEL_PICTURE_WIDTH, PushImageFetcher.CAROUSEL_PICTURE_HEIGHT);
                bitmaps.add(currentBitmap);
                bitmaps.add(nextBitmap);
                return bitmaps;
            }

            @Override
            protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
                super.onPostExecute(bitmaps);
                bigContentView.setImageViewBitmap(R.id.ivImageCurrent, bitmaps.get(0));
                if (!TextUtils.isEmpty(currentCarouselObject.getContextTitle())) {
                    bigContentView.setTextViewText(R.id.tvTitleCurrent, currentCarouselObject.getContextTitle());
                }
                if (!TextUtils.isEmpty(currentCarouselObject.getContextText())) {
                    bigContentView.setTextViewText(R.id.tvContentCurrent, currentCarouselObject.getContextText());
                }
                bigContentView.setImageViewBitmap(R.id.ivImageNext, bitmaps.get(1));
                if (!TextUtils.isEmpty(nextCarouselObject.getContextTitle())) {
                    bigContentView.setTextViewText(R.id.tvTitleNext, nextCarouselObject.getContextTitle());
                }
                if (!TextUtils.isEmpty(nextCarouselObject.getContextText())) {
                    bigContentView.setTextViewText(R.id.tvContentNext, nextCarouselObject.getContextText());
                }
                // NEXT and PREV get start + 1 and start - 1 without wrapping, and the current
                // image opens at start. The second image opens at the already wrapped nextIndex.
                startIndex[0]++;
                bigContentView.setOnClickPendingIntent(R.id.ivNext, getCarouselActionPendingIntent(pushData, "com.obsalio.push.intent.carousel.NEXT", startIndex[0]));
                startIndex[0]--;
                startIndex[0]--;
                bigContentView.setOnClickPendingIntent(R.id.ivPrev, getCarouselActionPendingIntent(pushData, "com.obsalio.push.intent.carousel.PREV", startIndex[0]));
                startIndex[0]++;
                bigContentView.setOnClickPendingIntent(R.id.ivImageCurrent, getCarouselActionPendingIntent(pushData, "com.obsalio.push.intent.carousel.OPEN", startIndex[0]));
                bigContentView.setOnClickPendingIntent(R.id.ivImageNext, getCarouselActionPendingIntent(pushData, "com.obsalio.push.intent.carousel.OPEN", nextIndex));

                notifyManager(bigContentView, notificationBuilder, notificationId);
                // Clearing empties only the list; the bitmaps stay referenced by the RemoteViews
                // they were set on.
                bitmaps.clear();
            }
        }.execute();
    }

    /**
     * Lays out up to six thumbnails in the glThumps container, plus a detail area (image, title,
     * text and buy button) for the item at the wrapped start index.
     */
    private void applyProductDiscoveryPushStyle(Bundle pushData, ObsalioPushObject pushObject, NotificationCompat.Builder notificationBuilder){
        final ObsalioPushStyle pushStyle = pushObject.getPushStyle();
        final int currentCarouselStartIndex = getCarouselCurrentStartIndex(pushData, pushStyle);
        final int notificationId = pushData.getInt(NMNotificationHelper.KEY_NOTIFICATION_ID);

        RemoteViews bigContentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.obsalio_product_discovery_notification_item);
        // Empties the container so the thumbnails added in onPostExecute are its only children.
        bigContentView.removeAllViews(R.id.glThumps);

        // Caps the count at six. With 9 items, only indexes 0 to 5 are loaded and shown.
        final int size = pushStyle.getCarouselObjects().size() >= 6 ? 6 : pushStyle.getCarouselObjects().size();
        new AsyncTask<Void, Void, ArrayList<Bitmap>>() {
            @Override
            protected ArrayList<Bitmap> doInBackground(Void... voids) {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                for(int i = 0; i < size; i++){
                    Bitmap bitmap = GlideUtil.loadImageBitmap(context, pushStyle.getCarouselObjects().get(i).getPicturePath(), PushImageFetcher.PRODUCT_DISCOVERY_PICTURE_WIDTH, PushImageFetcher.PRODUCT_DISCOVERY_PICTURE_HEIGHT);
                    bitmaps.add(bitmap);
                }
                return bitmaps;
            }

            @Override
            protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
                super.onPostExecute(bitmaps);
                for(int i = 0; i < size; i++) {
                    final ObsalioCarouselObject currentCarouselObject = pushStyle.getCarouselObjects().get(i);
                    // Because the start index can lie past the capped count (for example 7 of 9
                    // items), sometimes no thumbnail is selected and the detail area keeps its
                    // layout defaults.
                    if (i == currentCarouselStartIndex) {
                        // A failed load leaves a null entry; the layout's own image then stays in
                        // place.
                        if (bitmaps.get(i) != null) {
                            bigContentView.setImageViewBitmap(R.id.ivImage, bitmaps.get(i));
                        }
                        if (!TextUtils.isEmpty(currentCarouselObject.getContextTitle())) {
                            bigContentView.setTextViewText(R.id.tvTitle, currentCarouselObject.getContextTitle());
                        }
                        if (!TextUtils.isEmpty(currentCarouselObject.getContextText())) {
                            bigContentView.setTextViewText(R.id.tvContent, currentCarouselObject.getContextText());
                        }
                        if (!TextUtils.isEmpty(currentCarouselObject.getButtonText())) {
                            bigContentView.setTextViewText(R.id.tvBuy, currentCarouselObject.getButtonText());
                        }
                        if (!TextUtils.isEmpty(currentCarouselObject.getButtonBackgroundColor())) {
                            // Color.parseColor throws IllegalArgumentException on a colour string
                            // it cannot parse; the button then keeps its own background.
                            try {
                                bigContentView.setInt(R.id.tvBuy, "setBackgroundColor", Color.parseColor(currentCarouselObject.getButtonBackgroundColor()));
                            } catch (IllegalArgumentException e) {
                            }
                        }
                        // Both the large image and the buy area open the selected item.
                        bigContentView.setOnClickPendingIntent(R.id.ivImage, getCarouselActionPendingIntent(pushData, "com.obsalio.push.intent.carousel.OPEN", i));
                        bigContentView.setOnClickPendingIntent(R.id.rlBuy, getCarouselActionPendingIntent(pushData, "com.obsalio.push.intent.carousel.OPEN", i));

                        // Thumbnails are added in index order, so position in the container
                        // matches the item index.
                        bigContentView.addView(R.id.glThumps, createProductDiscoveryThumpItem(pushData, bitmaps.get(i), i, true));
                    } else {
                        bigContentView.addView(R.id.glThumps, createProductDiscoveryThumpItem(pushData, bitmaps.get(i), i, false));
                    }
                }
                notifyManager(bigContentView, notificationBuilder, notificationId);
                bitmaps.clear();
            }
        }.execute();
    }

    /**
     * Builds one thumbnail. The selected one gets coloured corner blocks and the others get
     * transparent ones, and a tap sends ITEM with that thumbnail's index.
     */
    private RemoteViews createProductDiscoveryThumpItem(Bundle pushData, Bitmap bitmap, int index, boolean isSelected){
        final RemoteViews thumpContentView = new RemoteViews(context.getPackageName(), R.layout.obsalio_product_discovery_notification_thump_item);
        if(isSelected){
            thumpContentView.setInt(R.id.flLeftCorner, "setBackgroundColor", Color.parseColor("#C1C1C1"));
            thumpContentView.setInt(R.id.flRightCorner, "setBackgroundColor", Color.parseColor("#C1C1C1"));
        }else{
            thumpContentView.setInt(R.id.flLeftCorner, "setBackgroundColor", Color.TRANSPARENT);
            thumpContentView.setInt(R.id.flRightCorner, "setBackgroundColor", Color.TRANSPARENT);
        }

        // A null bitmap leaves the thumbnail layout's default image.
        if(bitmap != null) {
            thumpContentView.setImageViewBitmap(R.id.ivItemImage, bitmap);
        }

        thumpContentView.setOnClickPendingIntent(R.id.ivItemImage, getCarouselActionPendingIntent(pushData, "com.obsalio.push.intent.carousel.ITEM", index));
        return thumpContentView;
    }

    /**
     * Wraps instead of clamping. With 5 items, -1 becomes 4 and 5 becomes 0; anything further out,
     * such as -3 or 9, goes to the same two ends. A missing key reads as 0.
     */
    private int getCarouselCurrentStartIndex(Bundle pushData, ObsalioPushStyle pushStyle){
        int currentStartIndex = pushData.getInt(KEY_CAROUSEL_PUSH_START_INDEX);
        if(currentStartIndex < CAROUSEL_PUSH_START_INDEX){
            currentStartIndex = pushStyle.getCarouselObjects().size() - 1;
        }else if(currentStartIndex >= pushStyle.getCarouselObjects().size()){
            currentStartIndex = CAROUSEL_PUSH_START_INDEX;
        }
        return currentStartIndex;
    }

    /**
     * Writes the index into the shared pushData before copying it, so each intent keeps its own
     * index but pushData is left holding the last one written. Calls in a render therefore each
     * set their index just before use. The random request code keeps PendingIntents with the same
     * action apart, because FLAG_UPDATE_CURRENT would otherwise merge them and overwrite their
     * extras.
     */
    private  PendingIntent getCarouselActionPendingIntent(Bundle pushData, String action, int currentStartIndex) {
        Intent carouselIntent = new Intent(action);
        pushData.putInt(KEY_CAROUSEL_PUSH_START_INDEX, currentStartIndex);
        carouselIntent.putExtras(pushData);
        // Limits the broadcast to receivers in this app's package.
        carouselIntent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, new Random().nextInt(), carouselIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * For a notification that is already showing, setOnlyAlertOnce stops each redraw from sounding
     * again. The flag stays on the builder, which may be cached, for later builds. The expanded
     * view is set on the built Notification, after build().
     */
    private void notifyManager(RemoteViews bigContentView, NotificationCompat.Builder notificationBuilder, int notificationId) {
        if (notificationHelper.isNotificationActive(notificationId)){
            notificationBuilder.setOnlyAlertOnce(true);
        }
        Notification notification = notificationBuilder.build();
        notification.bigContentView = bigContentView;
        notificationHelper.notifyNotification(notificationId, notification);
    }
}
