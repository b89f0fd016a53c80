/*
 * Holds the result of one play: a message, the lucky code strings, and any won prizes, each bound
 * by Jackson into a Results entry.
 */
package com.mq.zaldevel.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class ModelGamePlay {
    @JsonProperty("message")
    public String message;

    @JsonProperty("lucky_codes")
    public List<String> lucky_codes;

    @JsonProperty("win_prizes")
    public List<Results> win_prizes;
}
