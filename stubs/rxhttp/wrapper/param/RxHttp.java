// Stand-in for RxHttp (rxhttp.wrapper.param.RxHttp, the class RxHttp's annotation processor generates):
// the entry point that makes GET and form POST requests through OkHttp.
package rxhttp.wrapper.param;

import okhttp3.OkHttpClient;

public final class RxHttp {
    private static OkHttpClient client;
    static boolean debug;
    static boolean segmentPrint;

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
        // segmentPrint is stored but unused; RxHttp splits long log output.
        RxHttp.segmentPrint = segmentPrint;
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
