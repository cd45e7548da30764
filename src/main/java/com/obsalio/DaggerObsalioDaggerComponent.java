/*
 * Wires the SDK's object graph and hands it to services, receivers, activities and the token
 * registrars. The builder takes the required module. initialize() then links every provider, each
 * wrapped in DoubleCheck. No object exists until a provider's get() is first called, so the first
 * injection or accessor call builds that object and its dependencies, and later calls return the
 * cached instances. The public inject(...) methods pass each target to a private helper that sets
 * its fields from those cached providers. The accessor methods return the same shared instances
 * directly.
 */
package com.obsalio;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Component for the Obsalio SDK. All bindings are built once in initialize() and wrapped in
 * DoubleCheck, so each provider returns the same instance for the life of this component.
 */
final class DaggerObsalioDaggerComponent implements ObsalioDaggerComponent {
  /**
   * Where an interface is bound there are two fields: the concrete provider, such as
   * sharedPreferencesStorageProvider, and the module-backed interface provider built from it, such
   * as provideStorageProvider. Each field is assigned once, in initialize(), and never again.
   */
  private Provider<ActionManager> actionManagerProvider;

  private Provider<BehaviorManager> behaviorManagerProvider;

  private Provider<CarouselPushManager> carouselPushManagerProvider;

  private Provider<FBTokenRegistrar> fBTokenRegistrarProvider;

  private Provider<GMSLocationManager> gMSLocationManagerProvider;

  private Provider<HMSLocationManager> hMSLocationManagerProvider;

  private Provider<HMSTokenRegistrar> hMSTokenRegistrarProvider;

  private Provider<InAppMessageManager> inAppMessageManagerProvider;

  private Provider<ObsalioNotificationHelper> obsalioNotificationHelperProvider;

  private Provider<Obsalio> obsalioProvider;

  private Provider<NetworkManager> networkManagerProvider;

  private Provider<ActionPerformer> provideActionPerformerProvider;

  private Provider<CarouselBuilder> provideCarouselBuilderProvider;

  private Provider<Context> provideContextProvider;

  private Provider<Gson> provideGsonForStorageProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<InAppMessageProvider> provideInAppMessageProvider;

  private Provider<LocationManager> provideLocationManagerProvider;

  private Provider<NetworkRequester> provideNetworkManagerProvider;

  private Provider<NetworkManager.OnNetworkResponseListener> provideNetworkResponseListenerProvider;

  private Provider<PersistenceAdapter> providePersistenceAdapterProvider;

  private Provider<EventSender> provideRequestSenderProvider;

  private Provider<Storage> provideStorageProvider;

  private Provider<NetworkAdapter> provideVolleyNetworkAdapterProvider;

  private Provider<ImageFetcher> providesImageFetcherProvider;

  private Provider<NMTokenRegistrar> providesNMTokenRegistrarProvider;

  private Provider<NotificationHelper> providesNotificationHelperProvider;

  private Provider<PushImageFetcher> pushImageFetcherProvider;

  private Provider<PushManager> pushManagerProvider;

  private Provider<RequestSender> requestSenderProvider;

  private Provider<SQLitePersistenceAdapter> sQLitePersistenceAdapterProvider;

  private Provider<SharedPreferencesStorage> sharedPreferencesStorageProvider;

  private Provider<StateManager> stateManagerProvider;

  private Provider<VolleyNetworkAdapter> volleyNetworkAdapterProvider;

