// Stand-in for OkGo 3.x's model Response: the converted body or the exception of one request.
package com.lzy.okgo.model;

public final class Response<T> {
    private T body;
    private Throwable exception;
    private boolean isFromCache;

    /**
     * Holds no raw OkHttp response, unlike OkGo's, which exposes code() and headers().
     */
    public static <T> Response<T> success(boolean isFromCache, T body) {
        Response<T> response = new Response<>();
        response.isFromCache = isFromCache;
        response.body = body;
        return response;
    }

    public static <T> Response<T> error(Throwable exception) {
        Response<T> response = new Response<>();
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isFromCache() {
        return isFromCache;
    }
}
