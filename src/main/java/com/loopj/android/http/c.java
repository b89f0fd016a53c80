package com.loopj.android.http;

import org.apache.http.Header;

/**
 * Base of the response handlers: keeps the charset a response body is decoded with and declares
 * the success and failure callbacks.
 */
public abstract class c {

    /**
     * The charset used when none was set.
     */
    public static final String DEFAULT_CHARSET = "UTF-8";

    private String a = DEFAULT_CHARSET;

    public c() {
    }

    public void a(String charset) {
        this.a = charset;
    }

    public String c() {
        return a == null ? DEFAULT_CHARSET : a;
    }

    public abstract void a(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
