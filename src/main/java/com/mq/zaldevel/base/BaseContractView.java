package com.mq.zaldevel.base;

import com.mq.zaldevel.model.cache.ModelCacheExt;

/**
 * A screen that shows cached data first: BaseFragment.loadCache hands it the cached model, or null
 * when nothing is cached.
 */
public interface BaseContractView {
    void onCacheLoaded(ModelCacheExt cache);
}
