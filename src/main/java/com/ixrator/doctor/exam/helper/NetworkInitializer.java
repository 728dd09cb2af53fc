/*
 * Configures RxHttp with an OkHttp client that keeps cookies under an external cache subfolder and
 * has 10-second connect, read and write timeouts. It then enables debug logging and a response
 * cache.
 */
package com.ixrator.doctor.exam.helper;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

import okhttp3.OkHttpClient;

public class NetworkInitializer {
    static {
        new OkHttpClient.Builder().build();
    }
    public static void init(Application application){
        File httpCacheDir = new File(application.getExternalCacheDir(),"RxHttpCookie");
        OkHttpClient client=new OkHttpClient.Builder()
                .cookieJar(new CookieStore(httpCacheDir))
                .connectTimeout(10,TimeUnit.SECONDS)
                .readTimeout(10,TimeUnit.SECONDS)
                .writeTimeout(10,TimeUnit.SECONDS)
                .build();
        RxHttp.init(client);
        RxHttp.setDebug(true, true);
        httpCacheDir=  new File(application.getExternalCacheDir(),"RxHttpCache");
       // The cache goes in a second subfolder, capped at 100000 bytes, and is read only when the
       // network request fails.
       RxHttpPlugins.setCache(httpCacheDir,  100000L, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // Requests that differ only in their time parameter share one cache key.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }

}
