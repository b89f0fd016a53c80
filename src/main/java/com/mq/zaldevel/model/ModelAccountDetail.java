/*
 * Cached account detail items kept together with the language they were stored for; reads return
 * them only for that same language.
 */
package com.mq.zaldevel.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.mq.zaldevel.model.cache.ModelCacheExt;

import java.util.ArrayList;
import java.util.List;

public class ModelAccountDetail extends ModelCacheExt {

    /**
     * Starts empty, so the list handed out by the getter is never this field as null.
     */
    private List<ModelAccountDetailItem> listAccountDetails = new ArrayList<>();

    public List<ModelAccountDetailItem> getListAccountDetails(String language) {


        // Compared ignoring case; for example stored vi and requested VI match, while a request
        // for en returns null.
        if (this.language.equalsIgnoreCase(language)) {
            return listAccountDetails;
        }
        return null;
    }

    /**
     * Appends rather than replaces, so two calls keep both batches while the language records only
     * the latest call.
     */
    public void setListAccountDetails(List<ModelAccountDetailItem> listAccountDetails, String language) {
        this.language = language;
        this.listAccountDetails.addAll(listAccountDetails);
    }

    public static class ModelAccountDetailItem {

        @JsonProperty("title")
        public String title;

        @JsonProperty("values")
        public List<Value> values;

    }

    public static class Value {

        @JsonProperty("value")
        public String value;

        @JsonProperty("title")
        public String title;

        @JsonProperty("exp")
        public String exp;

    }
}
