/*
 * Builds the single Retrofit ApiService on first request and shares it with every caller. Its
 * OkHttp client rewrites each request's scheme, host and port from the "SERVER_URL" preference,
 * logs full bodies, caches up to 10 MiB on disk, and copies the request's Cache-Control onto
 * network responses. Replies are converted with fastjson and returned as RxJava2 Observables. Only
 * the Context given on the first getChemService call is used, for the preferences and cache
 * directory; later calls return the same service and ignore their argument.
 */
package org.lorvorio.srms.netcabinet.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.lorvorio.srms.netcabinet.utils.StringUtils;
import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public final class ApiManager {

    /**
     * Holder idiom: the JVM creates the ApiManager once, when Instance is first touched by
     * getInstance.
     */
    private static class Instance {
        private static ApiManager instance = new ApiManager();
    }

    /**
     * Static, so one service exists per process whatever the number of ApiManager objects;
     * volatile so the double-checked locking below publishes a fully built proxy to other threads.
     */
    private static volatile ApiService chemService = null;

    public static ApiManager getInstance() {
        return Instance.instance;
    }

    public ApiService getChemService(Context context) {
        // The outer check skips the lock once the service exists; the inner check stops two
        // threads that both passed the outer check from each building a client.
        if (chemService == null) {
            synchronized (ApiManager.class) {
                if (chemService == null) {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

                    // As application interceptors these run on every call before the cache is
                    // consulted, so the URL rewrite also decides which cache entry is used.
                    clientBuilder
                            // 根据设置的服务器地址覆盖目标地址
                            .addInterceptor(new BaseUrlInterceptor(context))
                            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));

                    // 请求缓存配置
                    File cacheFile = new File(context.getCacheDir(), "response");  // 缓存目录，文件名 response
                    // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
                    int cacheSize = 10 * 1024 * 1024;   //设置缓存的大小
                    Cache cache = new Cache(cacheFile, cacheSize);

                    // 设置 okhttp 缓存
                    clientBuilder
                            .cache(cache)
                            .addNetworkInterceptor(new ApiManager.CacheInterceptor());


                    Retrofit.Builder builder = new Retrofit.Builder();
                    // Supplies the default target and the path prefix; BaseUrlInterceptor may swap
                    // the scheme, host and port but keeps this path.
                    builder.baseUrl("https://api.cabinet-service.example/netcabinet/")
                            .client(clientBuilder.build())
                            .addConverterFactory(FastJsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

                    // The field is assigned only after the proxy is complete, so a thread that
                    // reads it non-null never sees a half-built service.
                    chemService = builder.build().create(ApiService.class);
                }
            }
        }
        return chemService;
    }

    /**
     * 请求缓存拦截器
     */
    private static class CacheInterceptor implements Interceptor {

        @NotNull
        @Override
        public Response intercept(@NotNull Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            // Network interceptors run only for real network calls; overwriting the server's
            // Cache-Control with the request's directives makes caching of the response follow
            // what the request asked for.
            return response.newBuilder()
                    .header("Cache-Control", request.cacheControl().toString())
                    .build();
        }
    }

    /**
     * 在运行时动态覆盖 BaseUrl
     */
    private static class BaseUrlInterceptor implements Interceptor {
        private Context context;

        public BaseUrlInterceptor(Context context) {
            this.context = context;
        }

        @NotNull
        @Override
        public Response intercept(@NotNull Chain chain) throws IOException {
            // The preference is read on every request, so changing the server setting takes effect
            // on the next call without rebuilding the client.
            SharedPreferences preferences = this.context.getSharedPreferences("NetCabinet", Context.MODE_PRIVATE);
            String baseUrl = preferences.getString("SERVER_URL", "");

            Request request = chain.request();

            // 当 baseUrl 为空白时，直接透传
            if (StringUtils.isEmpty(baseUrl)) {
                return chain.proceed(request);
            } else {
                Request.Builder builder = request.newBuilder();
                // 解析用户设置好的 ServerUrl，并替换最新的 request
                HttpUrl oldHttpUrl = HttpUrl.parse(baseUrl);
                // HttpUrl.parse returns null for an unparseable setting, such as one without a
                // scheme, and the request then goes out unchanged. For a setting with scheme http,
                // host h and no port, port() gives 80, so a request for /netcabinet/info/123 is
                // sent to h:80 over http with the same path.
                if (oldHttpUrl != null) {
                    HttpUrl newFullUrl = request.url()
                            .newBuilder()
                            .scheme(oldHttpUrl.scheme())
                            .host(oldHttpUrl.host())
                            .port(oldHttpUrl.port())
                            .build();
                    return chain.proceed(builder.url(newFullUrl).build());
                } else {
                    // builder.build() yields a copy of the original request with the same URL.
                    return chain.proceed(builder.build());
                }
            }
        }
    }
}
