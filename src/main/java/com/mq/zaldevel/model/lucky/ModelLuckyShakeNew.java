/*
 * Jackson binds a shake result made of prize ids, a prize name, a message and two counters.
 */
package com.mq.zaldevel.model.lucky;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ModelLuckyShakeNew {
    @JsonProperty("prizeId")
    public String prizeId;

    @JsonProperty("prizeSpecialId")
    public String prizeSpecialId;

    @JsonProperty("message")
    public String message;

    @JsonProperty("prizeName")
    public String prizeName;

    @JsonProperty("numberRotateRemain")
    public int numberRotateRemain;

    @JsonProperty("count")
    public int count;
}
