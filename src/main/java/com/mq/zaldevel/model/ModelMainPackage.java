package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One data package the subscriber holds, with the volume levels that can be bought for it.
 * Volumes and dates are strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelMainPackage {

    @JsonProperty("name")
    public String name;

    @JsonProperty("code")
    public String code;

    @JsonProperty("expiredDate")
    public String expiredDate;

    @JsonProperty("expiredDateStr")
    public String expiredDateStr;

    @JsonProperty("volume")
    public String volume;

    @JsonProperty("volumeStr")
    public String volumeStr;

    @JsonProperty("pakagesToBuy")
    public List<ModelDataVolumeLevel> pakagesToBuy;
}
