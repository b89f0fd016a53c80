/*
 * Detailed promotion page data from JSON; as a ModelBasePageData subclass it also carries the
 * isLoaded flag, which starts false.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelPromotionInfo extends ModelBasePageData {

    @JsonProperty("name")
    public String name;

    @JsonProperty("imgDesUrl")
    public String imgDesUrl;

    @JsonProperty("fullDes")
    public String fullDes;

    @JsonProperty("code")
    public String code;

    @JsonProperty("actionType")
    public int actionType;

    @JsonProperty("publishDate")
    public long publishDate;

    /**
     * true when actionType is 1 (can be bought)
     */
    public boolean canBuy() {
        // Same rule as ModelPromotion.canBuy: only actionType 1 returns true, so 0 or 2 give
        // false.
        return actionType == 1;
    }
}
