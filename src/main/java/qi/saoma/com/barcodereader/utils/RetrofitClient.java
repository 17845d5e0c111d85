/*
 * Caches one CommonApi built on Retrofit, with OkHttp timeouts, Gson conversion and RxJava call
 * adapters. On each call, getInstance compares the cached client's URL with MyContants.BASEURL and
 * builds a new client when they differ. A reassigned base URL therefore takes effect on the next
 * call.
 */
package qi.saoma.com.barcodereader.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for CommonApi. Rebuilt when MyContants.BASEURL has changed since the last build.
 */
public class RetrofitClient {
    private static RetrofitClient instance;

    /**
     * The URL this client was built with, kept so a later change to MyContants.BASEURL can be
     * detected.
     */
    private final String baseUrl;
    private final CommonApi commonApi;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        commonApi = retrofit.create(CommonApi.class);
    }

    /**
     * Synchronized, so concurrent callers cannot both build a client and overwrite each other's
     * instance.
     */
    public static synchronized RetrofitClient getInstance() {
        if (instance == null || !instance.baseUrl.equals(MyContants.BASEURL)) {
            instance = new RetrofitClient(MyContants.BASEURL);
        }
        return instance;
    }

    public CommonApi getCommonApi() {
        return commonApi;
    }
}
