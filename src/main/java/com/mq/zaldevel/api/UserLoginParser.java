/*
 * Turns a login response into a ModelUserLogin with Jackson, after checking the gateway status
 * code. Any code other than "S200" is logged and thrown as ClientException code 1, carrying the
 * server's message. JSON or I/O failures become code 3.
 */
package com.mq.zaldevel.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mq.zaldevel.model.ModelUserLogin;
import com.mq.zaldevel.util.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserLoginParser extends ApiResponseParser {

    @Override
    protected Object parseResponse(JSONObject object) throws ClientException {
        ObjectMapper mapper = new ObjectMapper();
        // A response without an errorCode member keeps this value and is treated as success.
        String errorCode = "S200";
        try {
            if (object.has("errorCode")) {
                errorCode = object.getString("errorCode");
            }
            if (!errorCode.equals("S200")) {
                String errorMessage = null;
                try {
                    // org.json's getString throws when the key is absent, so the message stays
                    // null in that case.
                    errorMessage = object.getString("errorMessage");
                } catch (Exception e) {
                    // no error message in the response
                }
                String logFile = "Error from API Gateway, errorCode: " + errorCode + ", errorMessage: " + errorMessage;
                Logger.error("ResponseLogin", logFile);
                // This ClientException is not one of the caught types, so it leaves the method as
                // is rather than becoming code 3.
                throw new ClientException(1, logFile, errorMessage);
            }
            String json = object.toString();
            ModelUserLogin modelUserLogin = mapper.readValue(json, ModelUserLogin.class);
            // The raw response text is kept on the model alongside the mapped fields.
            modelUserLogin.json = json;
            return modelUserLogin;
        } catch (JSONException | IOException e) {
            throw new ClientException(3, Logger.describeThrowable(e), null);
        }
    }
}
