/*
 * Cached service page content tied to a language; unknown JSON keys are ignored.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mq.zaldevel.model.cache.ModelCacheExt;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelAdvancedServiceInfo extends ModelCacheExt {
    public String servicePage;


    public String getServicePage(String language) {

        // servicePage comes back only when the requested language matches the stored one ignoring
        // case, so en and EN match; otherwise null.
        if (this.language.equalsIgnoreCase(language)) {
            return servicePage;
        }
        return null;
    }
}
