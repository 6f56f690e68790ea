package server;

import android.os.Handler;
import android.os.Looper;

import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.util.concurrent.Executor;

import model.Api;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit Api once for the process. Relative paths in Api resolve against
 * GlobalConfig.URL_SITE. Callbacks are posted to the main thread, as Retrofit does on Android,
 * so screens may touch their views in them.
 */
public class AppServerConnect {

    private static Api api;

    public Api provideApi() {
        synchronized (AppServerConnect.class) {
            if (api != null) {
                return api;
            }
            api = new Retrofit.Builder()
                    .baseUrl(GlobalConfig.URL_SITE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build()
                    .create(Api.class);
            return api;
        }
    }
}
