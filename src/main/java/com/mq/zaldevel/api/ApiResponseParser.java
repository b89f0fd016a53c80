package com.mq.zaldevel.api;

import com.mq.zaldevel.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one gateway answer into its model. AccountSession calls parseResponse off the main thread
 * and then onSuccess or onError on the main thread.
 */
public abstract class ApiResponseParser {

    protected abstract Object parseResponse(JSONObject object) throws ClientException;

    /**
     * Any errorCode other than "S200" is a gateway error (code 1) carrying the gateway's
     * errorMessage. A missing errorCode throws JSONException.
     */
    protected void checkResponseError(JSONObject object) throws JSONException, ClientException {
        String errorCode = object.getString("errorCode");
        if (!"S200".equals(errorCode)) {
            String errorMessage = object.isNull("errorMessage") ? null : object.getString("errorMessage");
            String log = "Error from API Gateway, errorCode: " + errorCode + ", errorMessage: " + errorMessage;
            Logger.error("ApiResponseParser", log);
            throw new ClientException(1, log, errorMessage);
        }
    }

    protected abstract void onSuccess(Object data);

    /**
     * errorCode is the gateway's code (null when there was no readable answer), message the
     * gateway's message, code the HTTP status of the answer (0 when none arrived).
     */
    protected abstract void onError(String errorCode, String message, int code);

    /**
     * Asked when the gateway could not be reached. Returning true means the caller has sent the
     * request again, so onError is not called.
     */
    public boolean shouldRetry() {
        return false;
    }
}
