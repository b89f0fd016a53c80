/*
 * Links response from JSON: a list of ModelLink entries and adBanner as a single string.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelExperienceLink3G4G {
    @JsonProperty("links")
    public List<ModelLink> links;

    /**
     * Unlike ModelExperience3G4G, which keeps adBanner as a list, this holds one string.
     */
    @JsonProperty("adBanner")
    public String adBanner;
}
