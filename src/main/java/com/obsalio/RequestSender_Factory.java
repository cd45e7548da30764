/*
 * Builds RequestSender objects from a state manager provider and a network requester provider;
 * get() resolves both each time and hands them to newInstance, which calls the constructor.
 */
package com.obsalio;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RequestSender_Factory implements Factory<RequestSender> {
  private final Provider<StateManager> stateManagerProvider;

  private final Provider<NetworkRequester> networkRequesterProvider;

  public RequestSender_Factory(Provider<StateManager> stateManagerProvider,
                               Provider<NetworkRequester> networkRequesterProvider) {
    this.stateManagerProvider = stateManagerProvider;
    this.networkRequesterProvider = networkRequesterProvider;
  }

  @Override
  public RequestSender get() {
    return newInstance(stateManagerProvider.get(), networkRequesterProvider.get());
  }

  public static RequestSender_Factory create(Provider<StateManager> stateManagerProvider,
      Provider<NetworkRequester> networkRequesterProvider) {
    return new RequestSender_Factory(stateManagerProvider, networkRequesterProvider);
  }

  /**
   * Arguments arrive as Object and are cast in order, so swapping them compiles but throws
   * ClassCastException at this line.
   */
  public static RequestSender newInstance(Object stateManager, Object networkRequester) {
    return new RequestSender((StateManager) stateManager, (NetworkRequester) networkRequester);
  }
}
