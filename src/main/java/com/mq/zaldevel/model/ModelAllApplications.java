package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mq.zaldevel.model.cache.ModelCacheExt;

import java.util.ArrayList;
import java.util.List;

/**
 * The app store page: the banners on top and the list of apps. Both lists start empty rather
 * than null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelAllApplications extends ModelCacheExt {

    @JsonProperty("apps")
    public List<App> apps = new ArrayList<>();

    @JsonProperty("adBanner")
    public List<AdsBanner> adBanner = new ArrayList<>();

    /**
     * One app. Its name comes from ModelBase, so the app search can match on it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class App extends ModelBase {
        @JsonProperty("shortDes")
        public String shortDes;

        @JsonProperty("fullDes")
        public String fullDes;

        @JsonProperty("iconUrl")
        public String iconUrl;

        @JsonProperty("androidLink")
        public String androidLink;
    }

    /**
     * One banner image and the link it opens.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdsBanner {
        @JsonProperty("adImgUrl")
        public String adImgUrl;

        @JsonProperty("sourceLink")
        public String sourceLink;
    }
}
