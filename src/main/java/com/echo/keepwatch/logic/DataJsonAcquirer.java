/*
 * Fetches a URL with OkHttp, by POST with a form body or by GET, and parses the JSON reply with
 * Gson into the runtime class of a sample object the caller passes. The sample doubles as the
 * fallback result, so any failure hands it back as given. Both methods block the calling thread
 * and share one client per acquirer.
 */
package com.echo.keepwatch.logic;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DataJsonAcquirer<T> {
    private static final String TAG = "DataJsonAcquirer";
    private OkHttpClient mClient = new OkHttpClient();

    /**
     * Blocking call, so run it off the main thread; on empty url, null sample, an error status,
     * empty or unparsable body or IOException the sample itself comes back unchanged.
     */
    public T post(String url, FormBody formBody, T t) {
        if (TextUtils.isEmpty(url)) {
            return t;
        }
        Log.d(TAG, "url = " + url);
        if (t == null) return t;
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            Response response = mClient.newCall(request).execute();
            // The body is read before the status check, so an error reply is consumed and then
            // dropped in favour of the sample.
            String json = response.body().string();
            if (!response.isSuccessful() || TextUtils.isEmpty(json)) return t;

            Log.i("result", json);
            // Gson targets t.getClass(), the sample's runtime class, and builds a new object; the
            // sample passed in is not filled in.
            t = new Gson().fromJson(json, (Type) t.getClass());
            return t;
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Same contract as post, with a plain GET request and no body.
     */
    public T get(String url, T t) {
        if (TextUtils.isEmpty(url)) {
            return t;
        }
        Log.d(TAG, "url = " + url);
        if (t == null) return t;
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = mClient.newCall(request).execute();
            String json = response.body().string();
            if (!response.isSuccessful() || TextUtils.isEmpty(json)) return t;

            Log.i("result", json);
            t = new Gson().fromJson(json, (Type) t.getClass());
            return t;
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        return t;
    }

}
