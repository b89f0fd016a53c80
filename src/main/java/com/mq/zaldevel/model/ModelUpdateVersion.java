/*
 * Jackson-bound version notice with a link, a type code and title and content text.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ModelUpdateVersion {
    @JsonProperty("version")
    public String version;
    @JsonProperty("link")
    public String link;
    @JsonProperty("type")
    public int type;
    @JsonProperty("title")
    public String title;
    @JsonProperty("content")
    public String content;
}
