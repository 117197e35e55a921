package app.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class ApiFactory {
    /**
     * The server's address is the system property api.base.url, by default the app's server. It
     * must end in "/".
     */
    public static Retrofit createRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS,
                        ConnectionSpec.CLEARTEXT, ConnectionSpec.RESTRICTED_TLS))
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
        // Strings come back as raw text; everything else is parsed by Gson.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://www.app-backend.example/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .client(client)
                // Callbacks update views, so they run on the main thread, as on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    /**
     * The server that api.base.url names, without its last "/": pictures are served at their
     * paths there. Without the setting, the given host.
     */
    public static String imageHost(String defaultHost) {
        String base = System.getProperty("api.base.url");
        return base == null ? defaultHost : base.replaceAll("/+$", "");
    }
}
