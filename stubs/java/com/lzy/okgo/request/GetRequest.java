// Stand-in for OkGo's GetRequest (com.lzy.okgo), not served by any registry: a GET whose params go into the
// query string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    private final HttpUrl.Builder urlBuilder;

    public GetRequest(String url) {
        super(url);
        urlBuilder = HttpUrl.get(url).newBuilder();
    }

    public GetRequest<T> params(String key, String value) {
        urlBuilder.addQueryParameter(key, value);
        return this;
    }

    @Override
    protected okhttp3.Request.Builder createRequest() {
        return new okhttp3.Request.Builder().url(urlBuilder.build()).get();
    }
}
