/*
 * Pairs an integer volume with an integer price; unknown JSON keys are ignored and missing ones
 * read as 0.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDataVolumeLevel {
    @JsonProperty("volume")
    public int volume;

    @JsonProperty("price")
    public int price;

}
