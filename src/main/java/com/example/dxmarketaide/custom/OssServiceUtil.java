package com.example.dxmarketaide.custom;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files (call recordings) to the upload store at ParamConstant.ossUrl.
 */
public class OssServiceUtil {
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the file's address in the store at once and PUTs the file there on OkHttp's
     * background thread.
     */
    public String upFile(File file) {
        final String url = ParamConstant.ossUrl + "/" + file.getName();
        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("OssServiceUtil", "upload failed: " + url, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    Log.e("OssServiceUtil", "upload failed: " + url + " " + response.code());
                }
                response.close();
            }
        });
        return url;
    }
}
