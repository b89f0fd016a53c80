/*
 * Login session data (username, sessionId, token) kept together with the raw JSON text it came
 * from. saveToCache writes that raw text to preferences, and loadFromCache reads it back, parses
 * it and puts the text back into json.
 */
package com.mq.zaldevel.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mq.zaldevel.util.PrefsHelper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelUserLogin {
    @JsonProperty("username")
    public String username;


    @JsonProperty("sessionId")
    public String sessionId = "";
    @JsonProperty("token")
    public String token = "";

    /**
     * Raw JSON text of this login; only this string is persisted, never the parsed fields.
     */
    public String json;

    /**
     * Stores ml.json as is, so an object whose json was never set loses its fields when saved.
     */
    public static void saveToCache(Context context, ModelUserLogin ml) {
        PrefsHelper.putString(context, "KEY_MODEL_USER_LOGIN", ml.json);
    }

    /**
     * Returns null when nothing is stored: the empty default text makes readValue throw, which
     * ends up in the catch.
     */
    public static ModelUserLogin loadFromCache(Context context) {
        String text = PrefsHelper.getString(context, "KEY_MODEL_USER_LOGIN", "");

        ObjectMapper objectMapper = new ObjectMapper();
        try {
            ModelUserLogin ml = objectMapper.readValue(text, ModelUserLogin.class);
            // Keeps the loaded text so a later saveToCache writes back the same content.
            ml.json = text;
            return ml;
        } catch (Exception ex) {
            // missing or unreadable cache entry
        }
        return null;
    }
}
