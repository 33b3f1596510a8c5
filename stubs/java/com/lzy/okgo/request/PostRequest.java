// Stand-in for OkGo's PostRequest (com.lzy.okgo), not served by any registry: a POST with a JSON body
// (upJson, Content-Type application/json).
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private String json = "";

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest<T> upJson(JSONObject json) {
        this.json = String.valueOf(json);
        return this;
    }

    @Override
    protected okhttp3.Request.Builder createRequest() {
        return new okhttp3.Request.Builder().url(url).post(RequestBody.create(JSON, json));
    }
}
