package com.mq.zaldevel.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mq.zaldevel.model.cache.ModelCache;

/**
 * Main info of the signed-in subscriber: name, avatar, identity paper and pay type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelSubMainInfo extends ModelCache {

    public final static String KEY = "wsGetSubMainInfo";

    @JsonProperty("name")
    public String name;

    @JsonProperty("avatar_url")
    public String avatar_url;

    @JsonProperty("idNo")
    public String idNo;

    @JsonProperty("idType")
    public String idType;

    // Pay type of the subscriber, 1 when prepaid
    @JsonProperty("subType")
    public int subType;

    @JsonProperty("subId")
    public String subId;

    public static ModelSubMainInfo loadFromCache(Context context) {
        return (ModelSubMainInfo) ModelCache.loadFromCache(context, KEY, ModelSubMainInfo.class);
    }

    /**
     * Only subType 1 counts as prepaid.
     */
    public boolean isTraTruoc() {
        return subType == 1;
    }

    @Override
    protected String getKey() {
        return KEY;
    }
}
