// Stand-in for OkGo's callback.Callback (com.lzy.okgo), not served by any registry: what a request reports to.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** Reads the HTTP answer into T; runs on the background thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
