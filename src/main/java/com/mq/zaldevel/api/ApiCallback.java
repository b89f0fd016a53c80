/*
 * Maps a gateway answer's "result" onto modelClass with Jackson, as one object or as a List of it,
 * after checkResponseError has thrown for any errorCode other than "S200". Read or mapping
 * failures become ClientException code 3. AccountSession runs parseResponse off the main thread.
 */
package com.mq.zaldevel.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mq.zaldevel.util.Logger;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parser that maps the answer's "result" onto a model class, or onto a list of it.
 */
public abstract class ApiCallback extends ApiResponseParser {

    public enum ResponseType { Object, List }

    /**
     * Fields of the answer that the model lacks are ignored instead of failing the mapping.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final ResponseType responseType;
    private final Class<?> modelClass;

    public ApiCallback(ResponseType responseType, Class<?> modelClass) {
        this.responseType = responseType;
        this.modelClass = modelClass;
    }

    /**
     * A missing or null result gives null.
     */
    @Override
    protected Object parseResponse(JSONObject object) throws ClientException {
        try {
            checkResponseError(object);
            if (object.isNull("result")) {
                return null;
            }
            Object value = object.get("result");
            // A string result is quoted again so Jackson reads it as a JSON string, e.g. abc
            // becomes "abc"; objects and arrays go as their JSON text.
            String result = value instanceof String ? JSONObject.quote((String) value) : value.toString();
            if (responseType == ResponseType.List) {
                return mapper.readValue(result, mapper.getTypeFactory().constructCollectionType(List.class, modelClass));
            }
            return mapper.readValue(result, modelClass);
        } catch (JSONException | IOException e) {
            // No server message, so AccountSession shows no message of its own for this failure.
            throw new ClientException(3, Logger.describeThrowable(e), null);
        }
    }
}
