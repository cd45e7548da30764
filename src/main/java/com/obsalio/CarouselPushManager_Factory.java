/*
 * Dagger factory for CarouselPushManager. Each get() reads a Context and a NotificationHelper from
 * the stored providers and passes them to newInstance, which calls the constructor. create() only
 * stores the two providers in a new factory.
 */
package com.obsalio;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CarouselPushManager_Factory implements Factory<CarouselPushManager> {
  private final Provider<Context> contextProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  public CarouselPushManager_Factory(
      Provider<Context> contextProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    this.contextProvider = contextProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  @Override
  public CarouselPushManager get() {
    return newInstance(contextProvider.get(), notificationHelperProvider.get());
  }

  public static CarouselPushManager_Factory create(
      Provider<Context> contextProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    return new CarouselPushManager_Factory(contextProvider, notificationHelperProvider);
  }

  /**
   * The Context parameter is already typed and passes through unchanged; only the helper is cast
   * from Object.
   */
  public static CarouselPushManager newInstance(
      Context context, Object notificationHelper) {
    return new CarouselPushManager(context, (NotificationHelper) notificationHelper);
  }
}
