/*
 * An isdn with an integer price from JSON.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelFindIsdn {

    @JsonProperty("isdn")
    public String isdn;

    @JsonProperty("price")
    public int price;

    /**
     * Not annotated but public, so Jackson binds it as isAlreadyBuy; starts false when absent.
     */
    public boolean isAlreadyBuy = false;
}
