/*
 * Cached call balances: main and promotional items, a list of other items, and three boxed Double
 * amounts that stay null when unset.
 */
package com.mq.zaldevel.model;

import com.mq.zaldevel.model.cache.ModelCacheExt;

import java.util.List;

public class ModelCallAccountDetail extends ModelCacheExt {

    public ModelCallAccountItem mainAcc;
    public ModelCallAccountItem promAcc;
    public List<ModelCallAccountItemOther> others;
    public Double prePost;
    public Double debPreMonthPost;
    public Double debPost;

}
