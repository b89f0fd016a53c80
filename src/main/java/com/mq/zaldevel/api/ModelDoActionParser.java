/*
 * Turns an API response into a ModelDoAction: checkResponseError runs first, then the "result"
 * member is serialised back to text and read with Jackson. JSON or Jackson I/O failures are
 * rethrown as a ClientException with code 3 and a description of the cause. A ClientException from
 * the error check passes through unchanged.
 */
package com.mq.zaldevel.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.util.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModelDoActionParser extends ApiResponseParser {

    @Override
    protected Object parseResponse(JSONObject object) throws ClientException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            checkResponseError(object);
            JSONObject result = object.getJSONObject("result");
            if (result == null) {
                return null;
            }

            return mapper.readValue(result.toString(), ModelDoAction.class);
        } catch (JSONException | IOException e) {
            throw new ClientException(3, Logger.describeThrowable(e), null);
        }
    }
}
