/*
 * Jackson fills this profile from the JSON. The language field and storage in the preferences,
 * keyed by this class, come from ModelCacheExt.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mq.zaldevel.model.cache.ModelCacheExt;

/**
 * The subscriber's own profile. birthday is a time in milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelSubInfo extends ModelCacheExt {

    @JsonProperty("name")
    public String name;

    /**
     * Stays 0 when the JSON omits birthday, since a long cannot be null.
     */
    @JsonProperty("birthday")
    public long birthday;

    @JsonProperty("job")
    public String job;

    @JsonProperty("hobby")
    public String hobby;

    @JsonProperty("email")
    public String email;
}
