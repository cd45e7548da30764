/*
 * create stores a Context provider; get resolves it and delegates to newInstance, the one place
 * that calls the Obsalio constructor.
 */
package com.obsalio;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dependency-injection factory; each get() builds a new Obsalio from the current context.
 */
public final class Obsalio_Factory implements Factory<Obsalio> {
    private final Provider<Context> contextProvider;

    public Obsalio_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Obsalio get() {
        return newInstance(contextProvider.get());
    }

    public static Obsalio_Factory create(Provider<Context> contextProvider) {
        return new Obsalio_Factory(contextProvider);
    }

    /**
     * Static path for callers that already hold a Context and need no provider.
     */
    public static Obsalio newInstance(Context context) {
        return new Obsalio(context);
    }
}
