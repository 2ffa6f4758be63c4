/*
 * Builds and caches two Retrofit instances on BASE_URL and hands out ApiInterface proxies from
 * them, both parsing JSON with Gson. getClient uses 240-second timeouts, a connection spec list
 * picked by Android API level, and a logging interceptor set to log nothing. getClientUpload uses
 * 60-second timeouts and OkHttp defaults for everything else. Each instance is built on its first
 * call and reused after that.
 */
package com.app.posterity.API;

import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Every relative path in ApiInterface is resolved against this base, so the trailing slash
     * must stay. The system property posterity.baseUrl points the app at another server.
     */
    public static final String BASE_URL = System.getProperty("posterity.baseUrl", "https://service.example/api/v2/");

    private static Retrofit retrofit = null;

    private static Retrofit retrofitUpload = null;


    public static ApiInterface getClient() {
        if (retrofit == null) {

            // Request parameters carry credentials, so bodies and URLs are not logged
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

            // From API 21 on, plain http and modern TLS are both allowed. Below API 21 the list is
            // replaced by COMPATIBLE_TLS alone, so an http base URL would be refused there.
            List<ConnectionSpec> specs = Arrays.asList(ConnectionSpec.CLEARTEXT, ConnectionSpec.MODERN_TLS);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) specs = Arrays.asList(ConnectionSpec.COMPATIBLE_TLS);

            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(240, TimeUnit.SECONDS)
                    .connectTimeout(240, TimeUnit.SECONDS)
                    .connectionSpecs(specs)
                    .writeTimeout(240, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }
        // Each call returns a new proxy, while the cached Retrofit instance keeps the same client
        // and converter.
        return retrofit.create(ApiInterface.class);

    }


    public static ApiInterface getClientUpload() {
        if (retrofitUpload == null) {

            // No connection specs or interceptor are set, so OkHttp's default specs apply to this
            // client.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();

            retrofitUpload = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }
        return retrofitUpload.create(ApiInterface.class);

    }


}
