/*
 * Page data for one news item, built either by Jackson through the empty constructor or directly
 * from known values.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelNewsDetail extends ModelBasePageData {

    /**
     * name, imgDesUrl and content start as empty strings, so keys missing from JSON leave them
     * non-null; id has no default.
     */
    @JsonProperty("name")
    public String name = "";

    @JsonProperty("id")
    public String id;

    @JsonProperty("imgDesUrl")
    public String imgDesUrl = "";

    @JsonProperty("content")
    public String content = "";

    public ModelNewsDetail() {
    }

    public ModelNewsDetail(String newsId, String name, String imgDesUrl, String content) {
        this.id = newsId;
        this.name = name;
        this.imgDesUrl = imgDesUrl;
        this.content = content;
    }
}
