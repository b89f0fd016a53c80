package com.mq.zaldevel.model.cache;

import com.mq.zaldevel.model.ModelServiceItem;

import java.util.List;

/**
 * All services in use last fetched, stored with the language they were fetched in.
 */
public class ModelCurrentUsedSubServicesCache extends ModelCacheExt {

    private List<ModelServiceItem> listPackage;

    /**
     * Returns the list only when it was stored for the given language, ignoring case; otherwise
     * null.
     */
    public List<ModelServiceItem> getListPackage(String language) {
        if (isCacheValid(language)) {
            return listPackage;
        }
        return null;
    }

    public void setListPackage(List<ModelServiceItem> listPackage, String language) {
        this.language = language;
        this.listPackage = listPackage;
    }
}
