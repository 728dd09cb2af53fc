/*
 * Fetches the bucket listing on a new thread and turns each Contents/Key into a FileItem with the
 * bucket address in front. It then posts the list, or the IOException, to the callback on the main
 * thread.
 */
package com.ixrator.doctor.exam.oss;

import android.os.Handler;
import android.os.Looper;

import com.ixrator.doctor.exam.entity.ApiConfig;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lists the files of the video bucket (OSS ListObjects) under a prefix.
 */
public class OssClient {
    private static final OssClient instance = new OssClient();
    private final OkHttpClient client = new OkHttpClient();

    public static OssClient getInstance() {
        return instance;
    }

    public void listFiles(String prefix, FileListCallback callback) {
        new Thread(() -> {
            Object result;
            // The prefix is added as a query parameter, so it is URL-encoded.
            HttpUrl url = HttpUrl.get(ApiConfig.ossUrl).newBuilder().addQueryParameter("prefix", prefix).build();
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    // Non-2xx replies are turned into an IOException so they take the same error
                    // path as network failures.
                    throw new IOException("HTTP " + response.code());
                }
                ArrayList<FileItem> files = new ArrayList<>();
                for (Element key : Jsoup.parse(response.body().string(), "", Parser.xmlParser()).select("Contents > Key")) {
                    // Key v/a.mp4 becomes ApiConfig.ossUrl followed by v/a.mp4.
                    files.add(new FileItem(ApiConfig.ossUrl + key.text()));
                }
                result = files;
            } catch (IOException e) {
                result = e;
            }
            // Copied into an effectively final local for the lambda.
            Object answer = result;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(answer));
        }).start();
    }
}
