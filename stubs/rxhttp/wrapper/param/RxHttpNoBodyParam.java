// Stand-in for RxHttp's RxHttpNoBodyParam: a GET request whose params go on the query string.
package rxhttp.wrapper.param;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RxHttpNoBodyParam extends AbstractParam<RxHttpNoBodyParam> {

    RxHttpNoBodyParam(String url) {
        super("GET", url);
    }

    @Override
    Request buildRequest(HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return new Request.Builder().url(builder.build()).get().build();
    }
}
