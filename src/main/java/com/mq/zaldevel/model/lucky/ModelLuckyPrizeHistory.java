/*
 * Jackson binds one prize-history record. ignoreUnknown skips extra JSON keys instead of failing,
 * and each @JsonProperty maps a camelCase key onto a lower-case field name.
 */
package com.mq.zaldevel.model.lucky;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelLuckyPrizeHistory
{
    @JsonProperty("isdn")
    public String isdn;

    @JsonProperty("prizeName")
    public String prizename;

    @JsonProperty("prizeId")
    public String prizeid;

    @JsonProperty("dateTime")
    public String datetime;

    @JsonProperty("receive")
    public int receive;

    @JsonProperty("stockId")
    public int stockid;
}
