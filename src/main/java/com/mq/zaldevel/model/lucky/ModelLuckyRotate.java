/*
 * Jackson binds the result of one rotate: prize id, name and price, a status, stockId and count, a
 * message, and a nested numberRotate object. Unknown keys at the top level are skipped.
 */
package com.mq.zaldevel.model.lucky;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelLuckyRotate {
    @JsonProperty("prizeName")
    public String prizename;

    @JsonProperty("prizeId")
    public String prizeid;

    @JsonProperty("dateTime")
    public String datetime;

    @JsonProperty("price")
    public int    price;

    @JsonProperty("status")
    public int    status;

    @JsonProperty("stockId")
    public int    stockid;

    @JsonProperty("count")
    public int    count;

    /**
     * Here the key numberRotate holds an object, while inside RotateInfo the same key is an int.
     */
    @JsonProperty("numberRotate")
    public RotateInfo numberrotate;

    @JsonProperty("message")
    public String message;

    /**
     * Unlike the outer class, this type has no ignoreUnknown, so under Jackson's default settings
     * an unexpected key inside numberRotate makes deserialization fail.
     */
    public static class RotateInfo {
        @JsonProperty("isdn")
        public String isdn;

        @JsonProperty("dateTime")
        public String datetime;

        @JsonProperty("numberRotate")
        public int numberRotate;
    }
}
