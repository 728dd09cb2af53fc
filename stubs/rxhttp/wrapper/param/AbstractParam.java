// Stand-in for RxHttp's shared request work: url resolution, params, the OkHttp call, the response cache
// and Gson parsing.
package rxhttp.wrapper.param;

import android.util.Log;

import com.google.gson.Gson;
import com.ixrator.doctor.exam.entity.ApiConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;

public abstract class AbstractParam<P extends AbstractParam<P>> {
    private static final Gson GSON = new Gson();
    private final String method;
    private final String url;
    final Map<String, Object> params = new LinkedHashMap<>();

    AbstractParam(String method, String url) {
        this.method = method;
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public P add(String key, Object value) {
        params.put(key, value);
        return (P) this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.<T>create(emitter -> {
            try {
                T value = Objects.requireNonNull(GSON.fromJson(execute(emitter), type), "empty response body");
                emitter.onNext(value);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    abstract Request buildRequest(HttpUrl url);

    private HttpUrl resolveUrl() {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return HttpUrl.get(url);
        }
        // Relative urls join ApiConfig.baseUrl here; RxHttp's generated class uses the field
        // marked @DefaultDomain.
        return HttpUrl.get(ApiConfig.baseUrl).resolve(url);
    }

    private String execute(ObservableEmitter<?> emitter) throws IOException {
        Request request = buildRequest(resolveUrl());
        boolean cached = RxHttpPlugins.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE;
        File cacheFile = cached ? new File(RxHttpPlugins.getCacheDir(), cacheKey()) : null;
        int code;
        String body;
        Call call = RxHttp.client().newCall(request);
        emitter.setCancellable(call::cancel);
        try (Response response = call.execute()) {
            code = response.code();
            body = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            if (cached && cacheFile.isFile()) {
                log(request + " failed (" + e + "), answered from cache");
                return new String(Files.readAllBytes(cacheFile.toPath()), StandardCharsets.UTF_8);
            }
            throw e;
        }
        log(request + " -> " + code + " " + body);
        // Failing codes end in a plain IOException here; RxHttp throws its
        // HttpStatusCodeException, which keeps the code and body.
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " for " + request.url());
        }
        if (cached) {
            writeCache(cacheFile, body);
        }
        return body;
    }

    private String cacheKey() {
        StringBuilder key = new StringBuilder(method).append(' ').append(resolveUrl());
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (!RxHttpPlugins.getExcludeCacheKeys().contains(e.getKey())) {
                key.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return ByteString.encodeUtf8(key.toString()).md5().hex();
    }

    private static synchronized void writeCache(File file, String body) throws IOException {
        File dir = file.getParentFile();
        dir.mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
        File[] files = dir.listFiles();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = Arrays.stream(files).mapToLong(File::length).sum();
        for (int i = 0; i < files.length && total > RxHttpPlugins.getCacheMaxSize(); i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static void log(String message) {
        if (RxHttp.debug) {
            Log.d("RxHttp", message);
        }
    }
}
