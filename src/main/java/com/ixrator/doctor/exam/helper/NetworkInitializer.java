package com.ixrator.doctor.exam.helper;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import k.f.i.p;

import okhttp3.OkHttpClient;

public class NetworkInitializer {
    static {
        new OkHttpClient.Builder().build();
    }
    public static void init(Application application){
        // The cookie store lives in the external cache dir, so it is lost when that cache is
        // cleared.
        File httpCacheDir = new File(application.getExternalCacheDir(),"RxHttpCookie");
        OkHttpClient client=new OkHttpClient.Builder()
                .cookieJar(new k.f.e.a(httpCacheDir))
                .connectTimeout(10,TimeUnit.SECONDS)
                .readTimeout(10,TimeUnit.SECONDS)
                .writeTimeout(10,TimeUnit.SECONDS)
                .build();
        // The client carrying the cookie jar and 10-second timeouts must be handed over before any
        // request is built.
        p.m(client);
        p.p(true, true);
        httpCacheDir=  new File(application.getExternalCacheDir(),"RxHttpCache");
       // Reuses the variable for a second directory; 100000L is passed together with the
       // request-network-failed-read-cache mode.
       k.e_2.h(httpCacheDir,  100000L, k.f.b.b.REQUEST_NETWORK_FAILED_READ_CACHE);
        k.e_2.j("time");
    }

}
