/*
 * Jackson-bound detail of one service that extends ModelBasePageData, with its sub-packages nested
 * as a list; unknown JSON keys are skipped.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceDetail extends ModelBasePageData {
    @JsonProperty("name")
    public String name;
    @JsonProperty("isRegisterAble")
    public Integer isRegisterAble;
    @JsonProperty("code")
    public String code;
    @JsonProperty("imgDesUrl")
    public String imgDesUrl;
    @JsonProperty("fullDes")
    public String fullDes;
    @JsonProperty("price")
    public String price;
    /**
     * Starts at 0 and keeps that value when the key is missing.
     */
    @JsonProperty("state")
    public int state=0;
    @JsonProperty("packages")
    public List<ModelServiceDetailSubPackage>packages;
    @JsonProperty("webLink")
    public String webLink;

}
