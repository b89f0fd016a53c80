/*
 * Typed callback for a request's outcome: onSuccess gets a result of type T, and onError gets no
 * details.
 */
package com.brirodor.api;

public interface APICallListener<T> {
    void onSuccess(T result);

    void onError();
}
