package com.mq.zaldevel.model.cache;

import com.mq.zaldevel.model.ModelNews;

import java.util.ArrayList;
import java.util.List;

/**
 * Every news item loaded so far, the next page to request and whether more pages remain.
 */
public class ModelNewsCache extends ModelCacheExt {
    public List<ModelNews> listNews = new ArrayList<>();
    public int currentPage;
    public boolean needLoadMore;
}
