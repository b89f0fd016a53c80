/*
 * Base type carrying a JSON name; ModelChat, ModelPromotion and ModelExperience3G4G.Link inherit
 * it.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelBase {

    @JsonProperty("name")
    public String name;
}
