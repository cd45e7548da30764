/*
 * Builds from push data, with or without a caller-supplied notification builder.
 */
package com.obsalio;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

interface CarouselBuilder {
    void build(Bundle pushData);
    void build(Bundle pushData, NotificationCompat.Builder notificationBuilder);
}
