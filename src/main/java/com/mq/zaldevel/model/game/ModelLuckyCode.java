/*
 * Holds one lucky code row from JSON. Every value, including the flag and status, is kept as a
 * String, so callers must parse or compare the text themselves.
 */
package com.mq.zaldevel.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class ModelLuckyCode {
    @JsonProperty("LUCKY_CODE")
    public String LUCKY_CODE;

    @JsonProperty("IS_WINNER")
    public String IS_WINNER;

    @JsonProperty("STATUS")
    public String STATUS;

    @JsonProperty("CREATED_AT")
    public String CREATED_AT;

    @JsonProperty("ROWNUMID")
    public String ROWNUMID;
}
