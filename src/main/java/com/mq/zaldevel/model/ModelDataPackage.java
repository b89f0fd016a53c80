/*
 * Jackson fills the fields from the JSON keys named in the annotations and skips any key it does
 * not know.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One data package in the package list. Its name comes from ModelBase.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDataPackage extends ModelBase {

    @JsonProperty("code")
    public String code;

    @JsonProperty("iconUrl")
    public String iconUrl;

    @JsonProperty("shortDes")
    public String shortDes;

    /**
     * Stays 0 when the JSON has no state key.
     */
    @JsonProperty("state")
    public int state = 0;

    @JsonProperty("alreadyRegistered")
    public boolean alreadyRegistered;

    public String getShortDes() {
        return shortDes;
    }
}
