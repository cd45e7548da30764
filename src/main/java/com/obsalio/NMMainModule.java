package com.obsalio;

import android.content.Context;

/**
 * The application context the SDK runs in; set by Obsalio.init.
 */
public final class NMMainModule {
    public static Context context;

    private NMMainModule() {
    }

    public static Context getContext() {
        return context;
    }

    public static boolean hasContext() {
        return context != null;
    }
}
