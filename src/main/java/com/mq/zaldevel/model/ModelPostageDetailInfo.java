/*
 * One usage detail record from JSON: start_time, isdn, direction and duration as numbers, and a
 * double value.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelPostageDetailInfo {

    /**
     * The JSON key keeps its underscore, so the field name matches it exactly.
     */
    @JsonProperty("start_time")
    public long start_time;

    @JsonProperty("isdn")
    public String isdn;

    @JsonProperty("direction")
    public int direction;

    @JsonProperty("duration")
    public int duration;

    @JsonProperty("value")
    public double value;




}
