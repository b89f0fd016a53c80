/*
 * Jackson-bound list of image strings under the key lstImage.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelUploadImageAllSubInfo {
    @JsonProperty("lstImage")
    public List<String> lstImage;
}
