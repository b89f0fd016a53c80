package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One store. Its name comes from ModelBase, so the store search can match on it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelStore extends ModelBase {

    @JsonProperty("addr")
    public String addr;

    @JsonProperty("isdn")
    public String isdn;

    @JsonProperty("openTime")
    public String openTime;

    @JsonProperty("latitude")
    public double latitude;

    @JsonProperty("longitude")
    public double longitude;

    @JsonProperty("distance")
    public double distance;
}
