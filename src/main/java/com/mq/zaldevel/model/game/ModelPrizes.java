/*
 * Holds a won-prize record bound by Jackson: flat upper-case keys for winner, lucky code and
 * prize, plus a nested prize object mapped into Prizes. Every flat field is a String, even ids and
 * prices, so numeric use needs parsing. An absent key leaves null.
 */
package com.mq.zaldevel.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class ModelPrizes {
    @JsonProperty("WINNER_ID")
    public String WINNER_ID;

    @JsonProperty("MSISDN")
    public String MSISDN;

    @JsonProperty("LUCKY_CODE")
    public String LUCKY_CODE;

    @JsonProperty("WIN_DATE")
    public String WIN_DATE;

    @JsonProperty("PRIZE_CODE")
    public String PRIZE_CODE;

    @JsonProperty("PRIZE_ID")
    public String PRIZE_ID;

    @JsonProperty("PRIZE_PRICE")
    public String PRIZE_PRICE;

    @JsonProperty("PRIZE_TYPE")
    public String PRIZE_TYPE;

    @JsonProperty("PRIZE_AREA")
    public String PRIZE_AREA;

    @JsonProperty("PRIZE_NAME")
    public String PRIZE_NAME;

    @JsonProperty("PRIZE_VALUE")
    public String PRIZE_VALUE;

    @JsonProperty("PRIZE_UNIT")
    public String PRIZE_UNIT;

    @JsonProperty("STATUS")
    public String STATUS;

    @JsonProperty("EXPIRED_TEXT")
    public String EXPIRED_TEXT;

    @JsonProperty("REWARD_AT")
    public String REWARD_AT;

    @JsonProperty("CREATED_AT")
    public String CREATED_AT;

    @JsonProperty("CREATED_DATE")
    public String CREATED_DATE;

    @JsonProperty("ROWNUMID")
    public String ROWNUMID;

    /**
     * Some nested keys, such as PRIZE_CODE and PRIZE_AREA, repeat flat fields above. The two
     * copies are bound independently, so they can differ if the JSON differs.
     */
    @JsonProperty("prize")
    public Prizes prize;

    public class Prizes {
        @JsonProperty("PRIZE_CODE")
        public String PRIZE_CODE;

        @JsonProperty("PRIZE_AREA")
        public String PRIZE_AREA;

        @JsonProperty("PRIZE_UNIT")
        public String PRIZE_UNIT;

        @JsonProperty("NAME")
        public String NAME;
    }
}
