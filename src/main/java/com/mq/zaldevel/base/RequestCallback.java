package com.mq.zaldevel.base;

/**
 * Told once when a request made through BaseFragment ends, on the main thread. On success result
 * is the parsed model (or list of models); on failure it is null, and the session has already
 * shown the gateway's message.
 */
public interface RequestCallback {
    void onRequestFinish(boolean success, Object result);
}
