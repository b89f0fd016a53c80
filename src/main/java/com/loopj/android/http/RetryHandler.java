package com.loopj.android.http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Internal class, representing the HttpRequestRetryHandler used when executing
 * requests. Retries after a fixed delay up to a maximum number of times.
 */
class RetryHandler implements HttpRequestRetryHandler {
    // Exceptions that are retried
    private static final HashSet<Class<?>> exceptionWhitelist = new HashSet<Class<?>>();
    // Exceptions that are not retried, unless they are also in the retried set
    private static final HashSet<Class<?>> exceptionBlacklist = new HashSet<Class<?>>();

    /**
     * Matching uses isInstance, so subclasses count: ConnectException falls under SocketException,
     * and SocketTimeoutException falls under InterruptedIOException.
     */
    static
    {
        // Configure exceptions we want to retry on
        exceptionWhitelist.add(NoHttpResponseException.class);
        exceptionWhitelist.add(UnknownHostException.class);
        exceptionWhitelist.add(SocketException.class);

        exceptionBlacklist.add(InterruptedIOException.class);
        exceptionBlacklist.add(SSLException.class);
    }

    private final int maxRetries;
    private final int retrySleepTimeMS;

    public RetryHandler(int maxRetries, int retryDelayMs) {
        this.maxRetries = maxRetries;
        this.retrySleepTimeMS = retryDelayMs;
    }

    /**
     * Exceptions in neither set are retried. With maxRetries = 5, executionCount 1 to 5 may retry and 6
     * stops.
     */
    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {

        // Whether the request was already sent; it does not change the decision
        Boolean sentFlag = (Boolean) context.getAttribute("http.request_sent");
        boolean sent = (sentFlag != null && sentFlag);
        boolean retry = true;

        // Don't retry if max retries has been reached or on exceptions we cannot retry
        if (executionCount > maxRetries || !isInList(exceptionWhitelist, exception) && isInList(exceptionBlacklist, exception)) {
            retry = false;
        }

        if (retry) {
            // Don't retry if the request has been cancelled
            HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute("http.request");
            // A missing request attribute is treated as cancelled, and no delay is taken.
            if (currentReq == null) {
                return false;
            }
        }

        if(retry) {
            // Blocks the calling thread for retrySleepTimeMS ms before HttpClient re-executes, so this must not
            // run on the UI thread.
            SystemClock.sleep(retrySleepTimeMS);
        } else {
            exception.printStackTrace();
        }

        return retry;
    }

    protected boolean isInList(HashSet<Class<?>> exceptions, Throwable ex) {
        for (Class<?> whitelisted : exceptions) {
            if (whitelisted.isInstance(ex)) {
                return true;
            }
        }
        return false;
    }
}
