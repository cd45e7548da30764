/*
 * Builds notifications from a push Bundle, parses the Bundle into a push object, posts
 * notifications by id, and tracks whether each id is active.
 */
package com.obsalio;

import android.app.Notification;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

interface NotificationHelper {

	NotificationCompat.Builder createNotification(Bundle bundle, ObsalioPushObject pushObject, int notificationId);

	ObsalioPushObject createPushObjectFromBundle(Bundle bundle);

	void notifyNotification(int notificationId, Notification notification);

	boolean isNotificationActive(int notificationId);

	void setNotificationState(int notificationId, boolean isActive);

}
