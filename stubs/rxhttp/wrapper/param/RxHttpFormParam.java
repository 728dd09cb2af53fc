// Stand-in for RxHttp's RxHttpFormParam: a POST request with a form body.
package rxhttp.wrapper.param;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class RxHttpFormParam extends AbstractParam<RxHttpFormParam> {

    RxHttpFormParam(String url) {
        super("POST", url);
    }

    @Override
    Request buildRequest(HttpUrl url) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Text fields only; RxHttp can also send files as multipart.
            body.add(e.getKey(), String.valueOf(e.getValue()));
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }
}
