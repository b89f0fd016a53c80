package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An id with its name, e.g. a province or a district. The name comes from ModelBase.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelSimpleIdName extends ModelBase {

    @JsonProperty("id")
    public String id;
}
