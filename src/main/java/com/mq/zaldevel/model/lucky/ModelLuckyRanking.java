/*
 * Jackson binds one ranking row and skips any unknown keys rather than throwing.
 */
package com.mq.zaldevel.model.lucky;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelLuckyRanking
{
    @JsonProperty("isdn")
    public String isdn;

    @JsonProperty("price")
    public int price;

    /**
     * The JSON key rn fills the field named rank, so the Java name and the wire name differ here.
     */
    @JsonProperty("rn")
    public int rank;

    @JsonProperty("prizeName")
    public String prizename;

    @JsonProperty("prizeId")
    public String prizeid;

    @JsonProperty("dateTime")
    public String datetime;

    @JsonProperty("receive")
    public int receive;
}
