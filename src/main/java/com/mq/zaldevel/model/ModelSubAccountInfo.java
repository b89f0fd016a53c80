package com.mq.zaldevel.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mq.zaldevel.model.cache.ModelCache;

/**
 * Plan names and balances of the signed-in subscriber.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelSubAccountInfo extends ModelCache {

    public final static String KEY = "wsGetSubAccountInfo";

    // Name of the main plan
    @JsonProperty("name")
    public String name;

    // Name of the data package
    @JsonProperty("dataPkgName")
    public String dataPkgName;

    /**
     * Boxed Doubles, so a value the server omits stays null rather than 0. Prepaid subscribers
     * read mainAcc and proAcc, postpaid ones prePost and debPost.
     */
    @JsonProperty("mainAcc")
    public Double mainAcc;

    @JsonProperty("proAcc")
    public Double proAcc;

    @JsonProperty("prePost")
    public Double prePost;

    @JsonProperty("debPost")
    public Double debPost;

    // Remaining data volume
    @JsonProperty("dataVolume")
    public double dataVolume;

    public static ModelSubAccountInfo loadFromCache(Context context) {
        return (ModelSubAccountInfo) ModelCache.loadFromCache(context, KEY, ModelSubAccountInfo.class);
    }

    @Override
    protected String getKey() {
        return KEY;
    }
}
