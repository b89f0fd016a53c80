package com.mq.zaldevel.model;

/**
 * Base model class to store page data
 */
public class ModelBasePageData {
    public boolean isLoaded = false;

    /**
     * True only when this instance is exactly ModelBasePageData, not a subclass such as
     * ModelNewsDetail.
     */
    public boolean isBaseClass() {
        return getClass().getCanonicalName().equals(ModelBasePageData.class.getCanonicalName());
    }
}
