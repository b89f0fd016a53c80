/*
 * Jackson-bound service summary; its numeric fields are primitive ints, so missing keys read as 0.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceInfo {
    @JsonProperty("fullDes")
    public String fullDes;
    @JsonProperty("imgDesUrl")
    public String imgDesUrl;
    @JsonProperty("name")
    public String name;
    /**
     * An int here, whereas the other service and package models keep price as a string.
     */
    @JsonProperty("price")
    public int price;
    @JsonProperty("checkCondition")
    public int checkCondition;
    @JsonProperty("lockState")
    public int lockState;
    @JsonProperty("registerState")
    public int registerState;
}
