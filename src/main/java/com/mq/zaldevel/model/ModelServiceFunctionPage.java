/*
 * Cache-backed holder, extending ModelCacheExt, for one page string.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.zaldevel.model.cache.ModelCacheExt;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelServiceFunctionPage extends ModelCacheExt {
    public String serviceFunctionPage;
}
