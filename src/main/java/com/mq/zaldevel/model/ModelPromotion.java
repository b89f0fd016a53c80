/*
 * Promotion list entry from JSON, adding icon, short description, code, action type and publish
 * time to the inherited name.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelPromotion extends ModelBase {

    @JsonProperty("iconUrl")
    public String iconUrl;

    @JsonProperty("shortDes")
    public String shortDes;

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
        // Any other actionType, such as 0 or 2, gives false.
        return actionType == 1;
    }
}
