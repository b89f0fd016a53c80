package com.mq.zaldevel.model.cache;

import com.mq.zaldevel.model.ModelServiceGroup;

import java.util.List;

/**
 * The recommended service groups last fetched.
 */
public class ModelServicesRecommendCache extends ModelCacheExt {
    public List<ModelServiceGroup> listServicesRecommend;
}
