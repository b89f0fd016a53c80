/*
 * Holds one charge transaction from JSON, with every flat value kept as a String. Channel data can
 * arrive twice: as flat CHANNEL_ID, CHANNEL_NAME and CHANNEL_CODE keys, and as a nested channel
 * object bound into Channel with CHANNEL_ID, NAME and CODE.
 */
package com.mq.zaldevel.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class ModelTransactions {
    @JsonProperty("MSISDN")
    public String MSISDN;

    @JsonProperty("MONEY")
    public String MONEY;

    @JsonProperty("CHARGE_STATUS")
    public String CHARGE_STATUS;

    @JsonProperty("CHARGE_TIME")
    public String CHARGE_TIME;

    @JsonProperty("CHANNEL_ID")
    public String CHANNEL_ID;

    @JsonProperty("CHANNEL_NAME")
    public String CHANNEL_NAME;

    @JsonProperty("CHANNEL_CODE")
    public String CHANNEL_CODE;

    @JsonProperty("CHARGE_TYPE")
    public String CHARGE_TYPE;

    /**
     * Stays null when the JSON lacks a channel key. The flat channel fields above never fill it.
     */
    @JsonProperty("channel")
    public Channel channel;

    @JsonProperty("ROWNUMID")
    public String ROWNUMID;

    public class Channel {
        @JsonProperty("CHANNEL_ID")
        public String CHANNEL_ID;

        @JsonProperty("NAME")
        public String NAME;

        @JsonProperty("CODE")
        public String CODE;
    }
}
