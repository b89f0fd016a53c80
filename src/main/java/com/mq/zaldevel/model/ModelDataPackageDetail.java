package com.mq.zaldevel.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mq.zaldevel.model.cache.ModelCache;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelDataPackageDetail extends ModelCache {

    /**
     * Used both by loadFromCache and as getKey's result, which keeps the two in step.
     */
    private final static String KEY = "wsGetDataPackageInfo";

    // Name of data package
    @JsonProperty("name")
    public String name;
    // Code of data package
    @JsonProperty("code")
    public String code;
    // Image link of data package
    @JsonProperty("imgDesUrl")
    public String imgDesUrl;
    // Full description of data package
    @JsonProperty("fullDes")
    public String fullDes;
    // State of data package
    @JsonProperty("state")
    public int state = 0;
    // Can be register or not
    @JsonProperty("enableAct")
    public int enableAct;
    // Registration state, 1 when registered
    @JsonProperty("regState")
    public int regState;

    /**
     * Reads this type's entry under KEY and casts whatever ModelCache.loadFromCache yields.
     */
    public static ModelDataPackageDetail loadFromCache(Context context) {
        return (ModelDataPackageDetail) ModelCache.loadFromCache(context, KEY, ModelDataPackageDetail.class);
    }

    /**
     * Only regState 1 counts as registered; 0 and any other value do not.
     */
    public boolean isRegistered() {
        return regState == 1;
    }

    @Override
    protected String getKey() {
        return KEY;
    }
}
