/*
 * Holds the SDK's shared instances in public static fields that Obsalio.init assigns in one pass.
 * The getters return those fields as they are, so any read before init returns null.
 */
package com.obsalio;

/**
 * The SDK's single instances, created in order by Obsalio.init (the classes read them in their field initialisers).
 */
public final class NMSDKModule {
    /**
     * Non-final so that init can assign each field directly; Kotlin code reads the fields, while
     * Java callers can use the getters below.
     */
    public static ObsalioLogger logger;
    public static Storage storage;
    public static StateManager stateManager;
    public static PersistenceAdapter persistenceAdapter;
    public static OnNetworkResponseListener obsalioCallbacks;
    public static NetworkManager networkManager;
    public static RequestSender requestSender;
    public static ActionManager actionManager;
    public static NMNotificationHelper notificationHelper;
    public static ImageFetcher imageFetcher;
    public static NMCarouselManager carouselManager;
    public static PushManager pushManager;

    /**
     * The private constructor keeps the class from being instantiated; only its statics are used.
     */
    private NMSDKModule() {
    }

    public static ObsalioLogger getLogger() {
        return logger;
    }

    public static StateManager getStateManager() {
        return stateManager;
    }

    public static RequestSender getRequestSender() {
        return requestSender;
    }

    public static PushManager getPushManager() {
        return pushManager;
    }
}
