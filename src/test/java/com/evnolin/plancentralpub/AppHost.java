package com.evnolin.plancentralpub;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.evnolin.plancentralpub.fragments.DashboardSubFragment;
import com.evnolin.plancentralpub.socket.SocketSingleton;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** What the device does for the app before any screen opens, done here for Robolectric. */
public final class AppHost {
    private AppHost() {
    }

    /** Static state of the app as a new process has it (Robolectric keeps statics from one test to the next). */
    private static Map<Field, Object> freshStatics;
    /** The application of the test that last started: a new one is a new process. */
    private static Context started;

    /**
     * The backend replacement is up, the app's static state is that of a new process and every content provider
     * of the manifest is created, as at an app's start.
     */
    public static Context start() throws Exception {
        Backend.ensureUp();
        Context context = RuntimeEnvironment.getApplication();
        if (context == started) return context;
        started = context;
        newProcess();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        return context;
    }

    private static void newProcess() throws Exception {
        if (freshStatics == null) {
            freshStatics = new HashMap<>();
            for (Class<?> c : new Class<?>[] {GlobalConfig.class, DashboardSubFragment.class, SocketSingleton.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                    f.setAccessible(true);
                    Object value = f.get(null);
                    freshStatics.put(f, value instanceof ArrayList ? ArrayList.class : value);
                }
            }
            return;
        }
        for (Map.Entry<Field, Object> e : freshStatics.entrySet()) {
            e.getKey().set(null, e.getValue() == ArrayList.class ? new ArrayList<>() : e.getValue());
        }
    }
}
