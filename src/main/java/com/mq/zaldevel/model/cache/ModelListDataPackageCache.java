package com.mq.zaldevel.model.cache;

import com.mq.zaldevel.model.ModelDataPackage;

import java.util.List;

/**
 * The data packages last fetched, stored with the language they were fetched in.
 */
public class ModelListDataPackageCache extends ModelCacheExt {

    private List<ModelDataPackage> listPackage;

    /**
     * Returns the list only when it was stored for the given language, ignoring case; otherwise
     * null.
     */
    public List<ModelDataPackage> getListPackage(String language) {
        if (isCacheValid(language)) {
            return listPackage;
        }
        return null;
    }

    public void setListPackage(List<ModelDataPackage> listPackage, String language) {
        this.language = language;
        this.listPackage = listPackage;
    }
}
