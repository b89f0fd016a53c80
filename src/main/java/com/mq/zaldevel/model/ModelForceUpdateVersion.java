/*
 * Version check response with current and new version strings, upgrade flags and update text.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelForceUpdateVersion {

    @JsonProperty("currVersion")
    public String currVersion;

    @JsonProperty("newVersion")
    public String newVersion;

    /**
     * forceUpgrade and recommendUpgrade arrive as strings, not booleans, so callers must interpret
     * their text.
     */
    @JsonProperty("forceUpgrade")
    public String forceUpgrade;

    @JsonProperty("recommendUpgrade")
    public String recommendUpgrade;

    @JsonProperty("updateInfo")
    public String updateInfo;
}
