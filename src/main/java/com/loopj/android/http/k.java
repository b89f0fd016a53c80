package com.loopj.android.http;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Handler for the response of a request.
 */
public interface k {
    /**
     * Overloads share short names and differ only by parameter types, so the argument types select
     * which callback runs.
     */
    public abstract void a(k handler, HttpResponse response);

    public abstract void a(URI newRequestUri);

    public abstract void a(HttpResponse response);

    public abstract void a(Header[] headers);

    public abstract boolean a();

    public abstract void b(int retryNo);

    public abstract void b(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    public abstract void b(k responseHandler, HttpResponse response);

    public abstract boolean b();

    public abstract void g();

    public abstract void h();

    public abstract void i();
}
