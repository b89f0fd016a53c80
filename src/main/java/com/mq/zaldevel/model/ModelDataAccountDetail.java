/*
 * Cached data balance from JSON: a total volume given both as totalVolume and totalVolumeStr, both
 * strings, and a list of ModelMainPackage entries.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mq.zaldevel.model.cache.ModelCacheExt;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDataAccountDetail extends ModelCacheExt {

    @JsonProperty("totalVolume")
    public String totalVolume;

    @JsonProperty("totalVolumeStr")
    public String totalVolumeStr;

    /**
     * Null when dataPackages is absent from the JSON.
     */
    @JsonProperty("dataPackages")
    public List<ModelMainPackage> dataPackages;
}
