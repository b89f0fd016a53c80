/*
 * Cached content holding ad banners and links; Link extends ModelBase so each link also has a
 * name.
 */
package com.mq.zaldevel.model;

import com.mq.zaldevel.model.cache.ModelCacheExt;

import java.util.ArrayList;
import java.util.List;

public class ModelExperience3G4G extends ModelCacheExt {


    /**
     * Both lists start empty, so they are non-null until reassigned.
     */
    public List<ModelAllApplications.AdsBanner> adBanner = new ArrayList<>();
    public List<Link> links = new ArrayList<>();


    public static class Link extends ModelBase {
        public String iconUrl;
        public String sourceLink;
        public String shortDes;
    }

}
