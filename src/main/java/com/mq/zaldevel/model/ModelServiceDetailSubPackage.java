/*
 * Jackson-bound entry in the packages list of ModelServiceDetail, with text fields and a
 * registration flag.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceDetailSubPackage {
    @JsonProperty("code")
    public String code;
    @JsonProperty("name")
    public String name;
    @JsonProperty("price")
    public String price;

    @JsonProperty("shortDes")
    public String shortDes;
    @JsonProperty("fullDes")
    public String fullDes;
    /**
     * A primitive boolean, so a missing key reads as false, the same as not registered.
     */
    @JsonProperty("regisState")
    public boolean regisState;
    @JsonProperty("state")
    public int state=0;
    @JsonProperty("iconUrl")
    public String iconUrl;

}
