/*
 * Holds daily game JSON as two nested objects: prize is bound into Prize and latest_winner into
 * LatestWinner, each through its annotated upper-case keys. The ignoreUnknown setting is declared
 * only on this outer class, not on the nested types.
 */
package com.mq.zaldevel.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class ModelGameDaily {
    /**
     * Stays null when the JSON has no prize key.
     */
    @JsonProperty("prize")
    public Prize prize;

    @JsonProperty("latest_winner")
    public LatestWinner latest_winner;

    public class Prize {
        @JsonProperty("PRIZE_ID")
        public int PRIZE_ID;

        @JsonProperty("PRIZE_CODE")
        public String PRIZE_CODE;

        @JsonProperty("PRIZE_TYPE")
        public String PRIZE_TYPE;

        @JsonProperty("PRIZE_AREA")
        public String PRIZE_AREA;

        /**
         * PRICE and COUNTDOWN_SECOND are long, so values beyond the int range still fit. A missing
         * key leaves 0.
         */
        @JsonProperty("PRICE")
        public long PRICE;

        @JsonProperty("NAME")
        public String NAME;

        @JsonProperty("PRIZE_ICON")
        public String PRIZE_ICON;

        @JsonProperty("COUNTDOWN_SECOND")
        public long COUNTDOWN_SECOND;

        @JsonProperty("DISPLAY_TIME")
        public String DISPLAY_TIME;

        @JsonProperty("PRIORITY")
        public int PRIORITY;
    }

    /**
     * Unlike Prize, this type keeps PRIZE_PRICE and PRIZE_VALUE as int, so values above
     * Integer.MAX_VALUE cannot fit in these fields.
     */
    public class LatestWinner {

        @JsonProperty("WINNER_ID")
        public int WINNER_ID;

        @JsonProperty("MSISDN")
        public String MSISDN;

        @JsonProperty("LUCKY_CODE")
        public String LUCKY_CODE;

        @JsonProperty("WIN_DATE")
        public String WIN_DATE;

        @JsonProperty("PRIZE_ID")
        public int PRIZE_ID;

        @JsonProperty("PRIZE_PRICE")
        public int PRIZE_PRICE;

        @JsonProperty("PRIZE_TYPE")
        public String PRIZE_TYPE;

        @JsonProperty("PRIZE_AREA")
        public String PRIZE_AREA;

        @JsonProperty("PRIZE_NAME")
        public String PRIZE_NAME;

        @JsonProperty("PRIZE_VALUE")
        public int PRIZE_VALUE;

        @JsonProperty("STATUS")
        public int STATUS;

        @JsonProperty("REWARD_AT")
        public String REWARD_AT;

        @JsonProperty("CREATED_AT")
        public String CREATED_AT;
    }
}
