/*
 * Featured news entry from JSON: an id, an advertisement image URL and an integer type.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * hotNews Object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelHotNews {
    /**
     * Constants 0, 1 and 2 that type values can be compared with; nothing in this class checks
     * type against them.
     */
    public static final int TYPE_DICH_VU = 0;
    public static final int TYPE_KHUYEN_MAI = 1;
    public static final int TYPE_TIN_TUC = 2;


    @JsonProperty("newsId")
    public String newsId;
    @JsonProperty("advImgUrl")
    public String advImgUrl;
    @JsonProperty("type")
    public int type;
}
