// Stand-in for RxHttp's CookieStore: an OkHttp CookieJar keeping cookies per host in memory.
package rxhttp.wrapper.cookie;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    /**
     * The folder is ignored, so cookies last only as long as the process; RxHttp's CookieStore
     * also saves them in that folder.
     */
    public CookieStore(File dir) {
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        List<Cookie> list = cookies.computeIfAbsent(url.host(), h -> new ArrayList<>());
        for (Cookie cookie : received) {
            list.removeIf(c -> c.name().equals(cookie.name()) && c.domain().equals(cookie.domain())
                    && c.path().equals(cookie.path()));
            list.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = cookies.getOrDefault(url.host(), new ArrayList<>());
        long now = System.currentTimeMillis();
        list.removeIf(c -> c.expiresAt() < now);
        return list.stream().filter(c -> c.matches(url)).collect(Collectors.toList());
    }
}
