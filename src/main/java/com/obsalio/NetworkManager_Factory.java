/*
 * Builds NetworkManager objects for a dependency-injection graph from six providers: context,
 * persistence adapter, network adapter, state manager, Gson and response listener. create only
 * stores the providers; each get() resolves all six at that moment and forwards them to
 * newInstance, which calls the NetworkManager constructor.
 */
package com.obsalio;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkManager_Factory implements Factory<NetworkManager> {
    /**
     * Providers are held unresolved, so nothing is obtained until get() runs.
     */
    private final Provider<Context> contextProvider;

    private final Provider<PersistenceAdapter> persistenceAdapterProvider;

    private final Provider<NetworkAdapter> networkAdapterProvider;

    private final Provider<StateManager> stateManagerProvider;

    private final Provider<Gson> gsonProvider;

    private final Provider<NetworkManager.OnNetworkResponseListener> listenerProvider;

    public NetworkManager_Factory(Provider<Context> contextProvider,
                                  Provider<PersistenceAdapter> persistenceAdapterProvider,
                                  Provider<NetworkAdapter> networkAdapterProvider,
                                  Provider<StateManager> stateManagerProvider,
                                  Provider<Gson> gsonProvider,
                                  Provider<NetworkManager.OnNetworkResponseListener> listenerProvider) {
        this.contextProvider = contextProvider;
        this.persistenceAdapterProvider = persistenceAdapterProvider;
        this.networkAdapterProvider = networkAdapterProvider;
        this.stateManagerProvider = stateManagerProvider;
        this.gsonProvider = gsonProvider;
        this.listenerProvider = listenerProvider;
    }

    @Override
    public NetworkManager get() {
        // Resolves the providers in constructor argument order on every call, so the manager
        // receives whatever each provider yields at that time.
        return newInstance(contextProvider.get(), persistenceAdapterProvider.get(),
        networkAdapterProvider.get(), stateManagerProvider.get(), gsonProvider.get(),
        listenerProvider.get()
        );
    }

    /**
     * Static entry point equivalent to the constructor.
     */
    public static NetworkManager_Factory create(Provider<Context> contextProvider,
    Provider<PersistenceAdapter> persistenceAdapterProvider,
    Provider<NetworkAdapter> networkAdapterProvider,
    Provider<StateManager> stateManagerProvider,
    Provider<Gson> gsonProvider,
    Provider<NetworkManager.OnNetworkResponseListener> listenerProvider) {
        return new NetworkManager_Factory(contextProvider,
        persistenceAdapterProvider,
        networkAdapterProvider,
        stateManagerProvider,
        gsonProvider,
        listenerProvider);
    }

    /**
     * Parameters other than Context and Gson are typed Object and cast here, so a wrongly typed
     * argument fails with ClassCastException at this call rather than at compile time.
     */
    public static NetworkManager newInstance(Context context, Object persistenceAdapter,
                                             Object networkAdapter, Object stateManager, Gson gson, Object listener) {
        return new NetworkManager(context, (PersistenceAdapter) persistenceAdapter,
        (NetworkAdapter) networkAdapter, (StateManager) stateManager, gson, (NetworkManager.OnNetworkResponseListener) listener
        );
    }
}