  /**
   * Private, so the only route in is Builder.build(), which has already checked that the module is
   * non-null.
   */
  private DaggerObsalioDaggerComponent(ObsalioDaggerModule obsalioDaggerModuleParam) {
    initialize(obsalioDaggerModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The steps must stay in this order: each factory receives the provider field's current value,
   * so a factory created before the field it depends on would hold null and fail when first asked
   * for an instance.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ObsalioDaggerModule obsalioDaggerModuleParam) {
    // The context comes first because nearly every later factory takes it, either directly or
    // through StateManager.
    this.provideContextProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideContextFactory.create(obsalioDaggerModuleParam));
    this.sharedPreferencesStorageProvider = DoubleCheck.provider(SharedPreferencesStorage_Factory.create(provideContextProvider));
    // The module method receives the SharedPreferencesStorage provider and produces the Storage
    // binding that StateManager uses.
    this.provideStorageProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideStorageFactory.create(obsalioDaggerModuleParam, sharedPreferencesStorageProvider));
    this.provideGsonProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideGsonFactory.create(obsalioDaggerModuleParam));
    // StateManager gets the general Gson, not the storage one created on the next line.
    this.stateManagerProvider = DoubleCheck.provider(StateManager_Factory.create(provideContextProvider, provideStorageProvider, provideGsonProvider));
    // There are two separately cached Gson bindings: only the SQLite adapter receives this storage
    // instance, and every other consumer here gets provideGsonProvider.
    this.provideGsonForStorageProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideGsonForStorageFactory.create(obsalioDaggerModuleParam));
    this.sQLitePersistenceAdapterProvider = DoubleCheck.provider(SQLitePersistenceAdapter_Factory.create(provideContextProvider, provideGsonForStorageProvider));
    this.providePersistenceAdapterProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvidePersistenceAdapterFactory.create(obsalioDaggerModuleParam, sQLitePersistenceAdapterProvider));
    this.volleyNetworkAdapterProvider = DoubleCheck.provider(VolleyNetworkAdapter_Factory.create(provideContextProvider));
    this.provideVolleyNetworkAdapterProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideVolleyNetworkAdapterFactory.create(obsalioDaggerModuleParam, volleyNetworkAdapterProvider));
    // Obsalio is created here only so the network response listener can be derived from it.
    // obsalio() returns this same instance.
    this.obsalioProvider = DoubleCheck.provider(Obsalio_Factory.create(provideContextProvider));
    // NetworkManager receives the listener through this provider, so building NetworkManager also
    // builds the Obsalio instance.
    this.provideNetworkResponseListenerProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideNetworkResponseListenerFactory.create(obsalioDaggerModuleParam, obsalioProvider));
    // NetworkManager combines the persistence and network bindings with StateManager, the general
    // Gson and the response listener, so its first get() builds all of them.
    this.networkManagerProvider = DoubleCheck.provider(NetworkManager_Factory.create(provideContextProvider, providePersistenceAdapterProvider, provideVolleyNetworkAdapterProvider, stateManagerProvider, provideGsonProvider, provideNetworkResponseListenerProvider));
    this.provideNetworkManagerProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideNetworkManagerFactory.create(obsalioDaggerModuleParam, networkManagerProvider));
    // RequestSender receives the NetworkRequester binding, not the concrete NetworkManager
    // provider.
    this.requestSenderProvider = DoubleCheck.provider(RequestSender_Factory.create(stateManagerProvider, provideNetworkManagerProvider));
    this.provideRequestSenderProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideRequestSenderFactory.create(obsalioDaggerModuleParam, requestSenderProvider));
    // ActionManager sends through the EventSender binding, which the module derives from the
    // cached RequestSender provider.
    this.actionManagerProvider = DoubleCheck.provider(ActionManager_Factory.create(stateManagerProvider, provideRequestSenderProvider));
    this.provideActionPerformerProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideActionPerformerFactory.create(obsalioDaggerModuleParam, actionManagerProvider));
    this.pushImageFetcherProvider = DoubleCheck.provider(PushImageFetcher_Factory.create(provideContextProvider));
    this.providesImageFetcherProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvidesImageFetcherFactory.create(obsalioDaggerModuleParam, pushImageFetcherProvider));
    // InAppMessageManager takes the concrete requestSenderProvider, while ActionManager takes the
    // EventSender binding; both trace back to the same cached RequestSender provider.
    this.inAppMessageManagerProvider = DoubleCheck.provider(InAppMessageManager_Factory.create(provideActionPerformerProvider, requestSenderProvider, stateManagerProvider, providesImageFetcherProvider, provideGsonProvider));
    this.provideInAppMessageProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideInAppMessageProviderFactory.create(obsalioDaggerModuleParam, inAppMessageManagerProvider));
    this.obsalioNotificationHelperProvider = DoubleCheck.provider(ObsalioNotificationHelper_Factory.create(provideContextProvider, stateManagerProvider, provideGsonProvider));
    this.providesNotificationHelperProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvidesNotificationHelperFactory.create(obsalioDaggerModuleParam, obsalioNotificationHelperProvider));
    // The carousel manager takes the NotificationHelper binding, so it shares one helper with the
    // push receiver and banner job.
    this.carouselPushManagerProvider = DoubleCheck.provider(CarouselPushManager_Factory.create(provideContextProvider, providesNotificationHelperProvider));
    this.provideCarouselBuilderProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideCarouselBuilderFactory.create(obsalioDaggerModuleParam, carouselPushManagerProvider));
    // PushManager draws on seven bindings; building it also builds StateManager, the request
    // chain, the in-app manager, the carousel builder, the image fetcher and the notification
    // helper.
    this.pushManagerProvider = DoubleCheck.provider(PushManager_Factory.create(stateManagerProvider, provideActionPerformerProvider, requestSenderProvider, provideInAppMessageProvider, provideCarouselBuilderProvider, providesImageFetcherProvider, providesNotificationHelperProvider));
    this.hMSTokenRegistrarProvider = DoubleCheck.provider(HMSTokenRegistrar_Factory.create(stateManagerProvider, pushManagerProvider, stateManagerProvider, pushManagerProvider));
    // StateManager and PushManager are each passed twice because FBTokenRegistrar takes them both
    // in its @Inject constructor and in its @Inject fields.
    this.fBTokenRegistrarProvider = DoubleCheck.provider(FBTokenRegistrar_Factory.create(stateManagerProvider, pushManagerProvider, stateManagerProvider, pushManagerProvider));
    // The module receives both registrar providers and returns the NMTokenRegistrar. Neither
    // concrete registrar is built until something calls get() on it.
    this.providesNMTokenRegistrarProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvidesNMTokenRegistrarFactory.create(obsalioDaggerModuleParam, hMSTokenRegistrarProvider, fBTokenRegistrarProvider));
    this.gMSLocationManagerProvider = DoubleCheck.provider(GMSLocationManager_Factory.create(provideContextProvider, stateManagerProvider, provideRequestSenderProvider));
    this.hMSLocationManagerProvider = DoubleCheck.provider(HMSLocationManager_Factory.create(provideContextProvider, stateManagerProvider, provideRequestSenderProvider));
    // The module receives the context and both location managers' providers, so the GMS/HMS choice
    // is made inside the module method.
    this.provideLocationManagerProvider = DoubleCheck.provider(ObsalioDaggerModule_ProvideLocationManagerFactory.create(obsalioDaggerModuleParam, provideContextProvider, gMSLocationManagerProvider, hMSLocationManagerProvider));
    // BehaviorManager uses the concrete RequestSender, the same cached instance that the web-view
    // activities receive.
    this.behaviorManagerProvider = DoubleCheck.provider(BehaviorManager_Factory.create(stateManagerProvider, requestSenderProvider));
  }

  /**
   * Each public inject(...) hands its target to a private helper. That helper's get() calls may
   * build large parts of the graph on first use.
   */
  @Override
  public void inject(ObsalioFirebaseService obsalioFirebaseService) {
    injectObsalioFirebaseService(obsalioFirebaseService);
  }

  @Override
  public void inject(ObsalioHMService obsalioHMService) {
    injectObsalioHMService(obsalioHMService);
  }

  @Override
  public void inject(HMSTokenRegistrar hMSTokenRegistrar) {
    injectHMSTokenRegistrar(hMSTokenRegistrar);
  }

  @Override
  public void inject(FBTokenRegistrar fBTokenRegistrar) {
    injectFBTokenRegistrar(fBTokenRegistrar);
  }

  @Override
  public void inject(NMTokenRegisterJobService nMTokenRegisterJobService) {
    injectNMTokenRegisterJobService(nMTokenRegisterJobService);
  }

  @Override
  public void inject(NMTokenRegisterService nMTokenRegisterService) {
    injectNMTokenRegisterService(nMTokenRegisterService);
  }

  @Override
  public void inject(ObsalioBannerJobService obsalioBannerJobService) {
    injectObsalioBannerJobService(obsalioBannerJobService);
  }

  @Override
  public void inject(ObsalioGeofenceService obsalioGeofenceService) {
    injectObsalioGeofenceService(obsalioGeofenceService);
  }

  @Override
  public void inject(ObsalioGeofenceReceiver obsalioGeofenceReceiver) {
    injectObsalioGeofenceReceiver(obsalioGeofenceReceiver);
  }

  /**
   * No provider is touched, so injecting this receiver never builds any dependency.
   */
  @Override
  public void inject(ObsalioInAppMessageBroadcastReceiver obsalioInAppMessageBroadcastReceiver) {
    // This class has no dependencies.
  }

  @Override
  public void inject(ObsalioPushBroadcastReceiver obsalioPushBroadcastReceiver) {
    injectObsalioPushBroadcastReceiver(obsalioPushBroadcastReceiver);
  }

  @Override
  public void inject(ObsalioReceiverLocationMode obsalioReceiverLocationMode) {
    injectObsalioReceiverLocationMode(obsalioReceiverLocationMode);
  }

  @Override
  public void inject(ObsalioReceiverLocationProvider obsalioReceiverLocationProvider) {
    injectObsalioReceiverLocationProvider(obsalioReceiverLocationProvider);
  }

  @Override
  public void inject(ObsalioBootReceiver obsalioBootReceiver) {
    injectObsalioBootReceiver(obsalioBootReceiver);
  }

  @Override
  public void inject(ObsalioActivityWebView obsalioActivityWebView) {
    injectObsalioActivityWebView(obsalioActivityWebView);
  }

  @Override
  public void inject(ObsalioActivityWebViewPopup obsalioActivityWebViewPopup) {
    injectObsalioActivityWebViewPopup(obsalioActivityWebViewPopup);
  }

  @Override
  public void inject(ObsalioActivityWebViewFullScreen obsalioActivityWebViewFullScreen) {
    injectObsalioActivityWebViewFullScreen(obsalioActivityWebViewFullScreen);
  }

  @Override
  public void inject(ObsalioBehaviorBroadcastReceiver obsalioBehaviorBroadcastReceiver) {
    injectObsalioBehaviorBroadcastReceiver(obsalioBehaviorBroadcastReceiver);
  }

  /**
   * Each accessor returns the component-wide cached instance and builds it, with its dependencies,
   * only on the first call.
   */
  @Override
  public Context context() {
    return provideContextProvider.get();
  }

  @Override
  public Obsalio obsalio() {
    return obsalioProvider.get();
  }

  @Override
  public StateManager stateManager() {
    return stateManagerProvider.get();
  }

  @Override
  public NetworkManager networkManager() {
    return networkManagerProvider.get();
  }

  @Override
  public PushManager pushManager() {
    return pushManagerProvider.get();
  }

  @Override
  public RequestSender requestSender() {
    return requestSenderProvider.get();
  }

  @Override
  public ActionManager actionManager() {
    return actionManagerProvider.get();
  }

  @Override
  public LocationManager locationManager() {
    // Returns the module's LocationManager binding, not either concrete manager.
    return provideLocationManagerProvider.get();
  }

  @Override
  public InAppMessageManager inAppMessageManager() {
    return inAppMessageManagerProvider.get();
  }

  @Override
  public BehaviorManager behaviorManager() {
    return behaviorManagerProvider.get();
  }

  /**
   * Example: if this runs first, pushManagerProvider.get() builds the context, storage, Gson,
   * StateManager, the request chain and the notification helpers; the following
   * stateManagerProvider.get() then returns the StateManager already built.
   */
  private ObsalioFirebaseService injectObsalioFirebaseService(
      ObsalioFirebaseService instance) {
    ObsalioFirebaseService_MembersInjector.injectPushManager(instance, pushManagerProvider.get());
    ObsalioFirebaseService_MembersInjector.injectStateManager(instance, stateManagerProvider.get());
    return instance;
  }

  private ObsalioHMService injectObsalioHMService(ObsalioHMService instance) {
    ObsalioHMService_MembersInjector.injectPushManager(instance, pushManagerProvider.get());
    ObsalioHMService_MembersInjector.injectStateManager(instance, stateManagerProvider.get());
    return instance;
  }

  /**
   * Fields are reassigned from the same cached providers, so a registrar built through its
   * constructor ends up holding identical instances.
   */
  private HMSTokenRegistrar injectHMSTokenRegistrar(HMSTokenRegistrar instance) {
    HMSTokenRegistrar_MembersInjector.injectStateManager(instance, stateManagerProvider.get());
    HMSTokenRegistrar_MembersInjector.injectPushManager(instance, pushManagerProvider.get());
    return instance;
  }

  /**
   * FBTokenRegistrar calls this on itself at the start of each job or intent, before reading its
   * fields.
   */
  private FBTokenRegistrar injectFBTokenRegistrar(FBTokenRegistrar instance) {
    FBTokenRegistrar_MembersInjector.injectStateManager(instance, stateManagerProvider.get());
    FBTokenRegistrar_MembersInjector.injectPushManager(instance, pushManagerProvider.get());
    return instance;
  }

  private NMTokenRegisterJobService injectNMTokenRegisterJobService(
      NMTokenRegisterJobService instance) {
    // The job service receives whichever registrar the module's NMTokenRegistrar binding chose.
    NMTokenRegisterJobService_MembersInjector.injectNmTokenRegistrar(instance, providesNMTokenRegistrarProvider.get());
    return instance;
  }

  private NMTokenRegisterService injectNMTokenRegisterService(NMTokenRegisterService instance) {
    NMTokenRegisterService_MembersInjector.injectNmTokenRegistrar(instance, providesNMTokenRegistrarProvider.get());
    return instance;
  }

  private ObsalioBannerJobService injectObsalioBannerJobService(ObsalioBannerJobService instance) {
    ObsalioBannerJobService_MembersInjector.injectPushManager(instance, pushManagerProvider.get());
    // The helper is the module's NotificationHelper binding, the same instance the carousel
    // builder uses.
    ObsalioBannerJobService_MembersInjector.injectHelper(instance, providesNotificationHelperProvider.get());
    return instance;
  }

  private ObsalioGeofenceService injectObsalioGeofenceService(ObsalioGeofenceService instance) {
    ObsalioGeofenceService_MembersInjector.injectLocationManager(instance, provideLocationManagerProvider.get());
    return instance;
  }

  private ObsalioGeofenceReceiver injectObsalioGeofenceReceiver(
      ObsalioGeofenceReceiver instance) {
    ObsalioGeofenceReceiver_MembersInjector.injectLocationManager(instance, provideLocationManagerProvider.get());
    return instance;
  }

  private ObsalioPushBroadcastReceiver injectObsalioPushBroadcastReceiver(
      ObsalioPushBroadcastReceiver instance) {
    ObsalioPushBroadcastReceiver_MembersInjector.injectPushManager(instance, pushManagerProvider.get());
    // The carousel builder and notification helper are the module bindings, which share one cached
    // NotificationHelper.
    ObsalioPushBroadcastReceiver_MembersInjector.injectCarouselBuilder(instance, provideCarouselBuilderProvider.get());
    ObsalioPushBroadcastReceiver_MembersInjector.injectNotificationHelper(instance, providesNotificationHelperProvider.get());
    return instance;
  }

  private ObsalioReceiverLocationMode injectObsalioReceiverLocationMode(
      ObsalioReceiverLocationMode instance) {
    // The location-mode, location-provider, geofence and boot receivers, and the geofence service,
    // all get the single cached LocationManager binding.
    ObsalioReceiverLocationMode_MembersInjector.injectLocationManager(instance, provideLocationManagerProvider.get());
    return instance;
  }

  private ObsalioReceiverLocationProvider injectObsalioReceiverLocationProvider(
      ObsalioReceiverLocationProvider instance) {
    ObsalioReceiverLocationProvider_MembersInjector.injectLocationManager(instance, provideLocationManagerProvider.get());
    return instance;
  }

  private ObsalioBootReceiver injectObsalioBootReceiver(ObsalioBootReceiver instance) {
    ObsalioBootReceiver_MembersInjector.injectLocationManager(instance, provideLocationManagerProvider.get());
    return instance;
  }

  private ObsalioActivityWebView injectObsalioActivityWebView(
      ObsalioActivityWebView instance) {
    // The three web-view activities get the concrete StateManager and RequestSender, the same
    // instances BehaviorManager and InAppMessageManager use.
    ObsalioActivityWebView_MembersInjector.injectStateManager(instance, stateManagerProvider.get());
    ObsalioActivityWebView_MembersInjector.injectRequestSender(instance, requestSenderProvider.get());
    return instance;
  }

  private ObsalioActivityWebViewPopup injectObsalioActivityWebViewPopup(
      ObsalioActivityWebViewPopup instance) {
    ObsalioActivityWebViewPopup_MembersInjector.injectStateManager(instance, stateManagerProvider.get());
    ObsalioActivityWebViewPopup_MembersInjector.injectRequestSender(instance, requestSenderProvider.get());
    return instance;
  }

  private ObsalioActivityWebViewFullScreen injectObsalioActivityWebViewFullScreen(
      ObsalioActivityWebViewFullScreen instance) {
    ObsalioActivityWebViewFullScreen_MembersInjector.injectStateManager(instance, stateManagerProvider.get());
    ObsalioActivityWebViewFullScreen_MembersInjector.injectRequestSender(instance, requestSenderProvider.get());
    return instance;
  }

  private ObsalioBehaviorBroadcastReceiver injectObsalioBehaviorBroadcastReceiver(
      ObsalioBehaviorBroadcastReceiver instance) {
    // Only BehaviorManager is injected here. Its first get() builds StateManager and the
    // RequestSender chain.
    ObsalioBehaviorBroadcastReceiver_MembersInjector.injectBehaviorManager(instance, behaviorManagerProvider.get());
    return instance;
  }

  /**
   * Builder requires the module. build() throws if obsalioDaggerModule(...) was never called.
   */
  static final class Builder {
    /**
     * Stays null until obsalioDaggerModule(...) is called. The builder keeps no other state.
     */
    private ObsalioDaggerModule obsalioDaggerModule;

    private Builder() {
    }

    public Builder obsalioDaggerModule(ObsalioDaggerModule obsalioDaggerModule) {
      // Passing null throws a NullPointerException at once, so a null module never reaches
      // build().
      this.obsalioDaggerModule = Preconditions.checkNotNull(obsalioDaggerModule);
      return this;
    }

    public ObsalioDaggerComponent build() {
      // If the module was never set, this throws an IllegalStateException naming
      // ObsalioDaggerModule.
      Preconditions.checkBuilderRequirement(obsalioDaggerModule, ObsalioDaggerModule.class);
      return new DaggerObsalioDaggerComponent(obsalioDaggerModule);
    }
  }
}
