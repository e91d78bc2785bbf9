// Stand-in for OkGo 3.x's base Request: the fluent request settings and execute(), which runs a callback in OkGo 3's order
// (onStart, onCacheSuccess for FIRST_CACHE_THEN_REQUEST, convertResponse on a worker, onSuccess or onError, onFinish).
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

public abstract class Request<T, R extends Request> {
    private static final int RETRY_COUNT = 3;

    protected String url;
    protected Object tag;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected String cacheKey;
    protected HttpParams params = new HttpParams();

    public Request(String url) {
        this.url = url;
    }

    /** Builds the OkHttp request for the parsed url from the current params. */
    protected abstract okhttp3.Request.Builder generateRequest(HttpUrl url);

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, int value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public void execute(final Callback<T> callback) {
        OkGo.getInstance().getDelivery().post(() -> start(callback));
    }

    /** Main thread: onStart, then build the call, deliver any cached body, and enqueue. */
    private void start(Callback<T> callback) {
        callback.onStart(this);
        Call call;
        try {
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            if (httpUrl == null) {
                throw new IllegalArgumentException("invalid url: " + url);
            }
            call = OkGo.getInstance().getOkHttpClient().newCall(generateRequest(httpUrl).tag(tag).build());
        } catch (Throwable e) {
            callback.onError(Response.<T>error(e));
            callback.onFinish();
            return;
        }
        // With no key set, the bare url is the key, so calls to one url with different params
        // share a cache entry. OkGo builds its default key from the url together with the params.
        if (cacheKey == null) {
            cacheKey = url;
        }
        // Only FIRST_CACHE_THEN_REQUEST reads the cache here. Modes such as
        // REQUEST_FAILED_READ_CACHE or IF_NONE_CACHE_REQUEST still store bodies below, but they
        // run as a plain network request, whereas OkGo serves the stored body for them.
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            String cached = CacheManager.getInstance().get(cacheKey);
            if (cached != null) {
                T body = null;
                try {
                    body = callback.convertResponse(new okhttp3.Response.Builder()
                            .request(call.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), cached))
                            .build());
                } catch (Throwable ignored) {
                    // An unreadable cached body is skipped; the network answer follows.
                }
                if (body != null) {
                    callback.onCacheSuccess(Response.success(true, body));
                }
            }
        }
        call.enqueue(new NetworkCallback(callback, 0));
    }

    private class NetworkCallback implements okhttp3.Callback {
        private final Callback<T> callback;
        private final int retry;

        NetworkCallback(Callback<T> callback, int retry) {
            this.callback = callback;
            this.retry = retry;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (e instanceof SocketTimeoutException && retry < RETRY_COUNT && !call.isCanceled()) {
                call.clone().enqueue(new NetworkCallback(callback, retry + 1));
            } else {
                deliver(call, null, e);
            }
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response) {
            int code = response.code();
            if (code == 404 || code >= 500) {
                response.close();
                deliver(call, null, new IOException("HTTP " + code + " " + response.message()));
                return;
            }
            try {
                String raw = null;
                if (cacheMode != CacheMode.NO_CACHE) {
                    ResponseBody body = response.body();
                    raw = body.string();
                    response = response.newBuilder().body(ResponseBody.create(body.contentType(), raw)).build();
                }
                T result = callback.convertResponse(response);
                if (raw != null) {
                    CacheManager.getInstance().replace(cacheKey, raw);
                }
                deliver(call, Response.success(false, result), null);
            } catch (Throwable e) {
                deliver(call, null, e);
            } finally {
                response.close();
            }
        }

        /** Posts onSuccess or onError, then onFinish; a cancelled call gets no callback. */
        private void deliver(Call call, Response<T> success, Throwable error) {
            if (call.isCanceled()) {
                return;
            }
            OkGo.getInstance().getDelivery().post(() -> {
                if (success != null) {
                    callback.onSuccess(success);
                } else {
                    callback.onError(Response.<T>error(error));
                }
                callback.onFinish();
            });
        }
    }
}
