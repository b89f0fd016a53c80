/*
 * Holds one won prize inside ModelGamePlay.win_prizes, bound by Jackson. PRIZE_VALUE, MULTIPLY and
 * PRIZE_PRICE are primitive ints that default to 0 when absent. TEL_EXPIRY_DAY stays a String, so
 * it is not parsed into a number or date.
 */
package com.mq.zaldevel.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class Results {
    @JsonProperty("PRIZE_CODE")
    public String PRIZE_CODE;

    @JsonProperty("PRIZE_VALUE")
    public int PRIZE_VALUE;

    @JsonProperty("PRIZE_TYPE")
    public String PRIZE_TYPE;

    @JsonProperty("NAME")
    public String NAME;

    @JsonProperty("PRIZE_UNIT")
    public String PRIZE_UNIT;

    @JsonProperty("PRIZE_ICON")
    public String PRIZE_ICON;

    @JsonProperty("MULTIPLY")
    public int MULTIPLY;

    @JsonProperty("PRIZE_PRICE")
    public int PRIZE_PRICE;

    @JsonProperty("TEL_EXPIRY_DAY")
    public String TEL_EXPIRY_DAY;

    @JsonProperty("TEL_ACCOUNT_ID")
    public String TEL_ACCOUNT_ID;

    @JsonProperty("EXPIRED_TEXT")
    public String EXPIRED_TEXT;
}
