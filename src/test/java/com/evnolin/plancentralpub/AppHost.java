package com.evnolin.plancentralpub;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the device does for the app before any screen opens, done here for Robolectric. */
public final class AppHost {
    private AppHost() {
    }

    /** The backend replacement is up and every content provider of the manifest is created, as at an app's start. */
    public static Context start() throws Exception {
        Backend.ensureUp();
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        return context;
    }
}
