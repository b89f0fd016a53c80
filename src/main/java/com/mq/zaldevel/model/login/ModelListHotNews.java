package com.mq.zaldevel.model.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mq.zaldevel.model.ModelHotNews;
import com.mq.zaldevel.model.cache.ModelCacheExt;

import java.util.List;

/**
 * The hot news banners of the home screen, in ojbList.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelListHotNews extends ModelCacheExt {

    @JsonProperty("ojbList")
    public List<ModelHotNews> ojbList;
}
