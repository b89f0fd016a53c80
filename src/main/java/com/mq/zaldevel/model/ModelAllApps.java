/*
 * App entry from JSON with id, name, short description, icon URL and separate Android and iOS
 * links; unknown keys are ignored.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelAllApps {

    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("shortDes")
    public String shortDes;

    @JsonProperty("iconUrl")
    public String iconUrl;

    @JsonProperty("androidLink")
    public String androidLink;

    @JsonProperty("iosLink")
    public String iosLink;
}
