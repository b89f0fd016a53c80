package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One service in a list. Its name comes from ModelBase, so the list filters can match on it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceItem extends ModelBase {

    @JsonProperty("code")
    public String code;

    @JsonProperty("iconUrl")
    public String iconUrl;

    @JsonProperty("shortDes")
    public String shortDes;

    @JsonProperty("state")
    public int state = 0;

    @JsonProperty("isRegisterAble")
    public int isRegisterAble;

    @JsonProperty("isMultPlan")
    public boolean isMultPlan;

    @JsonProperty("alreadyRegistered")
    public boolean alreadyRegistered;

    public String getName() {
        return name;
    }

    public String getShortDes() {
        return shortDes;
    }
}
