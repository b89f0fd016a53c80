/*
 * Jackson-bound group with a code, a name and the list of ModelServiceItem entries it contains.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceGroup {
    @JsonProperty("groupCode")
    public String groupCode;

    @JsonProperty("groupName")
    public String groupName;

    @JsonProperty("services")
    public List<ModelServiceItem> services;
}
