/*
 * Holds one advertisement entry read from JSON by Jackson, each field filled from the key named in
 * its annotation. Keys with no matching field are skipped instead of raising an error.
 */
package com.mq.zaldevel.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class ModelGameAdvertisment {
    @JsonProperty("priority")
    public int priority;

    @JsonProperty("name")
    public String name;

    @JsonProperty("description")
    public String description;

    @JsonProperty("image_path")
    public String image_path;

    /**
     * Width and height are primitive ints, so a missing key leaves 0, not null.
     */
    @JsonProperty("image_width")
    public int image_width;

    @JsonProperty("image_height")
    public int image_height;

    @JsonProperty("content")
    public String content;

    @JsonProperty("link")
    public String link;
}
