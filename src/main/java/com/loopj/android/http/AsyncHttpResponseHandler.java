package com.loopj.android.http;

import org.apache.http.Header;

/**
 * Base of the response handlers: keeps the charset a response body is decoded with and declares
 * the success and failure callbacks.
 */
public abstract class AsyncHttpResponseHandler {

    /**
     * The charset used when none was set.
     */
    public static final String DEFAULT_CHARSET = "UTF-8";

    private String responseCharset = DEFAULT_CHARSET;

    public AsyncHttpResponseHandler() {
    }

    public void setCharset(String charset) {
        this.responseCharset = charset;
    }

    public String getCharset() {
        return responseCharset == null ? DEFAULT_CHARSET : responseCharset;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
