/*
 * Jackson fills these fields from a news entry's JSON, skipping unknown keys; the three-argument
 * constructor builds an entry in code and leaves publishDate at zero.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * List entry for a news item. Its name comes from ModelBase.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelNews extends ModelBase {

    @JsonProperty("id")
    public String id;

    @JsonProperty("iconUrl")
    public String iconUrl;

    @JsonProperty("publishDate")
    public long publishDate;

    /**
     * Jackson creates each entry through this no-argument constructor before setting its fields.
     */
    public ModelNews() {
    }

    public ModelNews(String id, String name, String iconUrl) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
    }
}
