package com.mq.zaldevel.model;

import com.mq.zaldevel.model.cache.ModelCacheExt;

import java.util.List;
import java.util.Map;

/**
 * The server's menu config, parsed with Gson from ModelAppConfigWrapper.appConfig. home lists the
 * home screen functions in slot order. emptyPage maps a page key to the images shown when that
 * page has no items.
 */
public class ModelAppConfig extends ModelCacheExt {

    public List<FunctItem> home;

    public Map<String, EmptyPage> emptyPage;

    /**
     * English gets enLink, any other language localLink. An unknown key gives null.
     */
    public String getEmptyPageLink(String key, String lang) {
        if (emptyPage == null || emptyPage.get(key) == null) {
            return null;
        }
        EmptyPage page = emptyPage.get(key);
        return "en".equals(lang) ? page.enLink : page.localLink;
    }

    /**
     * One home screen function. isActive: 0 off, 1 prepaid only, 2 postpaid only, else all.
     * functType: 0 built-in screen named by uri.functionName, 1 VAS function, 2 service detail.
     */
    public static class FunctItem {
        public String normalIconUrl;
        public String enTitle;
        public String localTitle;
        public int isActive;
        public boolean isEnable;
        public String enMsg;
        public String localMsg;
        public int functType;
        public FunctUri uri;

        public String getTitle(String lang) {
            return "en".equals(lang) ? enTitle : localTitle;
        }
    }

    /**
     * Where a function leads: a built-in function name or a service code, with its title.
     */
    public static class FunctUri {
        public String functionName;
        public String serviceCode;
        public String enTitle;
        public String localTitle;

        public String getTitle(String lang) {
            return "en".equals(lang) ? enTitle : localTitle;
        }
    }

    public static class EmptyPage {
        public String enLink;
        public String localLink;
    }
}
