// Stand-in for OkGo's request.base.Request (com.lzy.okgo), not served by any registry: url + headers, run by
// OkHttp on its background threads; the callback hears onStart, then onSuccess (HTTP 2xx) or onError (IO
// failure or other status), then onFinish, all on the main looper.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected String url;
    protected Map<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder createRequest();

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request.Builder builder = createRequest();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        final okhttp3.Request httpRequest = builder.build();
        Runnable start = new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                CLIENT.newCall(httpRequest).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(main, callback, false, new Response<T>(null, e));
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response httpResponse) {
                        try {
                            T body = callback.convertResponse(httpResponse);
                            // The body of a non-2xx answer is still converted, but it goes to
                            // onError with no exception. OkGo itself sends only 404 and 5xx to
                            // onError and passes other statuses to onSuccess.
                            deliver(main, callback, httpResponse.isSuccessful(), new Response<T>(body, null));
                        } catch (Throwable t) {
                            deliver(main, callback, false, new Response<T>(null, t));
                        } finally {
                            httpResponse.close();
                        }
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            main.post(start);
        }
    }

    private void deliver(Handler main, final Callback<T> callback, final boolean success, final Response<T> response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
