// Stand-in for OkGo (com.lzy.okgo), not served by any registry: entry point that creates GET and POST
// requests; they run over OkHttp and report to their callback on the main looper.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class OkGo {

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
