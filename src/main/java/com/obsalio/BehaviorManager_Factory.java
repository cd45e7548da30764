/*
 * Dagger factory for BehaviorManager. Each get() call pulls a StateManager and a RequestSender
 * from the two stored providers and passes them to newInstance. newInstance casts the Object
 * arguments and calls the constructor, and create() just stores the providers in a new factory.
 */
package com.obsalio;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BehaviorManager_Factory implements Factory<BehaviorManager> {
  private final Provider<StateManager> stateManagerProvider;

  private final Provider<RequestSender> requestSenderProvider;

  public BehaviorManager_Factory(
      Provider<StateManager> stateManagerProvider,
      Provider<RequestSender> requestSenderProvider) {
    this.stateManagerProvider = stateManagerProvider;
    this.requestSenderProvider = requestSenderProvider;
  }

  @Override
  public BehaviorManager get() {
    return newInstance(stateManagerProvider.get(), requestSenderProvider.get());
  }

  public static BehaviorManager_Factory create(
      Provider<StateManager> stateManagerProvider,
      Provider<RequestSender> requestSenderProvider) {
    return new BehaviorManager_Factory(stateManagerProvider, requestSenderProvider);
  }

  /**
   * An argument that is not the expected type throws ClassCastException at the cast.
   */
  public static BehaviorManager newInstance(
      Object stateManager, Object requestSender) {
    return new BehaviorManager((StateManager) stateManager, (RequestSender) requestSender);
  }
}
