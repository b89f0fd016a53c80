/*
 * Validates a response that carries no payload: it runs only the shared error check and yields
 * null on success, turning JSON errors into ClientException code 3.
 */
package com.mq.zaldevel.api;

import com.mq.zaldevel.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VoidResponseParser extends ApiResponseParser {

    @Override
    protected Object parseResponse(JSONObject object) throws ClientException {
        try {
            checkResponseError(object);
        } catch (JSONException e) {
            throw new ClientException(3, Logger.describeThrowable(e), null);
        }
        return null;
    }
}
