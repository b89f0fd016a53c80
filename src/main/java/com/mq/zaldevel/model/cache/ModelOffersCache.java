package com.mq.zaldevel.model.cache;

import com.mq.zaldevel.model.ModelPromotion;

import java.util.ArrayList;
import java.util.List;

/**
 * Every offer loaded so far, the next page to request and whether more pages remain.
 */
public class ModelOffersCache extends ModelCacheExt {
    public List<ModelPromotion> listPromotion = new ArrayList<>();
    public int currentPage;
    public boolean needLoadMore;
}
