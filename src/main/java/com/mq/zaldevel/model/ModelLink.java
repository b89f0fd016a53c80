/*
 * A link entry from JSON with icon URL, name, source link and short description; unknown keys are
 * ignored.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelLink {
    @JsonProperty("iconUrl")
    public String iconUrl;
    @JsonProperty("name")
    public String name;
    @JsonProperty("sourceLink")
    public String sourceLink;
    @JsonProperty("shortDes")
    public String shortDes;
}
