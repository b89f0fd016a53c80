/*
 * Holds game settings read from JSON: a background URL, two confirmation flags, and a list of
 * Package entries.
 */
package com.mq.zaldevel.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class ModelGameSetting {

    @JsonProperty("background_url")
    public String background_url;

    /**
     * Both flags are primitive booleans, so an absent key reads as false.
     */
    @JsonProperty("enable_app_confirm")
    public boolean enable_app_confirm;

    @JsonProperty("enable_double_confirm")
    public boolean enable_double_confirm;

    @JsonProperty("packages")
    public List<Package> packages;
}
