/*
 * Holds a winner record from JSON with the same field set as ModelPrizes except LUCKY_CODE, which
 * has no field here, so ignoreUnknown skips that key. All flat values are Strings, and absent keys
 * stay null.
 */
package com.mq.zaldevel.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class ModelWinner {
    @JsonProperty("WINNER_ID")
    public String WINNER_ID;

    @JsonProperty("MSISDN")
    public String MSISDN;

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
     * Holds the nested prize object. Its PRIZE_CODE, PRIZE_AREA and PRIZE_UNIT are bound
     * separately from the flat fields of the same names and are not kept in step with them.
     */
    @JsonProperty("prize")
    public Prizes prize;

    /**
     * A distinct type from ModelPrizes.Prizes, despite the same name and fields.
     */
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
