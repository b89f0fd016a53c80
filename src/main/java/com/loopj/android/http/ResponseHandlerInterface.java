/*
 * Declares what a response handler for a request is given: its request's URI and headers, the
 * whole HttpResponse, retry numbers and failures.
 */
package com.loopj.android.http;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Handler for the response of a request.
 */
public interface ResponseHandlerInterface {
    public abstract void a(ResponseHandlerInterface handler, HttpResponse response);

    public abstract void setRequestURI(URI newRequestUri);

    public abstract void sendResponseMessage(HttpResponse response);

    public abstract void setRequestHeaders(Header[] headers);

    public abstract boolean a();

    public abstract void sendRetryMessage(int retryNo);

    /**
     * Takes the same arguments, in the same order, as AsyncHttpResponseHandler.onFailure.
     */
    public abstract void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    public abstract void b(ResponseHandlerInterface responseHandler, HttpResponse response);

    public abstract boolean b();

    public abstract void g();

    public abstract void h();

    public abstract void i();
}
